/*
 * Handles connectivity broadcasts by reading the active network. Only when a network is connected
 * or connecting and has a type name does it re-send that state as a local broadcast carrying a
 * true status flag and the type name. Nothing is sent on disconnection, so listeners never get a
 * false status from this receiver.
 */
package net.ixlalor.feedback.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import net.ixlalor.feedback.utils.Constants;

public class NetworkReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        boolean isConnected = false;

        // getActiveNetworkInfo returns null when there is no default network, which is treated
        // here as disconnected.
        if (networkInfo != null && (networkInfo.isConnectedOrConnecting())) {
            isConnected = true;
        }

        if(isConnected) {
            String type = networkInfo.getTypeName();
            if(type != null){
                broadcastNetworkStatus(context, isConnected, type);
            }
        }
    }

    private void broadcastNetworkStatus(Context context, boolean value, String type){
        Intent localIntent =
                new Intent(Constants.ST_BROADCAST_NETWORK_STATUS);
        localIntent.putExtra(Constants.INTENT_EXTRA_NETWORK_STATUS, value);
        localIntent.putExtra(Constants.INTENT_EXTRA_NETWORK_TYPE, type);
        // LocalBroadcastManager delivers only to receivers registered with it inside this same
        // process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
    }
}

/*
 * Repeats the HTTP probe found in Connectivity, with its own callback interface and its own
 * active-network check. isInternetAccessible first calls isConnectedToNetwork, then on an
 * AsyncTask background thread requests a fixed page. Only a 200 response of the expected length
 * counts as internet access, and the result is delivered on the main thread. Unlike the
 * Connectivity version, a null listener is tolerated and the result is simply dropped.
 */
package net.ixlalor.feedback.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {
    private static final String TAG = Utils.class.getName();

    public interface OnInternetAccessibleCheckDone {
        void isInternetAvailable(Boolean isAvailable);
    }

    public static boolean isConnectedToNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // disconnected.
        return (activeNetwork != null) && (activeNetwork.isConnected());
    }

    public static void isInternetAccessible(final Context context, final OnInternetAccessibleCheckDone listener) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                HttpURLConnection urlc = null;
                boolean result = false;
                if (!isConnectedToNetwork(context)) {
                    result = false;
                    Log.i(TAG, "Network is not available");
                } else {
                    Log.i(TAG, "Network is available");
                    try {
                        urlc = (HttpURLConnection) (new URL("http://www.apple.com/library/test/success.html").openConnection());
                        // Each timeout is 3000 ms, so a stalled server fails the probe within
                        // seconds instead of holding the background thread.
                        urlc.setConnectTimeout(3000);
                        urlc.setReadTimeout(3000);
                        urlc.connect();
                        Log.i(TAG, "isInternetAccessible End - urlc details:" + urlc.getContentLength());
                        // The probe page is expected to answer 200 with a 68-byte body
                        result = (urlc.getResponseCode() == HttpURLConnection.HTTP_OK && urlc.getContentLength() == 68);
                    } catch (IOException e) {
                        // Every IOException, timeouts included, is turned into false rather than
                        // passed to the caller.
                        Log.e(TAG, "Error checking internet connection", e);
                        e.printStackTrace();
                        result = false;
                        Log.i(TAG, "isInternetAccessible End");
                    } finally {
                        if (urlc != null) {
                            urlc.disconnect();
                        }
                    }

                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                // A null listener means the caller wants no result; this check keeps onPostExecute
                // from throwing.
                if (listener != null) {
                    listener.isInternetAvailable(aBoolean);
                }
            }
        };
        task.execute();
    }
}

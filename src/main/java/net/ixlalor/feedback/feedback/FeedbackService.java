/*
 * Background service that sends queued feedback reports one at a time, and only while the device
 * is on wifi. It reads the connection state when created, then follows it through a local
 * network-status broadcast. Each start command or wifi broadcast starts draining the file-backed
 * FeedbackTaskQueue. A task stays at the queue head while its send is in flight, and the
 * FeedbackTask callbacks remove it and move on. On failure the callback requeues the task at the
 * tail, up to three attempts, and it deletes the task's log file once the report is sent or out of
 * attempts. The service stops itself when the queue is empty or wifi is gone.
 */
package net.ixlalor.feedback.feedback;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;

import net.ixlalor.feedback.utils.Constants;
import net.ixlalor.feedback.utils.FileUtils;

public class FeedbackService extends Service implements FeedbackTask.FeedbackCallback {
    private static final String TAG = FeedbackService.class.getSimpleName();
    /**
     * Compared with NetworkInfo.getTypeName() and with the broadcast's network-type extra; any
     * other type name counts as not on wifi.
     */
    private static final String NETWORK_WIFI = "WIFI";

    /**
     * executeCount reaches 3 on the third send, so a third failure deletes the report instead of
     * requeuing it: 1 < 3 requeue, 2 < 3 requeue, 3 < 3 false.
     */
    private static final int MAX_EXECUTIONS = 3;

    private FeedbackTaskQueue mQueue;
    private FeedbackTask mCurrentTask;
    private boolean mIsConnectedToNetwork;
    private boolean mConnectedToWifi;

    @Override
    public void onCreate() {
        super.onCreate();
        // create returns a process-wide singleton, so the service works on the same file-backed
        // queue that callers add to.
        mQueue = FeedbackTaskQueue.create(getApplicationContext(), new Gson());

        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active; the wifi flag then keeps
        // its default false.
        if (networkInfo == null) {
            mIsConnectedToNetwork = false;
        } else {
            mIsConnectedToNetwork = true;
            mConnectedToWifi = networkInfo.getTypeName().equals(NETWORK_WIFI);
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mNetworkStatusReceiver, new IntentFilter(Constants.ST_BROADCAST_NETWORK_STATUS));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mIsConnectedToNetwork && mConnectedToWifi) {
            execute();
        }
        // START_STICKY asks the system to recreate the service after it is killed; pending reports
        // are still in the file because execute only peeks.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mNetworkStatusReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * peek() leaves the task in the file queue, so it survives a restart until a callback removes
     * it. While a task is in flight nothing else starts: its callback goes on with the next one. A
     * null head, or one that cannot be read or sent, is dropped and the next one is tried. A queue
     * that cannot be read stops the service.
     */
    private void execute() {
        if (mCurrentTask != null) {
            return;
        }
        try {
            if (mQueue.size() > 0) {
                if (mIsConnectedToNetwork && mConnectedToWifi) {
                    mCurrentTask = mQueue.peek();
                    if (mCurrentTask != null) {
                        mCurrentTask.execute(this);
                    } else {
                        mQueue.remove();
                        execute();
                    }
                } else {
                    stopSelf();
                }
            } else {
                stopSelf();
            }
        } catch (Exception e) {
            Log.e(TAG, "Queued feedback not sent", e);
            mCurrentTask = null;
            try {
                mQueue.remove();
                execute();
            } catch (Exception queueError) {
                stopSelf();
            }
        }
    }

    @Override
    public void onSuccess() {
        if (mQueue.size() > 0) {
            // The current task is still at the head, so remove() drops exactly the report just
            // sent, after its log file is deleted.
            FileUtils.deleteFile(mCurrentTask.getFeedback().getLogFilePath());
            mQueue.remove();
            mCurrentTask = null;
            execute();
        } else {
            stopSelf();
        }
    }

    @Override
    public void onNotReachable() {

    }

    @Override
    public void onFailure() {
        if (mQueue.size() > 0) {
            // The head is the current task; removing it and adding it back moves it to the tail,
            // so other queued reports are tried before its next attempt.
            mQueue.remove();
            if (mCurrentTask.getFeedback().getExecuteCount() < MAX_EXECUTIONS) {
                mQueue.add(mCurrentTask);
            } else {
                FileUtils.deleteFile(mCurrentTask.getFeedback().getLogFilePath());
            }
            mCurrentTask = null;
            // Needs only a connection here; execute itself stops the service if that connection is
            // not wifi.
            if (mIsConnectedToNetwork) {
                execute();
            }
        } else {
            stopSelf();
        }
    }

    private BroadcastReceiver mNetworkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without the boolean extra the device counts as offline.
            mIsConnectedToNetwork = intent.getBooleanExtra(Constants.INTENT_EXTRA_NETWORK_STATUS, false);
            // The wifi flag changes only when a connection is reported; while offline it keeps its
            // last value, but the connection flag still blocks sending.
            if (mIsConnectedToNetwork) {
                if (intent.getStringExtra(Constants.INTENT_EXTRA_NETWORK_TYPE).equals(NETWORK_WIFI)) {
                    mConnectedToWifi = true;
                } else {
                    mConnectedToWifi = false;
                }
            }
            if (mIsConnectedToNetwork && mConnectedToWifi) {
                // Starts only when reports are waiting; execute returns at once if a send is
                // already in flight.
                if (mQueue != null && mQueue.size() > 0) {
                    execute();
                }
            }
        }
    };
}

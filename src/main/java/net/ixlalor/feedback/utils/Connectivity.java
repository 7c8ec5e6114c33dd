/*
 * Answers connectivity questions in two ways: synchronous checks read the active network from
 * ConnectivityManager, and isInternetAccessible goes further by fetching a fixed probe page over
 * HTTP. The synchronous checks share getNetworkInfo, and each treats a missing active network as
 * not connected. The probe first runs isConnectedToInternet, then does its network work on an
 * AsyncTask background thread and hands the boolean to the callback on the main thread. A network
 * that reports connected but cannot reach the page therefore still yields false.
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

public class Connectivity {
    private static final String TAG = Connectivity.class.getName();

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Returns null when there is no active network, which is why every caller checks for null
     * first.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnectedToInternet(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isConnectedMobile(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public interface OnInternetAccessibleCheckDone {
        void isInternetAvailable(Boolean isAvailable);
    }

    /**
     * Uses AsyncTask, so it is started from the main thread, and the result always arrives later
     * through the callback, never as a return value.
     */
    public static void isInternetAccessible(final Context context, final OnInternetAccessibleCheckDone onInternetAccessibleCheckDone) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                HttpURLConnection urlc = null;
                boolean result = false;
                if(!Connectivity.isConnectedToInternet(context)) {
                    result = false;
                    Log.i(TAG, "Network is not available");
                } else {
                    Log.i(TAG, "Network is available");
                    // Any IOException, including a timeout or a failed lookup, lands in the catch
                    // and reports false.
                    try {
                        urlc = (HttpURLConnection) (new URL("http://www.apple.com/library/test/success.html").openConnection());
                        // 3000 ms bound both the connection attempt and the wait for the
                        // response.
                        urlc.setConnectTimeout(3000);
                        urlc.setReadTimeout(3000);
                        urlc.connect();
                        Log.i(TAG, "isInternetAccessible End - urlc details:" + urlc.getContentLength());
                        // The probe page is expected to answer 200 with a 68-byte body
                        result = (urlc.getResponseCode() == HttpURLConnection.HTTP_OK && urlc.getContentLength() == 68);
                    } catch (IOException e) {
                        Log.e(TAG, "Error checking internet connection", e);
                        e.printStackTrace();
                        result = false;
                        Log.i(TAG, "isInternetAccessible End");
                    } finally {
                        // urlc stays null if the URL or openConnection threw, so disconnect is
                        // only called on a connection that was opened.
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

                // onPostExecute runs on the main thread, so the callback may update views
                // directly.
                onInternetAccessibleCheckDone.isInternetAvailable(aBoolean);
            }
        };
        task.execute();
    }
}

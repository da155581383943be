/*
 * Reports whether any network is in the CONNECTED state, and shows a short "No Internet
 * Connection" toast when none is. The toast is posted to the main looper, so isNetworkAvailable
 * may be called off the main thread.
 */
package crystal.photo.frame.fruit.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.widget.Toast;

public class NetworkChecker {
    private Activity activity;
    public NetworkChecker(Activity activity) {
        this.activity=activity;
    }
    public boolean isNetworkAvailable() {
        // If the service returns null, the check skips the scan and the toast and returns false.
        ConnectivityManager conMgr = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        if (conMgr != null) {
            NetworkInfo[] info = conMgr.getAllNetworkInfo();
            if (info != null) {
                // The first network in the CONNECTED state ends the scan; networks that are
                // connecting or suspended count as offline.
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        connected = true;
                        break;
                    }

                }
            }
            if (conMgr != null && !connected) {
                new Handler(activity.getMainLooper())
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity,
                                        "No Internet Connection",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
            }

        }
        return connected;
    }
}

/*
 * Reports whether the device has a connected network.
 */
package manage.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    // 0 when there is no connection, 1 when there is one
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network and an active network that is not connected both give 0.
        return activeNetwork != null && activeNetwork.isConnected() ? 1 : 0;
    }
}

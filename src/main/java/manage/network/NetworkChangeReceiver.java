/*
 * Turns connectivity changes into messages: onReceive reads the current status through
 * NetworkUtil. refreshConnectionStatus then sets the shared isOnline flag and sends a pair of
 * messages through the message manager, one pair for offline and one for online.
 */
package manage.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import manage.Utility;
import manage.message.MessageHandlerManager;

public class NetworkChangeReceiver extends BroadcastReceiver {

	// GLOBAL VARIABLES
	public static boolean isOnline = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		refreshConnection(context);
	}

	public static void refreshConnection(Context context) {
		int connectivityStatus = NetworkUtil.getConnectivityStatus(context);
		refreshConnectionStatus(connectivityStatus);
	}

	public static void refreshConnectionStatus(int connectivityStatus) {
		// status 0 means no connection
		if (connectivityStatus == 0) {
			isOnline = false;
			Utility.Log("Network paused");

			MessageHandlerManager.sharedManager().sendMessage("ConnectionPaused", null, null);
			MessageHandlerManager.sharedManager().sendMessage("NoConnection", null, null);

		}else {
			isOnline = true;

			Utility.Log("Network internet");

			MessageHandlerManager.sharedManager().sendMessage("ConnectionResumed", null, null);
			MessageHandlerManager.sharedManager().sendMessage("HasConnection", null, null);
		}
	}
}

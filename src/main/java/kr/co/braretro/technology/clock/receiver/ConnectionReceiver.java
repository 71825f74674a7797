package kr.co.braretro.technology.clock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import kr.co.braretro.technology.clock.MainApplication;

/**
 * On a connectivity change with a connected network, asks the application for a new location
 * fix so the weather is looked up again.
 */
public class ConnectionReceiver extends BroadcastReceiver {
	private static final String TAG = "ConnectionReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		Log.d(TAG, "onReceive " + info);
		if (info != null && info.isConnected()) {
			((MainApplication) context.getApplicationContext()).startLocation();
		}
	}
}

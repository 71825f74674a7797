package kr.co.braretro.technology.clock.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import kr.co.braretro.technology.clock.MainApplication;

/**
 * Started by the Timer's repeating alarm: asks the application for a new location fix, which
 * leads to a new weather lookup, and stops itself.
 */
public class WeatherUpdateService extends Service {
	private static final String TAG = "WeatherUpdateService";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		((MainApplication) getApplication()).startLocation();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

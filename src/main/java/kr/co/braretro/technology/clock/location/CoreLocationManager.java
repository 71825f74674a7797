/*
 * Subscribes this listener to location updates from whichever of the network and GPS providers are
 * enabled when startLocation runs, and passes each fix to the handler given by setHandler as a
 * message with what 2 and the Location as obj. A fix that arrives while no handler is set is
 * dropped, not kept for later. stopLocation ends the updates from both providers in one call. The
 * status and provider callbacks are empty, so a provider switched on after startLocation is only
 * used once startLocation is called again.
 */
package kr.co.braretro.technology.clock.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

/**
 * Asks the system for location updates from the enabled network and GPS providers and hands each
 * fix to the handler as message what=2 with the Location as obj.
 */
public class CoreLocationManager implements LocationListener {
	private static final String TAG = "CoreLocationManager";
	private static final int MSG_LOCATION = 2;
	/**
	 * The provider is asked for a new fix no sooner than every 10,000 ms, and only after a move of
	 * at least 10 metres.
	 */
	private static final long MIN_TIME = 10000;
	private static final float MIN_DISTANCE = 10;
	private LocationManager mLocationManager;
	private Handler mHandler = null;

	public CoreLocationManager(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void startLocation() {
		Log.d(TAG, "startLocation");
		// Network is asked first and GPS second; a provider that is off at this moment is skipped,
		// and with both off no message ever reaches the handler.
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			if (mLocationManager.isProviderEnabled(provider)) {
				mLocationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
			}
		}
	}

	public void stopLocation() {
		Log.d(TAG, "stopLocation");
		// A single removeUpdates call with this listener cancels the requests made for both
		// providers.
		mLocationManager.removeUpdates(this);
	}

	public void onLocationChanged(Location location) {
		Log.d(TAG, "onLocationChanged " + location);
		if (mHandler != null) {
			mHandler.obtainMessage(MSG_LOCATION, location).sendToTarget();
		}
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}

/*
 * Coordinates location, reverse geocoding and weather fetching through a single Handler, mHandler.
 * On creation it builds a CoreLocationManager and a Timer that both report to mHandler, then
 * registers broadcast receivers. A location fix (message 2) stops location updates and is geocoded
 * into place names, and a RequestThread is started with a query built from those names. Its result
 * (message 100) is stored and an update broadcast is sent. If the result is null, values saved
 * through SharedIO are loaded and a new fix is requested.
 */
package kr.co.braretro.technology.clock;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import kr.co.braretro.technology.clock.location.CoreLocationManager;
import kr.co.braretro.technology.clock.receiver.ConnectionReceiver;

public class MainApplication extends Application {
	private static final String TAG = "MainApplication";
	/**
	 * This can be null after stopLocation or onTerminate. Every caller that needs it recreates it
	 * and rebinds mHandler before use.
	 */
	public CoreLocationManager mLocationManager = null;
	/**
	 * The last fix received through message 2. Message 3 reuses it to query again without waiting
	 * for a new fix.
	 */
	public Location mLocation = null;
	private WeatherInfo mWeatherInfo;
	private RequestThread requestThread = null;
	private Context mContext = null;
	private boolean initial = false;
	private boolean mBound = false;
	private ClockOptions mClockOptions = null;
	private Timer mTimer;
	private ConnectionReceiver mConnectionReceiver = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");
		mContext = getApplicationContext();

		// location
		mLocationManager = new CoreLocationManager(mContext);
		mLocationManager.setHandler(mHandler);
		
		mTimer = new Timer(mContext);
		mTimer.setHandler(mHandler);
		registerReceiver();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.e(TAG, "onTerminate");
		unregisterReceiver();
		if (mLocationManager != null) {
			mLocationManager.stopLocation();
			mLocationManager = null;
			Log.d(TAG, "LocationManager disabled");
		}
	}

	public void requestData(Location location) {
		Log.d(TAG, "requestData: " + location.getLatitude()
				+ ", " + location.getLongitude());
		// Updates stop once a fix is handled, so one fix leads to one request. Location restarts
		// later through messages 1 and 5, or after a null weather result.
		if(mLocationManager != null) {
			mLocationManager.stopLocation();
		}
		
		String tCountry = "";
		String tAdminArea = "";
		String tLocality = "";
		Geocoder gc = new Geocoder(mContext);
		// getFromLocation can throw IOException, for example when no network is available. In that
		// case no RequestThread starts and this fix produces no weather request.
		try {
			List<Address> addresses = gc.getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			// When the geocoder finds no address, the three names keep their empty defaults, but a
			// request is still sent.
			if(addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				Log.d(TAG, "addresses=" + addresses);
				tCountry = address.getCountryName();
				tAdminArea = address.getAdminArea();
				tLocality = address.getLocality();
			}
			// For example, locality "Busan", admin area "Busan" and country "South Korea" give
			// text='Busan, Busan, South Korea'.
			String param = "select * from geo.placefinder where text='"
					+ tLocality + ", " + tAdminArea + ", " + tCountry + "'";
			Log.d(TAG, "requestData param: " + param);
			requestThread = new RequestThread(mContext, mHandler, param);
			requestThread.start();
			initial = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		initial = true;
	}
	
	public Timer getTimer() {
		return mTimer;
	}
	
	/**
	 * Recreates the manager if stopLocation cleared it, rebinding mHandler so that fixes still
	 * arrive here.
	 */
	public void startLocation() {
		if(mLocationManager == null) {
			mLocationManager = new CoreLocationManager(mContext);
			mLocationManager.setHandler(mHandler);
		}
		mLocationManager.startLocation();
	}
	
	public void stopLocation() {
		if(mLocationManager != null) {
			mLocationManager.stopLocation();
			mLocationManager = null;
		}
	}

	/**
	 * With no Looper argument, the Handler binds to the thread that builds the Application, so
	 * each case below runs on that thread. Every object that is given mHandler reports back
	 * through it.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d(TAG, "handlerMessage what=" + msg.what);
			switch (msg.what) {
			case 100:
				// On a null result, the last saved weather is loaded into mWeatherInfo instead,
				// which is still null if nothing was saved. A fresh location fix is then requested
				// and no update broadcast is sent.
				mWeatherInfo = (WeatherInfo) msg.obj;
				if (mWeatherInfo == null) {
					Log.e(TAG, "mWeatherInfo is null");
					mWeatherInfo = loadWeatherInfo();
					// if mWeatherInfo is null, again get location
					if(mLocationManager == null) {
						mLocationManager = new CoreLocationManager(mContext);
						mLocationManager.setHandler(mHandler);
					}
					mLocationManager.startLocation();
					break;
				}
				Log.d(TAG, "mWeatherInfo getCode=" + mWeatherInfo.getCode());
				Log.d(TAG, "mWeatherInfo getCity=" + mWeatherInfo.getCity());
				Log.d(TAG, "mWeatherInfo getCountry=" + mWeatherInfo.getCountry());
				Log.d(TAG, "mWeatherInfo getText=" + mWeatherInfo.getText());
				Log.d(TAG, "mWeatherInfo getHumidity=" + mWeatherInfo.getHumidity());
				Log.d(TAG, "mWeatherInfo getTempUnit=" + mWeatherInfo.getTempUnit());
				Log.d(TAG, "mWeatherInfo getTemperature C=" + mWeatherInfo.getTemperature(1));
				// The Celsius reading is converted to Fahrenheit here only for the log line.
				String fahrenheit = WeatherInfo.convertC2F(mWeatherInfo.getTemperature(1));
				Log.d(TAG, "mWeatherInfo FAHRENHEIT F=" + fahrenheit);
				Log.d(TAG, "mWeatherInfo getDate=" + mWeatherInfo.getDate());
				Log.d(TAG, "mWeatherInfo getVisibility=" + mWeatherInfo.getVisibility());
				// The intent carries no extras. Receivers get the weather itself through
				// getWeatherinfo().
				Intent intent = new Intent("kr.co.braretro.technology.clock.update");
				mContext.sendBroadcast(intent);
				break;
			case 1:
				if(mLocationManager == null) {
					mLocationManager = new CoreLocationManager(mContext);
					mLocationManager.setHandler(mHandler);
				}
				mLocationManager.startLocation();
				break;
			case 2:
				// The fix is stored even when it is null, but only a non-null fix starts a
				// request.
				mLocation = (Location) msg.obj;
				if(mLocation != null) {
					requestData(mLocation);
				}
				break;
			case 3:
				if (mLocation != null) {
					requestData(mLocation);
				}
				break;
			// Only logged. A time change triggers no refresh.
			case 4:
				Log.d(TAG, "onTimeChanged");
				break;
			case 5:
				Log.d(TAG, "onUpdateTimeTask");
				if(mLocationManager == null) {
					mLocationManager = new CoreLocationManager(mContext);
					mLocationManager.setHandler(mHandler);
				}
				mLocationManager.startLocation();
				break;
			}
		}
	};
	
	/**
	 * Turns each registered system event into the same update broadcast that a weather result
	 * sends.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		static final String TAG = "BroadcastReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onReceive();");
			Intent broadCast = new Intent("kr.co.braretro.technology.clock.update");
			mContext.sendBroadcast(broadCast);
		}
	};

	public BroadcastReceiver registerReceiver() {
		Log.d(TAG, "registerReceiver");
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(Intent.ACTION_BOOT_COMPLETED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		registerReceiver(mReceiver, filter);
		// Package broadcasts carry a package: URI, so they only match a filter with that scheme.
		IntentFilter packageFilter = new IntentFilter(filter);
		packageFilter.addDataScheme("package");
		registerReceiver(mReceiver, packageFilter);
		// The Timer's own receivers are registered here too and are removed together with these in
		// unregisterReceiver.
		mTimer.registerReceiver();
		return mReceiver;
	}

	public void unregisterReceiver() {
		Log.d(TAG, "unregisterReceiver");
		// mReceiver is cleared after the first unregister, so a repeated call skips it.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		mTimer.unregisterReceiver();
	}


	public WeatherInfo getWeatherinfo() {
		return mWeatherInfo;
	}

	/**
	 * Returns null unless the Clock preference flag isSet is true. Otherwise it rebuilds current
	 * conditions and a single forecast from stored keys. Temperature comes from Temperature_C, a
	 * missing Condition becomes "No data", and other missing keys become empty strings.
	 */
	public WeatherInfo loadWeatherInfo() {
		Log.d(TAG, "loadWeatherInfo");
		WeatherInfo weatherInfo = new WeatherInfo();
		SharedIO sio = new SharedIO(mContext);
		boolean isRead = sio.read("Clock", "isSet", false);
		if (isRead) {
			weatherInfo.setCode(sio.read("Clock", "Code", ""));
			weatherInfo.setCity(sio.read("Clock", "City", ""));
			weatherInfo.setCountry(sio.read("Clock", "Country", ""));
			weatherInfo.setText(sio.read("Clock", "Condition", "No data"));
			weatherInfo.setHumidity(sio.read("Clock", "Humidity", ""));
			weatherInfo.setTempUnit(sio.read("Clock", "TempUnit", ""));
			weatherInfo.setTemperature(sio
					.read("Clock", "Temperature_C", ""));
			weatherInfo.setDate(sio.read("Clock", "Date", ""));
			weatherInfo.setVisibility(sio.read("Clock", "Visibility", ""));
			Forecast forecast = new Forecast();
			forecast.mDay = sio.read("Clock", "FDay", "");
			forecast.mDate = sio.read("Clock", "FDate", "");
			forecast.mLow = sio.read("Clock", "FLow", "");
			forecast.mHigh = sio.read("Clock", "FHigh", "");
			forecast.mText = sio.read("Clock", "FText", "");
			forecast.mCode = sio.read("Clock", "FCode", "");
			weatherInfo.setForecast(forecast);
		} else {
			weatherInfo = null;
		}
		return weatherInfo;
	}
}

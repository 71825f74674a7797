/*
 * Drives MainApplication, the repeating alarm and ConnectionReceiver through Host, and observes
 * them in two ways: the Location the application keeps, and whether any listener is registered for
 * location updates.
 */
package kr.co.braretro.technology.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import kr.co.braretro.technology.clock.service.WeatherUpdateService;

/** The location fix, the periodic refresh and the lookup when the connection comes back. */
@RunWith(RobolectricTestRunner.class)
public class RefreshTest {

	@Test
	public void fixReachesTheRequestUntilLocationStops() throws Exception {
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		app.startLocation();
		Host.locate("Seoul", "Seoul", "South Korea");
		Location first = app.mLocation;
		assertNotNull(first);
		// startLocation runs twice before stopLocation, so stopLocation has to remove every
		// request. Otherwise the second simulated fix would reach a listener and replace the
		// stored Location, and assertSame would fail.
		app.startLocation();
		app.stopLocation();
		Host.locate("Seoul", "Seoul", "South Korea");
		assertSame(first, app.mLocation);
	}

	@Test
	public void alarmEveryTenMinutesAsksForAFixUntilTheWallpaperGoes() throws Exception {
		ClockWallpaper wallpaper = Host.startWallpaper();
		AlarmManager am = wallpaper.getSystemService(AlarmManager.class);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		// The repeat interval is 10 × 60 × 1000 = 600,000 ms.
		assertEquals(10 * 60 * 1000, alarm.interval);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(WeatherUpdateService.class.getName(), intent.getComponent().getClassName());
		((MainApplication) wallpaper.getApplication()).stopLocation();
		// Location is stopped first, so the true result after fireAlarm can only come from
		// WeatherUpdateService calling startLocation.
		assertFalse(Host.locating());
		Host.fireAlarm();
		assertTrue(Host.locating());
		// Destroying the wallpaper has to cancel the repeating alarm; after that, no alarm is
		// scheduled at all.
		wallpaper.onDestroy();
		assertNull(shadowOf(am).peekNextScheduledAlarm());
	}

	/**
	 * Puts in a Wi-Fi network in the given state as the active one, broadcasts the connectivity
	 * change, and idles the main looper so ConnectionReceiver runs before the assertions.
	 */
	private static void connectivityChange(NetworkInfo.State state) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void connectionBackAsksForAFix() {
		// A disconnected network fails the isConnected check, so the receiver starts no location
		// request.
		connectivityChange(NetworkInfo.State.DISCONNECTED);
		assertFalse(Host.locating());
		connectivityChange(NetworkInfo.State.CONNECTED);
		assertTrue(Host.locating());
	}
}

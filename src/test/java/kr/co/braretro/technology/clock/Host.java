package kr.co.braretro.technology.clock;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowWallpaperManager;

import kr.co.braretro.technology.clock.service.WeatherUpdateService;
import weather.WeatherStandIn;

/**
 * The host's part, shared by the start and the tests: what Android would do around the wallpaper,
 * and the shadows that fill Robolectric's gaps (see README).
 */
public class Host {

	/** The surface: lockCanvas hands out a canvas over a bitmap, so the engine's drawFrame draws into it. */
	@Implements(className = "com.android.internal.view.BaseSurfaceHolder", isInAndroidSdk = false)
	public static class Surface {
		public static Bitmap frame;
		public static Canvas canvas;
		public static int frames;

		@Implementation
		protected Canvas lockCanvas() {
			canvas = frame == null ? null : new Canvas(frame);
			return canvas;
		}

		@Implementation
		protected void unlockCanvasAndPost(Canvas c) {
			frames++;
		}
	}

	/** The launcher asks for a wallpaper two screens wide. */
	@Implements(WallpaperManager.class)
	public static class Launcher extends ShadowWallpaperManager {
		@Implementation
		protected int getDesiredMinimumWidth() {
			return 2 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
		}

		@Implementation
		protected int getDesiredMinimumHeight() {
			return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
		}
	}

	/** The geocoder's answer for any fix, shared by every Geocoder the code makes. */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		public static List<Address> addresses = new ArrayList<>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return addresses;
		}
	}

	/** The texts the last frame drew (LEGACY graphics, the tests' default). */
	public static List<String> drawnTexts() {
		List<String> texts = new ArrayList<>();
		ShadowLegacyCanvas canvas = Shadow.extract(Surface.canvas);
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
			texts.add(canvas.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	/**
	 * Sets the device clock (Robolectric's starts in 1970) and says so, starts the stand-in and the
	 * wallpaper service, makes its engine visible on a screen-sized surface and fires the alarm.
	 */
	public static ClockWallpaper startWallpaper() throws Exception {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		WeatherStandIn.start();
		ClockWallpaper wallpaper = Robolectric.setupService(ClockWallpaper.class);
		ClockWallpaper.ClockEngine engine = (ClockWallpaper.ClockEngine) wallpaper.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		DisplayMetrics metrics = wallpaper.getResources().getDisplayMetrics();
		Surface.frame = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, metrics.widthPixels, metrics.heightPixels);
		engine.onVisibilityChanged(true);
		fireAlarm();
		return wallpaper;
	}

	/** The alarm manager starts the service of the alarm that is due (the weather update's first one is due at once). */
	public static void fireAlarm() {
		AlarmManager am = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
		Intent intent = shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent();
		Robolectric.buildService(WeatherUpdateService.class, intent).create().startCommand(0, 1);
	}

	/** A location fix from the host, with the geocoder's address for it; idles until the weather round trip ends. */
	public static void locate(String locality, String adminArea, String country) throws Exception {
		Address address = new Address(Locale.US);
		address.setLocality(locality);
		address.setAdminArea(adminArea);
		address.setCountryName(country);
		PlaceGeocoder.addresses = List.of(address);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(37.5665);
		location.setLongitude(126.978);
		location.setTime(System.currentTimeMillis());
		LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		shadowOf(lm).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof RequestThread) {
				thread.join(10000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether the program is asking the host for location updates. */
	public static boolean locating() {
		LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		return !shadowOf(lm).getLocationUpdateListeners().isEmpty();
	}
}

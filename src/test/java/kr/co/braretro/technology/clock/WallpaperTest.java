/*
 * Tests the clock face, panning, the double-tap forecast, broadcast handling, Timer formatting and
 * SharedIO reads. Most tests start the wallpaper through Host and then either count the frames
 * posted to Host.Surface or read the description and text events of the last canvas. Time moves
 * forward only when the main looper is idled, so redraws and broadcast receivers run at those
 * points.
 */
package kr.co.braretro.technology.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

/** The clock face, panning, the forecast toggle, system and time events, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	/**
	 * Moves the main looper's clock forward and runs every task that falls due in that time,
	 * including the engine's per-second redraw.
	 */
	private static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void clockFaceIsRedrawnEverySecondWhileVisible() throws Exception {
		ClockWallpaper wallpaper = Host.startWallpaper();
		Timer timer = ((MainApplication) wallpaper.getApplication()).getTimer();
		List<String> texts = Host.drawnTexts();
		assertEquals(timer.getTime(0), texts.get(0));
		assertEquals(timer.getNoon(0), texts.get(1));
		assertTrue(texts.get(1).equals("AM") || texts.get(1).equals("PM"));
		assertEquals(timer.getDateByFormat("EEEEEEEE, MMM dd"), texts.get(2));
		String frame = ((ShadowLegacyCanvas) Shadow.extract(Host.Surface.canvas)).getDescription();
		// With no weather loaded yet, the frame uses the condition3200 layer together with the
		// alpha mask.
		assertTrue(frame, frame.contains("condition3200") && frame.contains("alpha_mask"));

		int frames = Host.Surface.frames;
		idleFor(1);
		// One second of visible time posts exactly one more frame.
		assertEquals(frames + 1, Host.Surface.frames);
		wallpaper.mClockEngine.onVisibilityChanged(false);
		idleFor(3);
		// While the engine is hidden, three seconds pass without a frame.
		assertEquals(frames + 1, Host.Surface.frames);
		wallpaper.mClockEngine.onVisibilityChanged(true);
		wallpaper.mClockEngine.onSurfaceDestroyed(wallpaper.mClockEngine.getSurfaceHolder());
		idleFor(3);
		// Only one frame is posted across the three seconds after visibility returns and the
		// surface is destroyed, so the destroyed surface stops the per-second redraws.
		assertEquals(frames + 2, Host.Surface.frames);
	}

	@Test
	public void backgroundWindowFollowsTheHomeScreen() throws Exception {
		ClockWallpaper wallpaper = Host.startWallpaper();
		// An x offset of 0.5 with xPixels of -160 pans the background, so it is cut from x 160 to
		// 480 of the bitmap.
		wallpaper.mClockEngine.onOffsetsChanged(0.5f, 0, 0.5f, 0, -160, 0);
		String frame = ((ShadowLegacyCanvas) Shadow.extract(Host.Surface.canvas)).getDescription();
		assertTrue(frame, frame.contains("taken from Rect(160, 0 - 480,"));
	}

	/**
	 * A down event and an up event 50 ms apart at the same point make one tap.
	 */
	private static void tap(ClockWallpaper wallpaper, long time) {
		wallpaper.mClockEngine.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
		wallpaper.mClockEngine.onTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void doubleTapTogglesTheForecast() throws Exception {
		ClockWallpaper wallpaper = Host.startWallpaper();
		int windowFlags = ReflectionHelpers.getField(wallpaper.mClockEngine, "mWindowFlags");
		// The touchable flag must stay clear, or the engine would get no touch events.
		assertEquals(0, windowFlags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		Host.locate("Seoul", "Seoul", "South Korea");
		long now = SystemClock.uptimeMillis();
		// Two taps 150 ms apart count as a double tap, which shows the forecast.
		tap(wallpaper, now);
		tap(wallpaper, now + 150);
		wallpaper.mClockEngine.drawFrame();
		List<String> texts = Host.drawnTexts();
		// The forecast shows the Seoul values from WeatherStandIn: high 43, low 28, Partly Cloudy,
		// with the ic_condition30 icon.
		assertTrue(texts.toString(), texts.containsAll(List.of("FORECAST", "H43°", "L28°", "Partly Cloudy")));
		String frame = ((ShadowLegacyCanvas) Shadow.extract(Host.Surface.canvas)).getDescription();
		assertTrue(frame, frame.contains("ic_condition30"));

		idleFor(1);
		// A second double tap two seconds later hides the forecast again.
		tap(wallpaper, now + 2000);
		tap(wallpaper, now + 2150);
		wallpaper.mClockEngine.drawFrame();
		assertFalse(Host.drawnTexts().contains("FORECAST"));
	}

	@Test
	public void systemAndTimeEventsRefreshWeatherAndTime() throws Exception {
		ClockWallpaper wallpaper = Host.startWallpaper();
		Host.locate("Seoul", "Seoul", "South Korea");
		// Clearing the city shows that ACTION_USER_PRESENT reloads the weather into the engine
		// fields.
		wallpaper.mCity = "";
		wallpaper.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Seoul", wallpaper.mCity);

		Timer timer = ((MainApplication) wallpaper.getApplication()).getTimer();
		// Time.set takes second, minute, hour, day of month, month and year, so this sets the
		// clock back to January 1, 2000. The tick broadcast has to bring it back to the present.
		timer.mTime.set(0, 0, 0, 1, 0, 2000);
		wallpaper.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(timer.mTime.year > 2000);
		// The time-zone extra of the broadcast becomes the zone of the Timer.
		wallpaper.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Asia/Seoul"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Asia/Seoul", timer.mTime.timezone);

		// After the wallpaper is destroyed and started again, the shared Timer still follows the
		// ticks, so the time receivers are registered again.
		wallpaper.onDestroy();
		Host.startWallpaper();
		timer.mTime.set(0, 0, 0, 1, 0, 2000);
		wallpaper.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(timer.mTime.year > 2000);
	}

	@Test
	public void timerGivesTwelveAndTwentyFourHourTimes() {
		Timer timer = new Timer(RuntimeEnvironment.getApplication());
		// Each pair is an hour and its 12-hour form: 0 gives 12, 12 gives 12 and 13 gives 1.
		// Format 1 keeps the hour zero-padded.
		for (int[] hours : new int[][] { { 0, 12 }, { 12, 12 }, { 13, 1 } }) {
			timer.mTime.set(0, 5, hours[0], 1, 0, 2020);
			assertEquals(String.format("%02d:05", hours[1]), timer.getTime(0));
			assertEquals(String.format("%02d:05", hours[0]), timer.getTime(1));
		}
		// getNoon(0) is checked against the AM/PM of the current time, not the hour just set, and
		// format 1 gives no mark.
		String noon = Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
		assertEquals(noon, timer.getNoon(0));
		assertEquals("", timer.getNoon(1));
	}

	@Test
	public void sharedIOReadOfAnotherTypeGivesTheTypesZero() {
		SharedIO sio = new SharedIO(RuntimeEnvironment.getApplication());
		sio.write("Clock", "isSet", true);
		sio.write("Clock", "City", "Seoul");
		// A read whose default has a different type from the stored value gives that type's zero:
		// "" for a String, 0 for an int and false for a boolean.
		assertEquals("", sio.read("Clock", "isSet", "none"));
		assertEquals(0, sio.read("Clock", "City", 7));
		assertFalse(sio.read("Clock", "City", true));
	}
}

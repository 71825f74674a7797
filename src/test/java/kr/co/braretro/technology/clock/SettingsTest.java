/*
 * Checks that settings reach a clock that is already running. It writes the preferences file named
 * by SHARED_PREFS_NAME through the settings screen or directly, then calls drawFrame and reads the
 * text events on the last canvas Host handed out. The first test takes its temperature from the
 * Seoul weather loaded by Host.locate.
 */
package kr.co.braretro.technology.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.ListPreference;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

/** The settings, and the rules the engine applies them by. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void settingsScreenChangesTheRunningClock() throws Exception {
		ClockWallpaper wallpaper = Host.startWallpaper();
		Host.locate("Seoul", "Seoul", "South Korea");
		// Setting a ListPreference value writes it to the shared preferences that the engine reads
		// on its next drawFrame.
		ClockWallpaperSettings settings = Robolectric.setupActivity(ClockWallpaperSettings.class);
		((ListPreference) settings.findPreference("clock_timeforamt")).setValue("1");
		((ListPreference) settings.findPreference("clock_temperature")).setValue("1");
		wallpaper.mClockEngine.drawFrame();
		List<String> texts = Host.drawnTexts();
		// Time format 1 is the 24-hour clock, so the second text, the AM/PM mark, is drawn empty.
		assertEquals(((MainApplication) wallpaper.getApplication()).getTimer().getTime(1), texts.get(0));
		assertEquals("", texts.get(1));
		// Temperature unit 1 is Celsius, so the Seoul reading of 3 is drawn as "3°C" and not in
		// Fahrenheit.
		assertTrue(texts.toString(), texts.contains("3°C"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void fontSizeAlignmentDateAndDisplayShapeTheFrame() throws Exception {
		ClockWallpaper wallpaper = Host.startWallpaper();
		SharedPreferences prefs = wallpaper.getSharedPreferences(ClockWallpaper.SHARED_PREFS_NAME, 0);
		prefs.edit().putString("clock_fontsize", "2").putString("clock_textalign", "0")
				.putString("clock_dateforamt", "3").commit();
		wallpaper.mClockEngine.drawFrame();
		ShadowCanvas canvas = Shadow.extract(Host.Surface.canvas);
		// The date text, drawn third, is expected at 25 × 1.3 × 2 = 65 px at xhdpi with font size
		// setting "2".
		assertEquals(25 * 1.3f * 2, canvas.getDrawnTextEvent(2).paint.getTextSize(), 0.01);
		// With alignment 0 the time text starts at x 40.
		assertEquals(40, canvas.getDrawnTextEvent(0).x, 0);
		assertTrue(canvas.getDrawnTextEvent(2).text.matches("\\d{4}-\\d\\d-\\d\\d"));

		prefs.edit().putString("clock_textalign", "1").commit();
		wallpaper.mClockEngine.drawFrame();
		canvas = Shadow.extract(Host.Surface.canvas);
		// Alignment 1 moves the time text to x 600, which is 40 short of 640.
		assertEquals(640 - 40, canvas.getDrawnTextEvent(0).x, 0);

		prefs.edit().putString("clock_display", "0").commit();
		wallpaper.mClockEngine.drawFrame();
		// Display setting 0 makes drawFrame draw no text at all.
		assertTrue(Host.drawnTexts().isEmpty());
	}
}

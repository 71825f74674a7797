package kr.co.braretro.technology.clock;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric hosts the wallpaper as Android would. The host makes the service and its
 * engine visible, hands over a location fix with the geocoder's address for -Dplace="Locality,
 * Admin area, Country", lets the weather round trip run against the stand-in, and saves the frame
 * the engine drew to target/wallpaper.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ClockWallpaperStart {

	@Test
	public void start() throws Exception {
		String[] place = (System.getProperty("place", "Seoul, Seoul, South Korea") + ",,").split("\\s*,\\s*", -1);
		ClockWallpaper wallpaper = Host.startWallpaper();
		Host.locate(place[0], place[1], place[2]);
		wallpaper.mClockEngine.drawFrame();
		try (FileOutputStream out = new FileOutputStream("target/wallpaper.png")) {
			Host.Surface.frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Drew " + wallpaper.curTime + " " + wallpaper.noon + ", " + wallpaper.curDate);
		if (wallpaper.mWeatherInfo == null) {
			System.out.println("No weather for " + String.join(", ", place[0], place[1], place[2]));
		} else {
			System.out.println("Drew " + wallpaper.mCity + ", " + wallpaper.mCountry + ": " + wallpaper.mTemperature
					+ ", " + wallpaper.mCondition + " (code " + wallpaper.mWeatherInfo.getCode() + "), updated "
					+ wallpaper.mUpdateDate);
		}
		System.out.println("Frame saved to target/wallpaper.png");
	}
}

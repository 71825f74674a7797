/*
 * Tests how a location fix becomes drawn weather, and what happens when a lookup yields none. Each
 * test starts the wallpaper and WeatherStandIn, sets a place with Host.locate, and then reads the
 * engine fields, the drawable descriptions and the copy saved through SharedIO. Other tests call
 * RequestTask, WeatherInfo, YahooWeatherHelper, XMLParser and WeatherDataModel directly.
 */
package kr.co.braretro.technology.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weather.WeatherStandIn;

/** Weather from a location fix, the saved copy when a lookup yields none, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	@Test
	public void locationFixShowsThePlacesWeather() throws Exception {
		ClockWallpaper wallpaper = Host.startWallpaper();
		// The place is given in mixed case, yet the drawn name reads "Seoul, South Korea".
		Host.locate("seoul", "SEOUL", "South Korea");
		wallpaper.mClockEngine.drawFrame();
		List<String> texts = Host.drawnTexts();
		// The Celsius reading of 3 is drawn in Fahrenheit: 3 × 9 / 5 + 32 = 37.4, which rounds to
		// 37.
		assertTrue(texts.toString(), texts.containsAll(List.of("Seoul, South Korea", "37°F", "Partly Cloudy")));
		assertTrue(wallpaper.mUpdateDate, texts.contains(wallpaper.mUpdateDate) && wallpaper.mUpdateDate.endsWith("UTC"));
		assertEquals(List.of("43°", "28°", "Partly Cloudy"), List.of(wallpaper.mFHigh, wallpaper.mFLow, wallpaper.mFText));
		assertTrue(shadowOf(ClockWallpaper.mWeatherLayer).getDescription().contains("drawable/condition30 "));
		assertTrue(shadowOf(ClockWallpaper.mWeatherIcon).getDescription().contains("drawable/ic_condition30 "));
		SharedIO sio = new SharedIO(wallpaper);
		// The saved copy keeps both units, "3" in Celsius and "37" in Fahrenheit.
		assertEquals("3", sio.read("Clock", "Temperature_C", ""));
		assertEquals("37", sio.read("Clock", "Temperature_F", ""));

		Host.fireAlarm();
		Host.locate("Reykjavik", "Capital Region", "Iceland");
		// Reykjavik yields the "Not Available" condition, and both the layer and the icon fall
		// back to condition3200.
		assertEquals("Not Available", wallpaper.mCondition);
		assertTrue(shadowOf(ClockWallpaper.mWeatherLayer).getDescription().contains("drawable/condition3200 "));
		assertTrue(shadowOf(ClockWallpaper.mWeatherIcon).getDescription().contains("drawable/ic_condition3200 "));
	}

	@Test
	public void forecastNotAvailableOrMissingStillUpdates() throws Exception {
		ClockWallpaper wallpaper = Host.startWallpaper();
		Host.locate("Oslo", "Oslo", "Norway");
		// The Oslo layer follows its current condition code 26, while the icon falls back to 3200.
		assertTrue(shadowOf(ClockWallpaper.mWeatherLayer).getDescription().contains("drawable/condition26 "));
		assertTrue(shadowOf(ClockWallpaper.mWeatherIcon).getDescription().contains("drawable/ic_condition3200 "));

		// No forecast is ever set on this WeatherInfo. It is posted straight to the application
		// handler as message 100, and the engine must still update.
		WeatherInfo noForecast = new WeatherInfo("Oslo", "Norway", "-4", "85", "Cloudy", "26", "-4", "D", "C", "9.99");
		((MainApplication) wallpaper.getApplication()).mHandler.obtainMessage(100, noForecast).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		// -4 × 9 / 5 + 32 = 24.8, which is drawn as 25°F; the date string "D" is used as it is.
		assertEquals("25°F", wallpaper.mTemperature);
		assertEquals("D", wallpaper.mUpdateDate);
	}

	@Test
	public void taskLooksUpEachQueryInTurn() throws Exception {
		WeatherStandIn.start();
		RequestTask task = new RequestTask(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
		// Both queries run in turn on the test thread, and the weather left at the end is that of
		// the second, London.
		task.doInBackground("select * from geo.placefinder where text='Seoul, Seoul, South Korea'",
				"select * from geo.placefinder where text='London, England, United Kingdom'");
		assertEquals("London", task.mWeatherInfo.getCity());
	}

	@Test
	public void lookupWithoutWeatherFallsBackToTheSavedCopy() throws Exception {
		ClockWallpaper wallpaper = Host.startWallpaper();
		MainApplication app = (MainApplication) wallpaper.getApplication();
		Host.locate("London", "England", "United Kingdom");
		WeatherInfo london = app.getWeatherinfo();
		wallpaper.mCity = "";

		Host.fireAlarm();
		// An empty address gives no weather, so the application reloads London from the saved copy
		// as a new object. Location stays on, but the engine keeps its cleared city until the
		// update broadcast comes.
		Host.locate("", "", "");
		assertTrue(app.getWeatherinfo() != london);
		assertEquals("London", app.getWeatherinfo().getCity());
		assertTrue(Host.locating());
		assertEquals("", wallpaper.mCity);
		wallpaper.sendBroadcast(new Intent("kr.co.braretro.technology.clock.update"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("London", wallpaper.mCity);
		assertEquals("46°F", wallpaper.mTemperature);
		assertEquals("Rain", wallpaper.mFText);
	}

	@Test
	public void temperaturesAreWholeDegreesInTheAskedUnit() {
		// Both readings are Celsius strings. 21.6 gives 22 °C and 70.88 °F, which rounds to 71. A
		// low of -3.4 gives -3 and 25.88, rounding to 26. A high of 5.5 gives 6 and 41.9, rounding
		// to 42.
		WeatherInfo info = new WeatherInfo("A", "B", "21.6", "", "", "", "21.6", "", "C", "");
		info.setForecast(new Forecast("", "", "-3.4", "5.5", "", ""));
		assertEquals("21.6", info.getTemperature(1));
		assertEquals("22", info.getTemperatureEx(1));
		assertEquals("71", info.getTemperatureEx(2));
		assertEquals("-3", info.getFTemperatureEx(1, 0));
		assertEquals("26", info.getFTemperatureEx(2, 0));
		assertEquals("6", info.getFTemperatureEx(1, 1));
		assertEquals("42", info.getFTemperatureEx(2, 1));
		// -40 is the same on both scales, and a value that is not a number comes back unchanged.
		assertEquals("-40", WeatherInfo.convertC2F("-40"));
		assertEquals("", WeatherInfo.convertC2F(""));
	}

	@Test
	public void feedThatLacksAnElementGivesNoWeather() throws Exception {
		// The %s slot takes the wind element; the helper returns a WeatherInfo only when that
		// element is present.
		String feed = "<rss xmlns:yweather=\"y\"><channel><yweather:location city=\"A\" country=\"B\"/>"
				+ "<yweather:units temperature=\"C\"/><yweather:atmosphere humidity=\"1\" visibility=\"2\"/>"
				+ "<yweather:condition text=\"T\" code=\"1\" temp=\"3\" date=\"D\"/>%s"
				+ "<yweather:forecast day=\"d\" date=\"e\" low=\"1\" high=\"2\" text=\"t\" code=\"1\"/></channel></rss>";
		XMLParser parser = new XMLParser();
		assertEquals("3", YahooWeatherHelper.parserYahooWeatherInfo(
				parser.getDomElement(String.format(feed, "<yweather:wind chill=\"3\"/>"))).getTemperature(1));
		assertNull(YahooWeatherHelper.parserYahooWeatherInfo(parser.getDomElement(String.format(feed, ""))));
		assertNull(parser.getDomElement("not xml"));
		WeatherStandIn.start();
		// The feed WeatherStandIn gives for woeid 1 yields null instead of throwing.
		assertNull(WeatherDataModel.getInstance().getWeatherData("1"));
	}
}

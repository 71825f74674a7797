package kr.co.braretro.technology.clock;

import android.util.Log;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Fetches the weather feed of a place by its woeid, in Celsius, and turns it into a WeatherInfo.
 */
public class WeatherDataModel {
	static final String TAG = "WeatherDataModel";
	private static final String URL = "http://weather.yahooapis.com/forecastrss?u=c&w=";
	private static WeatherDataModel mInstance = null;

	private WeatherDataModel() {

	}

	public static synchronized WeatherDataModel getInstance() {
		if (mInstance == null) {
			mInstance = new WeatherDataModel();
		}
		return mInstance;
	}

	/**
	 * Returns null when the feed cannot be fetched or lacks an element the helper reads.
	 */
	public WeatherInfo getWeatherData(String woeid) {
		Log.d(TAG, "getWeatherData woeid=" + woeid);
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet();
			httpGet.setURI(new URI(URL + woeid));
			HttpResponse response = httpClient.execute(httpGet);
			String data = EntityUtils.toString(response.getEntity());
			httpClient.getConnectionManager().shutdown();
			return YahooWeatherHelper.parserYahooWeatherInfo(new XMLParser().getDomElement(data));
		} catch (Exception e) {
			Log.e(TAG, "getWeatherData: " + e);
			return null;
		}
	}
}

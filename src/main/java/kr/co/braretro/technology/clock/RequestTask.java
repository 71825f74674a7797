/*
 * Looks up a location query over HTTP in the background, stores the matched place and its weather
 * in the "Clock" preferences, and reports back through a Handler. doInBackground runs parseXml for
 * each query string. parseXml fetches the body with httpGetRequest, parses it with XMLParser, then
 * asks the WeatherDataModel singleton for weather by woeid. mWeatherInfo is written on the worker
 * thread and read in onPostExecute on the UI thread, where it is sent as message 100.
 */
package kr.co.braretro.technology.clock;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RequestTask extends AsyncTask<String, Integer, String> {
	static final String TAG = "RequestTask";
	String url = "http://query.yahooapis.com/v1/public/yql?q=";
	Context context;
	Handler handler;
	/**
	 * Stays null unless a lookup returned weather. onPostExecute sends it either way, so receivers
	 * of message 100 must handle null.
	 */
	WeatherInfo mWeatherInfo = null;
	
	RequestTask( Context context, Handler handler ) {
		Log.d(TAG, "RequestTask");
		
		this.context = context;
		this.handler = handler;
	}


	private String httpGetRequest(String param) throws Exception {
		Log.d(TAG, "httpGetRequest param="+param); 
		
		// Only the query is encoded; the prefix is used as is. A local url is built, so the field
		// is unchanged on every call and one task can handle several params.
		param = URLEncoder.encode(param, "UTF-8");
		String url = this.url + param;

		Log.d(TAG, url);

		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet();
		
		// URL 설정
		httpGet.setURI(new URI(url));
		// 요청 실행
		HttpResponse response = httpClient.execute(httpGet);

		// 엔티티를 얻는다.
		HttpEntity resEntity = response.getEntity();
		String data = EntityUtils.toString(resEntity);
		// The body is read fully into a String first, then the connection manager of this per-call
		// client is shut down.
		httpClient.getConnectionManager().shutdown();

		return data;
	}

	String parseXml(String param) throws Exception {
		Log.d(TAG, "param="+param);
		String woeid = null;

		String data = httpGetRequest(param);
		
		Logger.d(data);
		
		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(data); // getting DOM element

		NodeList nl = doc.getElementsByTagName(parser.KEY_RESULT);		
		
		// Every matching result overwrites the stored woeid, city and country, so the last element
		// wins, and woeid keeps its value for the weather fetch below.
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);

			woeid = parser.getValue(e, parser.KEY_WOEID);
			String city = parser.getValue(e, parser.KEY_CITY);
			String country = parser.getValue(e, parser.KEY_COUNTRY);
			
			SharedIO sio = new SharedIO(context);
			sio.write("Clock", parser.KEY_WOEID, woeid);
			sio.write("Clock", parser.KEY_CITY, city);
			sio.write("Clock", parser.KEY_COUNTRY, country);

			Logger.d("woeid=" + woeid);
		}
				
		if ( woeid != null ) {
			mWeatherInfo = WeatherDataModel.getInstance().getWeatherData(woeid);
			if ( mWeatherInfo == null ) {
				Log.e("getWeatherData", "Can not get weather info");
				data = null;
			} else {
				SharedIO sio = new SharedIO(context);
				sio.write("Clock", "isSet", true);
				
				sio.write("Clock", "Code", mWeatherInfo.getCode());
				sio.write("Clock", "City", mWeatherInfo.getCity());
				sio.write("Clock", "Country", mWeatherInfo.getCountry());
				sio.write("Clock", "Condition", mWeatherInfo.getText());
				sio.write("Clock", "Humidity", mWeatherInfo.getHumidity());
				sio.write("Clock", "TempUnit", mWeatherInfo.getTempUnit());
				sio.write("Clock", "Temperature_C", mWeatherInfo.getTemperature(1));
				// Temperature_F is not read from the response but computed with convertC2F from
				// the same getTemperature(1) value that is stored as Temperature_C.
				sio.write("Clock", "Temperature_F", WeatherInfo.convertC2F(mWeatherInfo.getTemperature(1)));
				sio.write("Clock", "Date", mWeatherInfo.getDate());
				sio.write("Clock", "Visibility", mWeatherInfo.getVisibility());

				Forecast forecast = mWeatherInfo.getForecast();
				sio.write("Clock", "FDay", forecast.mDay);
				sio.write("Clock", "FDate", forecast.mDate);
				sio.write("Clock", "FLow", forecast.mLow);
				sio.write("Clock", "FHigh", forecast.mHigh);
				sio.write("Clock", "FText", forecast.mText);
				sio.write("Clock", "FCode", forecast.mCode);
			}

		}
				
		return data;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = ""; 
		int len = params.length;

		for (int i=0; i<len; i++) {
			try {
				// result holds the data from the last call that returned. A throw leaves the
				// previous value in place, and an empty params array yields the initial empty
				// string.
				result = parseXml(params[i]);
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.d(TAG, "onPostExecute result="+result);
		
		Message msg = new Message();
		msg.what = 100;
		msg.obj = mWeatherInfo;

		handler.sendMessage(msg);

	}
}

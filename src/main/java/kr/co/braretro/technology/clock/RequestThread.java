/*
 * Does the same location and weather lookup as RequestTask, but on a plain Thread. run looks up
 * the query given to the constructor, parses the response, saves the place and weather in the
 * "Clock" preferences, and then posts message 100 to the Handler. Unlike RequestTask, it finds
 * results by walking the children of elements tagged KEY_RESULTS. mWeatherInfo is set by parseXml
 * and read by onPostExecute, and both run on this worker thread.
 */
package kr.co.braretro.technology.clock;

import android.content.Context;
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

public class RequestThread extends Thread {
    private static final String TAG = "RequestThread";
    private String url = "http://query.yahooapis.com/v1/public/yql?q=";
    private Context context;
    private Handler handler;
    /**
     * The single query that run looks up; one thread handles one query.
     */
    private String param;
    WeatherInfo mWeatherInfo = null;
 
    public RequestThread(Context context, Handler handler, String param) {
        Log.d(TAG, "RequestThread");
 
        this.context = context;
        this.handler = handler;
        this.param = param;
    }
 
    private String httpGetRequest(String param) throws Exception {
        Log.d(TAG, "httpGetRequest param="+param); 
 
        param = URLEncoder.encode(param, "UTF-8");
        url += param;
 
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
        
        Log.d(TAG, data);
        
        XMLParser parser = new XMLParser();
        Document doc = parser.getDomElement(data); // getting DOM element
        
        // Unlike RequestTask, this looks for KEY_RESULTS elements and then scans their direct
        // children for KEY_RESULT.
        NodeList nl = doc.getElementsByTagName(parser.KEY_RESULTS);       
        
        for (int i = 0; i < nl.getLength(); i++) {
            Log.d(TAG, "i = " + i + ", NodeList nl getLength() = " + nl.getLength());

            Element e = (Element) nl.item(i);
            Log.d(TAG, "Element e.getNodeName()=" + e.getNodeName());
            NodeList cnl = e.getChildNodes();           

            for (int j = 0; j < cnl.getLength(); j++) {
            	
            	Log.d(TAG, "cnl.item(i).getNodeName()=" + cnl.item(j).getNodeName());
            	// A child named KEY_RESULT only triggers the read. The values come from the
            	// enclosing element e through getValue, and each match overwrites the stored
            	// woeid, city and country.
            	if (cnl.item(j).getNodeName().equals(parser.KEY_RESULT)) {	            	
            		Log.d(TAG, "i = " + i + ", NodeList cnl getLength() = " + cnl.getLength());
            		woeid = parser.getValue(e, parser.KEY_WOEID);
            		String city = parser.getValue(e, parser.KEY_CITY);
            		String country = parser.getValue(e, parser.KEY_COUNTRY);
            		
            		SharedIO sio = new SharedIO(context);
            		sio.write("Clock", parser.KEY_WOEID, woeid);
            		sio.write("Clock", parser.KEY_CITY, city);
            		sio.write("Clock", parser.KEY_COUNTRY, country);
	
            		Log.d(TAG, "woeid=" + woeid);
            		
            	}            
            }            
        }
                
        // woeid stays null when no KEY_RESULT child was found. In that case no weather is fetched
        // and the raw body is returned.
        if ( woeid != null ) {
            this.mWeatherInfo = WeatherDataModel.getInstance().getWeatherData(woeid);
            if ( this.mWeatherInfo == null ) {
                Log.e("getWeatherData", "Can not get weather info");
                // Returning null marks a failed weather fetch. mWeatherInfo is also null, so the
                // handler message carries null.
                data = null;
            } else {
                SharedIO sio = new SharedIO(context);
                sio.write("Clock", "isSet", true);
                
                sio.write("Clock", "Code", this.mWeatherInfo.getCode());
                sio.write("Clock", "City", this.mWeatherInfo.getCity());
                sio.write("Clock", "Country", this.mWeatherInfo.getCountry());
                sio.write("Clock", "Condition", this.mWeatherInfo.getText());
                sio.write("Clock", "Humidity", this.mWeatherInfo.getHumidity());
                sio.write("Clock", "TempUnit", this.mWeatherInfo.getTempUnit());
                sio.write("Clock", "Temperature_C", this.mWeatherInfo.getTemperature(1));
                // Temperature_F is computed with convertC2F from the same getTemperature(1) value
                // that is stored as Temperature_C.
                sio.write("Clock", "Temperature_F", WeatherInfo.convertC2F(this.mWeatherInfo.getTemperature(1)));
                sio.write("Clock", "Date", this.mWeatherInfo.getDate());
                sio.write("Clock", "Visibility", this.mWeatherInfo.getVisibility());
 
                // If getForecast returns null, the NullPointerException is caught in run. Message
                // 100 still goes out, carrying the mWeatherInfo already set above.
                Forecast forecast = this.mWeatherInfo.getForecast();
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
 
    public void run() {
    	Log.d(TAG, "run param="+param);
    	String result = ""; 
    	
 		// onPostExecute runs on this worker thread, after parseXml returns or throws, so the
 		// handler always learns that the lookup ended.
 		try {
 			result = parseXml(param);
 			onPostExecute(result);
		} catch ( Exception e ) {
			e.printStackTrace();
			onPostExecute(null);
		} 	
    }
 
    /**
     * Runs on the worker thread; Handler.sendMessage queues the message for the handler's own
     * looper thread. The result argument is only logged, so receivers get mWeatherInfo in obj, not
     * the string.
     */
    public void onPostExecute(String result) {
        Log.d(TAG, "onPostExecute result="+result);
         
        Message msg = new Message();
        msg.what = 100;
        msg.obj = mWeatherInfo;
 
        handler.sendMessage(msg);
 
    }
}

/*
 * Turns a Yahoo weather XML DOM into a WeatherInfo with one Forecast attached. For each yweather
 * tag (location, units, atmosphere, condition, wind, forecast) it reads the first matching element
 * and copies named attributes into locals. It builds the result objects only after the whole try
 * block succeeds. A null document, a missing element or a missing attribute ends the parse with
 * null instead of a partial result.
 */
package kr.co.braretro.technology.clock;

import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class YahooWeatherHelper {

    private static final String TAG = "YahooWeatherHelper";

    /**
     * getElementsByTagName matches the qualified name as written, so these prefixed names match
     * only when the feed uses the same yweather prefix.
     */
    private static final String PARAM_YAHOO_LOCATION = "yweather:location";
    private static final String PARAM_YAHOO_FORECAST = "yweather:forecast";
    private static final String PARAM_YAHOO_ATMOSPHERE = "yweather:atmosphere";
    private static final String PARAM_YAHOO_CONDITION = "yweather:condition";
    private static final String PARAM_YAHOO_UNIT = "yweather:units";
    private static final String PARAM_YAHOO_WIND = "yweather:wind";

    private static final String ATT_YAHOO_CITY = "city";
    private static final String ATT_YAHOO_COUNTRY = "country";
    private static final String ATT_YAHOO_TEMP_UNIT = "temperature";
    private static final String ATT_YAHOO_HUMIDITY = "humidity";
    private static final String ATT_YAHOO_VISI = "visibility";
    private static final String ATT_YAHOO_TEXT = "text";
    private static final String ATT_YAHOO_CODE = "code";
    private static final String ATT_YAHOO_DATE = "date";
    private static final String ATT_YAHOO_TEMP = "temp";
    private static final String ATT_YAHOO_CHILL = "chill";

    private static final String ATT_FORECAST_DAY = "day";
    private static final String ATT_FORECAST_DATE = "date";
    private static final String ATT_FORECAST_LOW = "low";
    private static final String ATT_FORECAST_HIGH = "high";
    private static final String ATT_FORECAST_TEXT = "text";
    private static final String ATT_FORECAST_CODE = "code";

    /**
     * Callers must handle null, returned for null input or any failure during parsing.
     */
    public static WeatherInfo parserYahooWeatherInfo(Document docWeather){

        if(docWeather == null){
            Log.e(TAG, "Invalid doc weatehr");
            return null;
        }

        String strCity = null ;
        String strCountry = null;
        String strWeatherUnit = null;
        String strHumidity = null;
        String strCondition = null;
        String strForecastCode = null;
        String strDate = null;
        String strForecastDate = null;
        String strCurTemp = null;
        String strVisibility = null;
        String strCode = null;
        String strForecastDay = null;
        String strForecastLow = null;
        String strForecastHigh = null;
        String strForecastText = null;

        try {
            // normalize text representation
            Element rootElement = docWeather.getDocumentElement();
            rootElement.normalize();

            // parser location
            NodeList locationNodeList = rootElement.getElementsByTagName(PARAM_YAHOO_LOCATION);
            // item(0) is null when no element has this tag, so getAttributes throws
            // NullPointerException, which the catch below turns into a null result.
            Element location = (Element)locationNodeList.item(0);
            NamedNodeMap locationAtt = location.getAttributes();
            // For an Element, getAttributes returns a map, so this check does not catch a missing
            // attribute: getNamedItem then returns null, getNodeValue throws, and the method
            // returns null.
            if(locationAtt != null){
                strCity = locationAtt.getNamedItem(ATT_YAHOO_CITY).getNodeValue();
                strCountry = locationAtt.getNamedItem(ATT_YAHOO_COUNTRY).getNodeValue();
            }

            // parser unit
            NodeList unitNodeList = rootElement.getElementsByTagName(PARAM_YAHOO_UNIT);
            Element unit = (Element)unitNodeList.item(0);
            NamedNodeMap unitAtt = unit.getAttributes();
            if(unitAtt != null)
                strWeatherUnit = unitAtt.getNamedItem(ATT_YAHOO_TEMP_UNIT).getNodeValue();

            // parser atmosphere
            NodeList atmosNodeList = rootElement.getElementsByTagName(PARAM_YAHOO_ATMOSPHERE);
            Element atmos = (Element)atmosNodeList.item(0);
            NamedNodeMap atmosAtt = atmos.getAttributes();
            if(atmosAtt != null){
                strHumidity = atmosAtt.getNamedItem(ATT_YAHOO_HUMIDITY).getNodeValue();
                strVisibility = atmosAtt.getNamedItem(ATT_YAHOO_VISI).getNodeValue();
            }

            // parser condition
            NodeList conditionList = rootElement.getElementsByTagName(PARAM_YAHOO_CONDITION);
            Element condition = (Element)conditionList.item(0);
            NamedNodeMap conditionAtt = condition.getAttributes();
            if(conditionAtt != null){
                strCondition = conditionAtt.getNamedItem(ATT_YAHOO_TEXT).getNodeValue();
                strCode = conditionAtt.getNamedItem(ATT_YAHOO_CODE).getNodeValue();
                strCurTemp = conditionAtt.getNamedItem(ATT_YAHOO_TEMP).getNodeValue();
                strDate = conditionAtt.getNamedItem(ATT_YAHOO_DATE).getNodeValue();
            }

            // parser wind; the chill value is read but not used
            NodeList windNodeList = rootElement.getElementsByTagName(PARAM_YAHOO_WIND);
            Element wind = (Element)windNodeList.item(0);
            NamedNodeMap windAtt = wind.getAttributes();
            if(windAtt != null){
                // Even though the value is discarded, a wind element without a chill attribute
                // still throws and voids the whole result.
                windAtt.getNamedItem(ATT_YAHOO_CHILL).getNodeValue();
            }

            // parser forecast
            NodeList forecastList = rootElement.getElementsByTagName(PARAM_YAHOO_FORECAST);
            // Only the first forecast element is read; any later ones are ignored.
            Element forecast = (Element)forecastList.item(0);
            NamedNodeMap forecastAtt = forecast.getAttributes();
            if(forecastAtt != null){
                strForecastDay = forecastAtt.getNamedItem(ATT_FORECAST_DAY).getNodeValue();
                strForecastDate = forecastAtt.getNamedItem(ATT_FORECAST_DATE).getNodeValue();
                strForecastLow = forecastAtt.getNamedItem(ATT_FORECAST_LOW).getNodeValue();
                strForecastHigh = forecastAtt.getNamedItem(ATT_FORECAST_HIGH).getNodeValue();
                strForecastText = forecastAtt.getNamedItem(ATT_FORECAST_TEXT).getNodeValue();
                strForecastCode = forecastAtt.getNamedItem(ATT_FORECAST_CODE).getNodeValue();
            }
        }catch (Exception e){
            Log.e(TAG,"Something wroing with parser data");
            return null;
        }

        // All values stay strings here; nothing is converted to numbers, and this runs only when
        // every attribute above was found.
        WeatherInfo weather = new WeatherInfo(strCity, strCountry, strCurTemp, strHumidity,
                strCondition, strCode, strCurTemp, strDate, strWeatherUnit,
                strVisibility);

        // Built from the six attributes of the first forecast element and attached through
        // setForecast.
        Forecast forecast = new Forecast(strForecastDay, strForecastDate, strForecastLow,
                strForecastHigh, strForecastText, strForecastCode);

        weather.setForecast(forecast);

        return weather;
    }
}

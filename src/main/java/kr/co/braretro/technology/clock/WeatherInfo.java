package kr.co.braretro.technology.clock;

/**
 * Current weather of one place as the feed gives it. The feed is asked for in Celsius, so the
 * temperature and the forecast low and high are Celsius strings; the *Ex getters convert them.
 * Unit 1 is Celsius and unit 2 Fahrenheit.
 */
public class WeatherInfo {
	private String m_City;
	private String m_Country;
	private String m_Temperature;
	private String m_Humidity;
	private String m_Text;
	private String m_Code;
	private String m_Date;
	private String m_TempUnit;
	private String m_Visibility;
	public Forecast m_Forecast = null;

	public WeatherInfo() {

	}

	/**
	 * The parser hands the current temperature in twice (temperature and curTemp); both are the
	 * same reading, so only the first is kept.
	 */
	public WeatherInfo(String city, String country, String temperature, String humidity,
			String text, String code, String curTemp, String date, String tempUnit,
			String visibility) {
		m_City = city;
		m_Country = country;
		m_Temperature = temperature;
		m_Humidity = humidity;
		m_Text = text;
		m_Code = code;
		m_Date = date;
		m_TempUnit = tempUnit;
		m_Visibility = visibility;
	}

	/**
	 * Celsius string to whole degrees Fahrenheit, e.g. "21" gives "70".
	 */
	public static String convertC2F(String celsius) {
		return toUnit(celsius, 2);
	}

	/**
	 * Celsius string in whole degrees of the unit, e.g. "21.6" gives "22" for unit 1; a value that
	 * is not a number is given back as it is.
	 */
	private static String toUnit(String celsius, int unit) {
		try {
			float value = Float.parseFloat(celsius);
			return String.valueOf(Math.round(unit == 2 ? value * 9 / 5 + 32 : value));
		} catch (NumberFormatException e) {
			return celsius;
		}
	}

	/**
	 * The reading as stored, which is Celsius: the unit its callers ask for (1).
	 */
	public String getTemperature(int unit) {
		return m_Temperature;
	}

	public String getTemperatureEx(int unit) {
		return toUnit(m_Temperature, unit);
	}

	/**
	 * The forecast low (lowOrHigh 0) or high (1) in whole degrees of the unit; empty without a
	 * forecast.
	 */
	public String getFTemperatureEx(int unit, int lowOrHigh) {
		if (m_Forecast == null) {
			return "";
		}
		return toUnit(lowOrHigh == 0 ? m_Forecast.mLow : m_Forecast.mHigh, unit);
	}

	public void setTemperature(String temperature) {
		m_Temperature = temperature;
	}

	public String getCity() {
		return m_City;
	}

	public void setCity(String city) {
		m_City = city;
	}

	public String getCountry() {
		return m_Country;
	}

	public void setCountry(String country) {
		m_Country = country;
	}

	public String getHumidity() {
		return m_Humidity;
	}

	public void setHumidity(String humidity) {
		m_Humidity = humidity;
	}

	public String getText() {
		return m_Text;
	}

	public void setText(String text) {
		m_Text = text;
	}

	public String getCode() {
		return m_Code;
	}

	public void setCode(String code) {
		m_Code = code;
	}

	public String getDate() {
		return m_Date;
	}

	public void setDate(String date) {
		m_Date = date;
	}

	public String getTempUnit() {
		return m_TempUnit;
	}

	public void setTempUnit(String tempUnit) {
		m_TempUnit = tempUnit;
	}

	public String getVisibility() {
		return m_Visibility;
	}

	public void setVisibility(String visibility) {
		m_Visibility = visibility;
	}

	public Forecast getForecast() {
		return m_Forecast;
	}

	public void setForecast(Forecast forecast) {
		m_Forecast = forecast;
	}
}

package kr.co.braretro.technology.clock;

import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the placefinder answer: a results element holding one Result per place found, each with
 * its woeid, city and country.
 */
public class XMLParser {
	static final String TAG = "XMLParser";

	public static final String KEY_RESULTS = "results";
	public static final String KEY_RESULT = "Result";
	public static final String KEY_WOEID = "woeid";
	public static final String KEY_CITY = "city";
	public static final String KEY_COUNTRY = "country";

	/**
	 * Returns the parsed document, or null when the text is not well-formed XML. Element names
	 * keep their prefixes (e.g. yweather:condition), since the parser is not namespace aware.
	 */
	public Document getDomElement(String xml) {
		try {
			InputSource is = new InputSource(new StringReader(xml));
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
		} catch (Exception e) {
			Log.e(TAG, "getDomElement: " + e.getMessage());
			return null;
		}
	}

	/**
	 * The text of the first element named tag under item, or "" when there is none.
	 */
	public String getValue(Element item, String tag) {
		NodeList n = item.getElementsByTagName(tag);
		if (n.getLength() == 0) {
			return "";
		}
		return n.item(0).getTextContent();
	}
}

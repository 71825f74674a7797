/*
 * Holds the clock's display settings in mutable fields: time and date format, temperature unit,
 * font scale, text alignment and show/hide state. Setters take integer choices. The date choice is
 * turned into a pattern string taken from the entries_dateformat string array resource, and the
 * font choice into a size multiplier scaled by the current density. Getters return the stored
 * values unchanged.
 */
package kr.co.braretro.technology.clock;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;

public class ClockOptions {
	static final String TAG = "ClockOptions";

	static final float FONT_SCALE_SMALL = 0.66f;
	static final float FONT_SCALE_NORMAL = 1.0f;
	static final float FONT_SCALE_BIG = 1.3f;
	static final int DATE_FORMAT_0 = 0;
	static final int DATE_FORMAT_1 = 1;
	static final int TEMPERATURE_UNIT_FAHRENHEIT = 0;
	static final int TEMPERATURE_UNIT_CELSIUS = 1;
	static final int TIME_FORMAT_12_HOURS = 0;
	static final int TIME_FORMAT_24_HOURS = 1;
	static final int DISPLAY_HIDE = 0;
	static final int DISPLAY_SHOW = 1;

	public float mDensity = 1.0f;
	public String mDateFormatString = "EEEEEEEE, MMM dd";
	public int mTimeFormat = TIME_FORMAT_12_HOURS;
	public int mDateFormat = DATE_FORMAT_0;
	public int mTemperatureUnit = TEMPERATURE_UNIT_FAHRENHEIT;
	/**
	 * Holds the final multiplier, with density already applied, not the 0–2 choice passed to
	 * setFontScale.
	 */
	public float mFontScale = FONT_SCALE_NORMAL;
	public Paint.Align mTextAlign = Paint.Align.RIGHT;
	public int mDisplay;
	private Context mContext;

	/**
	 * Display starts as shown and density as 1.0 until the caller sets the real density.
	 */
	public ClockOptions(Context context) {
		mDensity = 1.0f;
		mDisplay = DISPLAY_SHOW;
		mContext = context;
	}

	public void setDensity(float density) {
		mDensity = density;
	}

	public float getDensity() {
		return mDensity;
	}

	public void setTimeFormat(int timeformat) {
		mTimeFormat = timeformat;
	}

	public int getTimeFormat() {
		return mTimeFormat;
	}

	/**
	 * Loads the string array resource again on each call. dateformat must be a valid index into
	 * that array, and it is stored both as the index and as the matching pattern string.
	 */
	public void setDateFormat(int dateformat) {
		Log.d(TAG, "setDateFormat dateformat: " + dateformat);
		String dateFormat[] = mContext.getResources().getStringArray(
				R.array.entries_dateformat);
		mDateFormat = dateformat;
		mDateFormatString = dateFormat[dateformat];
	}

	public int getDateFormat() {
		return mDateFormat;
	}

	public String getDateFormatString() {
		return mDateFormatString;
	}

	public void setTemperatureUnit(int temperature) {
		mTemperatureUnit = temperature;
	}

	public int getTemperatureUnit() {
		return mTemperatureUnit;
	}

	/**
	 * The density is read at call time, so setDensity must run first. A later density change does
	 * not rescale a value that is already set. For example, density 2.0 with choice 2 gives 1.3 ×
	 * 2.0 = 2.6. Choices other than 0, 1 or 2 leave the previous scale in place.
	 */
	public void setFontScale(int fontScale) {
		Log.d(TAG, "setFontSize");
		switch (fontScale) {
		case 0:
			mFontScale = FONT_SCALE_SMALL * mDensity;
			break;
		case 1:
			mFontScale = FONT_SCALE_NORMAL * mDensity;
			break;
		case 2:
			mFontScale = FONT_SCALE_BIG * mDensity;
			break;
		}
	}

	public float getFontScale() {
		return mFontScale;
	}

	/**
	 * Only 0 (LEFT) and 1 (RIGHT) are mapped. Any other value keeps the current alignment, which
	 * defaults to RIGHT.
	 */
	public void setTextAlign(int align) {
		switch (align) {
		case 0:
			mTextAlign = Paint.Align.LEFT;
			break;
		case 1:
			mTextAlign = Paint.Align.RIGHT;
			break;
		}
	}

	public Paint.Align getTextAlign() {
		return mTextAlign;
	}

	public void setDisplay(int display) {
		mDisplay = display;
	}

	public int getDisplay() {
		return mDisplay;
	}
}

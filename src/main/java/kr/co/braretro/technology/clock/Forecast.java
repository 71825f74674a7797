/*
 * Holds one forecast entry as public strings plus an optional icon bitmap. The fields are either
 * assigned directly or set through the six-argument constructor, which logs every value before
 * storing it.
 */
package kr.co.braretro.technology.clock;

import android.graphics.Bitmap;
import android.util.Log;

public class Forecast {
	static final String TAG = "Forecast";

	public String mDay = "";
	public String mDate = "";
	/**
	 * mLow starts as "-" while the other text fields start empty. An instance made with the
	 * no-argument constructor keeps these values until its fields are assigned.
	 */
	public String mLow = "-";
	public String mHigh = "";
	public String mText = "";
	public String mCode = "";
	public Bitmap mBmIcon = null;

	public Forecast() {

	}

	public Forecast(String strDay, String strDate, String strLow,
			String strHigh, String strText, String strCode) {
		Log.d(TAG, "Forecast " + "day=" + strDay + ", date=" + strDate
				+ ", low=" + strLow + ", high=" + strHigh + ", text=" + strText
				+ ", code=" + strCode);
		this.mDay = strDay;
		this.mDate = strDate;
		this.mLow = strLow;
		this.mHigh = strHigh;
		this.mText = strText;
		this.mCode = strCode;
	}

	public void setIcon(Bitmap bmp) {
		mBmIcon = bmp;
	}

	public Bitmap getIcon() {
		return mBmIcon;
	}
}

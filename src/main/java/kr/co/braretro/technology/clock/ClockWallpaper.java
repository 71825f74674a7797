/*
 * Runs a live wallpaper that paints a weather background panned with the home screen, covers it
 * with a mask and, when the display option is 1, draws time, date, city, temperature and an
 * optional forecast block over it. A broadcast with action kr.co.braretro.technology.clock.update runs
 * updateWeather, which pulls WeatherInfo from the application object, fills the text fields and
 * reloads the background and icon bitmaps. The engine's drawFrame reads those shared fields about
 * once a second while visible. A preference listener copies settings into ClockOptions, and
 * setResolutionType turns screen density into the text anchor positions that drawing uses.
 */
package kr.co.braretro.technology.clock;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ClockWallpaper extends WallpaperService {
   /**
    * The engine opens this preferences file in private mode and listens to it, so each change
    * re-runs onSharedPreferenceChanged.
    */
   public static final String SHARED_PREFS_NAME = "clocksettings";
   private final String TAG = "ClockWallpaper";
   private Context mContext;
   private MainApplication mApplication;
   private Timer mTimer;
   private GestureDetector mGestureDetector;
   private LocationManager mLocationManager;
   public ClockEngine mClockEngine = null;
   public ClockOptions mClockOptions = null;
   
   /**
    * Base text sizes in pixels, always multiplied by the engine's rate (the ClockOptions font
    * scale) when drawn; for example the time at rate 1.5 is drawn at 75.
    */
   float mFontSizeTime = 50;
   float mFontSizeAMPM = 25;
   float mFontSizeDate = 25;
   float mFontSizeCity = 18;
   float mFontSizeTemp = 40;
   float mFontSizeCondition = 15;
   float mFontSizeUpdateDate = 8;
   float mFontSizeFLabel = 18;
   float mFontSizeFHigh = 15;
   float mFontSizeFLow = 15;
   float mFontSizeFCondition = 13;
   float mFontSizeLVL = 13;
   
   int mUnreadMessageCount;
   int mMissedCallCount;
   /**
    * When false, drawIndicator prints invalidMessage and a second line centred on the screen after
    * all other text.
    */
   public boolean isValid = true;
   public String invalidMessage = "";
   private Location mLocation = null;
   Bitmap menu_message;
   Bitmap menu_call;
   /**
    * Height of the window read from the weather layer in drawWeatherLayer; onCreate and
    * updateWeather set both values to the desired wallpaper size, so the full bitmap height is read.
    */
   int SRC_WIDTH = 480; 
   int SRC_HEIGHT = 800;
   /**
    * Replaced from the display in onCreate and updateWeather and from the real surface in
    * onSurfaceChanged; the mask and the right-aligned anchor depend on them.
    */
   private int SCREEN_WIDTH = 480;
   private int SCREEN_HEIGHT = 800;
   /**
    * Size the weather icon bitmap is scaled to; it is drawn at 1/1.5 of this times rate, e.g.
    * about 116 by 80 pixels at rate 1.
    */
   int ICON_WIDTH = 175;
   int ICON_HEIGHT = 120; 
   
   private float mCenterX;
   private float mCenterY;
   
	/**
	 * Overwritten in onCreate from WallpaperManager and in onDesiredSizeChanged; the weather layer
	 * is scaled to this size so drawWeatherLayer can pan a screen-wide window across it.
	 */
	int mDesiredWidth = 960;
	int mDesiredHeight = 800;

	// TIME, DATE, LVL
	int INDICATOR_X = 460;
	int INDICATOR_Y = 260;

	// FORECAST	
	int FORECAST_X = 460;
	/**
	 * Set equal to INDICATOR_Y by setResolutionType; the forecast rows sit 170 to 250 pixels times
	 * rate below it.
	 */
	int FORECAST_Y = 260;  
	/**
	 * Toggled by a double tap in SimpleGestureListener and read only inside drawIndicator's
	 * weather block, so it has no visible effect until weather data exists.
	 */
	public boolean showForecast = false;
	
	/**
	 * Shared by every engine; onCreate loads the condition3200 drawables as a starting image so
	 * frames have a bitmap before the first weather update, and updateWeather replaces them.
	 */
	static Bitmap mWeatherLayer;
	static Bitmap mWeatherIcon;
	static Bitmap mask;
	boolean isLockScreen = false;
	
	   /**
	    * Indexed directly by the current condition code from WeatherInfo, so codes 0 to 47 pick
	    * the matching background; code 3200 is handled apart in updateWeather.
	    */
	   private Integer[] resArray = {
	         R.drawable.condition00, R.drawable.condition01,
	         R.drawable.condition02, R.drawable.condition03,
	         R.drawable.condition04, R.drawable.condition05,
	         R.drawable.condition06, R.drawable.condition07,
	         R.drawable.condition08, R.drawable.condition09,
	         R.drawable.condition10, R.drawable.condition11,
	         R.drawable.condition12, R.drawable.condition13,
	         R.drawable.condition14, R.drawable.condition15,
	         R.drawable.condition16, R.drawable.condition17,
	         R.drawable.condition18, R.drawable.condition19,
	         R.drawable.condition20, R.drawable.condition21,
	         R.drawable.condition22, R.drawable.condition23,
	         R.drawable.condition24, R.drawable.condition25,
	         R.drawable.condition26, R.drawable.condition27,
	         R.drawable.condition28, R.drawable.condition29,
	         R.drawable.condition30, R.drawable.condition31,
	         R.drawable.condition32, R.drawable.condition33,
	         R.drawable.condition34, R.drawable.condition35,
	         R.drawable.condition36, R.drawable.condition37,
	         R.drawable.condition38, R.drawable.condition39,
	         R.drawable.condition40, R.drawable.condition41,
	         R.drawable.condition42, R.drawable.condition43,
	         R.drawable.condition44, R.drawable.condition45,
	         R.drawable.condition46, R.drawable.condition47,
	   };
	   
	   /**
	    * Indexed by the forecast code in the same way, giving the forecast icon for codes 0 to 47;
	    * code 3200 is handled apart in updateWeather.
	    */
	   private Integer[] iconArray = {
			   R.drawable.ic_condition00, R.drawable.ic_condition01,
			   R.drawable.ic_condition02, R.drawable.ic_condition03,
			   R.drawable.ic_condition04, R.drawable.ic_condition05,
			   R.drawable.ic_condition06, R.drawable.ic_condition07,
			   R.drawable.ic_condition08, R.drawable.ic_condition09,
			   R.drawable.ic_condition10, R.drawable.ic_condition11,
			   R.drawable.ic_condition12, R.drawable.ic_condition13,
			   R.drawable.ic_condition14, R.drawable.ic_condition15,
			   R.drawable.ic_condition16, R.drawable.ic_condition17,
			   R.drawable.ic_condition18, R.drawable.ic_condition19,
			   R.drawable.ic_condition20, R.drawable.ic_condition21,
			   R.drawable.ic_condition22, R.drawable.ic_condition23,
			   R.drawable.ic_condition24, R.drawable.ic_condition25,
			   R.drawable.ic_condition26, R.drawable.ic_condition27,
			   R.drawable.ic_condition28, R.drawable.ic_condition29,
			   R.drawable.ic_condition30, R.drawable.ic_condition31,
			   R.drawable.ic_condition32, R.drawable.ic_condition33,
			   R.drawable.ic_condition34, R.drawable.ic_condition35,
			   R.drawable.ic_condition36, R.drawable.ic_condition37,
			   R.drawable.ic_condition38, R.drawable.ic_condition39,
			   R.drawable.ic_condition40, R.drawable.ic_condition41,
			   R.drawable.ic_condition42, R.drawable.ic_condition43,
			   R.drawable.ic_condition44, R.drawable.ic_condition45,
			   R.drawable.ic_condition46, R.drawable.ic_condition47,
			   
	   };

   Resources mResources;
	 
   /**
    * drawIndicator overwrites these three from the Timer on every frame; updateTime also writes
    * them from the Calendar.
    */
   String noon = "";
   String curTime = "";
   String curDate = "";
   
   /**
    * Filled by updateWeather from WeatherInfo and drawn only while mWeatherInfo is non-null.
    */
   String mCountry = "";
   String mCity = "";
   String mCondition = "";
   String mTempUnit = "";
   String mTemperature = "";
   String mUpdateDate = "";
   
   /**
    * Copied from the forecast in updateWeather; mFLow and mFHigh are then replaced by converted
    * temperatures ending in a degree sign.
    */
   String mFDay = "";
   String mFDate = "";
   String mFLow = "";
   String mFHigh = "";
   String mFText = "";
   String mFCode = "";
   
   WeatherInfo mWeatherInfo = null;
   private RequestThread requestThread = null;
   
   private boolean initial = false;
	
   /**
    * Fields written by updateTime from one Calendar snapshot.
    */
   Calendar c;
   Date curMillis;
   int curYear;
   int curMonth;
   int curDay;
   int curHour;
   int curNoon;
   int curMinute;
   int curSecond;
   
   private static final int TEN_SECONDS = 10000;
   private static final int TEN_METERS = 10;
   private static final int TWO_MINUTES = 1000 * 60 * 2;

   @Override
    public void onCreate() {
      super.onCreate();
      Log.d(TAG, "onCreate");
      mApplication = (MainApplication) getApplicationContext();
      mContext = mApplication.getApplicationContext();
      
      // The receiver is registered before anything else and unregistered in onDestroy; every
      // broadcast with this action runs updateWeather.
      IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("kr.co.braretro.technology.clock.update");
		registerReceiver(mWeatherUpdateReceiver, intentFilter);
      
      // ClockOptions must exist before setResolutionType below and before any engine, since both
      // read alignment and density from it.
      mClockOptions = new ClockOptions(this.getApplicationContext());
      mGestureDetector = new GestureDetector(this, new SimpleGestureListener()); 
      
      // Display size is only a first guess; onSurfaceChanged later replaces it with the actual
      // surface size.
      Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      SCREEN_WIDTH = display.getWidth();
      SCREEN_HEIGHT = display.getHeight();
      
      setResolutionType(SCREEN_WIDTH, SCREEN_HEIGHT);
      
      WallpaperManager wpManager = WallpaperManager.getInstance(this.getApplicationContext());
      mDesiredWidth = wpManager.getDesiredMinimumWidth();
      mDesiredHeight = wpManager.getDesiredMinimumHeight();
      SRC_WIDTH = mDesiredWidth;
      SRC_HEIGHT = mDesiredHeight;
    
      // Background and icon are scaled once here to the desired wallpaper size and the icon size
      // so the first frames have something to draw.
      mWeatherLayer = BitmapFactory.decodeResource(getResources(), R.drawable.condition3200);
      mWeatherLayer = Bitmap.createScaledBitmap(mWeatherLayer, mDesiredWidth, mDesiredHeight, true);
      mWeatherIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_condition3200);
      mWeatherIcon = Bitmap.createScaledBitmap(mWeatherIcon, ICON_WIDTH, ICON_HEIGHT, true);
      
      // The mask is scaled to the screen so it can be drawn with the same rectangle as its source
      // and destination; onSurfaceChanged rescales it.
      mask = BitmapFactory.decodeResource(getResources(), R.drawable.alpha_mask);
      mask = Bitmap.createScaledBitmap(mask, SCREEN_WIDTH, SCREEN_HEIGHT, true);
      
      // This is the same application Timer that drawIndicator reads the time strings from and that
      // onDestroy releases; its time receivers are registered again for a service created after
      // an earlier one was destroyed.
      mTimer = mApplication.getTimer(); 
      mTimer.registerReceiver();
  	  mTimer.setUpdateTimer(0);
   }
   
   @Override
   public void onDestroy() {
      super.onDestroy(); 
      Log.d(TAG, "onDestroy");
      
      // Pairs with registerReceiver in onCreate; leaving it registered after destruction would
      // leak the receiver.
      unregisterReceiver(mWeatherUpdateReceiver);
      
      // Guarded because onDestroy can run when onCreate did not reach the point of storing the
      // application.
      if(mApplication != null) {
    	  Timer timer = mApplication.getTimer();
              
          if(timer != null) {
	         timer.releaseUpdateTimer();
          }
          	        
	      mApplication.unregisterReceiver();
      }
   }
   
   @Override
   public Engine onCreateEngine() {
      Log.d(TAG, "onCreateEngine");
      // Each call makes a new engine and overwrites mClockEngine; all engines share this service's
      // fields and bitmaps.
      mClockEngine = new ClockEngine();
      return mClockEngine;
   }
   
   /**
    * Draws one frame per call and keeps itself running through a Handler posting mDrawFrame every
    * second while visible; also applies preference changes to ClockOptions.
    */
   public class ClockEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
     private final String TAG = "ClockEngine";
     /**
      * Created with the engine, so mDrawFrame runs on the thread that constructed the engine.
      */
     private final Handler mDrawHandler = new Handler();
     private boolean mVisible;
     private float mTouchX = -1;
     private float mTouchY = -1;
     private float mOffset;
     private final Runnable mDrawFrame = new Runnable() {
       public void run() {
    	   drawFrame();
       }
     };
     private SharedPreferences mPrefs;
     /**
      * Pixel pan offset from onOffsetsChanged; drawWeatherLayer uses its absolute value as the
      * left edge of the source window.
      */
     private float mXPixels = 0;
     private float mYPixels = 0;
     /**
      * Font scale multiplier applied to every text size and vertical offset in drawIndicator.
      */
     private float rate = 1.0f;
     public ClockEngine() {
        mPrefs = getSharedPreferences(SHARED_PREFS_NAME, 0);
        mPrefs.registerOnSharedPreferenceChangeListener(this);
        // Calling the listener with a null key right away loads all stored settings into
        // ClockOptions before the first frame.
        onSharedPreferenceChanged(mPrefs, null);
     }

     /**
      * Whatever key changed, all six settings are reread; each is stored as a string and parsed
      * with Integer.parseInt, so a non-numeric value throws NumberFormatException. Defaults are 0
      * for time, date and temperature and 1 for font size, alignment and display.
      */
     public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        Log.d(TAG, "onSharedPreferenceChanged key=" + key);

        String timeformat = prefs.getString("clock_timeforamt", "0");
        Log.d(TAG, "timeformat=" + timeformat);

        String dateformat = prefs.getString("clock_dateforamt", "0");
        Log.d(TAG, "dateformat=" + dateformat);

        String temperature = prefs.getString("clock_temperature", "0");
        Log.d(TAG, "temperature=" + temperature);

        String fontsize = prefs.getString("clock_fontsize", "1");
        Log.d(TAG, "fontsize=" + fontsize);

        String textalign = prefs.getString("clock_textalign", "1");
        Log.d(TAG, "textalign=" + textalign);
        
        String display = prefs.getString("clock_display", "1");
        Log.d(TAG, "display=" + display);
        
        mClockOptions.setTimeFormat(Integer.parseInt(timeformat));
        mClockOptions.setDateFormat(Integer.parseInt(dateformat));
        mClockOptions.setTemperatureUnit(Integer.parseInt(temperature));
        mClockOptions.setFontScale(Integer.parseInt(fontsize));
        mClockOptions.setTextAlign(Integer.parseInt(textalign));
        mClockOptions.setDisplay(Integer.parseInt(display));
        
        // Refreshing rate here makes the next frame use the new scale without waiting for a
        // surface change.
        rate = mClockOptions.getFontScale();
        
        // Temperature strings are rebuilt so a unit change shows at once; before any weather
        // update there is nothing to convert and they stay empty.
        if(mWeatherInfo != null) {
        	if(mClockOptions.getTemperatureUnit() == ClockOptions.TEMPERATURE_UNIT_FAHRENHEIT) {
        		mTemperature = mWeatherInfo.getTemperatureEx(2);
        		mTemperature += "°F";
        		mFLow = mWeatherInfo.getFTemperatureEx(2, 0);
        		mFHigh = mWeatherInfo.getFTemperatureEx(2, 1);
        		mFLow += "°"; 
        		mFHigh += "°"; 
        	} else {
        		mTemperature = mWeatherInfo.getTemperature(1);
        		mTemperature += "°C";
        		mFLow = mWeatherInfo.getFTemperatureEx(1, 0);
        		mFHigh = mWeatherInfo.getFTemperatureEx(1, 1);
        		mFLow += "°"; 
        		mFHigh += "°"; 
        	}
        }
        
        // Right alignment puts the anchor 20 density-scaled pixels from the right edge, e.g. width
        // 480 and density 1.5 give 450; left alignment gives 30; other alignments keep the
        // previous anchor.
        if(mClockOptions.getTextAlign() == Paint.Align.RIGHT) {
		  INDICATOR_X = SCREEN_WIDTH - (int)(mClockOptions.getDensity() * 20);
        }
        else if(mClockOptions.getTextAlign() == Paint.Align.LEFT) {
		  INDICATOR_X = (int)(mClockOptions.getDensity() * 20);
        }
     }

     @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);
        Log.d(TAG, "onCreate");
        // Without this the engine gets no touch events, so onTouchEvent never sees a double tap.
        setTouchEventsEnabled(true);
        // Clears any frame still queued so a recreated surface does not start with a stale
        // callback.
        mDrawHandler.removeCallbacks(mDrawFrame);
     }

     @Override
     public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        mPrefs.unregisterOnSharedPreferenceChangeListener(this);
     }

     @Override
     public void onVisibilityChanged(boolean visible) {
        Log.d(TAG, "onVisibilityChanged visible=" + visible);
        
        mVisible = visible;
        // Becoming visible draws at once, and that draw schedules the next one; hiding removes the
        // queued frame so the loop stops.
        if (visible) {
           drawFrame();
        } else {
           mDrawHandler.removeCallbacks(mDrawFrame);
        }
     }

     @Override
     public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.onSurfaceChanged(holder, format, width, height);
        Log.d(TAG, "onSurfaceChanged width=" + width + ", height=" + height);
        // Layout now follows the real surface size rather than the display size read in onCreate.
        SCREEN_WIDTH = width;
        SCREEN_HEIGHT = height;
        
        mCenterX = width / 2.0f;
        mCenterY = height / 2.0f;
        
        setResolutionType(width, height);
        
        rate = mClockOptions.getFontScale();
        // Overrides the anchor just set by setResolutionType with a plain 20-pixel margin, e.g.
        // width 720 gives 700 for right alignment.
        if (mClockOptions.getTextAlign() == Paint.Align.RIGHT) {
           INDICATOR_X = SCREEN_WIDTH - 20;
        } else if (mClockOptions.getTextAlign() == Paint.Align.LEFT) {
           INDICATOR_X = 20;
        }
        
        // Rescales the current mask to the new surface size before the immediate redraw.
        mask = Bitmap.createScaledBitmap(mask, SCREEN_WIDTH, SCREEN_HEIGHT, true);
        drawFrame();
     }

     @Override
     public void onSurfaceCreated(SurfaceHolder holder) {
        super.onSurfaceCreated(holder);
        Log.d(TAG, "onSurfaceCreated");
     }

     @Override
     public void onSurfaceDestroyed(SurfaceHolder holder) {
        super.onSurfaceDestroyed(holder);
        Log.d(TAG, "onSurfaceDestroyed");
        // Clearing mVisible stops drawFrame from posting another frame after the surface is gone.
        mVisible = false;
        mDrawHandler.removeCallbacks(mDrawFrame);
     }

     @Override
     public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
    	 // Only stored; the layer is rescaled to the new size on the next updateWeather, which
    	 // also copies it into SRC_WIDTH and SRC_HEIGHT.
    	 mDesiredWidth = desiredWidth;
    	 mDesiredHeight = desiredHeight;
         Log.d(TAG, "onDesiredSizeChanged desiredWidth=" + desiredWidth + ", desiredHeight=" + desiredHeight);
     }

     @Override
     public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
    	
    	 // The redraw follows the home screen scroll at once instead of waiting up to a second for
    	 // the timed frame.
    	 mXPixels = xPixels;
         mYPixels = yPixels;
         mOffset = xOffset;
         drawFrame();
     }
     
     @Override
     public void onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	
        }
        
        // Only a move keeps the touch position; every other action resets it to -1, and every
        // event still goes to the gesture detector so double taps are seen.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
           mTouchX = event.getX();
           mTouchY = event.getY();
        } else {
           mTouchX = -1;
           mTouchY = -1;
        }
        mGestureDetector.onTouchEvent(event);
     }
      
     /**
      * Paints black first so any area the bitmap does not cover stays black, then copies a
      * screen-wide window of the layer starting at the pan offset; e.g. screen 480 wide, layer 960
      * wide and xPixels -240 give source columns 240 to 720 stretched over the full screen. The
      * mask is then drawn over the same screen rectangle.
      */
     void drawWeatherLayer(Canvas c) {
    	c.save();
        c.drawColor(Color.BLACK);
     
    	int offset = Math.abs((int)mXPixels);
    	
        Rect src = new Rect(offset, 0, offset+SCREEN_WIDTH, SRC_HEIGHT);
        Rect dst = new Rect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        c.drawBitmap(mWeatherLayer, src, dst, null);
        c.drawBitmap(mask, dst, dst, null);
     }

     /**
      * Text strings are fetched from the Timer each frame, then lines are drawn top to bottom at
      * INDICATOR_Y plus offsets times rate: date 30, city 55, temperature 95, condition 113,
      * update date 125; e.g. INDICATOR_Y 210 and rate 1 put the date baseline at 240.
      */
     void drawIndicator(Canvas c) {
        
    	Timer timer = mApplication.getTimer();
    	
    	// Update
    	curTime = timer.getTime(mClockOptions.getTimeFormat());
    	curDate = timer.getDateByFormat(mClockOptions.getDateFormatString());
    	noon = timer.getNoon(mClockOptions.getTimeFormat());
     
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);

        paint.setTypeface(Typeface.SANS_SERIF); 
        paint.setTextAlign(mClockOptions.getTextAlign());

        // TIME
        paint.setTextSize(mFontSizeTime * rate);
        c.drawText(curTime, INDICATOR_X, INDICATOR_Y, paint);
                
        // Width of the time text, used only to place AM/PM after it with left alignment.
        int length = (int) paint.measureText(curTime); 
        
        // AM / PM
        paint.setTextSize(mFontSizeAMPM * rate);

        // Left alignment puts AM/PM 5 pixels times rate after the time; right alignment puts it at
        // a fixed 129 pixels times rate left of the anchor; centred text draws no AM/PM.
        if (mClockOptions.getTextAlign() == Paint.Align.RIGHT) {
        	c.drawText(noon, INDICATOR_X-129*rate, INDICATOR_Y, paint);
        } else if (mClockOptions.getTextAlign() == Paint.Align.LEFT) {
        	c.drawText(noon, INDICATOR_X+length+5*rate, INDICATOR_Y, paint);
        }

        // DATE
        paint.setTextSize(mFontSizeDate * rate);
        c.drawText(curDate, INDICATOR_X, INDICATOR_Y+30*rate, paint);
               
        if(mWeatherInfo != null) {  
           // CITY
           paint.setTextSize(mFontSizeCity * rate);
           c.drawText(mCity + ", " + mCountry, INDICATOR_X, INDICATOR_Y+55*rate, paint);
           
           // TEMPERATURE
           paint.setTextSize(mFontSizeTemp * rate);
           c.drawText(mTemperature, INDICATOR_X, INDICATOR_Y+95*rate, paint);
           
           // CONDITION
           paint.setTextSize(mFontSizeCondition * rate);
           c.drawText(mCondition, INDICATOR_X, INDICATOR_Y+113*rate, paint);
           
           // UPDATEDATE
           paint.setTextSize(mFontSizeUpdateDate * rate);
           // The colour stays light gray for the forecast label that follows, until the high row
           // sets yellow.
           paint.setColor(Color.LTGRAY);
           c.drawText(mUpdateDate, INDICATOR_X, INDICATOR_Y+125*rate, paint);
           
           if(showForecast) {
        	  // FORECAST
        	  paint.setColor(Color.LTGRAY);
        	  paint.setTextSize(mFontSizeFLabel * rate);
              c.drawText("FORECAST", INDICATOR_X, FORECAST_Y+170*rate, paint);
              
              if(mWeatherIcon != null) {
            	  Rect src = new Rect(0, 0, ICON_WIDTH, ICON_HEIGHT);
            	  Rect dst = new Rect(0, 0, 0, 0);
            	  
            	  // The icon is drawn at 1/1.5 of its size times rate, its right edge on the
            	  // anchor for right alignment or its left edge for left alignment; e.g. anchor
            	  // 450 and rate 1 give x 334 to 450. With centred text dst stays the empty
            	  // rectangle, so nothing visible is drawn.
            	  if(mClockOptions.getTextAlign() == Paint.Align.RIGHT) {
 	            	 int x = (int) (INDICATOR_X-(ICON_WIDTH/1.5)*rate);
 	            	 int y = (int) (FORECAST_Y+180*rate);
 	            	 dst = new Rect(x, y, (int) (x+(ICON_WIDTH/1.5)*rate), (int)(y+(ICON_HEIGHT/1.5)*rate));
 	              } else if(mClockOptions.getTextAlign() == Paint.Align.LEFT) {
 	            	 int x = INDICATOR_X;
 	            	 int y = (int) (FORECAST_Y+180*rate);
 	            	 dst = new Rect(x, y, (int)(INDICATOR_X+(ICON_WIDTH/1.5)*rate), (int)(y+(ICON_HEIGHT/1.5)*rate));
 	              }
            	  Log.d(TAG, "drawIndicator src: "+src.toString()+", dst: "+dst.toString());
            	  c.drawBitmap(mWeatherIcon, src, dst, null);
              } else {
            	  Log.e(TAG, "mWeatherIcon == null");
              }
            	  
              // H
              paint.setTextSize(mFontSizeFHigh * rate);
              paint.setColor(Color.YELLOW);
              c.drawText("H"+mFHigh, INDICATOR_X, FORECAST_Y+200*rate, paint);
           
              // L
              paint.setTextSize(mFontSizeFLow * rate);
              paint.setColor(Color.WHITE);
              c.drawText("L"+mFLow, INDICATOR_X, FORECAST_Y+230*rate, paint);
              
              // F TEXT
              paint.setTextSize(mFontSizeFCondition * rate);
              paint.setColor(Color.WHITE);
              c.drawText(mFText, INDICATOR_X, FORECAST_Y+250*rate, paint);
           } // end of forecast
        
        }  // mWeatherInfo
     
        // Alignment is switched to centre here, after all other text, so the message lines sit in
        // the middle with the second 40 pixels lower.
        if(!isValid) {
           paint.setTextSize(mFontSizeLVL * rate);
           paint.setColor(Color.WHITE);
           paint.setTextAlign(Paint.Align.CENTER);
           
           c.drawText(invalidMessage, SCREEN_WIDTH/2, SCREEN_HEIGHT/2, paint);
           c.drawText("Try again later", SCREEN_WIDTH/2, SCREEN_HEIGHT/2+40, paint);
        }
     }
     
     void drawMenuItem(Canvas c) {
     }

     void drawFrame() { 
        final SurfaceHolder holder = getSurfaceHolder();
        Rect frame = holder.getSurfaceFrame();
        
        int width = frame.width();
        int height = frame.height();
        
        Canvas c = null;
        try {
           // lockCanvas can return null when the surface is not ready; the finally block posts the
           // canvas only when it was locked, so an exception while drawing never leaves it locked.
           c = holder.lockCanvas();
           if(c != null) {
              drawWeatherLayer(c);
              
              // Only DISPLAY_SHOW draws the text block; other values show just the background
              // and mask.
              if(mClockOptions.getDisplay() == ClockOptions.DISPLAY_SHOW) {
                 drawIndicator(c);
              }
              
              drawMenuItem(c);
           }
        } finally {
           if(c != null) holder.unlockCanvasAndPost(c);
        }   

        // drawFrame is also called from callbacks, so removing the queued frame first keeps
        // exactly one timed loop running.
        mDrawHandler.removeCallbacks(mDrawFrame);
        if(mVisible) {
           mDrawHandler.postDelayed(mDrawFrame, 1000);
        }
        
     }
   }
   
   /**
    * Toggles the forecast block on a double tap; the change shows on the next frame.
    */
   final private class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
    
     @Override
     public boolean onDoubleTapEvent(MotionEvent e) {
        // onDoubleTapEvent receives every event of the second tap, so acting only on ACTION_UP
        // flips the flag once per double tap.
        if(e.getAction() == MotionEvent.ACTION_UP) {
           Log.d(TAG, "onDoubleTabEvent ACTION_UP");
           if(showForecast == false) {
        	   showForecast = true;
           } else {
        	   showForecast = false;
        	   
           }
        }
          
        return true;
     }	
   }
   
   /**
    * Width and height are only logged; the anchor uses the SCREEN_WIDTH field and the density
    * already held by ClockOptions, and the new density is stored afterwards. Both vertical anchors
    * are 140 pixels times density, e.g. density 2 gives 280.
    */
   void setResolutionType(int width, int height) {
	      Log.d(TAG, "setResolutionType width: "+width+", heigh: "+height);
	      
	      DisplayMetrics metrics = getResources().getDisplayMetrics();
	      int densityDpi = (int)(metrics.density * 160f);
	      
	      Log.d(TAG, "setResolutionType metrics.density: "+metrics.density+", densityDpi: "+densityDpi);
	      
	      if(mClockOptions.getTextAlign() == Paint.Align.RIGHT) {
	    	  INDICATOR_X = SCREEN_WIDTH-(int)(20*mClockOptions.getDensity());
	      } else if(mClockOptions.getTextAlign() == Paint.Align.LEFT) {
	    	  INDICATOR_X = (int)(20*mClockOptions.getDensity());
	      }
	      
	      mClockOptions.setDensity(metrics.density);
	        
	      INDICATOR_Y = (int)(140*metrics.density);
	      FORECAST_Y = (int)(140*metrics.density);
       }
   
   /**
    * Runs on each update broadcast: rereads the screen size and layout, copies weather and
    * forecast text into fields, builds temperature strings in the chosen unit, picks background
    * and icon drawables by code, and scales them. With no WeatherInfo the fields and bitmaps keep
    * their old values.
    */
   void updateWeather() {
		Log.d(TAG, "updateWeather() mDesiredWidth="+mDesiredWidth+", mDesiredHeight="+mDesiredHeight);
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		SCREEN_WIDTH = display.getWidth();
		SCREEN_HEIGHT = display.getHeight();
		
		setResolutionType(SCREEN_WIDTH, SCREEN_HEIGHT);
		
		int condition = 0;
		int f_condition = 0;
		
		mWeatherInfo = mApplication.getWeatherinfo();
		if (mWeatherInfo != null) {
			// A blank code leaves condition at 0, so the first background is used.
			if(mWeatherInfo.getCode().compareTo("") != 0) {
				condition = Integer.parseInt(mWeatherInfo.getCode());
			}
            mCity = mWeatherInfo.getCity();
            mCountry = mWeatherInfo.getCountry();
            mCondition = mWeatherInfo.getText();
            
            mTempUnit = mWeatherInfo.getTempUnit();
            
            mTemperature = "";
		
			Forecast forecast = mWeatherInfo.getForecast();
			if(forecast != null) {
	            mFDay = forecast.mDay;
	            mFDate = forecast.mDate;
	            mFLow = forecast.mLow;
	            mFHigh = forecast.mHigh;
	            mFText = forecast.mText;
	            mFCode = forecast.mCode;
	            // Without a forecast, f_condition stays 0 and the first icon is chosen.
	            f_condition = Integer.parseInt(mFCode);
			}
			if(mClockOptions.getTemperatureUnit() == ClockOptions.TEMPERATURE_UNIT_FAHRENHEIT) {
	    		mTemperature = mWeatherInfo.getTemperatureEx(2);
	    		mTemperature += "°F";
	    		mFLow = mWeatherInfo.getFTemperatureEx(2, 0);
	    		mFHigh = mWeatherInfo.getFTemperatureEx(2, 1);
	    		mFLow += "°"; 
	    		mFHigh += "°"; 
	    	} else {
	    		mTemperature = mWeatherInfo.getTemperature(1);
	    		mTemperature += "°C";
	    		mFLow = mWeatherInfo.getFTemperatureEx(1, 0);
	    		mFHigh = mWeatherInfo.getFTemperatureEx(1, 1);
	    		mFLow += "°"; 
	    		mFHigh += "°"; 
	    	}
			
			mUpdateDate = mWeatherInfo.getDate();
			
			// Code 3200 takes both the background and the icon from the condition3200 drawables,
			// whatever the forecast code is.
			if(condition == 3200) {
                mWeatherLayer = BitmapFactory.decodeResource(getResources(), R.drawable.condition3200);
                mWeatherIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_condition3200);
            }
            else {
                mWeatherLayer = BitmapFactory.decodeResource(getResources(), resArray[condition]);
                           
                mWeatherIcon = BitmapFactory.decodeResource(getResources(), f_condition == 3200 ? R.drawable.ic_condition3200 : iconArray[f_condition]);
           }

            // Both bitmaps are rescaled on every update so they match the current desired size and
            // icon size; the scaled icon is also handed to the forecast object, if there is one.
            mWeatherLayer = Bitmap.createScaledBitmap(mWeatherLayer, mDesiredWidth, mDesiredHeight, true);
            mWeatherIcon = Bitmap.createScaledBitmap(mWeatherIcon, ICON_WIDTH, ICON_HEIGHT, true);
            if(forecast != null) {
                mWeatherInfo.m_Forecast.setIcon(mWeatherIcon);
            }
		}
		else {
			Log.e(TAG, "updateWeather mWeatherInfo is null");
		}
		
		// Copied even when no weather arrived, so later desired-size changes reach
		// drawWeatherLayer through this call.
		SRC_WIDTH = mDesiredWidth;
		SRC_HEIGHT = mDesiredHeight;
	}

	private BroadcastReceiver mWeatherUpdateReceiver = new BroadcastReceiver() {
		final static String TAG = "mWeatherUpdateReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onReceive");

			// The action is checked again so only the update action refreshes the weather; this
			// runs on the main thread like other receivers registered without a Handler.
			if (intent.getAction().equals("kr.co.braretro.technology.clock.update")) {
				updateWeather();
			}
		}
	};

	/**
	 * Takes one Calendar snapshot and fills the time fields, curTime as zero-padded hours and
	 * minutes, e.g. 9:05 gives 09:05, and curDate through the ClockOptions date pattern with
	 * Locale.US.
	 */
	public void updateTime() {
		c = Calendar.getInstance();

		curMillis = c.getTime();
		curYear = c.get(Calendar.YEAR);
		curMonth = c.get(Calendar.MONTH) + 1;
		curDay = c.get(Calendar.DAY_OF_MONTH);
		curHour = c.get(Calendar.HOUR_OF_DAY);
		curNoon = c.get(Calendar.AM_PM);
		curMinute = c.get(Calendar.MINUTE);
		curSecond = c.get(Calendar.SECOND);

		if (mClockOptions.getTimeFormat() == ClockOptions.TIME_FORMAT_12_HOURS) {
			if (curHour > 12) {
				curHour -= 12;
			}

			if (curHour == 0) {
				curHour = 12;
			}

			if (curNoon == 0)
				noon = "AM";
			else
				noon = "PM";
		} else {
			noon = "";
			// The hour is read again because the 12-hour branch may have changed it; 24-hour mode
			// keeps 0 to 23 and no AM/PM text.
			curHour = c.get(Calendar.HOUR_OF_DAY);
		}

		curTime = String.format("%02d:%02d", curHour, curMinute);

		SimpleDateFormat formatter = new SimpleDateFormat(
				mClockOptions.getDateFormatString(), Locale.US);
		curDate = formatter.format(new Date());
	}
   
}

/*
 * Keeps a Time snapshot of the device clock and announces changes by sending the
 * "kr.co.braretro.technology.clock.widget.update" broadcast. Receivers for time-zone, tick and
 * time-changed events refresh mTime and send that broadcast, but only while registered through
 * registerReceiver, which pairs with unregisterReceiver. A Handler loop can also send the
 * broadcast about once per second, aligned to whole seconds. Separately, setUpdateTimer sets a
 * repeating AlarmManager alarm that starts WeatherUpdateService until releaseUpdateTimer cancels
 * it, and mUpdate tracks whether that alarm is set.
 */
package kr.co.braretro.technology.clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import kr.co.braretro.technology.clock.service.WeatherUpdateService;

public class Timer {
    static final String TAG = "Timer";

    /**
     * Period of the handler loop: one second, which is 1000 ms.
     */
    private static final long INTERACTIVE_UPDATE_RATE_MS = TimeUnit.SECONDS.toMillis(1);

    private static final IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
    /**
     * Filled in the static block below with the tick and time-changed actions; Android sends the
     * tick action once a minute.
     */
    private static final IntentFilter timeInfoFilter = new IntentFilter();

    public Time mTime;
    public Context mContext;
    public Handler mHandler;
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;
    private PendingIntent pending;
    public java.util.Timer updateTimer;
    private AlarmManager alarm;
    /**
     * True from the moment setUpdateTimer sets the alarm until releaseUpdateTimer cancels it.
     */
    public boolean mUpdate = false;

    static {
        timeInfoFilter.addAction(Intent.ACTION_TIME_TICK);
        timeInfoFilter.addAction(Intent.ACTION_TIME_CHANGED);
    }

    public Timer(Context context) {
        Log.d(TAG, "Timer");
        mContext = context;
        mTime = new Time();
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Refreshes mTime, sends what=4 to the optional handler from setHandler, then broadcasts the
     * widget update. It never reads the intent, so the direct call from registerReceiver may pass
     * null.
     */
    public BroadcastReceiver timeInfoReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "timeChanged();");
            mTime.setToNow();
            if (mHandler != null)
                mHandler.sendEmptyMessage(4);

            Intent broadCast = new Intent(
                    "kr.co.braretro.technology.clock.widget.update");
            mContext.sendBroadcast(broadCast);
        }
    };

    /**
     * Restarts the periodic widget update messages.
     */
    private void updateTimer() {
        Log.d(TAG, "updateTimer");
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "updateTimer");
        }
        // Dropping queued messages first leaves only one self-rescheduling chain; otherwise each
        // call would start another chain, and the broadcast would go out several times per second.
        mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
        if (shouldTimerBeRunning()) {
            mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
        }
    }

    /**
     * Returns true in every case, so once the loop starts it keeps rescheduling itself until its
     * messages are removed.
     */
    private boolean shouldTimerBeRunning() {
        Log.d(TAG, "shouldTimerBeRunning");
        return true;
    }

    final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // clear switches mTime to the new zone id from the intent, and setToNow then
            // recomputes its fields in that zone.
            mTime.clear(intent.getStringExtra("time-zone"));
            mTime.setToNow();
            Intent broadCast = new Intent("kr.co.braretro.technology.clock.widget.update");
            mContext.sendBroadcast(broadCast);
        }
    };

    /**
     * Keeps registration and unregistration paired; Android throws IllegalArgumentException when
     * unregistering a receiver that is not registered.
     */
    boolean mRegisteredTimeZoneReceiver = false;

    public void registerReceiver() {
        if (!mRegisteredTimeZoneReceiver) {
            mRegisteredTimeZoneReceiver = true;
            mContext.registerReceiver(mTimeZoneReceiver, filter);

            // Running onReceive directly fills mTime and broadcasts at once instead of waiting up
            // to a minute for the first tick. With a null receiver, registerReceiver only returns
            // a matching sticky intent, possibly null.
            timeInfoReceiver.onReceive(mContext, mContext.registerReceiver(null, timeInfoFilter));
            mContext.registerReceiver(timeInfoReceiver, timeInfoFilter);
        }
    }

    public void unregisterReceiver() {
        if (mRegisteredTimeZoneReceiver) {
            mRegisteredTimeZoneReceiver = false;
            mContext.unregisterReceiver(mTimeZoneReceiver);
            mContext.unregisterReceiver(timeInfoReceiver);
        }
    }

    static final int MSG_UPDATE_TIME = 0;
    /**
     * A Handler built without a Looper binds to the constructing thread's Looper, so Timer must be
     * created on a thread that has one, such as the main thread.
     */
    final Handler mUpdateTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage msg: " + msg.what);

            switch (msg.what) {
                case MSG_UPDATE_TIME:
                    if (Log.isLoggable(TAG, Log.VERBOSE)) {
                        Log.v(TAG, "updating time");
                    }
                    Intent intent = new Intent("kr.co.braretro.technology.clock.widget.update");
                    mContext.sendBroadcast(intent);
                    if (shouldTimerBeRunning()) {
                        long timeMs = System.currentTimeMillis();
                        // Example: at timeMs 12,345,678 the remainder is 678, so delayMs is 322
                        // and the next message lands on 12,346,000, a whole second.
                        long delayMs = INTERACTIVE_UPDATE_RATE_MS
                                - (timeMs % INTERACTIVE_UPDATE_RATE_MS);
                        mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                    }
                    break;
            }
        }
    };

    public int getHour() {
        // These getters return mTime as of its last refresh by a receiver or setToNow, not the
        // live clock.
        return mTime.hour;
    }

    public int getMinute() {
        return mTime.minute;
    }

    public int getSecond() {
        return mTime.second;
    }

    /**
     * TIME_FORMAT_12_HOURS selects 12-hour output: 0 becomes 12 and 13 to 23 become 1 to 11,
     * with 12 left as is; any other value gives 24-hour "HH:mm".
     */
    public String getTime(int timeFormat) {
        // Example: at 15:07, 12-hour mode gives "03:07" and any other format gives "15:07".
        String strTime = "";
        int hour = mTime.hour;
        if (timeFormat == ClockOptions.TIME_FORMAT_12_HOURS) {
            if (mTime.hour > 12) {
                hour = mTime.hour - 12;
            }
            if (mTime.hour == 0) {
                hour = 12;
            }
            strTime = String.format("%02d:%02d", hour, mTime.minute);
        } else {
            strTime = String.format("%02d:%02d", mTime.hour, mTime.minute);
        }
        return strTime;
    }

    /**
     * Returns "AM" or "PM" only for 12-hour mode and an empty string otherwise; it reads the
     * current Calendar, not mTime.
     */
    public String getNoon(int timeFormat) {
        String strNoon = "";

        // Because this reads the live Calendar, near noon or midnight it can disagree with a stale
        // mTime used by getTime.
        Calendar c = Calendar.getInstance();
        int noon = c.get(Calendar.AM_PM);

        if (timeFormat == ClockOptions.TIME_FORMAT_12_HOURS) {
            if (noon == Calendar.AM) {
                strNoon = "AM";
            } else {
                strNoon = "PM";
            }
        }
        return strNoon;
    }

    public String getDate() {
        // Formats the current time, not mTime, as short weekday, full month name and two-digit
        // day, using Android DateFormat pattern letters.
        CharSequence dd = DateFormat.format("EEE, MMMM dd",
                System.currentTimeMillis());

        return dd.toString();
    }

    public String getDateByFormat(String format) {
        CharSequence dd = DateFormat.format(format,
                System.currentTimeMillis());
        return dd.toString();
    }

    public void setToNow() {
        mTime.setToNow();
    }

    public void setUpdateTimer(int updateTime) {
        Log.d(TAG, "setUpdateTime updateTime: " + updateTime);
        // Option index 0 to 3 picks 10, 20, 40 or 60 minutes; any other value keeps the default of
        // 10.
        int updateCycle = 10;

        switch (updateTime) {
            case 0:
                updateCycle = 10;
                break;
            case 1:
                updateCycle = 20;
                break;
            case 2:
                updateCycle = 40;
                break;
            case 3:
                updateCycle = 60;
                break;
        }

        // Minutes to milliseconds. For example, option 2 gives 40 * 60 * 1000 = 2,400,000; the
        // largest value, 3,600,000, fits in an int.
        updateCycle = (updateCycle * 60 * 1000);
        Log.d(TAG, "setUpdateTime updateCycle: " + updateCycle);

        // Only the first call sets an alarm. Later calls are ignored until releaseUpdateTimer
        // clears alarmMgr, so changing the cycle needs a release first.
        if (alarmMgr == null) {
            alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(mContext, WeatherUpdateService.class);
            if (alarmIntent == null)
                alarmIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            // The first trigger is the current time, so the service starts right away and then
            // every updateCycle ms; RTC_WAKEUP wakes the device for it.
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), updateCycle, alarmIntent);
            mUpdate = true;
        }
    }

    public boolean isUpdate() {
        return mUpdate;
    }

    public void releaseUpdateTimer() {
        Log.d(TAG, "releaseUpdateTimer");
        if (alarmMgr != null) {
            Intent intent = new Intent(mContext, WeatherUpdateService.class);
            // Rebuilding an equivalent service intent with request code 0 lets cancel match the
            // scheduled alarm.
            alarmIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmMgr.cancel(alarmIntent);
            // Clearing the manager re-arms the guard, so the next setUpdateTimer schedules again.
            alarmMgr = null;
            mUpdate = false;
        }
    }
}

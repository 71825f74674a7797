package kr.co.braretro.technology.clock;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The wallpaper's settings screen; it writes into the preferences the engine listens to.
 */
public class ClockWallpaperSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(ClockWallpaper.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.clock_settings);
	}
}

/*
 * Thin wrapper over SharedPreferences that reads and writes single String, int and boolean values
 * in a named private preferences file. Each call looks the file up again by name and keeps it in
 * prefs, so one instance can serve several files.
 */
package kr.co.braretro.technology.clock;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedIO {
 
    Context context;
    private SharedPreferences prefs;
 
    public SharedIO(Context context) {
        this.context = context;
    }
 
    public String read(String name, String key, String defValue) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        String value = "";
        // If the key holds another type, the ClassCastException is swallowed and the initial value
        // is returned instead of defValue. The int and boolean reads behave the same way,
        // returning 0 and false.
        try {
            value = prefs.getString(key, defValue);
        } catch ( ClassCastException ex ) {}
                
        return value;
    }
 
    public int read(String name, String key, int defValue) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        int value = 0;
        try {
            value = prefs.getInt(key, defValue);
        } catch ( ClassCastException ex ) {}
                
        return value;
    }
 
    public boolean read(String name, String key, boolean defValue) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        boolean value = false;
        try {
            value = prefs.getBoolean(key, defValue);
        } catch ( ClassCastException ex ) {}
                
        return value;
    }
 
    public void write(String name, String key, String value) {
    	Log.d("SharedIO write", "key="+key + ", value="+value);
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(key, value);
        // commit writes synchronously, and each write commits one key, so callers that store many
        // keys pay one commit per key.
        prefsEditor.commit();
    }
 
    public void write(String name, String key, int value) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(key, value);
        prefsEditor.commit();
    }
 
    public void write(String name, String key, boolean value) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(key, value);
        prefsEditor.commit();
    }
}

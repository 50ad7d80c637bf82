package util;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilavex.dradevan.AppRoundClocks;

/**
 * The app's one settings store, over the SharedPreferences file PREFS_NAME. The clock pages and
 * wallpaper engines listen on that file, so every put here redraws them.
 */
public class PreferenceStore {
    public static final String PREFS_NAME = "round_clocks_prefs";
    private static final PreferenceStore instance = new PreferenceStore();

    public static PreferenceStore getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        return AppRoundClocks.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The value is read with the type of the default (Boolean, Integer or String); a key never
     * written gives the default.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        SharedPreferences preferences = preferences();
        if (!preferences.contains(key)) {
            return defaultValue;
        }
        if (defaultValue instanceof Boolean) {
            return (T) Boolean.valueOf(preferences.getBoolean(key, (Boolean) defaultValue));
        } else if (defaultValue instanceof Integer) {
            return (T) Integer.valueOf(preferences.getInt(key, (Integer) defaultValue));
        }
        return (T) preferences.getString(key, (String) defaultValue);
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }

    public void clear() {
        preferences().edit().clear().apply();
    }
}

package syrivel.project.com.audioconvert.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's default SharedPreferences. Keys in use: "treeUri", "local_save_file", "copy_utils",
 * "local_save_sd_card", all strings.
 */
public class PreferenceStore {

    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    // A light wrapper: the framework caches the preferences themselves.
    public static PreferenceStore getInstance(Context context) {
        return new PreferenceStore(context.getApplicationContext());
    }

    // The stored value when it is of the given type, the fallback otherwise.
    public <T> T get(String key, Class<T> type, T fallback) {
        Object value = preferences.getAll().get(key);
        return type.isInstance(value) ? type.cast(value) : fallback;
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}

/*
 * Reads and writes strings and ints in one named SharedPreferences file chosen at construction.
 * Each write commits synchronously and returns whether it was saved.
 */
package org.valdara.ValdaraUtils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    private Context context;

    /**
     * Each instance keeps its own, so every instance uses the file it was constructed with.
     */
    private SharedPreferences.Editor editor;

    private SharedPreferences prefs;

    public PreferenceHelper(Context context, String preferencesName) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        prefs = this.context.getSharedPreferences(preferencesName, 0);
        editor = prefs.edit();
    }

    public boolean putString(String key, String value) {
        editor.putString(key, value);
        // commit() blocks until the file is written and returns false on failure; the same editor
        // serves every write.
        return editor.commit();
    }

    public boolean putInt(String key, int value) {
        editor.putInt(key, value);
        return editor.commit();
    }

    public boolean remove(String key) {
        editor.remove(key);
        return editor.commit();
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public int getInt(String key) {
        // A missing key returns 0, which cannot be told apart from a stored 0.
        return prefs.getInt(key, 0);
    }
}

// Stand-in for the common library's preferences helper over the app's default SharedPreferences.
package cn.dlc.commonlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtil {
    private static PrefUtil sDefault;
    private final SharedPreferences mPrefs;

    private PrefUtil(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static void init(Context context) {
        sDefault = new PrefUtil(context);
    }

    public static PrefUtil getDefault() {
        return sDefault;
    }

    /** Returns def itself when key is absent. */
    public String getString(String key, String def) {
        return mPrefs.contains(key) ? mPrefs.getString(key, def) : def;
    }

    public void saveString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }
}

/*
 * Reads strings from the app's private preferences file named after the package; each getInstance
 * builds a new wrapper, and nothing is cached.
 */
package com.lordalia.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {
    private final SharedPreferences preferences;

    private SpUtil(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static SpUtil getInstance(Context context) {
        return new SpUtil(context);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }
}

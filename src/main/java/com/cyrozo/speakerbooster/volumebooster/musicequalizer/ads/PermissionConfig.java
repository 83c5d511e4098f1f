/*
 * Reads and writes int values in the private "permission_config" preferences. A key that was never
 * written reads back as 0.
 */
package com.cyrozo.speakerbooster.volumebooster.musicequalizer.ads;

import android.content.Context;
import android.content.SharedPreferences;

public final class PermissionConfig {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("permission_config", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, Context context) {
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(String key, int value, Context context) {
        // apply() writes to disk in the background, but getInt sees the new value at once through
        // the in-memory map.
        prefs(context).edit().putInt(key, value).apply();
    }
}

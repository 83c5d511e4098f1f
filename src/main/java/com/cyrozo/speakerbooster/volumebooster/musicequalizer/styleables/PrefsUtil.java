/*
 * Keeps launch and rating state in the private "rate_prefs" preferences. onLaunch counts starts.
 * shouldShowRate answers yes from the second counted start on, until the "donotshowrate" flag is
 * set true.
 */
package com.cyrozo.speakerbooster.volumebooster.musicequalizer.styleables;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsUtil {
    private static final String LAUNCHES = "launches";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("rate_prefs", Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false.
        return prefs(context).getBoolean(key, false);
    }

    public static void onLaunch(Context context) {
        // Example: with no stored count, 0 is read and 1 is saved; the next call saves 2.
        prefs(context).edit().putInt(LAUNCHES, prefs(context).getInt(LAUNCHES, 0) + 1).apply();
    }

    public static boolean hasRated(Context context) {
        // Only whether "rate" exists counts, whatever string putString stored under it.
        return prefs(context).contains("rate");
    }

    // Rating is asked for from the second start on, until it was asked once.
    public static boolean shouldShowRate(Context context) {
        // Example: after two onLaunch calls the count is 2, so this stays true until
        // "donotshowrate" is stored as true.
        return prefs(context).getInt(LAUNCHES, 0) >= 2 && !getBoolean(context, "donotshowrate");
    }
}

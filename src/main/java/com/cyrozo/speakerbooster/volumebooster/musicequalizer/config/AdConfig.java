/*
 * Seeds per-key ad settings into the "ad_config" preferences as one comma-joined string and keeps
 * any value that is already stored.
 */
package com.cyrozo.speakerbooster.volumebooster.musicequalizer.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class AdConfig {
    public static final String PREFS = "ad_config";

    // Stores a placement's ids and counters under its key, unless the key is stored already.
    public static void setDefaultAds(Context context, String key, String admobId, String facebookId,
                                     int showCount, int maxCount, int delay, int start, int step, int clicks) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Only the first call for a key writes; later calls change nothing, even with other
        // arguments, unless AdsLoader.clear removed the key in between.
        if (!prefs.contains(key)) {
            // Example: ids "a" and "b" with counters 1 to 6 are stored as "a,b,1,2,3,4,5,6".
            prefs.edit().putString(key, TextUtils.join(",", new Object[]{
                    admobId, facebookId, showCount, maxCount, delay, start, step, clicks})).apply();
        }
    }
}

/*
 * Opens the "settings" preferences into a static field when an instance is built. The field stays
 * null until the first instance exists, and each later instance reassigns it.
 */
package com.cyrozo.speakerbooster.volumebooster.musicequalizer.styleables;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {
    public static SharedPreferences prefs;

    public SettingsStore(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }
}

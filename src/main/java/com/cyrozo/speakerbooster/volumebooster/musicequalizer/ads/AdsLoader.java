/*
 * Stand-in for the ad network, which is not rebuilt here: it loads no ad,
 * never has one to show, and tells its listener so at once.
 */
package com.cyrozo.speakerbooster.volumebooster.musicequalizer.ads;

import android.content.Context;

import com.cyrozo.speakerbooster.volumebooster.musicequalizer.config.AdConfig;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.ui.views.ViewCallback;

public final class AdsLoader {
    public static void init(Context context, int placement, String admobId, String facebookId, String appId,
                            boolean fullScreen, boolean testMode, ViewCallback listener) {
        listener.onAction();
    }

    public static void clear(Context context, String key) {
        context.getSharedPreferences(AdConfig.PREFS, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}

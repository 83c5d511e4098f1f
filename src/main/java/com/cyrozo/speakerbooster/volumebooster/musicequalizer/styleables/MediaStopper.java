package com.cyrozo.speakerbooster.volumebooster.musicequalizer.styleables;

import android.content.Context;

import com.cyrozo.speakerbooster.volumebooster.musicequalizer.ui.screen.MainActivity;

public final class MediaStopper {
    // Throws when no capture runs or it was released.
    public static void stop(Context context) {
        MainActivity.visualizer.setEnabled(false);
    }
}

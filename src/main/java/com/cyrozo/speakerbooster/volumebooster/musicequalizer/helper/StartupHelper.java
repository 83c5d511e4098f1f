package com.cyrozo.speakerbooster.volumebooster.musicequalizer.helper;

import com.cyrozo.speakerbooster.volumebooster.musicequalizer.application.MyApplication;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.ui.screen.MainActivity;

public final class StartupHelper {
    // Restores the current song's path; throws IndexOutOfBoundsException while no song is known.
    public static void init(MainActivity activity) {
        MyApplication app = (MyApplication) activity.getApplication();
        activity.songPath = app.songs.get(app.songIndex).getPath();
    }
}

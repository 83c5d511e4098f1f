/*
 * Tracks every live controller in a weakly keyed set, so pauseAll() can mark them all paused. A
 * controller drops out of the set once nothing else refers to it.
 */
package com.cyrozo.speakerbooster.volumebooster.musicequalizer.styleables;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class PlaybackController {
    private static final Set<PlaybackController> controllers =
            Collections.newSetFromMap(new WeakHashMap<PlaybackController, Boolean>());
    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The same key on every instance; ControlsTest reads it to check the flag stored when the
     * activity is destroyed.
     */
    public final String prefKey = "controller_closed";
    public String currentId;
    public String previousId;
    public boolean paused;

    public PlaybackController(Context context) {
        this.context = context;
        // Construction registers the controller, so even a throwaway instance stays in the set
        // until it is collected.
        controllers.add(this);
    }

    public static void pauseAll() {
        for (PlaybackController controller : controllers) {
            controller.paused = true;
        }
    }
}

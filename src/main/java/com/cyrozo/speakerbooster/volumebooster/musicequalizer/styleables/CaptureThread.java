/*
 * A background loop that calls the activity's processAudioData about every 50 ms for as long as
 * running is true.
 */
package com.cyrozo.speakerbooster.volumebooster.musicequalizer.styleables;

import com.cyrozo.speakerbooster.volumebooster.musicequalizer.ui.screen.MainActivity;

public class CaptureThread extends Thread {
    private final MainActivity activity;
    /**
     * Must be set true before start(), or run() ends at once. Clearing it stops the loop after the
     * current pass, and an interrupt stops it during the sleep.
     */
    public volatile boolean running;

    public CaptureThread(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        while (running) {
            activity.processAudioData();
            try {
                sleep(50);
            } catch (InterruptedException ex) {
                return;
            }
        }
    }
}

/*
 * Subclasses the platform audio Visualizer and passes the session id straight to it.
 */
package com.cyrozo.speakerbooster.volumebooster.musicequalizer.visualizer;

public class Visualizer extends android.media.audiofx.Visualizer {
    public Visualizer(int audioSession) {
        super(audioSession);
    }
}

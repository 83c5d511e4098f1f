/*
 * Wraps the static visualizer shared through MainActivity. init() creates it on session 0 with the
 * given capture size. getData() copies the current waveform into a new array of signed ints,
 * reusing one byte buffer on every call.
 */
package com.cyrozo.speakerbooster.volumebooster.musicequalizer.styleables;

import com.cyrozo.speakerbooster.volumebooster.musicequalizer.ui.screen.MainActivity;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.visualizer.Visualizer;

public class AudioAnalyzer {
    private final int size;
    private final byte[] waveform;
    public boolean released;

    public AudioAnalyzer(int size) {
        this.size = size;
        this.waveform = new byte[size];
    }

    // Captures the output mix (session 0).
    public void init() {
        MainActivity.visualizer = new Visualizer(0);
        // The capture size can only be set while the visualizer is disabled, so it must come
        // before setEnabled(true).
        MainActivity.visualizer.setCaptureSize(size);
        MainActivity.visualizer.setEnabled(true);
    }

    // The waveform centred on 0; silence while the capture is stopped or released.
    public int[] getData() {
        int[] data = new int[size];
        try {
            MainActivity.visualizer.getWaveForm(waveform);
        } catch (IllegalStateException ex) {
            return data;
        }
        for (int i = 0; i < size; i++) {
            // Samples are unsigned 8-bit values centred on 128: byte 255 gives 127, 128 gives 0
            // and 0 gives -128.
            data[i] = (waveform[i] & 0xFF) - 128;
        }
        return data;
    }
}

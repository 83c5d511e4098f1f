/*
 * A single-method callback that is handed an int position.
 */
package com.cyrozo.speakerbooster.volumebooster.musicequalizer.helper;

public interface SongSelectListener {
    void onSongSelected(int position);
}

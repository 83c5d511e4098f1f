/*
 * Holds the song list and the current song's index on the Application object, where MusicService
 * and other components read and update them.
 */
package com.cyrozo.speakerbooster.volumebooster.musicequalizer.application;

import android.app.Application;

import com.cyrozo.speakerbooster.volumebooster.musicequalizer.model.Song;

import java.util.ArrayList;

public class MyApplication extends Application {
    public int songIndex;
    public ArrayList<Song> songs = new ArrayList<>();
}

/*
 * An immutable pair of a song's display title and the file path the player loads.
 */
package com.cyrozo.speakerbooster.volumebooster.musicequalizer.model;

public class Song {
    private final String title;
    private final String path;

    public Song(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}

/*
 * Plays songs from the application's shared list through a single MediaPlayer and reports play and
 * pause by broadcasts. Clients bind to the service, and a "SONG_PATH" extra loads that file
 * without starting it. play(index) records the index in MyApplication, reloads the player and
 * starts it only if preparing succeeded. playPause, next and the completion callback all lead to
 * play. The play mode is read from SettingsStore.prefs, so a SettingsStore must exist before
 * next() is called or a song ends.
 */
package com.cyrozo.speakerbooster.volumebooster.musicequalizer.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.cyrozo.speakerbooster.volumebooster.musicequalizer.application.MyApplication;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.styleables.SettingsStore;

import java.io.IOException;
import java.util.Random;

public class MusicService extends Service implements MediaPlayer.OnCompletionListener {
    public MediaPlayer player;
    private MyApplication app;
    /**
     * True only while the player holds a prepared source; playPause uses it to choose between
     * loading and toggling.
     */
    private boolean loaded;
    private final Random random = new Random();

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = (MyApplication) getApplication();
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        String path = intent.getStringExtra("SONG_PATH");
        if (path != null) {
            load(path);
        }
        return new MusicBinder();
    }

    @Override
    public void onDestroy() {
        // Frees the native player; the service must not be used after this.
        player.release();
        super.onDestroy();
    }

    private void load(String path) {
        try {
            // reset() returns the player to idle, so a new source can be set whatever state the
            // last song left it in.
            player.reset();
            player.setDataSource(path);
            player.prepare();
            loaded = true;
        } catch (IOException ex) {
            loaded = false;
            ex.printStackTrace();
        }
    }

    public void play(int index) {
        app.songIndex = index;
        // The index is stored before loading, so it changes even when loading fails; an index
        // outside the list throws IndexOutOfBoundsException.
        load(app.songs.get(index).getPath());
        if (loaded) {
            player.start();
            sendBroadcast(new Intent("mainapp.service.play").putExtra("position", index));
        }
    }

    public void playPause() {
        // Nothing is prepared yet, for example before the first pick, so the stored index is
        // loaded and played from scratch.
        if (!loaded) {
            play(app.songIndex);
        } else if (player.isPlaying()) {
            player.pause();
            sendBroadcast(new Intent("mainapp.service.pause"));
        } else {
            player.start();
            sendBroadcast(new Intent("mainapp.service.play").putExtra("position", app.songIndex));
        }
    }

    // Steps by the play mode: shuffle picks at random, the others take the next song, wrapping.
    public void next() {
        int size = app.songs.size();
        // The mode defaults to 1 when unset. Example in order with 2 songs: index 1 gives (1 + 1)
        // % 2 = 0, which is the first song. With an empty list, both nextInt(0) and % 0 throw.
        if (SettingsStore.prefs.getInt("KEY_PLAY_MODE", 1) == 2) {
            play(random.nextInt(size));
        } else {
            play((app.songIndex + 1) % size);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Mode 3 replays the same song; every other mode advances the way next() does.
        if (SettingsStore.prefs.getInt("KEY_PLAY_MODE", 1) == 3) {
            play(app.songIndex);
        } else {
            next();
        }
    }
}

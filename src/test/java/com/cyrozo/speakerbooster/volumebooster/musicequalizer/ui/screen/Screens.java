/*
 * Test helper that sets up Robolectric's application state and launches MainActivity already
 * connected to a live MusicService. start seeds MediaStore, fakes media durations, runs async
 * tasks inline, grants both permissions and stores the permission flag, all before the activity is
 * built. bindService must run before the activity is created so that the activity's bind request
 * reaches the service. idle drains the main looper so that posted work completes.
 */
package com.cyrozo.speakerbooster.volumebooster.musicequalizer.ui.screen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import com.cyrozo.speakerbooster.volumebooster.musicequalizer.ads.PermissionConfig;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/* Starts the app as Android would for a returning user, with the given songs in MediaStore. */
final class Screens {
    static ActivityController<MainActivity> start(String... titles) {
        Application app = RuntimeEnvironment.getApplication();
        for (String title : titles) {
            ContentValues song = new ContentValues();
            song.put(MediaStore.Audio.Media.TITLE, title);
            song.put(MediaStore.Audio.Media.DISPLAY_NAME, title + ".mp3");
            song.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/");
            song.put(MediaStore.Audio.Media.IS_MUSIC, 1);
            app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        }
        // Every data source reports a duration of 125000 ms (2:05) and no preparation delay, so
        // playback UI gets a fixed length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125000, 0));
        // AsyncTasks run synchronously on the calling thread, so song loading finishes during
        // setup rather than waiting on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // 1111 is the value StartTest sees stored after the permissions are granted. With both
        // permissions also granted, the start is treated as a returning user's.
        PermissionConfig.putInt("ENABLE_PERMISSION", 1111, app);
        // Must come before buildActivity, or the activity's bind request would find no registered
        // service.
        bindService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Delivers callbacks posted during setup, such as the service connection, before the
        // controller is returned.
        idle();
        return controller;
    }

    static void bindService() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the binder from a set-up MusicService's onBind, so a bindService call for this
        // ComponentName connects to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                Robolectric.setupService(MusicService.class).onBind(new Intent(app, MusicService.class)));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

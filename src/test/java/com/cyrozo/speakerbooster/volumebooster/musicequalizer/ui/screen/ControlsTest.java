/*
 * Tests MainActivity's controls under Robolectric, with each activity built through
 * Screens.start(). The tests cover the tab arrows, the play mode and its persistence, the level
 * meters fed from a set waveform, the volume keys and exit handling. After each action,
 * Screens.idle() runs pending main-thread work so the assertions see its effects. Shared static
 * state such as SettingsStore.prefs and MainActivity.visualizer is read directly.
 */
package com.cyrozo.speakerbooster.volumebooster.musicequalizer.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrozo.speakerbooster.volumebooster.musicequalizer.R;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.styleables.PlaybackController;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.styleables.PrefsUtil;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.styleables.SettingsStore;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.visualizer.Visualizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    /**
     * Returns the resource id the button's current drawable was created from, so icons can be
     * compared by id.
     */
    private static int image(MainActivity main, int id) {
        return shadowOf(((ImageButton) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void click(MainActivity main, int id, int times) {
        for (int i = 0; i < times; i++) {
            main.findViewById(id).performClick();
            Screens.idle();
        }
    }

    @Test
    public void theArrowsMoveBetweenTheTabsAndStopAtBothEnds() {
        MainActivity main = Screens.start().get();
        TextView title = main.findViewById(R.id.tvTabName);

        // Two steps right land on "effect", the last of the five pages, so the activity opens on
        // page 2; the right arrow then disables and shows its disabled image.
        click(main, R.id.btnRight, 2);
        assertEquals("effect", title.getText().toString());
        assertFalse(main.findViewById(R.id.btnRight).isEnabled());
        assertEquals(R.drawable.main_btn_right_disable, image(main, R.id.btnRight));
        // Four steps left go from page 4 to page 0, where the left arrow disables and shows its
        // disabled image.
        click(main, R.id.btnLeft, 4);
        assertEquals("visualizer", title.getText().toString());
        assertFalse(main.findViewById(R.id.btnLeft).isEnabled());
        assertEquals(R.drawable.main_btn_left_disable, image(main, R.id.btnLeft));
        // One step right re-enables the left arrow with its normal image.
        click(main, R.id.btnRight, 1);
        assertEquals("mode", title.getText().toString());
        assertTrue(main.findViewById(R.id.btnLeft).isEnabled());
        assertEquals(R.drawable.main_btn_left, image(main, R.id.btnLeft));
    }

    @Test
    public void thePlayModeCyclesAndIsReadBackOnStart() {
        MainActivity main = Screens.start().get();
        // Icons after one, two and three taps, starting from the stored default.
        int[] icons = {R.drawable.main_btn_shuffle, R.drawable.main_btn_repeat_one, R.drawable.main_btn_repeat_all};
        for (int icon : icons) {
            click(main, R.id.btnPlayMode, 1);
            assertEquals(icon, image(main, R.id.btnPlayMode));
        }
        // The cycle is 1 repeat all, 2 shuffle, 3 repeat one; from the default 1, the fourth tap
        // stores 2 again.
        click(main, R.id.btnPlayMode, 1);
        assertEquals(2, SettingsStore.prefs.getInt("KEY_PLAY_MODE", 1));

        // A new activity reads the stored mode at start and shows the shuffle icon without any
        // tap.
        MainActivity again = Screens.start().get();
        assertEquals(R.drawable.main_btn_shuffle, image(again, R.id.btnPlayMode));
    }

    /**
     * Sets the capture source the visualizer reads from: the first 256 samples carry the left
     * level and the next 256 the right.
     */
    private static void play(byte left, byte right) throws InterruptedException {
        shadowOf(MainActivity.visualizer).setSource(new org.robolectric.shadows.ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                Arrays.fill(waveform, 0, 256, left);
                Arrays.fill(waveform, 256, 512, right);
                return 0;
            }
        });
        // Gives the capture loop, which runs about every 50 ms, time to read the new source before
        // the main looper is drained.
        Thread.sleep(700);
        Screens.idle();
    }

    @Test
    public void theMetersFollowTheCaptureWhileResumed() throws InterruptedException {
        ActivityController<MainActivity> controller = Screens.start();
        SeekBar left = controller.get().findViewById(R.id.dsbL);
        SeekBar right = controller.get().findViewById(R.id.dsbR);

        // Byte 255 centres to 127, full scale 15 on the left meter; byte 128 centres to 0, silence
        // on the right.
        play((byte) 255, (byte) 128);
        assertEquals(15, left.getProgress());
        assertEquals(0, right.getProgress());
        // Byte 0 centres to -128 and still fills the right meter, so the meters follow magnitude,
        // not sign.
        play((byte) 128, (byte) 0);
        assertEquals(0, left.getProgress());
        assertEquals(15, right.getProgress());

        // Pausing releases the visualizer, so the old instance throws; resuming builds a new,
        // enabled one.
        Visualizer paused = MainActivity.visualizer;
        controller.pause();
        assertThrows(IllegalStateException.class, paused::getEnabled);
        controller.resume();
        assertNotSame(paused, MainActivity.visualizer);
        assertTrue(MainActivity.visualizer.getEnabled());
    }

    @Test
    public void theVolumeKeysStepTheMusicStreamWithinItsRange() {
        MainActivity main = Screens.start().get();
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Starting one step above the bottom, two downs must stop at 0 and go no lower.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Likewise, two ups from max - 1 must stop at max.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The key handling also sends a broadcast, and the first one the application recorded
        // carries "mode.bc.action".
        assertEquals("mode.bc.action", shadowOf(main.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void exitFinishesAndDestroyRecordsTheFlag() {
        ActivityController<MainActivity> controller = Screens.start();
        MainActivity main = controller.get();

        // The EXIT_NOTIFY broadcast alone makes the activity finish.
        main.sendBroadcast(new Intent("EXIT_NOTIFY"));
        Screens.idle();
        assertTrue(main.isFinishing());
        // Destroying the activity must store true under the controller's prefKey in the rate
        // preferences.
        controller.pause().stop().destroy();
        assertTrue(PrefsUtil.getBoolean(main, new PlaybackController(main).prefKey));
    }
}

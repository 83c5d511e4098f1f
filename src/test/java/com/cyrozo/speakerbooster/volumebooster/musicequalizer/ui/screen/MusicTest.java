/*
 * Tests playback through MainActivity and its bound MusicService under Robolectric, with songs
 * passed to Screens.start by title. The tests cover the song list dialog, play and pause, wrapping
 * next and previous, repeat one on completion, the progress display and seeking, and the controls
 * with an empty list.
 */
package com.cyrozo.speakerbooster.volumebooster.musicequalizer.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrozo.speakerbooster.volumebooster.musicequalizer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tvSongName)).getText().toString();
    }

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        Screens.idle();
    }

    @Test
    public void theSongListOpensFromItsThreeButtonsAndPlaysThePick() {
        MainActivity main = Screens.start("One", "Two").get();
        assertEquals("One", title(main));
        View darkBg = main.findViewById(R.id.viewDarkBg);

        // Each of the three buttons opens the list dialog and shows the dark background.
        for (int id : new int[]{R.id.btnMainMenu, R.id.song_name_screen, R.id.btnList}) {
            click(main, id);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(View.VISIBLE, darkBg.getVisibility());
        }
        // The dialog's content frame holds the ListView that PlaylistDialog set as its only child.
        ListView list = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        // Picking row 1 plays "Two" and switches the button to pause, and the dismissal hides the
        // dark background.
        shadowOf(list).performItemClick(1);
        Screens.idle();

        assertEquals("Two", title(main));
        assertEquals(R.drawable.main_btn_pause, shadowOf(((ImageButton) main.findViewById(R.id.btnPlayPause)).getDrawable()).getCreatedFromResId());
        assertTrue(main.musicService.player.isPlaying());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, darkBg.getVisibility());
    }

    @Test
    public void playPauseSwitchesTheButton() {
        MainActivity main = Screens.start("One", "Two").get();
        ImageButton button = main.findViewById(R.id.btnPlayPause);

        // With nothing loaded, the first tap plays the stored index and the second pauses.
        click(main, R.id.btnPlayPause);
        assertTrue(main.musicService.player.isPlaying());
        assertEquals(R.drawable.main_btn_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
        click(main, R.id.btnPlayPause);
        assertFalse(main.musicService.player.isPlaying());
        assertEquals(R.drawable.main_btn_play, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void nextAndPreviousWrapInRepeatAll() {
        MainActivity main = Screens.start("One", "Two").get();
        // The default mode 1 steps in order: next from index 1 wraps to (1 + 1) % 2 = 0, and
        // previous from 0 wraps back to 1.
        main.musicService.play(1);

        click(main, R.id.btnNext);
        assertEquals(0, main.app.songIndex);
        assertEquals("One", title(main));
        click(main, R.id.btnPre);
        assertEquals(1, main.app.songIndex);
        assertEquals("Two", title(main));
    }

    @Test
    public void aSongsEndReplaysItInRepeatOne() {
        MainActivity main = Screens.start("One", "Two").get();
        // Two taps move the mode from 1 to 3, repeat one, so the song's end replays index 1.
        click(main, R.id.btnPlayMode);
        click(main, R.id.btnPlayMode);
        main.musicService.play(1);

        shadowOf(main.musicService.player).invokeCompletionListener();
        assertEquals(1, main.app.songIndex);
        assertTrue(main.musicService.player.isPlaying());
    }

    @Test
    public void progressFollowsThePlayerAndSeeks() throws InterruptedException {
        MainActivity main = Screens.start("One").get();
        main.musicService.play(0);
        // 65000 ms shows as 01:05; the loop polls up to 40 times, about 2 seconds, for the
        // periodic update.
        shadowOf(main.musicService.player).setCurrentPosition(65000);
        TextView current = main.findViewById(R.id.tvSongCurrentTime);
        for (int i = 0; i < 40 && !"01:05".equals(current.getText().toString()); i++) {
            Thread.sleep(50);
            Screens.idle();
        }

        assertEquals("01:05", current.getText().toString());
        // 02:05 is 125000 ms, which the progress bar also uses as its max.
        assertEquals("02:05", ((TextView) main.findViewById(R.id.tvSongTotalTime)).getText().toString());
        SeekBar bar = main.findViewById(R.id.sbProgress);
        assertEquals(125000, bar.getMax());
        assertEquals(65000, bar.getProgress(), 1000);
        // A user-driven change to 30000 must seek the player to that position.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
        Screens.idle();
        assertEquals(30000, main.musicService.player.getCurrentPosition(), 1000);
    }

    @Test
    public void withNoSongsTheControlsDoNothing() {
        MainActivity main = Screens.start().get();

        // With an empty list, every control does nothing: no exception, an empty title and nothing
        // playing.
        click(main, R.id.btnPre);
        click(main, R.id.btnPlayPause);
        click(main, R.id.btnNext);
        assertEquals("", title(main));
        assertFalse(main.musicService.player.isPlaying());
    }
}

/*
 * Tests MainActivity's sliding menu, menu entries, and the back key with its rating dialogs under
 * Robolectric. Tests that need the rating dialog call Screens.start() twice first; after a single
 * start, back goes home at once. Intents are checked through the next started activity that the
 * shadow records.
 */
package com.cyrozo.speakerbooster.volumebooster.musicequalizer.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyrozo.speakerbooster.volumebooster.musicequalizer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Clicks a view in the activity, or in the dialog when one is given, then returns the next
     * started intent, or null if none was started.
     */
    private static Intent click(MainActivity main, Dialog dialog, int id) {
        (dialog == null ? main.findViewById(id) : dialog.findViewById(id)).performClick();
        Screens.idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Returns the intent started by back, or null when back opened a dialog instead.
     */
    private static Intent back(MainActivity main) {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theMenuButtonSlidesTheContentAsideAndBack() {
        MainActivity main = Screens.start().get();
        View content = (View) main.findViewById(R.id.viewDarkBg).getParent();
        // The expected open translation is the content width minus the sliding_offset dimension,
        // matching SlidingMenu's menuWidth.
        int open = content.getWidth() - main.getResources().getDimensionPixelSize(R.dimen.sliding_offset);

        click(main, null, R.id.btnSlidingMenu);
        // Moves the clock past the 250 ms animation so its final value is applied.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(open > 0);
        assertEquals(open, content.getTranslationX(), 0.5f);
        click(main, null, R.id.btnSlidingMenu);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, content.getTranslationX(), 0.5f);
    }

    @Test
    public void theMenuItemsStartTheirIntents() {
        MainActivity main = Screens.start().get();

        Intent share = click(main, null, R.id.layoutShare);
        // The share text ends with "?id=" followed by the package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + main.getPackageName()));
        assertEquals("market", click(main, null, R.id.layoutRate).getData().getScheme());
        Intent feedback = click(main, null, R.id.layoutFeedback);
        // Feedback is wrapped in a chooser whose inner intent is ACTION_SEND.
        assertEquals(Intent.ACTION_SEND, ((Intent) feedback.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals(Intent.ACTION_VIEW, click(main, null, R.id.layoutPolicy).getAction());

        // From here, starting an activity fails when nothing resolves the intent, so rate finds no
        // market app and shows a toast instead.
        shadowOf(main.getApplication()).checkActivities(true);
        assertNull(click(main, null, R.id.layoutRate));
        assertEquals("Unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOnTheFirstStartGoesHome() {
        MainActivity main = Screens.start().get();

        // On the first start, back launches the home screen and shows no dialog.
        assertTrue(back(main).hasCategory(Intent.CATEGORY_HOME));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backLaterAsksOnceAndAHighRatingOpensTheMarket() {
        Screens.start();
        MainActivity main = Screens.start().get();

        // From the second start on, back opens the rating dialog and starts nothing.
        assertNull(back(main));
        // Yes on the first dialog brings up the star bar and starts nothing.
        assertNull(click(main, ShadowDialog.getLatestDialog(), R.id.rate_yes));
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.rate_starbar)).setRating(5);
        // Five stars open the market at once, and back then goes straight home, so the question is
        // asked only once.
        assertEquals("market", shadowOf(main).getNextStartedActivity().getData().getScheme());
        assertTrue(back(main).hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void aLowRatingAsksForFeedback() {
        Screens.start();
        MainActivity main = Screens.start().get();
        back(main);
        click(main, ShadowDialog.getLatestDialog(), R.id.rate_yes);

        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.rate_starbar)).setRating(2);
        // Two stars bring up a feedback dialog; its yes button starts a chooser and closes the
        // dialog.
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.rate_feedback_title1), ((TextView) feedback.findViewById(R.id.rate_title1)).getText().toString());
        assertEquals(Intent.ACTION_CHOOSER, click(main, feedback, R.id.rate_yes).getAction());
        assertTrue(!feedback.isShowing());
    }

    @Test
    public void noOnTheRateDialogGoesHome() {
        Screens.start();
        MainActivity main = Screens.start().get();
        back(main);

        // The no button, rete_no, starts the home screen.
        assertTrue(click(main, ShadowDialog.getLatestDialog(), R.id.rete_no).hasCategory(Intent.CATEGORY_HOME));
    }
}

/*
 * Robolectric tests of MainActivity's first start and of its ad settings. firstStart drives the
 * permission round trip: a fresh MainActivity launches PermissionActivity for a result, the test
 * feeds one result for both permissions, and then hands PermissionActivity's result code back to
 * main. The tests then check the stored flag and whether main finishes, while the ad test starts
 * through Screens.start.
 */
package com.cyrozo.speakerbooster.volumebooster.musicequalizer.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyrozo.speakerbooster.volumebooster.musicequalizer.R;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.ads.PermissionConfig;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.config.AdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private MainActivity firstStart(int permissionResult) {
        Screens.bindService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No flag is stored here, and normally no permission is granted either, so the start must
        // ask through PermissionActivity, which the next line checks.
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PermissionActivity.class.getName(), asked.getComponent().getClassName());

        // Built from the very intent main sent, so its result can be matched back to that request.
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, asked).setup().get();
        // Both permissions get the same result, so a grant or a refusal is all-or-nothing.
        permission.onRequestPermissionsResult(1,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                new int[]{permissionResult, permissionResult});
        assertTrue(permission.isFinishing());
        // Delivers the result code with no data intent, as the framework would once
        // PermissionActivity has finished.
        shadowOf(main).receiveResult(asked, shadowOf(permission).getResultCode(), null);
        return main;
    }

    @Test
    public void grantingThePermissionsShowsTheMainScreen() {
        MainActivity main = firstStart(PackageManager.PERMISSION_GRANTED);

        // Granting stores 1111, the same flag Screens.start presets.
        assertEquals(1111, PermissionConfig.getInt("ENABLE_PERMISSION", main));
        assertFalse(main.isFinishing());
        // A successful start opens on the boost tab with the play mode set to repeat-all.
        assertEquals("boost", ((TextView) main.findViewById(R.id.tvTabName)).getText().toString());
        ImageButton playMode = main.findViewById(R.id.btnPlayMode);
        assertEquals(R.drawable.main_btn_repeat_all, shadowOf(playMode.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void refusingThePermissionsFinishes() {
        MainActivity main = firstStart(PackageManager.PERMISSION_DENIED);

        // After a refusal the flag reads 0 and main closes itself.
        assertEquals(0, PermissionConfig.getInt("ENABLE_PERMISSION", main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aMissingRecordingPermissionIsAskedFor() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is granted and the flag is set, so only the missing RECORD_AUDIO can make
        // firstStart's assertion on the started activity pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PermissionConfig.putInt("ENABLE_PERMISSION", 1111, app);
        assertFalse(firstStart(PackageManager.PERMISSION_GRANTED).isFinishing());
    }

    @Test
    public void adsStoreThePlacementsAndShowNone() {
        MainActivity main = Screens.start().get();

        // Startup writes the PARAM_BOOSTER placement yet shows no ad, and clearAdConfig then
        // removes it from the same preferences.
        assertTrue(main.getSharedPreferences(AdConfig.PREFS, Context.MODE_PRIVATE).contains("PARAM_BOOSTER"));
        assertFalse(main.isAdShown);
        main.clearAdConfig();
        assertFalse(main.getSharedPreferences(AdConfig.PREFS, Context.MODE_PRIVATE).contains("PARAM_BOOSTER"));
    }
}

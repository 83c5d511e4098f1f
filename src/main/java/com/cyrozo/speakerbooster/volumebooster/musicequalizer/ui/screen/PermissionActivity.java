/*
 * Requests storage read and audio recording together when created and finishes as soon as the
 * answer arrives. If either is granted, it stores 1111 under "ENABLE_PERMISSION" in
 * PermissionConfig before setting the result.
 */
package com.cyrozo.speakerbooster.volumebooster.musicequalizer.ui.screen;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cyrozo.speakerbooster.volumebooster.musicequalizer.ads.PermissionConfig;

/* Asks for the music and recording permissions; answers MainActivity with RESULT_OK once one is granted. */
public class PermissionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestPermissions is the platform call available from API 23.
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Cancelled is the default, so an empty grantResults, such as after an interrupted
        // request, finishes with RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                // Either grant is enough; with both granted, the flag and result are simply set
                // twice.
                PermissionConfig.putInt("ENABLE_PERMISSION", 1111, this);
                setResult(RESULT_OK);
            }
        }
        finish();
    }
}

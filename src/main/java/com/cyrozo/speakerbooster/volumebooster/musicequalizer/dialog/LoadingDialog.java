/*
 * A ProgressDialog whose style can be switched between a spinner and a horizontal bar.
 */
package com.cyrozo.speakerbooster.volumebooster.musicequalizer.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);
    }

    /**
     * true selects the spinner style, false the horizontal bar.
     */
    public void setShowSpinner(boolean spinner) {
        setProgressStyle(spinner ? STYLE_SPINNER : STYLE_HORIZONTAL);
    }
}

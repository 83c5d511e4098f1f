/*
 * Returns fixed platform typefaces: the default face for general text, sans serif for dialogs and
 * default bold for buttons.
 */
package com.cyrozo.speakerbooster.volumebooster.musicequalizer.styleables;

import android.content.Context;
import android.graphics.Typeface;

public final class TypefaceUtil {
    public static Typeface getDefaultTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface getDialogTypeface(Context context) {
        return Typeface.SANS_SERIF;
    }

    public static Typeface getButtonTypeface(Context context) {
        return Typeface.DEFAULT_BOLD;
    }
}

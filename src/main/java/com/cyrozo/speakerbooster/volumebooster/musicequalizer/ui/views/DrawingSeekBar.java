package com.cyrozo.speakerbooster.volumebooster.musicequalizer.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/* A level meter: full scale 15, shown on a SeekBar that the user cannot drag. */
public class DrawingSeekBar extends SeekBar {
    public DrawingSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(15);
    }

    public void setValue(float value) {
        setProgress(Math.round(value));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}

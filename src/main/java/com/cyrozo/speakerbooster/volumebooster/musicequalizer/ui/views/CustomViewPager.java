/*
 * A ViewPager whose swiping can be turned off. With scanScroll false it neither intercepts nor
 * handles touches, so children still receive them and setCurrentItem still changes pages.
 */
package com.cyrozo.speakerbooster.volumebooster.musicequalizer.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    private boolean scanScroll = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Allows or blocks changing pages by swiping.
    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The && short-circuits, so while swiping is blocked the pager's own touch handling is not
        // run at all.
        return scanScroll && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return scanScroll && super.onInterceptTouchEvent(event);
    }
}

/*
 * Hosts two layers in one FrameLayout: a behind layer for the inflated menu, added first so it
 * draws underneath, and the activity's content, moved in by attachToActivity. toggle() animates
 * the content's horizontal translation over 250 ms between 0 and the view width minus
 * behindOffset. Each animation frame also shifts and fades the menu layer and redraws the shadow
 * at the content's left edge. attachToActivity and setMenu must run before toggle(), which reads
 * content.
 */
package com.cyrozo.speakerbooster.volumebooster.musicequalizer.ui.views;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/* A side menu behind the activity's content, which slides aside to show it. */
public class SlidingMenu extends FrameLayout implements ValueAnimator.AnimatorUpdateListener {
    private final FrameLayout behind;
    private View content;
    private Drawable shadow;
    private int shadowWidth;
    /**
     * Width in pixels of the strip of content that stays visible while the menu is open.
     */
    private int behindOffset;
    /**
     * How much the menu fades when closed: 0 keeps it opaque, 1 makes it fully transparent at the
     * closed position.
     */
    private float fadeDegree;
    /**
     * Scales how far the menu lags behind the content: 0 keeps the menu still, 1 moves it in step
     * with the content.
     */
    private float behindScrollScale;
    private boolean open;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // Only mode 2 is used: the content is not slid by touch.
    public void setTouchModeAbove(int mode) {
    }

    // Only mode 0 is used: the menu is on the left.
    public void setMode(int mode) {
    }

    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
    }

    public void setShadowDrawable(int resId) {
        shadow = ContextCompat.getDrawable(getContext(), resId);
    }

    public void setShadowWidth(int width) {
        shadowWidth = width;
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    // Moves the activity's content into this view, which takes the content's place.
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup contentParent = activity.findViewById(android.R.id.content);
        // Only the first child of the content frame is moved, so setContentView must already have
        // run.
        content = contentParent.getChildAt(0);
        contentParent.removeView(content);
        addView(content);
        // This view now holds both the menu layer and the content and fills the content frame in
        // their place.
        contentParent.addView(this);
    }

    public void setMenu(int layoutId) {
        LayoutInflater.from(getContext()).inflate(layoutId, behind, true);
    }

    public void toggle() {
        open = !open;
        // Example: width 1080 and behindOffset 200 give menuWidth 880, so opening animates from
        // the current translation to 880.
        int menuWidth = getWidth() - behindOffset;
        ValueAnimator animator = ValueAnimator.ofFloat(content.getTranslationX(), open ? menuWidth : 0);
        animator.setDuration(250);
        animator.addUpdateListener(this);
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float slide = (Float) animation.getAnimatedValue();
        int menuWidth = getWidth() - behindOffset;
        // Fraction open, from 0 when closed to 1 when open; the guard avoids dividing by zero
        // while the width is still 0 before layout.
        float shown = menuWidth > 0 ? slide / menuWidth : 0;
        content.setTranslationX(slide);
        // Example with menuWidth 880 and scale 0.25: slide 0 puts the menu at -220 and slide 880
        // puts it at 0.
        behind.setTranslationX((slide - menuWidth) * behindScrollScale);
        // Example with fadeDegree 0.35: alpha is 0.65 when closed and rises to 1 when fully open.
        behind.setAlpha(1 - fadeDegree * (1 - shown));
        // Triggers dispatchDraw so the shadow follows the moving content edge.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the shadow lands on top of them.
        super.dispatchDraw(canvas);
        if (shadow != null && content != null) {
            // The content's left edge as drawn; the shadow fills the shadowWidth pixels just left
            // of it.
            int edge = (int) (content.getLeft() + content.getTranslationX());
            shadow.setBounds(edge - shadowWidth, 0, edge, getHeight());
            shadow.draw(canvas);
        }
    }
}

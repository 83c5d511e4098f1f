/*
 * Gives a ViewPager a fixed count of five pages, each backed by a new empty Fragment.
 */
package com.cyrozo.speakerbooster.volumebooster.musicequalizer.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/* The five pages: 0 visualizer, 1 mode, 2 boost, 3 equalizer, 4 effect. */
public class TabPagerAdapter extends FragmentPagerAdapter {
    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position, and
        // it keeps the instance returned.
        return new Fragment();
    }

    @Override
    public int getCount() {
        return 5;
    }
}

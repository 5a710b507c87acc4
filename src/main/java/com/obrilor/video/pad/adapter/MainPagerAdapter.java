/*
 * Feeds a view pager from a list of channel descriptors, each holding a Fragment class and an
 * optional Bundle. getItem builds a new fragment from the descriptor at that position, and the
 * state-saving base class handles the fragments' lifetime.
 */
package com.obrilor.video.pad.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obrilor.video.logger.FSLogcat;

import java.util.List;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "MainPagerAdapter";

    private List<MainPageChannel> mData = null;

    public MainPagerAdapter(FragmentManager fm, List<MainPageChannel> content) {
        super(fm);
        mData = content;
    }

    @Override
    public Fragment getItem(int positon) {
        FSLogcat.v(TAG, "getItem(" + positon + ")");
        // A null list or a position at or past its end returns null.
        if (mData != null && mData.size() > positon)
            return mData.get(positon).getFragment();
        return null;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    public static class MainPageChannel {

        private Class<? extends Fragment> mFg = null;
        private Bundle mData = null;

        public MainPageChannel(Class<? extends Fragment> fg, Bundle data) {
            super();
            mFg = fg;
            mData = data;
        }

        /**
         * Each call creates a new instance through the class's no-argument constructor and
         * attaches the same Bundle. If instantiation fails, the error is logged and null is
         * returned.
         */
        public Fragment getFragment() {
            Fragment fg = null;
            try {
                fg = mFg.newInstance();
                if (mData != null) {
                    fg.setArguments(mData);
                }
            } catch (InstantiationException e) {
                FSLogcat.e(TAG, e.getMessage());
            } catch (IllegalAccessException e) {
                FSLogcat.e(TAG, e.getMessage());
            }
            return fg;
        }
    }
}

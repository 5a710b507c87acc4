/*
 * Serves a caller-supplied list of fragments as pager pages, one page per entry; the list is kept
 * by reference and never changed here.
 */
package com.obrilor.video.pad.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MediaVideoPagerAdapter extends FragmentPagerAdapter {

    List<Fragment> mFragmentList;

    public MediaVideoPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.mFragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null when the list is null, empty, or no longer than position; with three
        // fragments, position 3 yields null.
        return mFragmentList != null && mFragmentList.size() > 0 && mFragmentList.size() > position ? mFragmentList
                .get(position) : null;
    }

    @Override
    public int getCount() {
        return mFragmentList != null && mFragmentList.size() > 0 ? mFragmentList.size() : 0;
    }

}

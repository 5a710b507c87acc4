/*
 * Supplies the download page's ViewPager with fragments from a given list, with a null list
 * counting as no pages.
 */
package com.obrilor.video.pad.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * 下载页的Fragment的ViewPager适配器
 */
public class DownloadScrollPagerAdapter extends FragmentStatePagerAdapter {

    /**fragment的集合*/
    private ArrayList<Fragment> mFragmentArray;
    
    /**
     * 构造函数
     * @param fm
     * @param list
     */
    public DownloadScrollPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
        // The list is kept as given, not copied.
        this(fm);
        mFragmentArray = list;
    }
    
    public DownloadScrollPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * 获得对应的Fragment
     */
    @Override
    public Fragment getItem(int position) {
        // Position must lie within the list; the ViewPager only asks for positions below getCount.
        return mFragmentArray == null ? null : mFragmentArray.get(position);
    }

    /**
     * 获得Fragment数量
     */
    @Override
    public int getCount() {
        return mFragmentArray == null ? 0 : mFragmentArray.size();
    }
}

/*
 * Supplies a view pager with fragments from a list given at construction; with the one-argument
 * constructor the list stays null, so the pager has no pages and getItem returns null.
 */
package com.obrilor.video.pad.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class DownloadSlidePagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Fragment> mFragmentArray;
	public DownloadSlidePagerAdapter(FragmentManager fm,ArrayList<Fragment> mFragmentArray) {
		this(fm);
		this.mFragmentArray = mFragmentArray;
	}
	public DownloadSlidePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return mFragmentArray == null?null:mFragmentArray.get(position);
	}

	@Override
	public int getCount() {
		return mFragmentArray==null?0:mFragmentArray.size();
	}

}

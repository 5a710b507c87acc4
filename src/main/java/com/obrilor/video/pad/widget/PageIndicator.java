/*
 * Contract for a view that tracks a ViewPager's current page, binds to the pager and forwards
 * page-change events to an extra listener.
 */
package com.obrilor.video.pad.widget;

import android.support.v4.view.ViewPager;

/**
 * ViewPager的页面指示器接口
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener
{
	public void setViewPager(ViewPager view);

	public void setViewPager(ViewPager view, int initialPosition);

	public void setCurrentItem(int item);

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	public void notifyDataSetChanged();
}

/*
 * Gates both ViewPager touch hooks with one flag: when it is off, the pager neither intercepts nor
 * handles touches.
 */
package com.obrilor.video.pad.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off; the pages then change only through
 * setCurrentItem.
 */
public class FSViewPager extends ViewPager {

	private boolean mPagingEnabled = true;

	public FSViewPager(Context context) {
		super(context);
	}

	public FSViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		mPagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The && short-circuits, so with paging off the pager's own handling never runs and false
		// lets the events go elsewhere.
		return mPagingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mPagingEnabled && super.onTouchEvent(ev);
	}
}

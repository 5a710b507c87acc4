package com.obrilor.video.pad.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A Gallery inside a ViewPager: while a finger is on the gallery, the pager does not take the
 * drag, so a horizontal swipe moves the gallery and not the page.
 */
@SuppressWarnings("deprecation")
public class FSExclusiveEventGallery extends Gallery {

	private ViewPager mPager;

	public FSExclusiveEventGallery(Context context) {
		super(context);
	}

	public FSExclusiveEventGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FSExclusiveEventGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setmPager(ViewPager pager) {
		mPager = pager;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mPager != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				mPager.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mPager.requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}

/*
 * A GridView measured with an AT_MOST height of 536870911, which is Integer.MAX_VALUE >> 2, so it
 * grows tall enough for all its rows. When setIsDimension(true) is set, the height is replaced by
 * mCustomHeight, or by the screen height when that is 0.
 */
package com.obrilor.video.pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.obrilor.video.util.FSScreen;

public class ChannelGridView extends GridView {
	private int mCustomHeight;

	private boolean mIsDimension;

	public ChannelGridView(Context context) {
		super(context);
	}

	public ChannelGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChannelGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Using the largest size as an upper bound lets the parent GridView size itself to its
		// content instead of to the parent's limit.
		int mExpandSpec = MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, mExpandSpec);
		// Runs after super.onMeasure, so it replaces only the height; the width uses the default
		// size for the incoming spec.
		if (mIsDimension)
			setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
					mCustomHeight == 0 ? FSScreen.getScreenHeight(getContext()) : mCustomHeight);
	}

	public boolean isDimension() {
		return mIsDimension;
	}

	public void setIsDimension(boolean mIsDimension) {
		this.mIsDimension = mIsDimension;
	}

	public int getCustomHeight() {
		return mCustomHeight;
	}

	public void setCustomHeight(int mCustomHeight) {
		this.mCustomHeight = mCustomHeight;
	}
}

package com.obrilor.video.pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.obrilor.video.util.FSScreen;

public class ChannelGridView extends GridView {
	private int mCustomHeight;

	private boolean mIsDimension;

	public ChannelGridView(Context paramContext) {
		super(paramContext);
	}

	public ChannelGridView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	public ChannelGridView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
	}

	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mExpandSpec = MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, mExpandSpec);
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

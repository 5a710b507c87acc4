/*
 * Filter toggle button whose background and right-side arrow show whether the filter panel is
 * open. changFilterBtn applies the open or closed look, logs the matching action message, and
 * records the state that isShowing returns.
 */
package com.obrilor.video.pad.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;

public class FSFilterBtn extends TextView {
	/**
	 * Starts true whatever look the layout gives the button, and only matches the real look after
	 * the first changFilterBtn call.
	 */
	private boolean mIsShowing = true;
	
	public FSFilterBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public boolean changFilterBtn(boolean isShowing, String isShowing_logi, String noShowing_logi) {
		Drawable drawableBtn = null;
		if (isShowing) {
			FSLogger.getInstance().logi(FSLogger.LT.ACTION,
					isShowing_logi);
			setBackgroundResource(R.drawable.channel_filter_button_pressed_shape);
			drawableBtn = getResources().getDrawable(
					R.drawable.more_up_arrow);
			mIsShowing = true;
		} else {
			FSLogger.getInstance().logi(FSLogger.LT.ACTION,
					noShowing_logi);
			setBackgroundResource(R.drawable.channel_filter_button_narmol_shape);
			drawableBtn = getResources().getDrawable(
					R.drawable.more_down_arrow);
			mIsShowing = false;
		}

		if (drawableBtn != null) {
			// Bounds have to be set because setCompoundDrawables, unlike
			// setCompoundDrawablesWithIntrinsicBounds, draws with the drawable's current bounds.
			drawableBtn.setBounds(0, 0,
					drawableBtn.getMinimumWidth(),
					drawableBtn.getMinimumHeight());
			setCompoundDrawables(null, null, drawableBtn, null);
		}
		return mIsShowing;
	}
	
	public boolean isShowing() {
		return mIsShowing;
	}

}

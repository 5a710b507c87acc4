/*
 * Wraps a non-focusable, non-touchable PopupWindow that shows a content view as a short tip. When
 * auto dismiss is on, the tip hides itself after mDruation milliseconds. An init overload must run
 * before show, showBellow or setAnimationStyle, because they use the window it creates. Dismissal
 * goes through Handler message 0, which holds only a weak reference to the window.
 */
package com.obrilor.fwidget.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.obrilor.fwidget.R;

import java.lang.ref.WeakReference;

public class FSVideoTipView {
	/**
	 * Delay in milliseconds before auto dismiss. It is read at each show, so a change applies from
	 * the next show on.
	 */
	private int mDruation = 1000;
	private boolean mAutoDismiss = true;
	private PopupWindow mTipWindow;
	private View mContentView;
	/**
	 * Built with the no-argument Handler constructor, so this object must be created on a thread
	 * that has a Looper.
	 */
	private DismissHandler mDismissHandler = new DismissHandler();

	public void init(int res, Context mContext) {
		init(res, mContext, -1, -1);
	}

	public void init(int res, Context mContext, int width, int height) {
		init(LayoutInflater.from(mContext).inflate(res, null), mContext, width,
				height);
	}

	public void init(View view, Context mContext) {
		init(view, mContext, -1, -1);
	}

	public void init(View content, Context mContext, int width, int height) {
		this.mContentView = content;
		// The short overloads pass -1, which equals LayoutParams.MATCH_PARENT. When either size is
		// 0, the window layout mode is also set to wrap content in both directions.
		if (width != 0 && height != 0) {
			mTipWindow = new PopupWindow(content, width, height);
		} else {
			mTipWindow = new PopupWindow(content, width, height);
			mTipWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		mTipWindow.setAnimationStyle(R.style.TipViewAnimation);
		mTipWindow.setFocusable(false);
		mTipWindow.setTouchable(false);
		mTipWindow.setBackgroundDrawable(null);
	}

	public void show(View parent) {
		show(parent, Gravity.CENTER);
	}

	public void show(View parent, int gravity) {
		show(parent, gravity, 0, 0);
	}

	public void show(View parent, int gravity, int x, int y) {
		if (mTipWindow != null) {
			if (!mTipWindow.isShowing()) {
				mTipWindow.showAtLocation(parent, gravity, x, y);
			}
			// Removing the pending message before sending it again restarts the countdown.
			// Repeated shows therefore keep the tip up for a full duration after the last call.
			if (mAutoDismiss) {
				mDismissHandler.removeMessages(0);
				mDismissHandler.setShowingTipWindow(mTipWindow);
				mDismissHandler.sendEmptyMessageDelayed(0, mDruation);
			}
		}
	}

	public void showBellow(View parent, int x, int y) {
		if (mTipWindow != null) {
			if (!mTipWindow.isShowing()) {
				mTipWindow.showAsDropDown(parent, x, y);
			}
			if (mAutoDismiss) {
				mDismissHandler.removeMessages(0);
				mDismissHandler.setShowingTipWindow(mTipWindow);
				mDismissHandler.sendEmptyMessageDelayed(0, mDruation);
			}
		}
	}

	private static class DismissHandler extends Handler {
		private WeakReference<PopupWindow> mShowingTipWindowReference;

		public void setShowingTipWindow(PopupWindow tipWindow) {
			mShowingTipWindowReference = new WeakReference<PopupWindow>(
					tipWindow);
		}

		@Override
		public void handleMessage(Message msg) {
			PopupWindow window = mShowingTipWindowReference.get();
			if (window != null) {
				try {
					if (window.isShowing()) {
						window.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void cancle() {
		mDismissHandler.removeMessages(0);
		try {
			if (mTipWindow != null && mTipWindow.isShowing()) {
				mTipWindow.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getDURATION() {
		return mDruation;
	}

	public void setmDruation(int mDruation) {
		this.mDruation = mDruation;
	}

	public void setAnimationStyle(int animationStyle) {
		this.mTipWindow.setAnimationStyle(animationStyle);
	}

	public void setmAutoDismiss(boolean mAutoDismiss) {
		this.mAutoDismiss = mAutoDismiss;
	}

	public View getContentView() {
		return this.mContentView;
	}
}

package com.obrilor.video.pad.manager;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.obrilor.video.pad.widget.FSFilterView;

/**
 * Opens and closes the filter panel of a channel page: the grid below slides down by the given
 * distance to uncover the panel, and back up to cover it. The listener hears whether the panel
 * is now shown.
 */
public class FSFilterViewAnimation {

	private static final long DURATION = 300;

	private final Activity mActivity;
	private final FSFilterView mFilterView;
	private final PullToRefreshGridView mPullGridView;
	private final int mDistance;
	private final GridView mGridView;
	private final DisplayChangedListener mListener;
	private boolean mIsShow = false;
	private ValueAnimator mAnimator;

	public FSFilterViewAnimation(Activity activity, FSFilterView filterView, PullToRefreshGridView pullGridView,
			float distance, GridView gridView, DisplayChangedListener listener) {
		this.mActivity = activity;
		this.mFilterView = filterView;
		this.mPullGridView = pullGridView;
		this.mDistance = (int) distance;
		this.mGridView = gridView;
		this.mListener = listener;
	}

	/**
	 * Starts closed: the panel hidden and the grid in its place.
	 */
	public void initAnimation() {
		mIsShow = false;
		mFilterView.setVisibility(View.INVISIBLE);
		setGridTop(0);
	}

	/**
	 * Opens the panel when it is closed and closes it when it is open.
	 */
	public void showOrhideView() {
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		mIsShow = !mIsShow;
		if (mIsShow) {
			mFilterView.setVisibility(View.VISIBLE);
			mGridView.setSelection(0);
		}
		final boolean show = mIsShow;
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofInt(getGridTop(), show ? mDistance : 0);
		mAnimator.setDuration(DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int top = (Integer) animation.getAnimatedValue();
				setGridTop(top);
				if (!show && top == 0) {
					mFilterView.setVisibility(View.INVISIBLE);
				}
			}
		});
		mAnimator.start();
		if (mListener != null) {
			mListener.onChanged(show);
		}
	}

	private int getGridTop() {
		ViewGroup.LayoutParams params = mPullGridView.getLayoutParams();
		return params instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) params).topMargin : 0;
	}

	private void setGridTop(int top) {
		ViewGroup.LayoutParams params = mPullGridView.getLayoutParams();
		if (params instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) params).topMargin = top;
			mPullGridView.setLayoutParams(params);
		}
	}

	public interface DisplayChangedListener {
		void onChanged(boolean isShow);
	}
}

/*
 * Overlays either a progress bar or an error view on its area, or hides itself entirely. showError
 * and showProgress each set the other child to gone.
 */
package com.obrilor.video.pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.video.pad.R;

public class FSNoDataView extends FrameLayout {
	private FrameLayout mRootView;
	private FSErrorView mErrorView;
	private ProgressBar mProgressBar;

	public FSNoDataView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public FSNoDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public FSNoDataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	public void setOnErrorRetry(FSErrorView.OnRetryClick retry) {
		this.mErrorView.setOnRetryClick(retry);
	}

	public void hide() {
		mRootView.setVisibility(GONE);
	}

	/**
	 * The error code is passed to the error view only after that view is made visible, and the
	 * progress bar is hidden last.
	 */
	public void showError(int errorCode) {
		mRootView.setVisibility(VISIBLE);
		mErrorView.setVisibility(VISIBLE);
		this.mErrorView.show(errorCode);
		mProgressBar.setVisibility(GONE);
	}

	public void showProgress() {
		mRootView.setVisibility(VISIBLE);
		mProgressBar.setVisibility(VISIBLE);
		mErrorView.setVisibility(GONE);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		// With attachToRoot true the inflater returns the root it was given, so mRootView is this
		// widget itself and hide() removes the whole view from layout.
		mRootView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.no_data_layout, this, true);
		mErrorView = (FSErrorView) mRootView.findViewById(R.id.no_data_errorview);
		mProgressBar = (ProgressBar) mRootView.findViewById(R.id.no_data_progressBar);
	}
}

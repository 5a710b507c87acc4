/*
 * Shows one splash image whose resource id comes from OnSplashListener. The constructors inflate
 * nothing, so init must be called with a listener before anything appears; initData reads the id
 * only after the listener is stored, and an id of 0 hides the image.
 */
package com.obrilor.fwidget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrilor.fwidget.R;

public class FSStartupImage extends RelativeLayout {

	private ImageView mSplashView;

	private OnSplashListener mSplashListener;

	public FSStartupImage(Context context) {
		super(context);
	}

	public FSStartupImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FSStartupImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(OnSplashListener listener) {
		initView();
		initListener(listener);
		initData();
	}

	private void initView() {

		LayoutInflater.from(getContext()).inflate(R.layout.widget_startup_diagram, this, true);

		mSplashView = (ImageView) findViewById(R.id.startup_diagram_splash);

	}

	private void initListener(OnSplashListener listener) {
		mSplashListener = listener;
	}

	private void initData() {
		final int resId = mSplashListener.getSplashResId();
		// A zero id means no splash, so the image is taken out of layout with GONE.
		if (resId == 0) {
			mSplashView.setVisibility(GONE);
		} else {
			mSplashView.setImageResource(resId);
			mSplashView.setVisibility(VISIBLE);
		}
	}

	public interface OnSplashListener {

		int getSplashResId();
	}

}

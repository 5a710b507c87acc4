/*
 * Frame layout that shows one image ad for a generic entity, with a close control, inflated when
 * it is constructed. init stores the entity and its callbacks, has the load callback fill the
 * image and size the view, then reports READY. Tapping the image passes the entity to the ad click
 * listener; tapping close reports CLOSE to the state listener. onDestory empties the image and
 * drops all three listeners, so nothing is reported again until they are set again.
 */
package com.obrilor.fwidget.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obrilor.fwidget.R;

public class FSPauseAd<T> extends FrameLayout {

	//---------------------------------------------------------- View
	private ImageView mAdView = null;
	private View mClose = null;
	//---------------------------------------------------------- 对象
	private T mEntity = null;
	/**
	 * Receives READY from init and CLOSE from the close button; while null, both events are
	 * dropped.
	 */
	private FSOnStateChangeListener<T> mStateChangeListener = null;
	private OnLoadCallBack<T> mLoadCallBack = null;
	private OnAdClickListener<T> mClickListener = null;

	public FSPauseAd(Context context) {
		super(context);
		initialize(null);
	}

	public FSPauseAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(attrs);
	}

	public FSPauseAd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(attrs);
	}

	/**
	 * callBack is used at once, so it must be non-null; the entity and the listener are stored
	 * first so that both callback calls and the READY report see them. Returns this for chaining.
	 */
	public FSPauseAd<T> init(T entity, OnLoadCallBack<T> callBack, FSOnStateChangeListener<T> listener) {
		mEntity = entity;
		setLoadCallBack(callBack);
		setStateChangeListener(listener);
		mLoadCallBack.load(mEntity, mAdView);
		mLoadCallBack.setViewSize(mEntity, this);
		onStateChanged(FSOnStateChangeListener.State.READY);
		return this;
	}

	/**
	 * Views are inflated before listeners are attached because initListener needs mAdView and
	 * mClose.
	 */
	private void initialize(AttributeSet attrs) {
		initView();
		initListener();
		initData();
		initAttribute(attrs);
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.widget_pause_ad, this, true);
		mAdView = (ImageView) findViewById(R.id.pause_adsrc);
		mClose = findViewById(R.id.pause_adclose);
	}

	private void initListener() {
		mAdView.setOnClickListener(mAdListener);
		mClose.setOnClickListener(mCloseListener);
	}

	private void initData() {

	}

	private void initAttribute(AttributeSet attrs) {

	}

	public void setAdMaterial(Drawable drawable) {
		mAdView.setImageDrawable(drawable);
	}

	public void setAdMaterial(Bitmap bmp) {
		mAdView.setImageBitmap(bmp);
	}

	@SuppressWarnings("deprecation")
	public void setAdMaterial(String path) {
		// Any Exception or OutOfMemoryError is swallowed, and setAdMaterial(Drawable) is then
		// skipped, so the image already shown stays.
		try {
			Drawable drawable = BitmapDrawable.createFromPath(path);
			setAdMaterial(drawable);
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}
	}

	public void setStateChangeListener(FSOnStateChangeListener<T> listener) {
		mStateChangeListener = listener;
	}

	/**
	 * Replaces the image's own handler, so mAdListener stops running and any OnAdClickListener is
	 * cleared; the frame itself gets no listener.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		mAdView.setOnClickListener(listener);
		mClickListener = null;
	}

	public void setOnAdClickListener(OnAdClickListener<T> mClickListener) {
		this.mClickListener = mClickListener;
	}

	public void setLoadCallBack(OnLoadCallBack<T> mLoadCallBack) {
		this.mLoadCallBack = mLoadCallBack;
	}

	private final void onStateChanged(FSOnStateChangeListener.State state) {
		if (mStateChangeListener != null) {
			mStateChangeListener.onStateChanged(mEntity, state);
		}
	}

	/**
	 * Reuses the current layout params if there are any, otherwise creates FrameLayout params;
	 * setViewSize(320, 180) sets width 320 and height 180 pixels.
	 */
	public void setViewSize(int width, int height){
		ViewGroup.LayoutParams params = getLayoutParams();
		if(params == null){
			params = new FrameLayout.LayoutParams(width, height);
		}
		params.width = width;
		params.height = height;
		setLayoutParams(params);
	}

	/**
	 * After this, clicks and close taps report nothing.
	 */
	public void onDestory() {
		releaseAdMaterial();
		mClickListener = null;
		mLoadCallBack =  null;
		mStateChangeListener = null;
	}

	private void releaseAdMaterial() {
		try {
			Drawable drawable = mAdView.getDrawable();
			if (drawable != null) {
				// Detaching the callback stops the old drawable from keeping a reference to the
				// image view.
				drawable.setCallback(null);
			}
			drawable = null;
			// Passing null through setAdMaterial(Drawable) empties the image view.
			setAdMaterial(drawable);
		} catch (Exception e) {
		}
	}

	//---------------------------------------------------------- 事件监听
	private OnClickListener mAdListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mClickListener != null) {
				mClickListener.onClick(mEntity);
			}
		}
	};

	private OnClickListener mCloseListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only reports CLOSE; the widget does not hide itself here.
			onStateChanged(FSOnStateChangeListener.State.CLOSE);
		}
	};

	public static interface OnAdClickListener<T> {
		public void onClick(T entity);
	}

	/**
	 * init calls load before setViewSize, both with the same entity.
	 */
	public static interface OnLoadCallBack<T> {
		public void load(T entity, ImageView adView);

		public void setViewSize(T entity, FSPauseAd<T> pauseAd);
	}
}

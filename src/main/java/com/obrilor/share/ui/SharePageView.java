/*
 * Wraps the share grid in a page with a title and a cancel button. It inflates view_share_media
 * into itself, scales both text sizes to the window, and sends both a tap on a share item and the
 * cancel button to one onSharePageClick callback. The owner can therefore close the page from a
 * single listener.
 */
package com.obrilor.share.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.share.FSShareDimens;
import com.obrilor.share.R;

public class SharePageView extends LinearLayout {
	private FSShareView mShareView;
	private TextView mSharePageTitle;
	private Button mShareCancel;
	private View mSharePageView;
	private OnSharePageClickListener mOnSharePageClickListener;
	
   public SharePageView(Context context) {
		super(context);
		initialize(context);
	}

	@SuppressLint("NewApi")
	public SharePageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public SharePageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	private void initialize(Context context) {
		initView(context);
		setViewListener();
	}
	
	private void initView(Context context) {
		// Passing this as the parent attaches the layout's views directly, so the findViewById
		// calls below search the inflated content.
		mSharePageView = LayoutInflater.from(context).inflate(R.layout.view_share_media, this);
		mShareView = (FSShareView) findViewById(R.id.share_view_layout);
		mSharePageTitle = (TextView) findViewById(R.id.share_media_title);
		mShareCancel = (Button) findViewById(R.id.share_media_cancel);
		// A fresh listener is set again in setViewListener, which replaces this one; both only
		// forward cancel taps.
		mShareCancel.setOnClickListener(getClickListener());
		setTextSize();
	}

	private void setViewListener() {
		mShareCancel.setOnClickListener(getClickListener());
		mShareView.setmOnShareViewItemClick(getShareViewItemClick());
	}
	
	private FSShareView.OnShareViewItemClick getShareViewItemClick() {
		return new FSShareView.OnShareViewItemClick() {
			@Override
			public void onShareViewItemClick() {
				 handleSharePageClick();
			}
		};
	}

	private OnClickListener getClickListener(){
		return new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The id check limits the forward to the cancel button even though the listener
				// object is generic.
				if (view.getId() == R.id.share_media_cancel) {
					 handleSharePageClick();
				}
			}
		}; 
    }
	
	private void setTextSize(){
		// The pixel size is divided by scaledDensity because setTextSize takes sp: with ratio 1.5
		// and scaledDensity 3, 21 × 1.5 / 3 = 10.5 sp, which is drawn at 31.5 px.
		float  shareMediaTitleTextSize= (21.0F * FSShareDimens.mWindowWidthRatio)/FSShareDimens.mScaleDensity;
		mSharePageTitle.setTextSize(shareMediaTitleTextSize);
		
		float shareMediaCancelTextSize = (24.0F * FSShareDimens.mWindowWidthRatio)/FSShareDimens.mScaleDensity;
		mShareCancel.setTextSize(shareMediaCancelTextSize);
	}

	/**
	 * Does nothing when no page listener has been set.
	 */
	private void handleSharePageClick() {
		if(mOnSharePageClickListener != null){
			mOnSharePageClickListener.onSharePageClick();
		}
	}
	
	public void setOnSharePageClickListener(
			OnSharePageClickListener mOnSharePageClickListener) {
		this.mOnSharePageClickListener = mOnSharePageClickListener;
	}
	public interface OnSharePageClickListener{
		void onSharePageClick();
	}
}

/*
 * Shows a two-button confirmation dialog whose title, message and button labels come from the
 * constructor and whose clicks go to an IYesOrNoDialog callback. onCreate inflates the layout,
 * fills in the texts, sizes the window from FSChannelDimens, rescales views when IS_ADJUST is set,
 * and only then attaches the click listeners. The dialog never dismisses itself: the callback
 * receives the dialog and decides what happens to it.
 */
package com.obrilor.video.pad.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSChannelDimens;

public class FSYesOrNoDialog extends AlertDialog {
	
	private String mTitle;
	private String mContent;
	private String mPositiveStr;
	private String mNegativeStr;
	private IYesOrNoDialog mIYesOrNoDialog;
	private TextView mTitleTv;
	private TextView mContentTv;
	private Button mPositive;
	private Button mNegative;
	private LinearLayout mBtnLayout;

	public FSYesOrNoDialog(Context context, String title, String content, String positiveStr, String negativeStr, IYesOrNoDialog iYesOrNoDialog) {
		super(context);
		this.mTitle = title;
		this.mContent = content;
		this.mIYesOrNoDialog = iYesOrNoDialog;
		this.mPositiveStr = positiveStr;
		this.mNegativeStr = negativeStr;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Everything runs inside one try block. A failure such as a missing view stops setup at
		// that step and is logged, and the dialog still shows with whatever was set before it,
		// possibly without click listeners.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_yes_or_no);
			mTitleTv = (TextView) findViewById(R.id.yesorno_title);
			mContentTv = (TextView) findViewById(R.id.yesorno_content);
			mBtnLayout = (LinearLayout) findViewById(R.id.yesorno_btn_layout);
			mPositive = (Button) findViewById(R.id.yesorno_positive);
			mNegative = (Button) findViewById(R.id.yesorno_negative);
			
			if (mTitle != null) {
				mTitleTv.setText(mTitle);
			}
			
			if (mContent != null) {
				mContentTv.setText(mContent);
			}
			
			// Unlike the title and content checks, these test the button rather than its label, so
			// a null label goes straight to setText.
			if (mPositive != null) {
				mPositive.setText(mPositiveStr);
			}
			
			if (mNegative != null) {
				mNegative.setText(mNegativeStr);
			}
			
			// The window is 1/2.4 of the screen width, truncated to int; a 1200 px screen gives
			// 500 px.
			getWindow().getAttributes().width = (int) (FSChannelDimens.SCREEN_WIDTH / 2.4);
			
			if (FSChannelDimens.IS_ADJUST) {
				// The title and the button row each take a tenth of the screen height, e.g. 80 px
				// on an 800 px screen.
				mTitleTv.getLayoutParams().height = FSChannelDimens.SCREEN_HEIGHT / 10;
				mTitleTv.setPadding(FSChannelDimens.DIALOG_PADDING, 0, FSChannelDimens.DIALOG_PADDING, 0);
				mTitleTv.setTextSize(FSChannelDimens.TEXT_SIZE_TITLE);
				mContentTv.setPadding(FSChannelDimens.DIALOG_PADDING, FSChannelDimens.DIALOG_PADDING, FSChannelDimens.DIALOG_PADDING, FSChannelDimens.DIALOG_PADDING);
				mContentTv.setTextSize(FSChannelDimens.TEXT_SIZE_MAX_BIG);
				mBtnLayout.getLayoutParams().height = FSChannelDimens.SCREEN_HEIGHT / 10;
				
				// Both buttons get weight 1, so they share the button row's space equally; each
				// button gets its own LayoutParams object.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
				mPositive.setTextSize(FSChannelDimens.TEXT_SIZE_BIG);
				mPositive.setPadding(0, 0, 0, 0);
				mPositive.setLayoutParams(params);
				
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
				mNegative.setTextSize(FSChannelDimens.TEXT_SIZE_BIG);
				mNegative.setPadding(0, 0, 0, 0);
				mNegative.setLayoutParams(params1);
			}
			
			mPositive.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The callback is read at click time, so one installed later through
					// setIYesOrNoDialog still receives the click; with none set, the click does
					// nothing.
					if (mIYesOrNoDialog != null) {
						mIYesOrNoDialog.positive(FSYesOrNoDialog.this);
					}
				}
			});
			
			mNegative.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mIYesOrNoDialog != null) {
						mIYesOrNoDialog.negative(FSYesOrNoDialog.this);
					}
				}
			});
			
		} catch (Exception e) {
			FSLogcat.e("FSYesOrNoDialog", "onCreate", e);
		}

	}
	
	public void setIYesOrNoDialog(IYesOrNoDialog iYesOrNoDialog) {
		this.mIYesOrNoDialog = iYesOrNoDialog;
	}
	
	public interface IYesOrNoDialog {
		public void positive(FSYesOrNoDialog dialog);
		public void negative(FSYesOrNoDialog dialog);
	}

}

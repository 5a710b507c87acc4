/*
 * A title-less prompt dialog whose layout depends on ShowType: show3G uses the 3G layout with an
 * extra continue-download button, and any other type uses the network-error layout. Every button
 * click dismisses the dialog if it is showing, then passes the dialog and the clicked view to the
 * optional listener, which tells the buttons apart by the view.
 */
package com.obrilor.video.pad.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.obrilor.video.pad.R;

public class PromptDialog extends Dialog {

	public interface OnDialogClickListener {
		void onDialogClick(DialogInterface dialog, View view);
	}

	public enum ShowType {
		show3G,
		showNetError
	}

	private ShowType mShowType;
	private OnDialogClickListener mDialogClickListener;

	private Button mContinueDownloadBtn;
	private Button mCancelBtn;
	private Button mSetNetworkBtn;

	public PromptDialog(Context context, ShowType showType) {
		super(context);
		this.mShowType = showType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView adds content to the
		// window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Both branches overwrite this -1, so it never reaches setContentView.
		int  contentViewId = -1;
		if (mShowType == ShowType.show3G) {
			contentViewId = R.layout.prompt_3g_dialog;
		} else {
			contentViewId = R.layout.prompt_neterror_dialog;
		}
		setContentView(contentViewId);

		/** 实例化对象*/
		mCancelBtn        = (Button) findViewById(R.id.cancel_btn);
		mSetNetworkBtn    = (Button) findViewById(R.id.set_network_btn);

		/** 设置监听事件*/
		mCancelBtn.setOnClickListener(mOnClickListener);
		mSetNetworkBtn.setOnClickListener(mOnClickListener);

		// Only the 3G layout is queried for the continue button, so mContinueDownloadBtn stays
		// null for the network-error type.
		if (mShowType == ShowType.show3G) {
			/** 实例化对象*/
			mContinueDownloadBtn = (Button) findViewById(R.id.continue_download_btn);

			/** 设置监听事件*/
			mContinueDownloadBtn.setOnClickListener(mOnClickListener);

		}
	}

	/**
	 * If no listener is set, clicks only dismiss the dialog.
	 */
	public void setmDialogClickListener(OnDialogClickListener mDialogClickListener) {
		this.mDialogClickListener = mDialogClickListener;
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isShowing()) {
				/** 消除dialog*/
				dismiss();
			}
			if (mDialogClickListener != null) {
				mDialogClickListener.onDialogClick(PromptDialog.this, v);
			}
		}
	};
}

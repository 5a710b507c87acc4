/*
 * Builds a prompt dialog whose layout and buttons depend on the ShowType given to the constructor.
 * show3G and showNetError both use a cancel button and a set-network button, show3G adds a
 * continue-download button, and cancelDownload uses its own pair of buttons. Every button goes
 * through one shared listener, which dismisses the dialog and then reports the dialog and the
 * clicked view, so the caller tells buttons apart by view id. An arbitrary tag object can be
 * attached.
 */
package com.obrilor.fwidget.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.obrilor.fwidget.R;

public class FSDownloadPromptDialog extends Dialog {
	/**
	 * 显示的弹框类型
	 */
	public static enum ShowType {
		show3G,showNetError,cancelDownload
	}
	private Button mCancelBtn;
	private Button mSetNetworkBtn;
	private Button mContinueDownloadBtn;
	private Button mCancelDownloadBtn;
	private Button mNoCancelDownloadBtn;
    /**
     * 弹框显示的类型
     */
    private ShowType mShowType;
    private OnDialogClickListener mDialogClickListener;
    
	public FSDownloadPromptDialog(Context context, ShowType type) {
		super(context);
		mShowType=type;
		// The back key and touches outside do not close the dialog, so it closes through its
		// buttons or through code calling dismiss.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (mShowType == ShowType.show3G) {
			setContentView(R.layout.prompt_3g_dialog);
		}else if (mShowType==ShowType.showNetError) {
			setContentView(R.layout.prompt_neterror_dialog);
		}else {
			setContentView(R.layout.prompt_canceldownload_dialog);
		}
		
		// The 3G and network-error layouts must both contain views with the ids cancel_btn and
		// set_network_btn.
		if (mShowType!=ShowType.cancelDownload) {
			mCancelBtn=(Button) findViewById(R.id.cancel_btn);
			mCancelBtn.setOnClickListener(mOnClickListener);
			mSetNetworkBtn=(Button) findViewById(R.id.set_network_btn);
			mSetNetworkBtn.setOnClickListener(mOnClickListener);
		}else {
			mCancelDownloadBtn=(Button) findViewById(R.id.cancel_download_btn);
			mCancelDownloadBtn.setOnClickListener(mOnClickListener);
			mNoCancelDownloadBtn=(Button) findViewById(R.id.no_cancel_btn);
			mNoCancelDownloadBtn.setOnClickListener(mOnClickListener);
		}
		
		// Only the 3G layout is searched for a continue-download button.
		if (mShowType == ShowType.show3G) {
			mContinueDownloadBtn=(Button) findViewById(R.id.continue_download_btn);
			mContinueDownloadBtn.setOnClickListener(mOnClickListener);
		}
		
	}
	
	/**
	 * The dialog is dismissed before the callback runs, so the callback sees it already closed.
	 */
	View.OnClickListener mOnClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if( isShowing() ) dismiss();
            if(mDialogClickListener != null)
            	mDialogClickListener.onDialogClick(FSDownloadPromptDialog.this, view);
        }  
    };
    
    public static interface OnDialogClickListener{
    	public void onDialogClick(DialogInterface dialog, View view);
    }
    
    public void setmDialogClickListener(
			OnDialogClickListener mDialogClickListener) {
		this.mDialogClickListener = mDialogClickListener;
	}
    
    /**
     * Caller data that the dialog itself never reads.
     */
    private Object tag;

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}
}

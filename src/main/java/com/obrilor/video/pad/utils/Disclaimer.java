/*
 * Shows a disclaimer dialog once per app version code. show compares the stored
 * PREF_DISCLAIMER_MARK with the current version code and, when the mark is lower, reads
 * disclaimer.txt from assets on an AsyncTask. The dialog is built when that task completes.
 * Tapping its button stores the current version code, so the dialog stays hidden until the version
 * code grows. Pressing back instead dismisses it and finishes the activity.
 */
package com.obrilor.video.pad.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obrilor.video.config.FSPreference;
import com.obrilor.video.pad.R;
import com.obrilor.video.util.FSFile;

/**
 * 免责声明
 */
public class Disclaimer {
	
	/**
	 * Instances come only from newInstance, each with its own task and dialog.
	 */
	private Disclaimer(){
		
	}
	
	private AsyncTask<String, Integer, String> mTask = null;
	
	private Activity mContext = null;
	
	Dialog mDialog = null;

	/**
	 * @return instance of current class
	 */
	public static Disclaimer newInstance(){
		
		return new Disclaimer();
	}
	
	/**
	 * @param ctx add to main activity
	 */
	public void show(Activity ctx){
		// mContext is set only when the dialog is due, before the background read uses it.
		if(showDirclaimer(ctx)){
			mContext = ctx;
			execute();
		}
	}
	
	/**
	 * read file from assets
	 */
	private void execute(){
		mTask = new AsyncTask<String, Integer, String>(){

			@Override
			protected String doInBackground(String... params) {

				// The asset read runs off the main thread; the result is used in onPostExecute on
				// the main thread.
				return FSFile.readAssets(mContext, "disclaimer.txt");
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				// Any failure, such as an activity that is already gone, is swallowed, and no
				// dialog appears.
				try {
					showDisclaimer(result);
				} catch (Throwable th) {
					
				}
			}
		};
		
		mTask.execute();
	}
	
	private void showDisclaimer(String result) throws Throwable {
		
		mDialog = new Dialog(mContext, R.style.disclaimer);
		mDialog.setContentView(R.layout.dialog_disclaimer);
		TextView textView = (TextView) mDialog.findViewById(R.id.disclaimer_text);
		textView.setText(result);
		mDialog.findViewById(R.id.disclaimer_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Example: a stored mark of 5 with version code 6 shows the dialog; after the tap
				// the mark is 6, so showDirclaimer returns false.
				FSPreference.getInstance().putInt(
						FSPreference.PrefID.PREF_DISCLAIMER_MARK, 
						FSAppInformation.getVersionCode(v.getContext()));
				
				if(mDialog != null && mDialog.isShowing()){
					mDialog.dismiss();
				}
			}
		});
		
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean consume = false;
				// Back both closes the dialog and finishes the activity, so it is not possible to
				// continue without tapping the button. Other keys are not consumed.
				if(keyCode == KeyEvent.KEYCODE_BACK){
					dialog.dismiss();
					try{
						mContext.finish();
					}catch(Exception ex){}
					consume = true;
				}
				return consume;
			}
		});
		
		mDialog.show();
	}
	
	public boolean showDirclaimer(Context ctx){
		
		int mark = FSPreference.getInstance().getInt(FSPreference.PrefID.PREF_DISCLAIMER_MARK);
		int currentVersion = FSAppInformation.getVersionCode(ctx);
		return mark < currentVersion;
	}
}

/*
 * Runs the app update flow on top of FSUpdater and reports each step through UpdateState. init
 * hands FSUpdater the update directory and both callbacks, so check and download results arrive
 * asynchronously in mCheckCallback and mDownloadCallback. checkUpdate starts a check, but a
 * launch-time check is skipped when offline or within THRESHOLD days of a cancel. A positive
 * result is routed by handleUpdateByStrategy: an already downloaded package gets an install
 * dialog, mobile data gets a confirm-download dialog, and Wi-Fi downloads silently. A finished
 * download is installed directly.
 */
package com.obrilor.video.pad.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.obrilor.updater.FSUpdater;
import com.obrilor.updater.FSUpdaterCallback;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.entity.FSUpdateObrilorAppEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.util.FSDevice;

public class UpdateProcessorImpl extends UpdateProcessor{

	/** log标识*/
	private static final String TAG = "UpdateProcessorImpl";
	
	/** 上下文*/
	private Context mContext;
	
	/** 检查更新的时机*/
	private CheckTiming mCheckTiming;
	
	/** 取消升级后等待的天数 */
	private final int THRESHOLD = 3;

	/**
	 * Selectors passed to showDialog; they pick the title and message, and decide what the confirm
	 * button does.
	 */
	private final int DIALOG_3G_HINT = 0;
	private final int DIALOG_INSTALL = 1;	
	
	private FSUpdaterCallback.CheckUpdateCallback mCheckCallback = new FSUpdaterCallback.CheckUpdateCallback(){

		@Override
		public void onSuccess(FSUpdateObrilorAppEntity entry, String apkPath) {
			if(null != entry){
				FSLogcat.i(TAG, "CheckUpdateCallback Flag:"+entry.getFlag());
				FSLogcat.i(TAG, "CheckUpdateCallback md5:"+entry.getMd5());
				// Flag "none" means no update; the result is also stored in PREF_UPDATE_IS_HAVE.
				// Any other flag counts as an update, and showDialog later reads "prompt" and
				// "force" from the same field.
				if(entry.getFlag().equals("none")){
					FSPreference.getInstance().putBoolean(FSPreference.PrefID.PREF_UPDATE_IS_HAVE, false);
					UpdateState.getInstance().setCurStateAndNotify(UpdateState.UpdateStateType.NOUPDATE);
				}
				else{
					FSPreference.getInstance().putBoolean(FSPreference.PrefID.PREF_UPDATE_IS_HAVE, true);
					UpdateState.getInstance().setCurStateAndNotify(UpdateState.UpdateStateType.CHECKED);
					handleUpdateByStrategy(entry, apkPath);
				}
			}
		}

		@Override
		public void onError() {
			UpdateState.getInstance().setCurStateAndNotify(UpdateState.UpdateStateType.PRECHECK);
	        // Failure toasts are shown only for checks other than the launch check, which fails
	        // silently; mCheckTiming is the value saved by the latest checkUpdate call.
	        if(mCheckTiming != CheckTiming.onLaunch){
				if(!FSDevice.Network.isAvailable(mContext)){
					Toast.makeText(mContext, R.string.update_net_down, Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(mContext, R.string.update_check_failed, Toast.LENGTH_SHORT).show();
				}
	        }
		}
	};
	
	private FSUpdaterCallback.DownloadCallback mDownloadCallback = new FSUpdaterCallback.DownloadCallback(){

		@Override
		public void onComplete(String version, String path) {
			// A background download goes straight to install without asking again.
			UpdateState.getInstance().setCurStateAndNotify(UpdateState.UpdateStateType.DOWNLOADED);
			installAPP(version, path);
		}
	    @Override
	    public void onError(int errorCode) {
	    	FSLogcat.e(TAG, "DownloadCallback onError errorCode:" + errorCode);
	    	// The state returns to PRECHECK, the same state init sets, whatever the errorCode.
	    	UpdateState.getInstance().setCurStateAndNotify(UpdateState.UpdateStateType.PRECHECK);
	    	if(!FSDevice.Network.isAvailable(mContext)){
	    		Toast.makeText(mContext, R.string.update_net_down, Toast.LENGTH_SHORT).show();
	    	}
	    	else{
	    		Toast.makeText(mContext, R.string.update_check_failed, Toast.LENGTH_SHORT).show();
	    	}
	    }
	};
	
	public UpdateProcessorImpl(){
	}
	
	@Override
	public void init(Context context){
		mContext = context;
		// Must run before checkUpdate, because check results are delivered only to the callbacks
		// registered here.
		FSUpdater.getInstance().
				init(context, FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.UPDATE), 
						mCheckCallback, 
						mDownloadCallback);
		UpdateState.getInstance().setCurStateAndNotify(UpdateState.UpdateStateType.PRECHECK);
	}

	@Override
	public void checkUpdate(CheckTiming checkTiming){
		// Saved in a field because the asynchronous onError reads it later to decide whether to
		// show a toast.
		mCheckTiming = checkTiming;
		if(mCheckTiming == CheckTiming.onLaunch){
			checkUpdateOnLaunching();
		}
		else{
			checkUpdateAndNotify();
		}
	}

	private void checkUpdateOnLaunching(){
		// Example: a cancel stored on day 19000 gives a difference of 2 on day 19002, so no check
		// runs; on day 19003 the difference is 3 and the check runs, if the network is up.
		long timeDiff = getTimeDiffFromLastCancelUpdate();
		if(FSDevice.Network.isAvailable(mContext) && timeDiff >= THRESHOLD){
			checkUpdateAndNotify();
		}
	}
	
	private void checkUpdateAndNotify(){
		UpdateState.getInstance().setCurStateAndNotify(UpdateState.UpdateStateType.CHECKING);
		FSUpdater.getInstance().check(FSApp.getInstance().getVersion(), FSApp.getInstance().getType(), 
				"", 
				FSDevice.OS.getVersion());
	}
	
	private void handleUpdateByStrategy(FSUpdateObrilorAppEntity entry, String apkPath){
		// A non-empty apkPath means the package is already on disk. Network types other than
		// mobile and Wi-Fi start nothing and leave the state at CHECKED.
		if(!TextUtils.isEmpty(apkPath)){
			UpdateState.getInstance().setCurStateAndNotify(UpdateState.UpdateStateType.DOWNLOADED);
			showDialog(entry, apkPath, DIALOG_INSTALL);
		}
		else if(FSDevice.Network.getType(mContext) == FSDevice.Network.Type.MOBILE){
			showDialog(entry, apkPath, DIALOG_3G_HINT);
		}
		else if(FSDevice.Network.getType(mContext) == FSDevice.Network.Type.WIFI){
			UpdateState.getInstance().setCurStateAndNotify(UpdateState.UpdateStateType.DOWNLOADING);
			// Wi-Fi downloads pass false, while the download confirmed from the mobile-data dialog
			// passes true.
			FSUpdater.getInstance().download(entry, false);
		}
	}
	
	private long getTimeDiffFromLastCancelUpdate(){
		// Integer division by 86,400,000 ms turns the epoch milliseconds into a whole day count in
		// UTC.
		Long curTime = System.currentTimeMillis()/(1000*60*60*24);
		long diffTime = curTime - FSPreference.getInstance().getLong(FSPreference.PrefID.PREF_UPDATE_CANCEL_LAST_TIME);
		return diffTime;
	}
	
	private void setCancelUpdateTime(){
		// Stored as a day count, the same unit getTimeDiffFromLastCancelUpdate subtracts from.
		FSPreference.getInstance().putLong(FSPreference.PrefID.PREF_UPDATE_CANCEL_LAST_TIME, System.currentTimeMillis()/(1000*60*60*24));
	}	
	
    private void installAPP(String version, String path){
        // Only a failed install changes the state here; on success it stays at DOWNLOADED.
        boolean isInstallSuccess = FSUpdater.getInstance().install(version, path);
        if(!isInstallSuccess){
        	UpdateState.getInstance().setCurStateAndNotify(UpdateState.UpdateStateType.INSTALLFAILLED);
        }
    }
    
    private void showDialog(final FSUpdateObrilorAppEntity entry, final String path, final int type){
        try {
        	// A type other than the two constants leaves both ids at 0.
        	int titleID = 0;
        	int messageID = 0;
        	if(type == DIALOG_3G_HINT){
                titleID = R.string.update_download_latest_version;
                messageID = R.string.update_3G_is_download;
        	}
        	else if(type == DIALOG_INSTALL){
                titleID = R.string.update_install_latest_version;
                messageID = R.string.update_is_install;
        	}
              
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
            .setTitle(titleID)
            .setMessage(messageID)
            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                
                @Override
				public void onClick(DialogInterface dialog, int which) {
					if(type == DIALOG_3G_HINT){
						UpdateState.getInstance().setCurStateAndNotify(UpdateState.UpdateStateType.DOWNLOADING);
						FSUpdater.getInstance().download(entry, true);
					}
					else if(type == DIALOG_INSTALL){
						installAPP(entry.getVersion(), path);
					}
					dialog.dismiss();
                }
            });
            
            // Only a "prompt" update gets a cancel button. Cancelling records today, which
            // suppresses launch-time checks for THRESHOLD days.
            if(entry.getFlag().equals("prompt")){
            	builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            		@Override
            		public void onClick(DialogInterface dialog, int which) {
            			setCancelUpdateTime();
            			dialog.dismiss();
            		}
            	});
            }
            Dialog dialog = builder.create();
            // A forced install dialog cannot be dismissed with back. Every other dialog ignores
            // touches outside it but can still be closed with back.
            if(type == DIALOG_INSTALL && entry.getFlag().equals("force")){
            	dialog.setCancelable(false);
            }
            else{
            	dialog.setCanceledOnTouchOutside(false);
            }
            // TYPE_SYSTEM_ALERT lets the dialog be shown from a non-activity Context, but the
            // system only allows it with the system-alert-window permission.
            dialog.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
        } catch (Exception e) {
            // Any failure while building or showing the dialog is only logged, and the update
            // state stays where it was.
            FSLogcat.e("in UpdateManage showDialog exception is:" + e.toString());
        }
    }	
	
}

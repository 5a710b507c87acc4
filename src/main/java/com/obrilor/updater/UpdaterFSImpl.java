/*
 * Drives the in-app update flow on top of UpdaterContext. check sends a version query through the
 * FSDas request service, download enqueues the package in the system DownloadManager, and install
 * verifies the package and opens it in the package installer. init must run first: it fills the
 * shared context, registers a receiver for download-complete broadcasts and reloads the persisted
 * download record. Results come back through callbacks: UpdateDasHandler relays the check response
 * and clears the checking flag, and UpdateBroadcastReceiver verifies the finished file's MD5
 * before reporting completion.
 */
package com.obrilor.updater;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSUpdateObrilorAppEntity;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSDigest;

import java.io.File;
import java.net.URLDecoder;

public class UpdaterFSImpl extends Updater {
	// client ids and debugger info
	public final static int APHONE_ID = 7;
	public final static int APAD_ID = 5;
	public final static int KUAIKAN_ID = 31;
	public final static String TAG = "UpdaterFSImpl";
	
	// data
	private UpdaterContext mModuleContext = new UpdaterContext();
	/**
	 * Kept so destroy can unregister the receiver from the same context.
	 */
	private Context mContext;
	private BroadcastReceiver mReceiver;
	private UpdateDasHandler mDasHandler;
	
	@Override
	public void init(Context context, String savePath, FSUpdaterCallback.CheckUpdateCallback checkCallback, FSUpdaterCallback.DownloadCallback downloadCallback) {
		this.mContext = context;
		mModuleContext.setSavePath(savePath);
		mModuleContext.setContext(context);
		mModuleContext.setCheckCallback(checkCallback);
		mModuleContext.setDownloadCallback(downloadCallback);
		mModuleContext.setDownloadManager((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));

		mReceiver = new UpdateBroadcastReceiver(mModuleContext);
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		context.registerReceiver(mReceiver, filter);

		this.mDasHandler = new UpdateDasHandler(mModuleContext);
		mModuleContext.loadLastDownloadInfo();
	}
	
	@Override
	public void destroy() {
		mContext.unregisterReceiver(mReceiver); 
	    this.mContext = null;
	}
	
	@Override
	public void check(String version, String clientType, String  id, String osVersion) {
		int clientId = 0;
		
		// While a check is outstanding, further calls return silently with no callback.
		if (!mModuleContext.isChecking()) {
			
			// Client types are matched case-insensitively against the app type names; an unknown
			// type logs a warning and returns without setting the flag or calling back.
			if (clientType.equalsIgnoreCase(FSAppType.APHONE.getName())) {
				clientId = APHONE_ID;
			} else if (clientType.equalsIgnoreCase(FSAppType.APAD.getName())) {
				clientId = APAD_ID;
			} else if (clientType.equalsIgnoreCase(FSAppType.KUAIKAN.getName())) {
				clientId = KUAIKAN_ID;
			} else {
				FSLogcat.w(TAG, "check unknown client:" + clientType);
				return;
			}
			
			// Set before sending so that a second call during the request is dropped;
			// UpdateDasHandler clears it on success or failure, and the catch below clears it if
			// sending throws.
			mModuleContext.setChecking(true);
			
			try {
				FSHttpParams params = new FSHttpParams();
				params.put("object_id", String.valueOf(clientId)).
					put("v", version).
					put("id", id).
					put("uid", FSDevice.Wifi.getMacAddress(mModuleContext.getContext())).
					put("os_ver", osVersion);
					
				
				// The returned URL is only logged; the response arrives asynchronously in
				// mDasHandler.
				String url = FSDas.getInstance().get(FSDasReq.UD_UPDATE1, params, mDasHandler);
				FSLogcat.i(TAG, "check url:" + url);
			} catch (Exception e) {
				mModuleContext.setChecking(false);
				FSLogcat.e(TAG, "check 1:" + e.getMessage());
				
				try {
					mModuleContext.getCheckCallback().onError();	
				}catch (Exception exception) {
					FSLogcat.e(TAG, "check 2:" + e.getMessage());
				}
			}
		}
	}

	@Override
	public void download(FSUpdateObrilorAppEntity entry, boolean allow3G, boolean mode) {
		try {
			FSLogcat.i(TAG, "entry version :" + entry.getVersion() + " =!= modul version :" + mModuleContext.getLastVersion());
			// For the version already recorded, only an in-progress download (paused, pending or
			// running) is left alone. Complete, failed, NULL and error states all start a fresh
			// download, and a different version always does.
			if (entry.getVersion().equals(mModuleContext.getLastVersion())) {
				FSUpdaterCallback.DownloadStatus status = mModuleContext.getLastDownloadStatus();
				FSLogcat.i(TAG, "status is :" + status);
				if (status == FSUpdaterCallback.DownloadStatus.DOWNLOAD_COMPLETE) {
					startDownLoad(entry, allow3G, mode);
				}  else if (status == FSUpdaterCallback.DownloadStatus.DOWNLOADING){
					// already downloading, nothing to do
				}else {
					startDownLoad(entry, allow3G, mode);
				}  
			} else {
				startDownLoad(entry, allow3G, mode);
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, "download:" + e.getMessage());
			mModuleContext.getDownloadCallback().onError(FSUpdaterCallback.DOWNLOAD_ERROR_UNKNOWN);
		}
	}
	
	private void startDownLoad(FSUpdateObrilorAppEntity entry, boolean allow3G, boolean mode) {
		try {
			FSLogcat.i(TAG, "startDownLoad lastDownloadID is :" + mModuleContext.getLastDownloadID());
			// Removes the previous download, its record and every file in the save directory
			// before enqueueing, so only the new package remains there.
			mModuleContext.deleteLastDownload();
			
			String fileName = entry.getName();
			// Rejects names that could leave the save directory: for "../a.apk", getName() gives
			// "a.apk", which differs from the input, so the name fails; ".", ".." and empty names
			// fail too.
			if (!isPlainFileName(fileName)) {
				FSLogcat.e(TAG, "startDownLoad invalid file name:" + fileName);
				mModuleContext.getDownloadCallback().onError(FSUpdaterCallback.DOWNLOAD_ERROR_UNKNOWN);
				return;
			}
			File saveFile = new File(mModuleContext.getSavePath() + "/" + fileName);
			// The entity's URL is percent-decoded before parsing.
			Uri updateUri = Uri.parse(URLDecoder.decode(entry.getUrl()));
			DownloadManager.Request request = new DownloadManager.Request(updateUri);
			request.setDestinationUri(Uri.fromFile(saveFile));
			request.setTitle(entry.getName());
			request.setMimeType("application/vnd.android.package-archive");
			request.setShowRunningNotification(true);
			request.setVisibleInDownloadsUi(true);
			// Without allow3G the request is limited to Wi-Fi; otherwise the download manager's
			// default network types apply.
			if (!allow3G) {
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
			}
			
			long downloadId = mModuleContext.getDownloadManager().enqueue(request);
			FSLogcat.i(TAG, "startDownLoad downloadId is :" + downloadId);
			// The record is set and persisted only after enqueue succeeds, so the receiver can
			// match this id and check the MD5 later.
			mModuleContext.setLastDownloadID(downloadId);
			mModuleContext.setLastVersion(entry.getVersion());
			mModuleContext.setLastApkPath(saveFile.getAbsolutePath());
			mModuleContext.setLastApkMD5(entry.getMd5());
			mModuleContext.saveLastDownloadInfo();
		} catch (Exception e) {
			FSLogcat.e(TAG, "startDownLoad:" + e.getMessage());
			mModuleContext.getDownloadCallback().onError(FSUpdaterCallback.DOWNLOAD_ERROR_UNKNOWN);
		}
	}
	
	private static boolean isPlainFileName(String name) {
		return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
				&& new File(name).getName().equals(name);
	}
	
	@Override
	public boolean install(String version, String apkPath) {
		boolean installed = false;
		
		try {
			
			File file = new File(apkPath);  
			String md5String = FSDigest.md5(file);
			// Installation goes ahead only if the file's MD5 matches the recorded one, ignoring
			// case; a null digest or a mismatch returns false.
			if (md5String == null || !md5String.equalsIgnoreCase(mModuleContext.getLastApkMD5())){
			    FSLogcat.e(TAG, "pass md5String: "+ md5String);
			    FSLogcat.e(TAG, "Last md5String: "+ mModuleContext.getLastApkMD5());
			    return installed;
			}
			
			// Sets the file to mode 755 and waits for chmod to finish before launching the
			// installer.
			String[] cmd = {"chmod", "755", apkPath};
			Process process = Runtime.getRuntime().exec(cmd);
			process.waitFor();
			process.destroy();
			
			Uri uri = Uri.fromFile(new File(apkPath));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			// The two flags are distinct bits, so their sum equals their bitwise OR; NEW_TASK lets
			// the intent start from a non-activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mModuleContext.getContext().startActivity(intent);
			// true means the installer activity was started, not that the package was installed.
			installed = true;
		} catch (Exception e) {
			FSLogcat.e(TAG, "install:" + e.getMessage());
		}
		
		return installed;
	}
	@Override
	public void resume() {
		// Reports the current status of the recorded download to statusListener, if one is set.
		if(statusListener != null){
      FSUpdaterCallback.DownloadStatus status = mModuleContext.getLastDownloadStatus();
      statusListener.onStatus(status);
    }
	}
	// broadcast receiver
	private static class UpdateBroadcastReceiver extends BroadcastReceiver {
		UpdaterContext mContext;
		
		UpdateBroadcastReceiver(UpdaterContext context) {
			this.mContext = context;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
			    FSLogcat.i(TAG, "recieve download complete broadcase:"+intent.getAction());
				// The broadcast fires for every download in the system, so ids other than the
				// recorded one are ignored.
				long downloadId = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
				if(downloadId != mContext.getLastDownloadID()){
					FSLogcat.e(TAG, "extra downloadId:" + downloadId);
					FSLogcat.e(TAG, "LastDownloadID  :" + mContext.getLastDownloadID());
					return;
				}
				File file = new File(mContext.getLastApkPath());  
				String md5String = FSDigest.md5(file);
				// Reports completion only when the file's MD5 matches the recorded value; a
				// mismatch or a null digest reports the MD5 error code.
				if (md5String != null && md5String.equalsIgnoreCase(mContext.getLastApkMD5())){
					mContext.getDownloadCallback().onComplete(mContext.getLastVersion(), mContext.getLastApkPath());
				}else{
					mContext.getDownloadCallback().onError(FSUpdaterCallback.DOWNLOAD_ERROR_ND5_NOT_EQUAL);
				}
			} catch (Exception e) {
				// If anything above threw, for example because of missing extras, the MD5 check
				// runs again, and this time a mismatch reports the unknown-error code.
				File file = new File(mContext.getLastApkPath());  
		        String md5String = FSDigest.md5(file);
				if (md5String != null && md5String.equalsIgnoreCase(mContext.getLastApkMD5())){
					mContext.getDownloadCallback().onComplete(mContext.getLastVersion(), mContext.getLastApkPath());
				}else{
					mContext.getDownloadCallback().onError(FSUpdaterCallback.DOWNLOAD_ERROR_UNKNOWN);
				}
				FSLogcat.e(TAG, "onReceive:" + e.getMessage());
			}
		}
	}
	
	static class UpdateDasHandler extends FSHandler {
		UpdaterContext mUpdaterContext;
		
		public UpdateDasHandler(UpdaterContext context) {
			this.mUpdaterContext = context;
		}
		
		@Override
		public void onSuccess(SResp sresp) {
			try {
				// A null or mistyped entity throws here and is only logged, so in that case the
				// check callback is never called.
				FSUpdateObrilorAppEntity updateInfo = (FSUpdateObrilorAppEntity)sresp.getEntity();
				FSLogcat.i(TAG, "onSuccess:" + updateInfo.getFlag() + "-->" + updateInfo.getVersion());
				mUpdaterContext.setLastEntity(updateInfo);
				mUpdaterContext.getCheckCallback().onSuccess(updateInfo, "");
			} catch (Exception e) {
				FSLogcat.e(TAG, "onSuccess:" + e.getMessage());
			} finally {
				// Cleared in finally so that a throwing callback cannot leave later checks
				// blocked.
				mUpdaterContext.setChecking(false);
			}
		}
		
		@Override
		public void onFailed(EResp eresp) {
			try {
				// A failed request reports onError to the check callback, and the flag is cleared
				// either way.
				mUpdaterContext.getCheckCallback().onError();
			} catch (Exception e) {
				FSLogcat.e(TAG, "onFailed:" + e.getMessage());
			} finally {
				mUpdaterContext.setChecking(false);
			}
		}
	}

	
}

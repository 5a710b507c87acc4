/*
 * Checks a server for a newer app build, downloads the APK through the system DownloadManager, and
 * launches its installer after matching the file's MD5. init must run first: it puts the context,
 * save path, callbacks and DownloadManager into one UpdaterContext, registers a download-complete
 * receiver and loads the last download record. check sends a request whose result reaches
 * UpdateDasHandler, which calls the check callback. download enqueues the file and records its id,
 * version, path and MD5, and the receiver and install compare against that record.
 */
package com.obrilor.updater;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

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
import java.io.IOException;
import java.net.URLDecoder;

public class FSUpdaterImpl extends FSUpdater {
    
    public final static String TAG = "FSUpdaterImpl";
    
    /**
     * Numeric ids sent as object_id by check, chosen by matching the client type name without
     * regard to case.
     */
    public final static int APHONE_ID = 7;
    public final static int APAD_ID = 5;
    public final static int KUAIKAN_ID = 31;
    public final static int CPAD_ID = 35;
    
    /**
     * State shared by this class, the broadcast receiver and the request handler: callbacks, the
     * checking flag and the last download record.
     */
    private UpdaterContext mModuleContext = new UpdaterContext();

    private UpdateDasHandler mDasHandler; 
    private BroadcastReceiver mReceiver;
    
    static class UpdateBroadcastReceiver extends BroadcastReceiver {
        UpdaterContext mContext;

        UpdateBroadcastReceiver(UpdaterContext context) {
            this.mContext = context;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                FSLogcat.i("recieve download complete broadcase");
                // Only the completion broadcast for the last enqueued download id is handled;
                // completions of any other download are ignored.
                long downID = intent.getExtras().getLong(
                        DownloadManager.EXTRA_DOWNLOAD_ID);

                if (downID == mContext.getLastDownloadID()) {
                    File file = new File(mContext.getLastApkPath());
                    String md5String = FSDigest.md5(file);

                    // The finished file's MD5 must equal the expected one, ignoring case. A match
                    // reports the version and path, and a mismatch reports error code -2.
                    if (md5String.equalsIgnoreCase(mContext.getLastApkMD5()))
                        mContext.getDownloadCallback()
                                .onComplete(mContext.getLastVersion(),mContext.getLastApkPath());
                    else
                        mContext.getDownloadCallback().onError(FSUpdaterCallback.DOWNLOAD_ERROR_ND5_NOT_EQUAL);

                }
            } catch (Exception e) {
                // Failures here, such as missing extras or an unreadable file, are only logged,
                // and no download callback is called.
                FSLogcat.e(TAG,"onReceive:" + e.getMessage());
            }
        }
    }

    static class UpdateDasHandler extends FSHandler {

        UpdaterContext mUpdaterContext;

        public UpdateDasHandler(UpdaterContext context) {
            this.mUpdaterContext = context;
        }

        @Override
        public void onSuccess(SResp resp) {
            try {
                FSUpdateObrilorAppEntity entity = (FSUpdateObrilorAppEntity) resp
                        .getEntity();
                FSLogcat.i(TAG,"onSuccess:" + entity.getFlag() + "-->"
                        + entity.getVersion());
                
                // When the server offers the version already downloaded and that download
                // completed, the saved APK path is reported so the caller can install without
                // downloading again. Any other case reports an empty path.
                if (!TextUtils.isEmpty(entity.getVersion()) && entity.getVersion().equals(mUpdaterContext.getLastVersion())) {
                    if (mUpdaterContext.getLastDownloadStatus() == FSUpdaterCallback.DownloadStatus.DOWNLOAD_COMPLETE) {
                        mUpdaterContext.getCheckCallback().onSuccess(entity,
                                mUpdaterContext.getLastApkPath());
                        return;
                    }
                }

                mUpdaterContext.getCheckCallback().onSuccess(entity, "");
                
            } catch (Exception e) {
                FSLogcat.e(TAG,"onSuccess:" + e.getMessage());
            } finally {
                // Clears the flag even if the callback throws, so a later check is not blocked
                // forever.
                mUpdaterContext.setChecking(false);
            }
        }

        @Override
        public void onFailed(EResp resp) {
            FSLogcat.e(TAG,"onFailed:" + resp.getErrCode() + "-->msg:" + resp.getErrMsg());
            try {
                mUpdaterContext.getCheckCallback().onError();
            } catch (Exception e) {
                FSLogcat.e(TAG,"onFailed:" + e.getMessage());
            } finally {
                mUpdaterContext.setChecking(false);
            }
        }

    }

    @Override
    public void init(Context context, String savePath, FSUpdaterCallback.CheckUpdateCallback checkCallback,
            FSUpdaterCallback.DownloadCallback downloadCallback) {
        this.mModuleContext.setSavePath(savePath);
        this.mModuleContext.setContext(context);
        this.mModuleContext.setCheckCallback(checkCallback);
		this.mModuleContext.setDownloadCallback(downloadCallback);
		// DownloadManager and the callbacks are stored before the receiver is registered, because
		// a broadcast may arrive as soon as registration happens.
		this.mModuleContext.setDownloadManager((DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE));
		
        this.mReceiver = new UpdateBroadcastReceiver(this.mModuleContext);
		IntentFilter bcFilter = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		context.registerReceiver(this.mReceiver, bcFilter);
		
		this.mDasHandler = new UpdateDasHandler(mModuleContext);

		// Loads the last download record, which download writes through saveLastDownloadInfo, so
		// the version and status comparisons in check and download have something to match.
		this.mModuleContext.loadLastDownloadInfo();
    }

    @Override
    public void destroy() {
        // Unregisters with the context stored by init. The null reset makes a second destroy call
        // do nothing.
        if (this.mReceiver != null) {
            this.mModuleContext.getContext().unregisterReceiver(this.mReceiver);
            this.mReceiver = null;
        }
    }
    
	@Override
	public void check(String version, String clientType, String deviceId, String osVer) {
		// Only one check runs at a time, and a call made while one is pending is dropped without
		// any callback.
		if (this.mModuleContext.isChecking()) {
			FSLogcat.w(TAG, "check is running");
			return;
		}
		int clientId = 0;
		
		if ( clientType.equalsIgnoreCase( FSAppType.APHONE.getName() ) ) {
			clientId = APHONE_ID;
		} else if( clientType.equalsIgnoreCase( FSAppType.APAD.getName() ) ) {
			clientId = APAD_ID;
		} else if( clientType.equalsIgnoreCase( FSAppType.KUAIKAN.getName() ) ) {
			clientId = KUAIKAN_ID;
		} else if( clientType.equalsIgnoreCase( FSAppType.CPAD.getName() ) ) {
			clientId = CPAD_ID;
		} else {
			// An unknown client type returns here before the checking flag is set, and neither
			// check callback is called.
			FSLogcat.e( TAG, "clientId is unkown from :" + clientType );
			return;
		}

		// The flag is set before the request is sent and cleared in UpdateDasHandler, or in the
		// catch below if sending throws.
		this.mModuleContext.setChecking(true);
		try {
			FSHttpParams params = new FSHttpParams();
			String objectId = String.valueOf( clientId );
			String iid = deviceId;
			
			params.put("object_id", objectId).put("v", version).put("id", iid)
					.put("uid", FSDevice.Wifi.getMacAddress(this.mModuleContext.getContext())).put("os_ver", osVer);
			FSDas.getInstance().get(FSDasReq.UD_UPDATE1, params, this.mDasHandler);
		} catch (Exception e) {
			// If building or sending the request throws, the flag is cleared and onError is
			// reported. Any exception thrown by the callback itself is swallowed.
			this.mModuleContext.setChecking(false);
			try {
				this.mModuleContext.getCheckCallback().onError();
			} catch (Exception e1) {
			}
		}
	}

    @Override
	public void download(FSUpdateObrilorAppEntity entity, boolean allow3G) {
        try {
            // When the version was already downloaded and completed, onComplete is reported at
            // once; while it is still downloading the call does nothing. Any other status, or a
            // different version, starts a new download. A null version throws and is reported as
            // an unknown error.
            if (entity.getVersion().equals(this.mModuleContext.getLastVersion())) {
				FSUpdaterCallback.DownloadStatus dStatus = this.mModuleContext.getLastDownloadStatus();
                if (dStatus == FSUpdaterCallback.DownloadStatus.DOWNLOAD_COMPLETE) {
                    this.mModuleContext.getDownloadCallback()
                            .onComplete(this.mModuleContext.getLastVersion(),this.mModuleContext.getLastApkPath());
                    return;
                } else if (dStatus == FSUpdaterCallback.DownloadStatus.DOWNLOADING) {
                    return;
                }
            }

            // The previous download is removed before a new one starts, so only one record and
            // file are tracked.
            this.mModuleContext.deleteLastDownload();
            File file = new File(this.mModuleContext.getSavePath() + "/" + entity.getName());//创建要新建apk的文件地址
            // Rejects APK names that resolve outside the save directory and reports an unknown
            // error instead of enqueuing.
            if (!isInsideDirectory(new File(this.mModuleContext.getSavePath() + "/"), file)) {
                FSLogcat.e(TAG, "download: invalid apk name " + entity.getName());
                this.mModuleContext.getDownloadCallback().onError(FSUpdaterCallback.DOWNLOAD_ERROR_UNKNOWN);
                return;
            }
            // The server URL is percent-decoded before parsing.
            Uri uri = Uri.parse(URLDecoder.decode(entity.getUrl()));//下载URL 地址
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setDestinationUri(Uri.fromFile(file));//设置下载文件新建地址
            request.setTitle(entity.getName());//设置标题
            request.setMimeType("application/vnd.android.package-archive");
            request.setShowRunningNotification(true);//设置要显示下载进度
            request.setVisibleInDownloadsUi(true);//设置下载进度，可见，由下载管理器去掉控制。
            // Without allow3G the request is limited to Wi-Fi; otherwise DownloadManager may use
            // any network.
            if (!allow3G) {
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);//设置允许网络（WIFI下载）
            }
            long downID = this.mModuleContext.getDownloadManager().enqueue(request);//放入下载队列，开始下载 

            // The id, version, path and MD5 are recorded only after enqueue succeeds, and the
            // receiver and install later check against them.
            this.mModuleContext.setLastDownloadID(downID);
            this.mModuleContext.setLastVersion(entity.getVersion());
            this.mModuleContext.setLastApkPath(file.getAbsolutePath());
            this.mModuleContext.setLastApkMD5(entity.getMd5());
            this.mModuleContext.saveLastDownloadInfo();
        } catch (Exception e) {
            this.mModuleContext.getDownloadCallback().onError(FSUpdaterCallback.DOWNLOAD_ERROR_UNKNOWN);
        }
	}

	/**
	 * Compares canonical paths, with a separator appended to the directory. For example, with
	 * directory /sdcard/up the name ../a.apk resolves to /sdcard/a.apk, which lacks the
	 * /sdcard/up/ prefix, so the check fails. An empty name resolves to the directory itself and
	 * fails the length test.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(dirPath) && filePath.length() > dirPath.length();
	}

	@Override
	public boolean install(String version,String path) {
        try {
			// Only the path recorded by the last download may be installed; any other path returns
			// false.
			if (!TextUtils.equals(path, this.mModuleContext.getLastApkPath())) {
				FSLogcat.w(TAG, "pass apkPath: " + path );
				FSLogcat.w(TAG, "Last ApkPath: " + this.mModuleContext.getLastApkPath());
				return false;
			}
			
			/**
			 * 安装APK之前进行MD5校验
			 */
			File file = new File(path);
			String md5String = FSDigest.md5(file);
			
			// The file is hashed again right before install, so a file changed after download is
			// refused.
			if (!md5String.equalsIgnoreCase(this.mModuleContext.getLastApkMD5())) {
				FSLogcat.e(TAG, "pass md5String: " + md5String );
				FSLogcat.e(TAG, "Last md5String: " + this.mModuleContext.getLastApkMD5());
				return false;
			}
			/**
			 * 修改安装APK权限
			 */
			String command = "chmod " + "755" + " " + path;//进入linux开启读写权限
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec(command);
			// Waits for chmod to finish so the installer starts on a file that already has the new
			// mode.
			process.waitFor();
			process.destroy();
			Uri url = Uri.fromFile(new File(path));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(url,
					"application/vnd.android.package-archive");
			// FLAG_ACTIVITY_NEW_TASK is required because the stored context may not be an
			// Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			this.mModuleContext.getContext().startActivity(intent);
			// Returns true once the installer has been launched; any exception along the way is
			// logged and leads to false.
			return true;
		} catch (Exception e) {
			FSLogcat.e(TAG, "install:" + e.getMessage());
		}
		return false;
	}
}

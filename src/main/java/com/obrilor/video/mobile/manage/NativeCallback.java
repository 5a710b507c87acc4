/*
 * Connects native P2P callbacks to tasks held by Transfer. init registers one listener per
 * callback kind with CallBackManager. Each listener finds the Task by hash and treats error codes
 * 0 and 1 as success. It then either hands a local HTTP play URL to the task's play callback or
 * sets the task's state. Live and virtual adds finish in two steps: on success they begin the task
 * and request global parameter 6, and GetGlobleParamCallbak then receives the port and builds the
 * URL. HTTP adds receive the port directly, and any failure is reported as an empty URL.
 */
package com.obrilor.video.mobile.manage;

import com.obrilor.video.mobile.p2p.CallBackManager;
import com.obrilor.video.mobile.p2p.FSP2P;
import com.obrilor.video.mobile.p2p.P2PTaskSimpleInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 *
 * 保存P2P回调
 *         
 */
public class NativeCallback {
	private static final String TAG = "FSNativeCallback";
	
	private static NativeCallback mInstance;
	
	public static NativeCallback getIntance() {
		if(mInstance == null) {
			mInstance = new NativeCallback();
		}
		return mInstance;
	}
	
	void init()
	{
		CallBackManager cbm = CallBackManager.getIntance();
		cbm.setAddTaskCallbackLinstener(new AddLiveTaskCallbak());
		cbm.setAddHttpTaskCallbackListener(new AddHttpTaskCallbak());
		
		cbm.setAddVirtualTaskCallbackListener(new AddVirtualTaskCallbak());
		
		cbm.setOnGetGlobleParamCallbackLinstener(new GetGlobleParamCallbak());
		cbm.setOnGetTaskSimpleInfoCallbackLinstener(new GetTaskSimpleInfoCallbak());
	}
	
	static class AddLiveTaskCallbak implements CallBackManager.OnAddTaskCallbackLinstener {
		@Override
		public int addTaskCallback(int errorcode) {
			// No hash arrives with this callback, so it applies to whichever task Transfer marks
			// as currently playing. Tasks that are not playing are left untouched.
			String hashid = Transfer.getInstance().getPlayInfoHash();
			Task task = Transfer.getInstance().get(hashid);
			if (task == null) {
				TransferConstants.debug_log(TAG, "notify play url error, task not exist. " + hashid);
				return -1;
			}
			
			if (task.isPlayStart()) {
				if (errorcode != 0 && errorcode != 1) {
					TransferConstants.debug_log(TAG, "notify play url error. " + hashid);
					DoPlayCallback(task, "");
				} else { 
					TransferConstants.debug_log(TAG, "add play callback. " + hashid);
					FSP2P.getInstance().p2pBeginTask(hashid);
					FSP2P.getInstance().p2pSetTaskState(hashid, 1);
					// The reply is handled by GetGlobleParamCallbak, which issues the play URL.
					FSP2P.getInstance().p2pGetGlobeParam(6);  // 获取端口
				}
			}
			
			return 0;
		}
	}
	
	static class AddHttpTaskCallbak implements CallBackManager.OnAddHttpTaskCallbakListener
	{
		@Override
		public int addHttpTaskCallback(int errorcode, String hashid, int p2pServerPort) {
			Task task = Transfer.getInstance().get(hashid);
			if (task == null) {
				TransferConstants.debug_log(TAG, "notify play url error, task not exist. " + hashid);
				return -1;
			}
			
			if (task.isPlayStart()) {
				if (errorcode != 0 && errorcode != 1) {
					TransferConstants.debug_log(TAG, "notify play url error. " + hashid);
					DoPlayCallback(task, "");
				} else {
					TransferConstants.debug_log(TAG, "add play callback. " + hashid);
					FSP2P.getInstance().p2pBeginTask(hashid);
					FSP2P.getInstance().p2pSetTaskState(hashid, 1);
					String url = "http://127.0.0.1:"+p2pServerPort+"/movie/"+hashid+"?file_name="+encodeQueryValue(String.valueOf(task.getTaskname()));
					DoPlayCallback(task, url);
					TransferConstants.debug_log(TAG, "notify play url:" + url);
				}
			} else if (task.isDownload()) {
				if (errorcode == 0 || errorcode == 1) {
					TransferConstants.debug_log(TAG, "add download callback. " + hashid);
					// Download tasks get state 0 instead of the play state 1, and failed adds for
					// them are ignored without a log.
					FSP2P.getInstance().p2pSetTaskState(hashid, 0);
				}
			}
			
			return 0;
		}
	}
	
	static class AddVirtualTaskCallbak implements CallBackManager.OnAddVirtualTaskCallbakListener
	{

		@Override
		public int addAirtualTaskCallback(int errorcode, String hashid) {
			Task task = Transfer.getInstance().get(hashid);
			if (task == null) {
				// Returns -1 without logging, unlike the other add callbacks.
				return -1;
			}
			
			if (task.isPlayStart()) {
				if (errorcode != 0 && errorcode != 1) {
					TransferConstants.debug_log(TAG, "notify play url error. " + hashid);
					DoPlayCallback(task, "");
				} else {
					TransferConstants.debug_log(TAG, "add play callback. " + hashid);
					FSP2P.getInstance().p2pBeginTask(hashid);
					FSP2P.getInstance().p2pSetTaskState(hashid, 1);
					FSP2P.getInstance().p2pGetGlobeParam(6);  // 获取端口
				}
			} else if (task.isDownload()) {
				if (errorcode == 0 || errorcode == 1) {
					TransferConstants.debug_log(TAG, "add download callback. " + hashid);
					FSP2P.getInstance().p2pSetTaskState(hashid, 0);
				}
			}
			
			return 0;
		}
	}
	
	static class GetGlobleParamCallbak implements CallBackManager.OnGetGlobleParamCallbackLinstener
	{
		@Override
		public int getGlobleParamCallback(int type, int value) {
			// Returns -1 when no playing task is found. It returns 0 for any task found, even one
			// whose type gets no URL.
			int ret = -1;
			
			String hashid = Transfer.getInstance().getPlayInfoHash();
			if (hashid != null) {
				Task task = Transfer.getInstance().get(hashid);
				if (task != null) {
					if (task.getType() == Task.TaskType.MEDIA_TASK) {
						String playUrl = "http://127.0.0.1:"+value+"/movie/"+hashid+".mp4?movie_index=0&run=false";
						DoPlayCallback(task, playUrl);
						TransferConstants.debug_log(TAG, "notify play url:" + playUrl);
					} else if (task.getType() == Task.TaskType.LIVE_TASK) {
						String playUrl = "http://127.0.0.1:"+value+"/livestream/"+hashid+"?codec=ts";
						DoPlayCallback(task, playUrl);
						TransferConstants.debug_log(TAG, "notify play url:" + playUrl);
					}
					ret = 0;
				}
			}
			
			return ret;
		}
	}
	
	static class GetTaskSimpleInfoCallbak implements CallBackManager.OnGetTaskSimpleInfoCallbackLinstener
	{
		@Override
		public int getTaskSimpleInfo(ArrayList<P2PTaskSimpleInfo> taskSimpleInfo) {
			// The update acknowledgement is sent first, even when the list is null or the service
			// is not ready; only then is Transfer refreshed.
			CmdService.getInstance().onCheckUpdateReturn();
			if (taskSimpleInfo != null && FSP2P.getInstance().isServiceOk()) {
				Transfer.getInstance().updateInfo(taskSimpleInfo);
			}
			return 0;
		}
	}
	
	/**
	 * An empty playUrl is how the add callbacks report failure. Tasks without a play callback are
	 * skipped, and exceptions from the callback are printed instead of being passed back to the
	 * native caller.
	 */
	private static void DoPlayCallback(Task task, String playUrl) {
		try {
			if (task.getPlayCallback() == null) {
				return;
			}

			if (task.getType() == Task.TaskType.VIDEO_TASK) {
				task.getPlayCallback().onRecievePlayURL(task.getHashid(), playUrl);
			} else {
				task.getPlayCallback().onRecievePlayURL(task.getHashid(), playUrl);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private static String encodeQueryValue(String value) {
		try {
			// URLEncoder encodes spaces as '+', which is swapped for %20. A literal '+' in the
			// input is already %2B and is not affected. Every Java platform must support UTF-8, so
			// the fallback is not expected to run.
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
}

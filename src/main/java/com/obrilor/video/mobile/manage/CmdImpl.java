/*
 * Defines downloader commands: each Cmd subclass keeps its arguments from construction and, in
 * run, makes one call on the FSP2P instance it is handed. The task-adding commands build the
 * target path under the transfer media path. When no file exists at that path, they switch to a
 * name filtered by regexReplace. Virtual and HTTP adds pass flag 0 for download tasks or when
 * P2PUtils reports enough free space, and otherwise pass flag 1 with the figure from
 * getSystemAvaialbeMemorySize. Live adds always use the second form.
 */
package com.obrilor.video.mobile.manage;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.obrilor.video.mobile.p2p.FSP2P;
import com.obrilor.video.mobile.p2p.P2PUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CmdImpl {
	/**
	 * Asks ActivityManager for the memory currently available. If the lookup throws, the 5 MiB
	 * default (5242880 bytes) is returned, and a reported 0 is replaced by 40 MiB (41943040).
	 */
	private static long getSystemAvaialbeMemorySize() {
		long memms = 5 * 1024 * 1024;
		try {
			ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) Transfer
					.getInstance().getContext().getSystemService(
							Transfer.getInstance().getContext().ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(outInfo);
			memms = outInfo.availMem;  
		} catch (Exception e) {
			
		}
		
		if(memms == 0)
			memms = 40 * 1024 * 1024;
		
		return memms;
	}
	
	public static class AddVirtualTaskCmd extends Cmd {
		Task task;
		public AddVirtualTaskCmd(Task task) {
			super(289);
			this.task = task;
		}

		@Override
		public void run(FSP2P downloader) {
			// Parameters follow the hash as |key=value pairs. Both ts and sz carry the file size
			// and c is left empty, so a task of size 100 yields ...|ts=100|sz=100|... in the URL.
			String url = "fsp://" + task.getHashid()+ "|auto=4"
					+ "|vt=" + "0"
					+ "|c="
					+ "|m=" + task.getMid()
					+ "|ts=" + task.getFileSize()
					+ "|sz=" + task.getFileSize()
					+ "|td=" + "0"
					+ "|crt=" + "0"
					+ "|torrent=" + "null.fsp"
					+ "|mn=" + task.getMedianame();
			
			String path = Transfer.getInstance().getMediaPath()+"/"+task.getMedianame()+task.getClarityName();
			// The original name is kept when a file already exists at that path. Otherwise the
			// filtered name is preferred, so media name "my film 2" becomes "myfilm2", and an
			// empty filter result falls back to the original name.
			if (!isPathExist(path)) {
				String newName = regexReplace(task.getMedianame());
				if (!TextUtils.isEmpty(newName)) {
					TransferConstants.debug_log("TransferImpl",
							"File not exists use newMediaName");
					path = Transfer.getInstance().getMediaPath() + "/"
							+ newName + task.getClarityName();
				} else {
					path = Transfer.getInstance().getMediaPath() + "/"
							+ task.getMedianame() + task.getClarityName();
				}
			} else {
				TransferConstants.debug_log("TransferImpl",
						"File exists use old path");
			}
			
			TransferConstants.debug_log("TransferImpl", "p2pAddVirtualTask." + task.getHashid() + task.getMedianame()
					+ " status:" + task.getStatus()
					+ " type:" + task.getPlayDownloadState()+"path:"+path);
			// Download tasks never take the second branch. A playing task takes it only when the
			// media folder lacks room for getFileSize() bytes.
			if (task.isDownload()
					|| P2PUtils.isSpaceAvailable(Transfer.getInstance()
							.getMediaPath(), task.getFileSize()) == true) {
				downloader
						.p2pAddVirtualTask( url,
								path, 0, 0,
								 0);
			} else {
				downloader
						.p2pAddVirtualTask(url,
								path, 0, 1, getSystemAvaialbeMemorySize());
			}
		}
		
	};
	
	public static class AddHttpTaskCmd extends Cmd {
		Task task;
		String fHashId;
		/**
		 * fHashId is passed through unchanged as the third argument of p2pAddHttpTask.
		 */
		public AddHttpTaskCmd(Task task,String fHashId) {
			super(297);
			this.task = task;
			this.fHashId = fHashId;
		}

		@Override
		public void run(FSP2P downloader) {
			// Uses the same path selection as AddVirtualTaskCmd.
			String path = Transfer.getInstance().getMediaPath()+"/"+task.getMedianame()+task.getClarityName();
			if (!isPathExist(path)) {
				String newName = regexReplace(task.getMedianame());
				if (!TextUtils.isEmpty(newName)) {
					TransferConstants.debug_log("TransferImpl",
							"File not exists use newMediaName");
					path = Transfer.getInstance().getMediaPath() + "/"
							+ newName + task.getClarityName();
				} else {
					path = Transfer.getInstance().getMediaPath() + "/"
							+ task.getMedianame() + task.getClarityName();
				}
			} else {
				TransferConstants.debug_log("TransferImpl",
						"File exists use old path");
			}
			TransferConstants.debug_log("TransferImpl",
					"AddHttpTaskCmd."
							+ task.getHashid()  + task.getMedianame()
							+ " status:" + task.getStatus() + " type:"
							+ task.getPlayDownloadState()+"  path"+path);
			// Uses the same space rule as the virtual add; here the flag and the memory size are
			// the last two arguments.
			if (task.isDownload()
					|| P2PUtils.isSpaceAvailable(Transfer.getInstance()
							.getMediaPath(), task.getFileSize())) {
				downloader
						.p2pAddHttpTask(
								task.getHashid(), task.getTaskname(),
								fHashId,
								path, 0,
								 0);
			} else {
				downloader
						.p2pAddHttpTask(
								task.getHashid(), task.getTaskname(),
								fHashId,
								 path, 1, getSystemAvaialbeMemorySize());
			}
		}
		
	}

	/**
	 *  	命令：
	 *  	任务管理
	 *
	 */
	public static class ManageTaskCmd extends Cmd {
		Task task;
		TransferConstants.ManageTaskCmdType cmd;
		int value;

		public ManageTaskCmd(Task task, TransferConstants.ManageTaskCmdType type, int value) {
			super(289);
			this.task = task;
			this.cmd = type;
			this.value = value;
		}

		@Override
		public void run(FSP2P downloader) {
			TransferConstants.debug_log("TransferImpl", "p2pManageTask.  infoHash:"
					+ task.getHashid() + task.getMedianame() +  task.getTaskname()+ " status:" + task.getStatus()  
					+ " type:" + task.getPlayDownloadState()+" cmd:"+cmd+" value:"+value);
			// The enum's ordinal is the code sent, so reordering the ManageTaskCmdType constants
			// changes which operation a command requests. The last argument is always false.
			downloader.p2pManageTask(task.getHashid(), cmd.ordinal(), value,false);
		}
	}

	/*
	 *		设置任务下载位置
	 */
	public static class SetTaskDownloadPositionCmd extends Cmd {
		Task task;
		int position;
		public SetTaskDownloadPositionCmd(Task task, int position) {
			super(289);
			this.task = task;
			this.position = position;
		}

		@Override
		public void run(FSP2P downloader) {
			// Only position varies; the middle argument is fixed at 0.
			downloader.p2pSetDownloadPosition(task.getHashid(), 0, position);
		}
	}

	
	/*
	 *		设置网络类型
	 */
	public static class SetNetTypeCmd extends Cmd {
		int netType;
		public SetNetTypeCmd(int netType) {
			super(291);
			this.netType = netType;
		}

		@Override
		public void run(FSP2P downloader) {
			downloader.p2pSetNetType(netType);
		}
	}
	
	/**
	 *  设置全局参数
	 */
	public static class SetGlobalParamCmd extends Cmd {
		TransferConstants.SetGlobalParamType cmd;
		int value;
		public SetGlobalParamCmd(TransferConstants.SetGlobalParamType type, int value) {
			super(291);
			this.cmd = type;
			this.value = value;
		}

		@Override
		public void run(FSP2P downloader) {
			// Like ManageTaskCmd, this sends the SetGlobalParamType ordinal, so the order of the
			// enum constants is part of the call.
			downloader.p2pSetGlobeParam(cmd.ordinal(), value);
		}
	}
	
	// 添加直播任务
	public static class AddLiveTaskCmd extends Cmd {
		Task task;
		public AddLiveTaskCmd(Task task) {
			super(286);
			this.task = task;
		}

		@Override
		public void run(FSP2P downloader) {
			TransferConstants.debug_log("TransferImpl", "AddLiveTaskCmd." +
					task.getMedianame()+task.getTaskname()
					+ " status:" + task.getStatus() + " type:"
					+ task.getPlayDownloadState());
			// Unlike the other adds, this does no existence check or name filtering, and it always
			// passes flag 1 with the memory size, even for download tasks.
			String url = "fsp://" + task.getHashid() + "|vt=" + "2"
					+ "|mn=" + task.getMedianame();
			String path = Transfer.getInstance().getMediaPath()+"/"+task.getMedianame()+task.getClarityName();
			downloader.p2pAddLiveTask(url, path, 1,
					getSystemAvaialbeMemorySize());
		}
	}
	
	public static class NotifyAddCompleteCmd extends Cmd {
		/**
		 * The CmdService argument is not stored; run only reports completion back to Transfer.
		 */
		public NotifyAddCompleteCmd(CmdService instance) {
			super(291);
		}
		@Override
		public void run(FSP2P downloader) {
			TransferConstants.debug_log("TransferImpl", "run NotifyAddCompleteCmd!");
			Transfer.getInstance().cmdServiceAddComplete();
		}
	}
	
	/**
	 * Keeps only the characters that match the class, one at a time: CJK ideographs U+4E00–U+9FA5,
	 * lowercase ASCII letters, digits and dots. Uppercase letters, spaces and other punctuation
	 * are dropped. Null comes back as null, and the result may be empty, which the add commands
	 * treat as unusable.
	 */
	public static String regexReplace(String oldStr) {
		String newStr = oldStr;
		try {
			if (newStr != null) {
				String regex = "[\\u4e00-\\u9fa5a-z0-9.]";
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(newStr);
				StringBuffer sb = new StringBuffer();
				while (m.find()) {
					sb = sb.append(m.group(0));
				}
				newStr = sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newStr;
	}

	/**
	 * Returns true for directories as well as files.
	 */
	public static boolean isPathExist(String filePath) {
		File f = new File(filePath);
		if (f.exists()) {
			return true;
		}
		return false;
	}
}

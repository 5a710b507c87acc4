/*
 * Full-screen playback screen for downloaded or local video files. onCreate reads the launch
 * intent. A from_type of 1 supplies ready PlayDownloadData, 2 supplies a file path, and a plain
 * outside launch supplies a data URI. A launch through play() binds the download service instead
 * and waits for its observer to deliver tasks. getPlayTasks gathers those tasks, then initPlayData
 * finds the requested one and converts it. Playback starts through the delayed startPlayLocalVideo
 * once the screen is both resumed and initialized, whichever of onResume or the task callback
 * happens last. mPlayCallback drives next-episode playback and finishes the activity when no next
 * episode applies.
 */
package com.obrilor.video.pad.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.obrilor.video.download.DownloadConstants;
import com.obrilor.video.download.DownloadObserver;
import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.download.FSDownload;
import com.obrilor.video.download.FSDownloadService;
import com.obrilor.video.download.tasks.P2pDownloadTask;
import com.obrilor.video.download.tasks.VideoDownloadTask;
import com.obrilor.video.download.utils.DownloadUtils;
import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.FSApadApp;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.dld.FSDld;
import com.obrilor.video.pad.play.FSPlayerView;
import com.obrilor.video.pad.play.IPlayCallback;
import com.obrilor.video.pad.play.IPlayer;
import com.obrilor.video.pad.play.PlayDownloadData;
import com.obrilor.video.pad.utils.FSStringUtils;
import com.obrilor.video.task.FSExecutor;
import com.obrilor.video.util.FSDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalPlayActivity extends FragmentActivity  {
	
	/**
	 * Boolean extra that play() sets to true. True means the task comes from the download service,
	 * which onCreate then binds.
	 */
	public static final String START_MODE = "start_mode";
	/**
	 * Compared with DownloadTask.getId() in findPlayTask.
	 */
	public static final String TASK_ID = "task_id";
	/** The old download lists (pad.dld) start it with from_type 1 and their job's PlayDownloadData, or 2 and a file path, in rwa_data. */
	public static final String FROM_TYPE = "from_type";
	public static final String RWA_DATA = "rwa_data";
	private static final String TAG = "LocalPlayerActivity";
	private IPlayer mIPlayer;
	/**
	 * Wait in milliseconds before startPlayLocalVideo runs on the executor.
	 */
	private static final long mDelayMilliSecond = 1200;
	/**
	 * True plays mPlayDownloadData with playDownload. False plays mLocalFilePath with
	 * playLocalDownloadVideo, and makes any next-episode request finish the activity.
	 */
	private boolean mIsFromDownload = false;
	private boolean mStartByInternal = false;
	/**
	 * Set once the service is bound, so onDestroy only unbinds what was bound.
	 */
	private boolean mBindService = false;
	private PlayDownloadData mPlayDownloadData;
	private String mLocalFilePath;
	private boolean mIsMedia;
	private String mID;
	/**
	 * True once a play source is chosen, or once initPlayData has run even if it failed. Before
	 * that, onResume defers playback and getPlayTasks calls initPlayData.
	 */
	private boolean mInitialized = false;
	private boolean mIsResume = false;
	private FSDownload mDownloader = null;
	private DownloadObserver.DObserver mObserver = null;
	/**
	 * Tasks from the service that are complete or at least 5 percent done. A task already in the
	 * list, by equals, is not added again.
	 */
	private List<DownloadTask> mLocalTasks = new ArrayList<DownloadTask>();
	private String mPlayTaskId = null;
	/**
	 * Stops onResume from queuing startPlayLocalVideo more than once.
	 */
	private boolean mIsStartPlay;
	/**
	 * True when launched from the old download lists, so the next episode comes from FSDld rather
	 * than mLocalTasks.
	 */
	private boolean mFromDldList = false;
	private boolean isFreeAD;
	private String mAdPurchaseURL = null;

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// mDownloader must be set before registerObserver, which registers on it.
			mDownloader = (FSDownload) service;
			// Register observer for updating downloading list and progress
			registerObserver();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			unregisterObserver();
		}
	};
	
	/**
	 * Starts this screen for a task held by the download service. FLAG_ACTIVITY_NEW_TASK allows a
	 * non-activity context, and SINGLE_TOP reuses an instance already on top.
	 */
	public static void play(Context context, String taskToken) {
		Intent intent = new Intent(context, LocalPlayActivity.class);
		intent.putExtra(START_MODE, true);
		intent.putExtra(TASK_ID, taskToken);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		FSLogcat.i(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_player);
		// The view is set up first so that mIPlayer exists before any playback can be queued.
		initLocalPlayerView();
		inidData();

		// mStartByInternal is only known after inidData has run, so binding must come after it.
		if (mStartByInternal) {
			bindService();
		}
		// Empties the app's list of play activities and adds this one. onDestroy removes it again.
		FSApadApp.mInstance.removeAllPlayActivities();
		FSApadApp.mInstance.playActivities.add(this);
	}

	@Override
	protected void onPause() {
		mIsResume = false;
		if (mIPlayer != null) {
			mIPlayer.onPause();
		}
		super.onPause();
	}
	
	private void initLocalPlayerView() {
		 FSPlayerView playerView = (FSPlayerView) findViewById(R.id.local_player_view);
		playerView.setMessager(mPlayCallback);
		 mIPlayer =	playerView;
		 mIPlayer.setActivity(this);
		 mIPlayer.setScreenMode(true);
		 mIPlayer.setSpecialBtnVisible(false, false);
	}
	
	/**
	 * Runs on the first task delivery. It marks initialization first, so a failed lookup is not
	 * retried. P2P and VideoDownloadTask tasks become PlayDownloadData. Any other type falls back
	 * to the intent's data URI. If no task matches mPlayTaskId, the activity finishes.
	 */
	private boolean initPlayData() {

		boolean bRet = false;
		mInitialized = true;
		DownloadTask taskObj = findPlayTask();
		if (taskObj == null) {
			FSLogcat.d(TAG, "initPlayData: task is null!");
			finish();
		} else {
			if (taskObj instanceof P2pDownloadTask) {
				bRet = initDownloadCompletedData(taskObj);
			}else if (taskObj instanceof VideoDownloadTask) {
				bRet = initDownloadCompletedData(taskObj);
			}else {
				if (taskObj instanceof VideoDownloadTask) {
					bRet = initDownloadScanData(taskObj);
				}else {
					bRet = initLocalFileData(getIntent());
				}
			}
		}
		
		return bRet;
	}
	
	/**
	 * Picks the play source from the extras. Illegal or missing from_type 1 data finishes the
	 * activity. When START_MODE is true and there is no from_type, nothing is chosen here, and
	 * setup waits for the service's task list.
	 */
	private void inidData() {
		Intent intent = getIntent();
		if (intent == null) {
			FSLogcat.d(TAG, "get mPlayTaskId error");
			finish();
		}else {
			mStartByInternal = intent.getBooleanExtra(START_MODE, false);
			mPlayTaskId = intent.getStringExtra(TASK_ID);
			int fromType = intent.getIntExtra(FROM_TYPE, 0);
			if (fromType == 1) {
				mFromDldList = mIsFromDownload = true;
				mPlayDownloadData = (PlayDownloadData) intent.getSerializableExtra(RWA_DATA);
				mInitialized = true;
				if (mPlayDownloadData == null || !mPlayDownloadData.isLegal()) {
					finish();
				}
			} else if (fromType == 2) {
				mLocalFilePath = intent.getStringExtra(RWA_DATA);
				mInitialized = true;
			} else if (!mStartByInternal) {
				initLocalFileData(intent);
			}
			FSLogcat.d(TAG, "inidData() mPlayTaskId is："+mPlayTaskId);
		}
	}
	
	private void bindService() {
		Intent intent = new Intent(this, FSDownloadService.class);
		// BIND_AUTO_CREATE creates the service if it is not already running.
		bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
		mBindService = true;
	}
	
	/**
	 * Marks the source as a download and builds mPlayDownloadData from the task. A null result
	 * finishes the activity and returns false.
	 */
	private boolean initDownloadCompletedData(DownloadTask taskObj) {
		boolean bRet = true;
		mIsFromDownload = true;
		mPlayDownloadData = convertToPlayDownloadData(taskObj);
		if (mPlayDownloadData == null) {
			FSLogcat.d(TAG, "initDownloadCompletedData() mPlayDownloadData is illeage!");
			finish();
			bRet = false;
		}else {
			mPlayDownloadData.printSelf();
		}
		
		return bRet;
	}
	
	/**
	 * Plays the task's resolved file as a plain local file. An empty path finishes the activity
	 * and returns false.
	 */
	private boolean initDownloadScanData(DownloadTask taskObj) {
		
		boolean bRet = false;
		mIsFromDownload = false;
		mLocalFilePath = getTaskPath(taskObj);
		FSLogcat.d(TAG, "initDownloadScanData() mLocalFilePath :"+mLocalFilePath);
		if (TextUtils.isEmpty(mLocalFilePath)) {
			FSLogcat.d(TAG, "initDownloadScanData() mLocalFilePath is illeage!");
			finish();
		}else {
			bRet = true;
		}
		
		return bRet;
	}
	
	/**
	 * Turns the intent's data URI into a filesystem path with DownloadUtils. A missing or empty
	 * URI finishes the activity and returns false.
	 */
	private boolean initLocalFileData(Intent intent) {
		boolean bRet = true;
		mIsFromDownload = false;
		Uri uri = intent.getData();
		if (uri == null || TextUtils.isEmpty(uri.toString())) {
			FSLogcat.d(TAG, "initLocalFileData() uri is illeage!");
			finish();
			bRet = false;
		}else {
			mLocalFilePath = DownloadUtils.getFilePathByUri(this, uri);
			FSLogcat.d(TAG, "mLocalFilePath:"+mLocalFilePath);
			mInitialized = true;
		}
		return bRet;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		mIsResume = true;
		FSLogcat.d(TAG, "onResume");
		if (mIPlayer != null) {
			mIPlayer.onResume();
		}
        // If data is not ready yet, getPlayTasks queues playback later, provided the screen is
        // still resumed when the service delivers tasks.
        if (!mIsStartPlay && mInitialized)
        {
        	mIsStartPlay = true;
        	FSExecutor.getInstance().submitDelay(startPlayLocalVideo, mDelayMilliSecond);
        }
	}

	/**
	 * Linear search that returns the first task whose id equals mPlayTaskId, or null. A null
	 * mPlayTaskId never matches.
	 */
	private DownloadTask findPlayTask() {
		DownloadTask targetTask = null;
		for (DownloadTask task : mLocalTasks) {
			if (task.getId().equals(mPlayTaskId)) {
				targetTask = task;
				break;
			}
		}

		FSLogcat.d(TAG, "findPlayTask: " + (targetTask == null ? "didn't find targetTask" : targetTask.getId()));
		return targetTask;
	}
	
	/**
	 * Collects every P2P task of the media and sorts it with the flag-on comparator. Ordinary
	 * series end up ascending and variety entries descending. Returns null when there are no local
	 * tasks or either argument is null.
	 */
	private List<P2pDownloadTask> getEpisodeData(String mediaID, String episodeNum) {
		List<P2pDownloadTask> episodes = new ArrayList<P2pDownloadTask>();

		if (mLocalTasks.size() == 0 || mediaID == null || episodeNum == null) {
			return null;
		}
		
		for (DownloadTask task : mLocalTasks) {
			 if (task instanceof P2pDownloadTask) {
				 P2pDownloadTask.P2pAttachObject attach = (P2pDownloadTask.P2pAttachObject) task.getAttachObject();
				 if (!attach.getMediaID().equals(mediaID))
				 {
				 	continue;
				 }
				 episodes.add((P2pDownloadTask) task);
			 }
		}
		EpisodeNumComparator<DownloadTask> compare= new EpisodeNumComparator<DownloadTask>(true);
		Collections.sort(episodes, compare);		
		return episodes;
	}
	
	/**
	 * Returns the entry just before episodeNum in the sorted list, or null at the head. For
	 * example, with sorted "1","2","3", "2" sits at index 1 and gives task "1", while "1" sits at
	 * index 0 and gives null.
	 */
	private P2pDownloadTask findPreTask(String mediaID, String episodeNum) {
		List<P2pDownloadTask> episodes = getEpisodeData(mediaID, episodeNum);
		int curIndex = 0;
		for (; curIndex < episodes.size(); curIndex++) {
			P2pDownloadTask.P2pAttachObject attach = (P2pDownloadTask.P2pAttachObject) episodes.get(curIndex) .getAttachObject();
			if (episodeNum.equals(attach.getEpisodeNum()))
			{
				break;
			}
		}
		return  curIndex < 1 ? null : episodes.get(curIndex -1);
	}
	
	/**
	 * Takes the entry after episodeNum in the sorted list. It is kept only if it is complete and,
	 * for non-variety numbers, DownloadUtils counts the two numbers as continuous. For example,
	 * with sorted "1","2","4" and "2", the candidate is "4", which becomes null if that check
	 * fails.
	 */
	private P2pDownloadTask findNextTask(String mediaID, String episodeNum) {
		List<P2pDownloadTask> episodes = getEpisodeData(mediaID, episodeNum);
		int curIndex = 0;
		for (; curIndex < episodes.size(); curIndex++) {
			P2pDownloadTask.P2pAttachObject attach = (P2pDownloadTask.P2pAttachObject) episodes.get(curIndex) .getAttachObject();
			if (episodeNum.equals(attach.getEpisodeNum()))
			{
				break;
			}
		}
		
		P2pDownloadTask nextTask = (curIndex+1) >= episodes.size() ? null : episodes.get(curIndex +1);
		if( nextTask != null ) {
			P2pDownloadTask.P2pAttachObject attach = (P2pDownloadTask.P2pAttachObject) nextTask.getAttachObject();
			if( !FSStringUtils.checkVarietyTask(episodeNum)
					&& !DownloadUtils.isContinuouslyEpisodeNum(episodeNum, attach.getEpisodeNum()) )
			{
				// 非综艺且集数不连续
				return null;
			}
			if( nextTask.getState() != DownloadConstants.STATE_COMPLETE )
			{
				return null;
			}
		}
		return nextTask;
	}

	/**
	 * 获取当前剧集的下一集任务
	 */
	private PlayDownloadData getNextPlayDownloadData(String mediaID, String episodeNum) {
		if (mFromDldList) {
			return FSDld.getInstance().getNextData(mediaID, episodeNum);
		}
		PlayDownloadData pdData = null;
		DownloadTask task =  findNextTask(mediaID, episodeNum);
		FSLogcat.d(TAG, "getNextPlayDownloadData findNextTask: " + (task == null ? "didn't find targetTask" : task.getDisPalyName()));
		if (task != null) {
			pdData = convertToPlayDownloadData(task);
		}
		return pdData;
	}

	/**
	 * P2P tasks fill episode fields plus pre/next flags derived from mLocalTasks. Video tasks have
	 * no episodes, so both flags are false. Any other type yields an object with only default
	 * fields. In every case mID and mIsMedia are updated as a side effect.
	 */
	private PlayDownloadData convertToPlayDownloadData(DownloadTask taskObj) {
		PlayDownloadData pdData = new PlayDownloadData();
		if (taskObj instanceof P2pDownloadTask) {
			P2pDownloadTask.P2pAttachObject attach = (P2pDownloadTask.P2pAttachObject) taskObj.getAttachObject();
			pdData.mediaId = attach.getMediaID();
			pdData.mediaName = attach.getMediaName();
			pdData.episodeId = attach.getEpisodeID();
			pdData.episodeName = attach.getEpisodeName();
			pdData.episodeNumber = attach.getEpisodeNum();
			pdData.definitionCode = attach.getDefinitionCode();
			pdData.definitionName = attach.getDefinitionName();
			pdData.localPath = getTaskPath(taskObj);
			pdData.fileSize = taskObj.getTotalSize();
			pdData.isMedia = true;
			pdData.downloadProgress = taskObj.getProgress();
			pdData.existPre = findPreTask(attach.getMediaID(), attach.getEpisodeNum()) == null ? false : true;
			// existNext therefore needs a completed next episode, not only a downloaded one.
			pdData.existNext = findNextTask(attach.getMediaID(), attach.getEpisodeNum()) == null ? false : true;
			pdData.infoHash = attach.getInfohash();
			pdData.isOnline = false;
		}else if (taskObj instanceof VideoDownloadTask) {
			VideoDownloadTask.VideoDownloadTaskAttachObject attach = (VideoDownloadTask.VideoDownloadTaskAttachObject) taskObj.getAttachObject();
			pdData.mediaId = attach.getVideoId();
			pdData.mediaName = attach.getName();
			pdData.definitionCode = attach.getDefinitionCode();
			pdData.definitionName = attach.getDefinitionName();
			pdData.localPath = getTaskPath(taskObj);
			pdData.fileSize = taskObj.getTotalSize();
			pdData.isMedia = false;
			pdData.downloadProgress = taskObj.getProgress();
			pdData.existPre = false;
			pdData.existNext = false;
			pdData.infoHash = attach.getInfohash();
			pdData.finfoHash = attach.getFInfohash();
			pdData.isOnline = false;
		}
		
		mID = pdData.mediaId;
		mIsMedia = pdData.isMedia;
		return pdData;
	}
	
	@Override
	protected void onDestroy() {
		if (mIPlayer != null) {
			mIPlayer.onDestroy();
		}

		// The observer is removed before the service is unbound.
		unregisterObserver();

		if (mBindService) {
			unbindService(mServiceConnection);
		}
		FSApadApp.mInstance.playActivities.remove(this);
		super.onDestroy();
	}
	
	/**
	 * Observer callback for each service change. It keeps tasks that are complete or have progress
	 * of at least 5, on the scale where getTaskPath treats 100 as finished.
	 */
	private void getPlayTasks(List<DownloadTask> tasks) {
		if (tasks == null || tasks.size() == 0) {
			return;
		}
		for (DownloadTask task : tasks) {
			if (!mLocalTasks.contains(task) && 
					(task.getState() == DownloadConstants.STATE_COMPLETE || task.getProgress() >= 5)) {
				mLocalTasks.add(task);
			}
		}
		
		// Only the first delivery initializes. If onResume has already run, it found mInitialized
		// false and queued nothing, so playback is queued here instead.
		if (!mInitialized) {
			initPlayData();
			if (mIsResume)
			{
				mIsStartPlay = true;
				FSExecutor.getInstance().submitDelay(startPlayLocalVideo, mDelayMilliSecond);
			}	
		}

	}
	
	Runnable startPlayLocalVideo = new Runnable() {
		
		@Override
		public void run() {
			// FSExecutor runs it on one of its threads; the player view is driven from the UI thread.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				runOnUiThread(this);
				return;
			}
			FSLogcat.d(TAG, "startPlayLocalVideo runnable is start!");
			// The branch is fixed by whichever init path set mIsFromDownload. An exception from
			// the player is logged rather than thrown.
			if (mIsFromDownload)
			{
				try {
					mIPlayer.playDownload(mPlayDownloadData);
				} catch (Exception e) {
					FSLogcat.e(TAG, "startPlayLocalVideo runnable playDownload error:" + e.getMessage());
				}
			}else {
				try {
					if( !TextUtils.isEmpty(mLocalFilePath) ){
						mIPlayer.playLocalDownloadVideo(mLocalFilePath);
					}
				} catch (Exception e) {
					FSLogcat.e(TAG, "startPlayLocalVideo runnable playLocal error:" + e.getMessage());
				}
			}
		}
	};
	
	/**
	 * Requires mDownloader to be set. Every onChange, whatever its cmd, passes the task list to
	 * getPlayTasks.
	 */
	private void registerObserver() {
		mObserver = new DownloadObserver.DObserver() {
			
			@Override
			public void onChange(int cmd, List<DownloadTask> tasks) {
				getPlayTasks(tasks);
			}
		};
		mDownloader.registerObserver(mObserver);
	}

	/**
	 * Clearing mDownloader makes a second call do nothing. It is reached from both
	 * onServiceDisconnected and onDestroy.
	 */
	private void unregisterObserver() {
		if (mDownloader != null) {
			mDownloader.unRegisterObserver(mObserver);
			mDownloader = null;
		}
	}
	
	/**
	 * Callbacks from the player view. Only the next-episode and small-screen hooks act here. The
	 * rest are empty or return false or null.
	 */
	IPlayCallback mPlayCallback = new IPlayCallback() {
		
		@Override
		public void setParentView(ViewGroup parent, IPlayCallback.ParentType type) {
			
		}
		
		@Override
		public void share() {
			
		}
		
		@Override
		public void praise() {
			
		}
		
		// Replaces mPlayDownloadData with the next episode and plays it. A local file, a false
		// existNext, or an illegal next entry finishes the activity instead. isAuto is not read.
		@Override
		public void playNext(boolean isAuto) {
			
			if (!mIsFromDownload)
			{
				finish();
				return;
			}
			
			if (mPlayDownloadData == null || mPlayDownloadData.existNext == false)
			{
				FSLogcat.d(TAG, "playNext() mPlayDownloadData is null or don't exist next");
				finish();
				return;
			}
			
			// The new entry's existNext, computed when it was converted, decides whether a later
			// next is offered.
			mPlayDownloadData = getNextPlayDownloadData(mPlayDownloadData.mediaId, mPlayDownloadData.episodeNumber);
			if (mPlayDownloadData == null || !mPlayDownloadData.isLegal()) {
				FSLogcat.d(TAG, "playNext() mPlayDownloadData is null or not legal");
				finish();
			}else {
				mPlayDownloadData.printSelf();
				try {
					mIPlayer.playDownload(mPlayDownloadData);
				} catch (Exception e) {
					FSLogcat.e(TAG, "playNext() playDownload error:" + e.getMessage());
				}
			}
		}
		
		@Override
		public boolean hasNext() {
			boolean hasNext = false;
			if (mIsFromDownload)
			{
				if (mPlayDownloadData == null) {
					FSLogcat.d(TAG, "hasNext() mPlayDownloadData  is null");
				}else {
					hasNext = mPlayDownloadData.existNext;
				}
			}

			return hasNext;
		}
		
		@Override
		public boolean hasCollected() {
			return false;
		}
		
		@Override
		public void finishActivity() {
			
		}
		
		// Leaving full screen closes this screen.
		@Override
		public void displaySmallScrnMode() {
			finish();
		}
		
		@Override
		public void displayFullScrnMode() {
			
		}
		
		@Override
		public void addCollection() {
			
		}

		@Override
		public IPlayer getmPlayer() {
			return null;
		}

		@Override
		public String getNextTitleStr() {
			if (!mIsFromDownload)
			{
				finish();
				return "暂无下一集！";
			}
			
			if (mPlayDownloadData == null || mPlayDownloadData.existNext == false)
			{
				FSLogcat.d(TAG, "getNextTitleStr() mPlayDownloadData is null or don't exist next");
				finish();
				return "暂无下一集！";
			}
			
			PlayDownloadData nextData = getNextPlayDownloadData(mPlayDownloadData.mediaId, mPlayDownloadData.episodeNumber);
			if (nextData == null || !nextData.isLegal()) {
				FSLogcat.d(TAG, "getNextTitleStr() mPlayDownloadData is null or not legal");
				finish();
				return "暂无下一集！";
			}else {
				nextData.printSelf();
				return nextData.mediaName + nextData.episodeName;
			}
		}

		@Override
		public void lockScreen(boolean isLocked) {
			
		}

		@Override
		public List<FSMediaEpisodeEntity.Definition> getDefinitions() {
			return null;
		}

	};
	/**
	 * Returns the task's file path. When a finished task, at progress 100, has no file there, it
	 * tries the same relative path on the other valid storage volumes. Each break in the
	 * do-while(false) block skips to the return with the path found so far. For example, a path
	 * under volume A that is missing there is tried under volume B, and the first existing copy
	 * wins.
	 */
	public String getTaskPath(DownloadTask taskObj){
		String path = taskObj.getFilePath();
		if (!TextUtils.isEmpty(path) && taskObj.getProgress() == 100)
		{
			File f = new File(path);
			do
			{
				if (f.exists()) {
					break;
				}

				// 文件不在原存储卷时，尝试其他存储卷上的同一相对路径
				FSDevice.FileSystem.Volume[] volumes = FSDevice.FileSystem.getValidVolumes(FSApadApp.mInstance);
				// With one volume or none, there is no other place to look.
				if( volumes == null || volumes.length <= 1 ) break;
				String root = null;
				int srcVolIndex = -1;
				for( int i = 0; i < volumes.length; i++ )
				{
					// The trailing slash stops a root such as /mnt/sd from matching a path under
					// /mnt/sd1.
					if( path.startsWith( volumes[i].getPath() + "/" ) ) {
						root = volumes[i].getPath();
						srcVolIndex = i;
						break;
					}
				}

				if( srcVolIndex < 0 ) break;
				String tmpPath = null;
				for( int i = 0; i < volumes.length; i++ )
				{
					if( i != srcVolIndex )
					{
						tmpPath = path.replace(root,	volumes[i].getPath());
						f = new File(tmpPath);
						if( f.exists() ){
							path = tmpPath;
							break;
						}
					}
				}
			} while( false );
		}
		return path;
	}
}

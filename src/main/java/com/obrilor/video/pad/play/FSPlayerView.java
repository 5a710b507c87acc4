/*
 * Android player view that joins a streaming source, a pre-roll ad, a pause ad and an inner player
 * into one playback control for online, downloaded and local videos. Each play method first resets
 * per-play state in prePlay and records history and reporting. It then posts a pre-roll request to
 * the main-looper Timer and asks the FSStreamer for a play URL. The streamer callbacks (onNtwkSuc,
 * onFail, onRecievePlayURL) and the ad events (READY, CLOSE/ERROR, timeout, stopAD) each call
 * prepareToPlay, which starts the FSAppPlayer only once the network result is back and successful,
 * the ad wait is over and a URL is known. Network flags are guarded by mVideoLock and ad flags by
 * mAdLock; onDestroy nulls mHandler, which later callbacks treat as the released state.
 */
package com.obrilor.video.pad.play;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obrilor.ad.bll.FSAdBllBase;
import com.obrilor.ad.bll.FSAdBllWithParams;
import com.obrilor.ad.bll.FSAdInterstitial;
import com.obrilor.ad.bll.FSAdPlaceFactory;
import com.obrilor.ad.bll.FSAdPlayer;
import com.obrilor.ad.callback.FSOnScreenChangeListener;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.db.FSDbType;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.local.FSLocalType;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.manage.Task;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSOpen;
import com.obrilor.video.util.FSDevice;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Passes itself to FSAppPlayer and FSStreamer at construction, so it receives their callbacks, and
 * also listens to pre-roll screen changes, ad state and ad clicks.
 */
public class FSPlayerView extends FrameLayout implements IPlayer, IController, ViewTreeObserver.OnGlobalLayoutListener, StreamCallback, FSOnScreenChangeListener, FSAdBllBase.OnStateChangeListener, FSAdBllBase.OnAdClickListener {

	private final String TAG = FSPlayerView.class.getSimpleName();

	private IPlayCallback mPlayCallback;

	/* 上次点播的视频信息 */
	private VideoParam mPlayData;
	/* 下载播放时的上次下载信息 */
	private PlayDownloadData mDownloadData;

	/* 主视频播放url */
	private String mPlayUrl;
	/**
	 * True when the source is a finished file (local play or a 100% download); mobile-data prompts
	 * and streamer restarts are then skipped.
	 */
	private boolean mIsDldComplete = false;
	/* 是否不用p2p,直接播放url */
	private boolean mIsNoUseP2p = false;

	/* 请求p2p返回的结果 */
	private boolean mReqPlayNtwkSucc = false;
	/* p2p网络请求是否已返回 */
	private boolean mIsNetworkBack = false;
	/**
	 * Guards mReqPlayNtwkSucc, mIsNetworkBack and the mPlayUrl write in onRecievePlayURL; each
	 * holder keeps it only briefly.
	 */
	private Lock mVideoLock = new ReentrantLock();
	/* 片头广告是否已开启 */
	private boolean mIsAdStarted = false;
	/* 片头广告是否已结束 */
	private boolean mIsAdFinished = false;
	/* ad state's lock */
	private Lock mAdLock = new ReentrantLock();

	/* 上次的播放类型：在线流媒体，本地播放，下载播放 */
	private PlayType mPlayType;

	/**
	 * Handler bound to the main looper, so ad requests, ad timeouts, pause-ad requests and
	 * end-of-play screen switches run on the UI thread whichever thread posts them.
	 */
	class Timer extends Handler {

		/**
		 * Milliseconds that requestAd waits for the pre-roll to report READY before adTimeoutEvent
		 * ends the wait.
		 */
		public final int AD_TIMEOUT_GAP = 5000;

		public final int MSG_AD_TIMEOUT = 1;
		public final int MSG_REQUEST_AD = 2;
		public final int MSG_AD_START = 3;
		public final int MSG_AD_END = 4;
		public final int MSG_REQ_PAUSE_AD = 5;
		public final int MSG_CLOSE_AD = 7;
		public final int MSG_PLAY_COMPLETE = 9;

		public Timer(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// onDestroy nulls mHandler, so messages still queued after destruction are dropped
			// here.
			if (null == msg || null == mHandler)
				return;

			switch (msg.what) {
			case MSG_AD_TIMEOUT:
				adTimeoutEvent();
				break;
			case MSG_REQUEST_AD:
				try {
					// arg1 carries the online flag as 1 or 0 because a Message has no boolean
					// field; see sendRequestAdMsg.
					FSAdBllWithParams.FSAdParams params = (FSAdBllWithParams.FSAdParams) msg.obj;
					boolean isOnline = 0 != msg.arg1;
					requestAd(isOnline, params);
				} catch (Exception e) {
					FSLogcat.d(TAG, "handleMessage() ", e);
				}
				break;
			case MSG_REQ_PAUSE_AD:
				reqPauseAd();
				break;
			case MSG_CLOSE_AD:
				// Posted by prepareToPlay just before the main video starts, so the pre-roll area
				// is hidden on the UI thread.
				mAdLayout.setVisibility(View.GONE);
				break;
			case MSG_PLAY_COMPLETE:
				// Posted by complete() for online play to return to the small-screen layout.
				mPlayCallback.displaySmallScrnMode();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Doubles as the alive flag: it is null after onDestroy.
	 */
	private Timer mHandler;
	private PowerManager.WakeLock mWakeLock;
	private FragmentActivity mActivity;

	/* 视频广告 */
	private LinearLayout mAdLayout;
	/**
	 * Pre-roll ad; replaced on each requestAd and destroyed on close, error, timeout, stopAD or
	 * onDestroy.
	 */
	private FSAdPlayer mAdLogic;
	/**
	 * Pause ad shown in the player's pause layout; destroyed when a new video starts, on leaving
	 * full screen, on a definition switch, on cancelPauseAd or when it closes.
	 */
	private FSAdInterstitial mPauseAdLogic;

	private FSAppPlayer mPlayer;
	private FSStreamer mSubjectStreamer;

	private PlayerReceiver mReceiver;

	private PlayReportKeeper mReporter = new PlayReportKeeper();
	private Lock mScreenLock = new ReentrantLock();
	private boolean mIsFullScreen = false;
	/**
	 * Set only by agree2useMobileData while on a mobile network and never cleared, so one consent
	 * covers the rest of this view's life.
	 */
	private boolean mUseMobileData = false;

	/* 小屏尺寸，用于调整广告大小 */
	private int mSmallScreenWidth;
	/**
	 * Both sizes stay zero until setSmallScrnSize runs; setAdSize does nothing while either is
	 * zero.
	 */
	private int mSmallScreenHeight;

	/* 特殊按键是否可用 */
	private boolean mIsOnline = false;
	private boolean mIsCollectable = false;

	/* OnStateChangeListener:暂停时的广告,结束时销毁 */
	private FSAdBllBase.OnStateChangeListener pauseAdListener = new FSAdBllBase.OnStateChangeListener() {

		// Only ERROR and CLOSE need action: the pause ad is destroyed; other states are ignored.
		@Override
		public void onStateChanged(FSAdBllBase.State state) {
			switch (state) {
			case ERROR:
			case CLOSE:
				if (null != mPauseAdLogic)
					mPauseAdLogic.destroy();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * When an available non-Wi-Fi network is reported during streaming, pauses the streamer and
	 * shows the mobile-data prompt, unless the source is a finished file, consent was already
	 * given or no URL is known yet.
	 */
	private FSNetObserver mNetObserver = new FSNetObserver() {

		@Override
		public void notify(FSNetObserver.NetAction action) {
			if (null == action) {
				FSLogcat.d(TAG, "notify() param action is null");
				return;
			}
			if (!action.isAvailable()) {
				FSLogcat.d(TAG, "notify() network is not available");
				return;
			}
			if (action.isWifi()) {
				FSLogcat.d(TAG, "notify() network is wifi");
				return;
			}
			// Finished downloads and local files use no network, so a switch to mobile data does
			// not matter for them.
			if (PlayType.LOCAL == mPlayType || PlayType.DOWNLOAD == mPlayType && mIsDldComplete) {
				return;
			}
			if (mIsDldComplete || mUseMobileData || TextUtils.isEmpty(mPlayUrl)) {
				return;
			}
			mSubjectStreamer.pause();
			mPlayer.notifyMobileData();
		}
	};

	public FSPlayerView(Context context) {
		super(context);
		init(context);
	}

	public FSPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FSPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Inflates the player layout to fill this frame, creates the inner player and streamer with
	 * this view as their callback, and registers observers; several play and lifecycle methods
	 * read mActivity, which only setActivity fills.
	 */
	private void init(Context context) {
		LayoutInflater infla = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = infla.inflate(R.layout.view_player, null);
		LayoutParams flp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		this.addView(v, flp);

		mAdLayout = (LinearLayout) v.findViewById(R.id.player_ad_layout);
		// onGlobalLayout then passes every new size of this view to the inner player.
		this.getViewTreeObserver().addOnGlobalLayoutListener(this);

		mPlayer = new FSAppPlayer(this, v, mReporter);
		mSubjectStreamer = new FSStreamer(this);

		// Main looper, so the Timer's work runs on the UI thread.
		mHandler = new Timer(Looper.getMainLooper());
		mAudioMnger = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		addObserver(context);
	}

	/**
	 * 增加各类监听器
	 * 
	 * @param context
	 *            : 上下文
	 */
	private void addObserver(Context context) {
		try {
			// Broadcasts a pause command to the stock music service so background music stops when
			// the player is created; failures are only logged.
			Intent i = new Intent("com.android.music.musicservicecommand");
			i.putExtra("command", "pause");
			context.sendBroadcast(i);
		} catch (Exception e) {
			FSLogcat.d(TAG, "init()", e);
		}

		try {
			// Removed again in onDestroy.
			FSNetMonitor.getInstance().addObserver(mNetObserver);
		} catch (Exception e) {
			FSLogcat.d(TAG, "init() register network listener", e);
		}

		try {
			mReceiver = new PlayerReceiver();
			IntentFilter recFilter = new IntentFilter();
			// Screen off pauses the player and unlocking restarts it, see PlayerReceiver;
			// unregistered in onDestroy.
			recFilter.addAction(Intent.ACTION_SCREEN_OFF);
			recFilter.addAction(Intent.ACTION_USER_PRESENT);
			context.registerReceiver(mReceiver, recFilter);
		} catch (Exception e) {
			FSLogcat.d(TAG, "addObserver() ", e);
		}
	}

	class PlayerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (null == intent)
				return;

			// Broadcasts arriving after onDestroy are ignored.
			if (null == mHandler)
				return;

			String action = intent.getAction();
			if (TextUtils.isEmpty(action))
				return;

			if (action.equals(Intent.ACTION_USER_PRESENT)) {
				mPlayer.reStart();
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				mPlayer.pause();
			}
		}
	}

	/**
	 * Stops whatever is playing and resets per-play state; every play method calls it before
	 * setting up a new source.
	 */
	public void prePlay() {
		mPlayer.pause();

		/* 如果是正常视频时，更新播放位置到历史 */
		if (mPlayer.isPrepared())
			updatePlayedTime();

		/* 清空播放url,防止onResume的时候播放 */
		mPlayer.clearUrl();
		mPlayUrl = null;
		mSubjectStreamer.pause();

		/* 暂停广告 */
		if (null != mPauseAdLogic)
			mPauseAdLogic.destroy();

		/* 广告是否开过,是否结束 */
		mAdLock.lock();
		// Flags are reset together with removing the pending timeout, so a timeout armed for the
		// previous video cannot end the next video's ad wait.
		mIsAdStarted = false;
		mIsAdFinished = false;
		if (null != mHandler)
			mHandler.removeMessages(mHandler.MSG_AD_TIMEOUT);
		mAdLock.unlock();
	}

	/**
	 * 播放前预初始化统计
	 * 
	 * @param isReported
	 *            ,true-需要汇报一次播放
	 * @param isAutoPlay
	 *            ,true-自动播放,false-正常播放
	 */
	private void initReport(boolean isReported, boolean isAutoPlay) {
		try {
			// The reporter gets the current position and player type before the new source is set;
			// errors are only logged so reporting does not stop playback.
			mReporter.initForEveryPlay(isReported, isAutoPlay, mPlayer.getCurrentPosition(), mPlayer.getPlayerTypeStr());
		} catch (Exception e) {
			FSLogcat.d(TAG, "prePlay() ", e);
		}
	}

	/**
	 * 发送请求片头广告信息
	 * 
	 * @param isOnline
	 *            ,true-点播
	 * @param params
	 *            ,广告请求参数
	 */
	void sendRequestAdMsg(boolean isOnline, FSAdBllWithParams.FSAdParams params) {
		// Ad setup is posted to mHandler instead of run inline, so it always runs on the main
		// looper.
		Message msg = new Message();
		msg.what = mHandler.MSG_REQUEST_AD;
		msg.obj = params;
		if (isOnline) {
			msg.arg1 = 1;
		} else {
			msg.arg1 = 0;
		}

		mHandler.sendMessage(msg);
	}

	/**
	 * 请求片头广告
	 * 
	 * @param isOnline
	 *            ,true-点播
	 * @param params
	 *            ,广告请求参数
	 */
	void requestAd(boolean isOnline, FSAdBllWithParams.FSAdParams params) {
		// Replaces any previous pre-roll with a new FSAdPlayer in mAdLayout, wired to this view
		// for state, screen and click events.
		try {
			/* Destroy old AD */
			if (mAdLogic != null)
				mAdLogic.destroy();
			mAdLayout.setVisibility(View.VISIBLE);
			mAdLogic = new FSAdPlayer(mActivity, mAdLayout);
			mAdLogic.setOnStateChangeListener(this);
			mAdLogic.setOnScreenChangedListener(this);
			mAdLogic.setOnClickListener(this);
			// Downloaded play and a locked screen hide the ad's screen-switch control.
			if (PlayType.DOWNLOAD == mPlayType || mPlayer.isLockedScreen()) {
				mAdLogic.hideExchangeScreenView();
			}

			try {
				setAdSize();
			} catch (Exception e) {
				FSLogcat.d(TAG, "setSmallScrnSize() ", e);
			}
			mAdLogic.show(FSAdPlaceFactory.createAdPlace(FSAdPlaceFactory.AD_PLACE_PREROLL, isOnline), params);
		} catch (Exception e) {
			FSLogcat.d(TAG, "requestAd()", e);
		}

		// Outside the try so the timeout is armed even when ad creation throws; a READY ad removes
		// it, otherwise adTimeoutEvent ends the wait.
		mHandler.sendEmptyMessageDelayed(mHandler.MSG_AD_TIMEOUT, mHandler.AD_TIMEOUT_GAP);
	}

	/**
	 * 根据模式和广告类型设置广告的大小
	 */
	private void setAdSize() {
		// The small-screen size is passed in both modes; only the requested screen state differs.
		if (null == mAdLogic || 0 == mSmallScreenHeight || 0 == mSmallScreenWidth)
			return;

		if (mIsFullScreen) {
			mAdLogic.changeScreen(FSOnScreenChangeListener.ScreenState.BIG, mSmallScreenWidth, mSmallScreenHeight);
		} else {
			mAdLogic.changeScreen(FSOnScreenChangeListener.ScreenState.SMALL, mSmallScreenWidth, mSmallScreenHeight);
		}
	}

	void addHistoryForMedia(VideoParam param) {
		// Stores an episode history entry typed as MEDIA; errors are only logged.
		try {
			FSLocalType.VHistory his = new FSLocalType.VHistory();
			his.setEpisodeID(param.subjectVideoId);
			his.setEpisodeName(param.subjectVideoName);
			his.setEpisodeNum(param.episodeNum);
			his.setMediaID(param.mediaId);
			his.setMediaName(param.mediaName);
			his.setMediaType(FSDbType.MediaType.MEDIA.getName());
			FSLocal.getInstance().addMediaHistory(his);
		} catch (Exception e) {
			FSLogcat.d(TAG, "addHistoryForMedia() ", e);
		}
	}

	void addHistoryForVideo(VideoParam param) {
		// Video history is keyed by subject video id and name.
		try {
			FSLocal.getInstance().addVideoHistory(param.subjectVideoId, param.subjectVideoName);
		} catch (Exception e) {
			FSLogcat.d(TAG, "addHistoryForVideo() ", e);
		}
	}

	private AudioManager mAudioMnger;

	private void adjustVolume(boolean isUp, boolean isKeyAction) {
		// Moves the music stream by one tenth of its maximum, using integer division and clamped
		// to 0..max; with max 15 and current 14, up gives 14 + 1 = 15, while with max 7 the step
		// is 7 / 10 = 0 and the volume stays the same.
		int curVolume = mAudioMnger.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = mAudioMnger.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		if (maxVolume <= 0)
			return;

		int targetVolume = 0;
		if (isUp) {
			targetVolume = curVolume + maxVolume / 10;
		} else {
			targetVolume = curVolume - maxVolume / 10;
		}

		if (targetVolume > maxVolume)
			targetVolume = maxVolume;
		if (targetVolume < 0)
			targetVolume = 0;

		if (isKeyAction) {
			// 5 combines AudioManager.FLAG_SHOW_UI (1) and FLAG_PLAY_SOUND (4), so key presses
			// show the system volume UI and play a sound.
			mAudioMnger.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 5);
		} else {
			mAudioMnger.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
		}
	}

	@Override
	public void seek(int position) {
		mSubjectStreamer.seekTo(position);
	}

	@Override
	public synchronized void setMessager(IPlayCallback msger) {
		// Must be set before hasNext, playNext or any forwarding method, which dereference the
		// callback and synchronize on it.
		mPlayCallback = msger;
	}

	@Override
	public synchronized void playMedia(VideoParam param) throws Exception {

		// Plays an episode of a media: an existing download for the same media and episode takes
		// priority; otherwise a pre-roll is requested and the streamer is asked for the media URL,
		// which later arrives in onRecievePlayURL.
		if (null == param || !param.isLegal()) {
			throw new Exception("param is illegal");
		}
		/* 播放前预处理 */
		prePlay();

		mPlayData = param;
		// 添加历史记录
		addHistoryForMedia(param);

		/* 查看是否有下载 */
		FSDbDownloadEntity entity = DataSwapUtil.checkMediaDownload(param.mediaId, param.episodeNum);
		PlayDownloadData data = DataSwapUtil.online2Download(entity, param);
		if (null != data) {
			/* 本地有下载，则用下载播放 */
			playDownload(data);
			// Overrides the DOWNLOAD type that playDownload set, so later checks such as
			// complete(), onResume and the pause-ad choice treat this as online play.
			mPlayType = PlayType.ONLINE;
			return;
		}

		/* 初始化播放统计 */
		initReport(true, param.isAuto);

		// Closes the network gate until onNtwkSuc or onFail reports, so an ad that ends first
		// cannot start playback without a result.
		setVideoResult(false, false);
		mPlayType = PlayType.ONLINE;
		mIsDldComplete = false;
		mIsNoUseP2p = false;

		/* 当前移动网络且未点击播放 */
		if (!mUseMobileData && FSDevice.Network.Type.MOBILE == FSDevice.Network.getType(mActivity)) {
			mPlayer.notifyMobileData();
			return;
		}

		FSAdBllWithParams.FSAdParams adParam = new FSAdBllWithParams.FSAdParams();
		// Media requests pass the channel code in the second slot; single videos pass the subject
		// video id third and the channel code fourth.
		adParam.putMediaIdentityParam(param.mediaId, param.channelCode, null, null);
		sendRequestAdMsg(true, adParam);

		PlayParam mediaParam = new PlayParam(param);
		mSubjectStreamer.requestMedia(mediaParam);
	}

	@Override
	public synchronized void playVideo(VideoParam param) throws Exception {
		// Same flow as playMedia for a single video, without the download lookup and with history
		// keyed by subject video id.
		FSLogcat.d(TAG, "playVideo() ");

		/* 播放前预处理 */
		mPlayUrl = null;
		prePlay();
		/* 初始化播放统计 */
		initReport(true, param.isAuto);

		if (null == param || !param.isLegal()) {
			throw new Exception("param is illegal");
		}
		mPlayData = param;
		addHistoryForVideo(mPlayData);

		setVideoResult(false, false);
		mPlayType = PlayType.ONLINE;
		mIsDldComplete = false;
		mIsNoUseP2p = false;

		/* 当前移动网络且未选择播放 */
		if (!mUseMobileData && FSDevice.Network.Type.MOBILE == FSDevice.Network.getType(mActivity)) {
			mPlayer.notifyMobileData();
			return;
		}

		FSAdBllWithParams.FSAdParams adParam = new FSAdBllWithParams.FSAdParams();
		adParam.putMediaIdentityParam(param.mediaId, null, param.subjectVideoId, param.channelCode);
		sendRequestAdMsg(true, adParam);

		PlayParam videoParam = new PlayParam(param);
		mSubjectStreamer.requestVideo(videoParam);
	}

	@Override
	public synchronized void playDownload(PlayDownloadData data) throws Exception {
		/* 预处理 */
		mPlayUrl = null;
		prePlay();

		if (null == data)
			throw new Exception("param data is illegal");

		/* 片头广告请求参数 */
		FSAdBllWithParams.FSAdParams adParam = new FSAdBllWithParams.FSAdParams();
		// Built before the branches because both the direct-file path and the streamer path
		// request a pre-roll with it.
		adParam.putMediaIdentityParam(data.mediaId, data.channelCode, null, null);

		mPlayType = PlayType.DOWNLOAD;
		mIsDldComplete = false;
		mIsNoUseP2p = false;

		/* 清晰度 */
		FSResolution definition = new FSResolution(data.definitionName, data.definitionCode);
		List<FSResolution> definitions = new ArrayList<FSResolution>();
		definitions.add(definition);
		mPlayer.setDefinition(definition, definitions);

		if (data.isMedia) {
			mPlayData = DataSwapUtil.download2PlayData(data);
			addHistoryForMedia(mPlayData);
		} else {
			mPlayData = DataSwapUtil.downloadVideo2PlayData(data);
			addHistoryForVideo(mPlayData);
		}

		/* 记录下载信息 */
		mDownloadData = data;
		// Opens the network gate at once, since no separate request result will arrive for
		// downloaded play.
		setVideoResult(true, true);

		// Resume position from history; stays 0 if the lookup throws.
		int hisPos = 0;
		try {
			if (data.isMedia) {
				hisPos = DataSwapUtil.getMediaHistoryPos(mPlayData.mediaId, mPlayData.episodeNum);
			} else {
				hisPos = DataSwapUtil.getVideoHistoryPos(mPlayData.mediaId);
			}
		} catch (Exception e) {
			FSLogcat.d(TAG, "playDownload() ", e);
		}
		mPlayData.historyPosition = hisPos;

		if (100 == data.downloadProgress) {
			/* 下载完成后，普通本地播放 */
			initReport(false, false);
			mIsDldComplete = true;

			/* 验证文件是否存在 */
			File file = new File(data.localPath);
			/* 下载文件存在，p2p task状态不会被更改 */
			if (file.exists()) {
				// The file path bypasses the streamer: mPlayUrl is the local path, and
				// prepareToPlay runs now and again when the ad ends, starting the player on
				// whichever call finds the ad wait over.
				mIsNoUseP2p = true;
				FSLogcat.d(TAG, "playDownload() it will invoke prepareToPlay method !");
				mPlayUrl = data.localPath;

				sendRequestAdMsg(false, adParam);
				prepareToPlay();
				return;
			}

			/* 无 Task 时显示错误提示 */
			Task tmpTask = Transfer.getInstance().get(data.infoHash);
			// The file is missing, so the transfer task is checked instead; with no task there is
			// nothing to play.
			if (null == tmpTask) {
				mPlayer.showNotifyError();
				return;
			} else if (100 != tmpTask.getProgress()) {
				/* 如果p2p task还在下载中，且用户未点击播放 */
				if (!mUseMobileData && FSDevice.Network.Type.MOBILE == FSDevice.Network.getType(mActivity)) {
					mPlayer.notifyMobileData();
					return;
				}
			}
		} else {
			/* 当前p2p task在下载中，且用户未点击播放 */
			if (!mUseMobileData && FSDevice.Network.Type.MOBILE == FSDevice.Network.getType(mActivity)) {
				mPlayer.notifyMobileData();
				return;
			}

			/* 下载未完成的下载播放 */
			initReport(true, true);
		}

		/* 发送广告请求，并正常播放 */
		sendRequestAdMsg(false, adParam);
		// Reached when the download is incomplete, or complete with a missing file but an existing
		// task; the streamer reports the URL through onRecievePlayURL.
		mSubjectStreamer.requestDownload(data);
	}

	@Override
	public synchronized void playLocal(String url) throws Exception {
		/* 参数验证 */
		if (TextUtils.isEmpty(url))
			throw new Exception("param url is null");

		/* 准备播放 */
		prePlay();
		initReport(false, true);

		mPlayType = PlayType.LOCAL;
		mIsDldComplete = true;
		mPlayData = new VideoParam().setHistoryPosition(0);

		String subjectName = "";
		/* 解码url，取文件名作为标题 */
		try {
			// Decodes percent escapes and keeps the text after the last separator as the title,
			// e.g. /sdcard/Movies/a%20b.mp4 gives a b.mp4; on a decode error the title stays empty
			// and the undecoded url is played.
			url = URLDecoder.decode(url, "UTF-8");
			int pos = url.lastIndexOf(File.separator);
			if (pos < 0) {
				subjectName = url;
			} else {
				subjectName = url.substring(pos + 1);
			}
		} catch (Exception e) {
			FSLogcat.d(TAG, "playOther()", e);
		}

		mPlayData = new VideoParam();
		mPlayData.subjectVideoName = subjectName;
		mPlayData.mediaName = "";
		mPlayData.historyPosition = 0;

		setVideoResult(true, true);
		mIsAdFinished = true;
		mPlayUrl = url;
		// Local files offer no resolution choices.
		mPlayer.setDefinition(null, null);

		prepareToPlay();
	}

	@Override
	public synchronized void playLocalDownloadVideo(String url) throws Exception {
		/* 参数验证 */
		if (TextUtils.isEmpty(url))
			throw new Exception("param url is null");

		/* 准备播放 */
		prePlay();
		initReport(false, true);

		mPlayType = PlayType.LOCAL;
		mIsDldComplete = true;
		mIsNoUseP2p = true;
		mPlayData = new VideoParam().setHistoryPosition(0);

		String subjectName = "";
		/* 解码url，取所在目录名作为标题 */
		try {
			url = URLDecoder.decode(url, "UTF-8");
			int pos = url.lastIndexOf(File.separator);
			if (pos < 0) {
				subjectName = url;
			} else {
				// Drops the last segment and the two characters before its separator, then keeps
				// what follows the separator found before that.
				String tempurl = url.substring(0, pos - 2);
				subjectName = tempurl.substring(tempurl.lastIndexOf(File.separator, pos + 1) + 1);
			}
		} catch (Exception e) {
			FSLogcat.d(TAG, "playOther()", e);
		}

		mPlayData.subjectVideoName = subjectName;
		mPlayData.mediaName = "";
		mPlayData.historyPosition = 0;

		setVideoResult(true, true);
		mIsAdFinished = true;
		mPlayUrl = url;
		mPlayer.setDefinition(null, null);

		prepareToPlay();
	}

	@Override
	public synchronized void pause() {
		// Pauses the streamer and saves the current position to history.
		mSubjectStreamer.pause();
		updatePlayedTime();
	}

	@Override
	public synchronized boolean isLockedScreen() {
		if (null == mHandler)
			return false;
		return mPlayer.isLockedScreen();
	}

	@Override
	public synchronized void reduceVolume() {
		mPlayer.closeVolPanel();
		adjustVolume(false, true);
	}

	@Override
	public synchronized void increaceVolume() {
		mPlayer.closeVolPanel();
		adjustVolume(true, true);
	}

	@Override
	public synchronized void setParentViewVisible(IPlayCallback.ParentType type, boolean isVisible) {
		mPlayer.setDataLayout(type, isVisible);
	}

	@Override
	public synchronized void setSmallScrnSize(int width, int height) {
		mSmallScreenWidth = width;
		mSmallScreenHeight = height;
		try {
			setAdSize();
		} catch (Exception e) {
			FSLogcat.d(TAG, "setSmallScrnSize() ", e);
		}
	}

	@Override
	public synchronized void onResume() {
		/* 创建 WakeLock */
		try {
			PowerManager pm = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Wakelock");
			if (null != mWakeLock)
				mWakeLock.acquire();
		} catch (Exception e) {
			FSLogcat.d(TAG, "onResume() creae wakelock ", e);
		}

		if (null != mAdLogic)
			mAdLogic.onRestart();

		/* 已允许移动网络，或非移动网络 */
		if (mUseMobileData || FSDevice.Network.Type.MOBILE != FSDevice.Network.getType(mActivity)) {
			/* 流媒体播放 */
			if (PlayType.ONLINE == mPlayType || PlayType.DOWNLOAD == mPlayType && !mIsDldComplete) {
				mSubjectStreamer.reStart();
			}
		}
	}

	@Override
	public synchronized void onPause() {
		// Pauses the streamer and the pre-roll and releases the wake lock.
		try {
			if (null != mWakeLock)
				mWakeLock.release();
		} catch (Exception e) {
			FSLogcat.d(TAG, "onDestroy()", e);
		}

		mSubjectStreamer.pause();

		if (null != mAdLogic)
			mAdLogic.onPause();
	}

	@Override
	public synchronized void onDestroy() {
		try {
			FSNetMonitor.getInstance().delObserver(mNetObserver);
		} catch (Exception e) {
			FSLogcat.d(TAG, "onDestroy() unregister network listener", e);
		}
		try {
			mActivity.unregisterReceiver(mReceiver);
		} catch (Exception e) {
			FSLogcat.d(TAG, "onDestroy() ", e);
		}

		if (null != mAdLogic)
			mAdLogic.destroy();

		/* stop request data & a wait for p2p response task while delete */
		mSubjectStreamer.delete();
		mSubjectStreamer.destroy();
		try {
			// Uses the last traced position, read before mPlayer is destroyed below.
			mReporter.exit(mPlayer.getLastTracePos(), mPlayer.getPlayerTypeStr());
		} catch (Exception e) {
			FSLogcat.d(TAG, "onDestroy() ", e);
		}

		mPlayer.destroy();
		mPlayer = null;

		mHandler = null;
		mActivity = null;
	}

	@Override
	public synchronized void setActivity(Activity activity) {
		// The cast throws unless the activity is a FragmentActivity.
		mActivity = (FragmentActivity) activity;
	}

	@Override
	public synchronized void setScreenMode(boolean isFullScrn) {
		// Takes the monitor of mScreenLock, not its Lock API, the same monitor as onGlobalLayout
		// and isFullScreen, so a size update cannot interleave with a mode switch.
		synchronized (mScreenLock) {
			if (null == mHandler)
				return;

			mIsFullScreen = isFullScrn;
			/* 退出全屏时销毁暂停广告 */
			if (!isFullScrn) {
				try {
					if (null != mPauseAdLogic)
						mPauseAdLogic.destroy();
				} catch (Exception e) {
					FSLogcat.d(TAG, "setScreenMode()", e);
				}
			}

			/* 设置布局 */
			mPlayer.setScreenMode(isFullScrn);
			// The ad size is reapplied after the player layout changes so the pre-roll follows the
			// new mode.
			try {
				setAdSize();
			} catch (Exception e) {
				FSLogcat.d(TAG, "setScreenMode() ", e);
			}
		}

	}

	@Override
	public synchronized void dismissParentView(IPlayCallback.ParentType type) {
		mPlayer.setDataLayoutVisible(type);
	}

	@Override
	public synchronized void setSpecialBtnVisible(boolean isOnline, boolean isCollect) {
		// Only stored; read back by isOnline and isCollectable.
		mIsOnline = isOnline;
		mIsCollectable = isCollect;
	}

	/**
	 * 当匹配父窗口布局改变时调用
	 */
	@Override
	public void onGlobalLayout() {
		// Passes the new width and height under the same monitor as setScreenMode.
		synchronized (mScreenLock) {
			mPlayer.setRootViewSize(getWidth(), getHeight());
		}
	}

	/**
	 * 接口提供-当P2p返回点播播放地址时,此接口赋值给子类后，子类进行相关播放操作；
	 * 
	 * @param infohash
	 *            ,当前任务
	 * @param url
	 *            ,p2p播放地址
	 */
	@Override
	public synchronized void onRecievePlayURL(String infohash, String url) {
		FSLogcat.d(TAG, "onRecievePlayURL() p2p return success, url=" + url);

		// The URL can arrive after onDestroy; the released view ignores it.
		if (null == mHandler) {
			FSLogcat.w(TAG, "onRecievePlayURL() network return when object has been released!");
			return;
		}

		try {
			// Media play reports media and episode ids; single videos report only the video id.
			if (mPlayData.isMedia) {
				mReporter.videoUrlBack(infohash, mPlayData.mediaId, mPlayData.subjectVideoId, null, true);
			} else {
				mReporter.videoUrlBack(infohash, null, null, mPlayData.subjectVideoId, false);
			}
		} catch (Exception e) {
			FSLogcat.d(TAG, "onRecievePlayURL() ", e);
		}

		// Written under mVideoLock; prepareToPlay then decides whether the ad and network state
		// allow starting.
		mVideoLock.lock();
		mPlayUrl = url;
		mVideoLock.unlock();

		FSLogcat.d(TAG, "onRecievePlayURL() it will invoke prepareToPlay method !");
		prepareToPlay();
	}

	@Override
	public synchronized void onNtwkSuc() {
		FSLogcat.d(TAG, "onNtwkSuc() v5 response successfully");
		// Opens the network gate but does not start playback; the URL arrives separately through
		// onRecievePlayURL.
		setVideoResult(true, true);
	}

	@Override
	public synchronized void onFail(Exception e) {
		FSLogcat.d(TAG, "onFail() request V5 failed");
		// Marks the network as back but failed; if the ad wait is over, prepareToPlay shows the
		// error now, otherwise the ad's end triggers it.
		setVideoResult(false, true);

		if (!mIsAdFinished) {
			FSLogcat.d(TAG, "onFail() ad has not been finished state");
			return;
		}

		prepareToPlay();
	}

	@Override
	public synchronized void onResolution(FSResolution definition, List<FSResolution> resolutions) {
		// Passes the streamer's current and available resolutions to the player's selector.
		mPlayer.setDefinition(definition, resolutions);
	}

	@Override
	public void onStateChanged(FSOnScreenChangeListener.ScreenState toState) {
		// Forwards the pre-roll's screen-switch request to the host callback.
		switch (toState) {
		case BIG:
			mPlayCallback.displayFullScrnMode();
			break;
		case SMALL:
			mPlayCallback.displaySmallScrnMode();
			break;
		default:
			break;
		}
	}

	@Override
	public void onStateChanged(FSAdBllBase.State state) {
		FSLogcat.d(TAG, "onStateChanged() ");

		// Ad callbacks after onDestroy are ignored.
		if (null == mHandler)
			return;

		/* 请求到片头广告后，重置广告开始标记，并取消广告等待超时消息 */
		switch (state) {
		case READY:
			FSLogcat.d(TAG, "onStateChanged() ad is ready");
			mAdLock.lock();
			try {
				// READY after the timeout or stopAD already ended the wait leaves the ad
				// unstarted, so it is not treated as playing.
				if (mIsAdFinished) {
					FSLogcat.d(TAG, "ad has been completed by waiting timeout!");
					mIsAdStarted = false;
					return;
				}

				// Once started with the timeout removed, only CLOSE, ERROR or stopAD can end the
				// wait.
				mIsAdStarted = true;
				if (null != mHandler) {
					mHandler.removeMessages(mHandler.MSG_AD_TIMEOUT);
				}
			} catch (Exception e) {
				FSLogcat.d(TAG, "onStateChanged()", e);
			} finally {
				mAdLock.unlock();
			}
			break;
		/* 广告播放完需要播放视频，准备完成,销毁广告 */
		case ERROR:
		case CLOSE:
			FSLogcat.d(TAG, "onStateChanged() ad is finished");
			mAdLock.lock();
			try {
				// Prevents a second start, e.g. CLOSE arriving after the timeout or stopAD already
				// ran prepareToPlay.
				if (mIsAdFinished) {
					FSLogcat.d(TAG, "ad is finished, there's a exception case.");
					return;
				}

				if (null != mAdLogic)
					mAdLogic.destroy();

				mIsAdFinished = true;
				FSLogcat.d(TAG, "onStateChanged() it will invoke prepareToPlay method !");
				// prepareToPlay takes mAdLock again; ReentrantLock lets the same thread re-enter.
				prepareToPlay();
			} catch (Exception e) {
				FSLogcat.d(TAG, "onStateChanged()", e);
			} finally {
				mAdLock.unlock();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(FSAdEntity.AD ad) {
		// Clicks after onDestroy find mActivity null and are ignored.
		if (null == mActivity) {
			FSLogcat.d(TAG, "onClick() ad click error.");
			return;
		}

		FSOpen.OpenAd.getInstance().open(mActivity, ad, null);
	}

	/**
	 * 准备播放片源，在等待片头广告时，若遇到广告开启超时，则广告等待结束，进入播放逻辑; 若片头广告已经开启，则不用进入播放逻辑；
	 * 否则，则会等待片头广告被关闭或者忽略；
	 */
	private void prepareToPlay() {
		// Each trigger calls this; the player starts only on the call that finds every condition
		// met.
		if (null == mActivity)
			return;

		// mVideoLock is released before mAdLock is taken below.
		mVideoLock.lock();
		try {
			/* whether p2p is back, if not, must wait p2p response */
			if (!mIsNetworkBack) {
				FSLogcat.d(TAG, "prepareToPlay() network has not response any message !");
				return;
			}

			/* 先判断P2p的返回结果，若是失败的,则直接显示错误提示 */
			if (!mReqPlayNtwkSucc) {
				FSLogcat.d(TAG, "prepareToPlay() network request failed, it will show error tip");
				// Checked before the ad state, so any call after a failed request shows the error
				// even while the ad is pending.
				mPlayer.showNotifyError();
				return;
			}

		} catch (Exception e) {
			FSLogcat.d(TAG, "prepareToPlay()", e);
		} finally {
			mVideoLock.unlock();
		}

		mAdLock.lock();
		try {
			/* 若片头广告未结束,则不播放正片;若已结束,则可以直接播放正片 */
			if (!mIsAdFinished) {
				FSLogcat.d(TAG, "prepareToPlay() ad has not been finished state");
				return;
			}

			/* ad play is completed */
			mReporter.adFinish();

			/* 片源地址未获得 */
			if (TextUtils.isEmpty(mPlayUrl)) {
				/* 因为网络返回了,所以警告 */
				FSLogcat.d(TAG, "prepareToPlay() ad timeout, but play url of subject video is unknow !");
				// The ad ended before the URL arrived; onRecievePlayURL calls this method again
				// once it does.
				return;
			}

			/* 移动网络流媒体或下载播放时，则直接暂停p2p下载 */
			if (!mUseMobileData && FSDevice.Network.Type.MOBILE == FSDevice.Network.getType(mActivity) && !mIsDldComplete && (PlayType.ONLINE == mPlayType || PlayType.DOWNLOAD == mPlayType)) {
				// Consent can be missing here when the network switched to mobile after the play
				// call, e.g. while the ad was showing.
				FSLogcat.d(TAG, "prepareToPlay() pause p2p task by consuming mobile data");
				mSubjectStreamer.pause();
				mPlayer.notifyMobileData();
				return;
			}

			FSLogcat.d(TAG, "prepareToPlay() play url is known, it will play subject video");
			// Hides the ad area on the main thread, then starts the player at the saved history
			// position.
			mHandler.sendEmptyMessage(mHandler.MSG_CLOSE_AD);
			mPlayer.prepareToPlay(mPlayUrl, mPlayData.historyPosition);
		} catch (Exception e) {
			FSLogcat.d(TAG, "prepareToPlay()", e);
			// Any failure while starting shows the error view.
			mPlayer.showNotifyError();
		} finally {
			mAdLock.unlock();
		}

	}

	/**
	 * 更新网络请求的结果与网络返回状态标记
	 * 
	 * @param success
	 *            ,请求结果
	 * @param isNetworkBack
	 *            ,是否已返回网络请求
	 */
	private void setVideoResult(boolean success, boolean isNetworkBack) {
		// (false, false) means waiting, (true, true) ready, (false, true) failed.
		mVideoLock.lock();
		mReqPlayNtwkSucc = success;
		mIsNetworkBack = isNetworkBack;
		mVideoLock.unlock();
	}

	/**
	 * 计时器触发广告超时等待事件
	 */
	private void adTimeoutEvent() {
		// Runs on the main thread AD_TIMEOUT_GAP after requestAd unless READY removed the message.
		FSLogcat.d(TAG, "adTimeoutEvent()");
		mAdLock.lock();
		try {
			/* 若片头广告已开启,则等待关闭事件执行播放逻辑 */
			if (mIsAdStarted) {
				FSLogcat.d(TAG, "adTimeoutEvent() do nothing because ad has been started state when ad timeout");
				return;
			}

			/* 片头广告超时后,则停止 */
			if (null != mAdLogic)
				mAdLogic.destroy();
			// The destroy above runs in both cases; this flag only decides whether this call
			// starts playback.
			if (mIsAdFinished) {
				FSLogcat.d(TAG, "adTimeoutEvent() do nothing because ad has been finished state when ad timeout");
				return;
			}

			mIsAdFinished = true;
			mIsAdStarted = false;
			FSLogcat.d(TAG, "adTimeoutEvent() it will invoke prepareToPlay method !");
			prepareToPlay();
		} catch (Exception e) {
			FSLogcat.d(TAG, "handleMessage() ", e);
		} finally {
			mAdLock.unlock();
		}
	}

	/**
	 * 更新播放记录
	 */
	private void updatePlayedTime() {
		/* 本地播放不记录历史时间 */
		if (PlayType.LOCAL == mPlayType) {
			// Saves position and duration to history for media episodes or single videos; skipped
			// for local files and before the player is prepared.
			FSLogcat.d(TAG, "don't need to save history played position, becase playing local file currently");
			return;
		}

		if (!mPlayer.isPrepared()) {
			FSLogcat.d(TAG, "updatePlayedTime() don't need to save history played position, becase player is not prepared state");
			return;
		}

		int i = Integer.parseInt(FSConfig.ConfigID.LOCALIZE_HISTORY_COMPLETE_TIME_RANGE_SECONDS.getDefaultValue());
		int endtime = i * 1000;
		int CurrentPos = mPlayer.getCurrentPosition();
		if (mPlayData.isMedia) {
			FSLogcat.d(TAG, "updatePlayedTime() save history played position for media");
			FSLocal.getInstance().updateMediaHistory(mPlayData.mediaId, mPlayData.episodeNum, CurrentPos, mPlayer.getDuration());

		} else {
			FSLogcat.d(TAG, "updatePlayedTime() save history played position for video");
			FSLocal.getInstance().updateVideoHistory(mPlayData.subjectVideoId, CurrentPos, mPlayer.getDuration());
		}
	}

	@Override
	public boolean hasNext() {
		// Synchronizes on the callback object, so setMessager must have run first.
		synchronized (mPlayCallback) {
			return mPlayCallback.hasNext();
		}
	}

	@Override
	public void playNext(boolean isAuto) {
		synchronized (mPlayCallback) {
			if (!mPlayCallback.hasNext()) {
				FSLogcat.e(TAG, "playNext() ");
				return;
			}

			mPlayCallback.playNext(isAuto);
		}
	}

	@Override
	public void complete() {
		// Downloaded and local play close the activity on completion; online play returns to small
		// screen through the main-thread handler.
		if (PlayType.ONLINE != mPlayType) {
			mActivity.finish();
			FSLogcat.d(TAG, "complete() it's not online play, do nothing");
		} else {
			FSLogcat.d(TAG, "complete() it's online play, turn to small screen");
			mHandler.sendEmptyMessage(mHandler.MSG_PLAY_COMPLETE);
		}
	}

	@Override
	public boolean isKeyLockedState() {
		return FSDevice.Dev.isLockScreen(mActivity);
	}

	@Override
	public void clickLayout(ViewGroup parent, IPlayCallback.ParentType type) {
		mPlayCallback.setParentView(parent, type);
	}

	@Override
	public void back2SmallMode() {
		mPlayCallback.displaySmallScrnMode();
	}

	@Override
	public void requestPausedAd() {
		// Local files get no pause ad.
		if (PlayType.LOCAL == mPlayType) {
			FSLogcat.d(TAG, "requestPausedAd() do nothing result by local play");
			return;
		}

		sendPauseAdMsg();
	}

	@Override
	public void cancelPauseAd() {
		if (null != mPauseAdLogic)
			mPauseAdLogic.destroy();
	}

	private void reqPauseAd() {
		// Runs on the main thread through MSG_REQ_PAUSE_AD; downloaded play uses the local pause
		// placement, every other type the online one.
		FSAd.Ad ad;
		if (PlayType.DOWNLOAD == mPlayType) {
			ad = FSAd.Ad.AD_APD_LOCAL_PAUSE;
		} else {
			ad = FSAd.Ad.AD_APD_ONLINE_PAUSE;
		}

		if (null != mPauseAdLogic)
			mPauseAdLogic.destroy();

		mPauseAdLogic = new FSAdInterstitial(mActivity, mPlayer.getPauseAdLayout());
		FSAdBllWithParams.FSAdParams params = new FSAdBllWithParams.FSAdParams();
		mPauseAdLogic.setOnClickListener(this);
		mPauseAdLogic.setOnStateChangeListener(pauseAdListener);

		// Same parameter layouts as playMedia and playVideo.
		if (mPlayData.isMedia) {
			params.putMediaIdentityParam(mPlayData.mediaId, mPlayData.channelCode, null, null);
		} else {
			params.putMediaIdentityParam(mPlayData.mediaId, null, mPlayData.subjectVideoId, mPlayData.channelCode);
		}
		mPauseAdLogic.show(ad, params);
	}

	private void sendPauseAdMsg() {
		mHandler.sendEmptyMessage(mHandler.MSG_REQ_PAUSE_AD);
	}

	@Override
	public void praise() {
		mPlayCallback.praise();
	}

	@Override
	public void share() {
		mPlayCallback.share();
	}

	@Override
	public void collect() {
		mPlayCallback.addCollection();
	}

	@Override
	public Activity getActivity() {
		return mActivity;
	}

	@Override
	public boolean isFullScreen() {
		synchronized (mScreenLock) {
			return mIsFullScreen;
		}
	}

	@Override
	public void expand2FullMode() {
		mPlayCallback.displayFullScrnMode();
	}

	@Override
	public void finish() {
		mPlayCallback.finishActivity();
	}

	@Override
	public VideoParam getVideoName() {
		return mPlayData;
	}

	@Override
	public void switchDefinition(String code) {
		try {
			// Saves the current position as historyPosition so the new resolution resumes there.
			mPlayData.historyPosition = mPlayer.getCurrentPosition();
			mReporter.switchDefinition(mPlayData.historyPosition, mPlayer.getPlayerTypeStr());
		} catch (Exception e) {
			FSLogcat.d(TAG, "switchDefinition() ", e);
		}

		if (null != mPauseAdLogic) {
			try {
				mPauseAdLogic.destroy();
			} catch (Exception e) {
				FSLogcat.d(TAG, "switchDefinition()", e);
			}
		}

		try {
			// Cleared so prepareToPlay waits for the streamer's URL for the new resolution.
			mPlayUrl = null;
			mSubjectStreamer.switchResolution(code, mPlayData.isMedia);
		} catch (Exception e) {
			FSLogcat.d(TAG, "switchDefinition() ", e);
			// A switch failure shows the error view.
			mPlayer.showNotifyError();
		}
	}

	@Override
	public boolean isNetworkSuccess() {
		mVideoLock.lock();
		boolean result = mReqPlayNtwkSucc;
		mVideoLock.unlock();

		return result;
	}

	@Override
	public boolean isOnlinePlaying() {
		// Same rule as onResume: online play and unfinished downloads count as streaming.
		return PlayType.ONLINE == mPlayType || PlayType.DOWNLOAD == mPlayType && !mIsDldComplete;
	}

	@Override
	public int getBufferingRate() {
		int rate = 0;
		try {
			// Any failure, such as no current task, gives a rate of 0.
			rate = mSubjectStreamer.getCurrTask().getRate();
		} catch (Exception e) {
			FSLogcat.d(TAG, "getBufferingRate() ", e);
		}

		return rate;
	}

	@Override
	public void savePlayHistory() {
		updatePlayedTime();
	}

	@Override
	public void agree2useMobileData() {
		// Consent is stored only while on a mobile network; on Wi-Fi the flag keeps its value.
		if (FSDevice.Network.Type.MOBILE == FSDevice.Network.getType(mActivity)) {
			mUseMobileData = true;
		}

		// 已有播放地址则继续播放,否则重新请求正片,启动流媒体
		if (!TextUtils.isEmpty(mPlayUrl)) {
			// A known URL means playback was only held back: resume the streamer, then restart a
			// prepared player or run the start gate.
			mSubjectStreamer.reStart();

			if (mPlayer.isPrepared()) {
				mPlayer.reStart();
			} else {
				prepareToPlay();
			}
		} else if (PlayType.ONLINE == mPlayType) {
			// No URL yet: replay the original request, which runs prePlay and the whole flow
			// again.
			try {
				if (mPlayData.isMedia) {
					playMedia(mPlayData);
				} else {
					playVideo(mPlayData);
				}
			} catch (Exception e) {
				FSLogcat.d(TAG, "agree2useMobileData() ", e);
				mPlayer.showNotifyError();
			}
		} else if (PlayType.DOWNLOAD == mPlayType) {
			try {
				// mDownloadData is the data saved by the last playDownload.
				playDownload(mDownloadData);
			} catch (Exception e) {
				FSLogcat.d(TAG, "agree2useMobileData() ", e);
				mPlayer.showNotifyError();
			}

		}
	}

	@Override
	public boolean isOnline() {
		return mIsOnline;
	}

	@Override
	public boolean isCollectable() {
		return mIsCollectable;
	}

	@Override
	public boolean hasCollected() {
		return mPlayCallback.hasCollected();
	}

	@Override
	public void lockScreen(boolean isLocked) {
		mPlayCallback.lockScreen(isLocked);
	}

	@Override
	public boolean isAdFinished() {
		boolean ret = false;

		mAdLock.lock();
		try {
			ret = mIsAdFinished;
		} catch (Exception e) {
			FSLogcat.d(TAG, "isAdFinished()", e);
		} finally {
			mAdLock.unlock();
		}

		return ret;
	}

	@Override
	public String getNextTitleStr() {
		return mPlayCallback.getNextTitleStr();
	}

	@Override
	public boolean isAvailMobileData() {
		return mUseMobileData;
	}

	/**
	 * Must sync reset stop ad statement
	 */
	@Override
	public void stopAD() {
		// Ends the pre-roll wait on request, like the timeout but also when the ad has already
		// started; playback then goes through prepareToPlay.
		FSLogcat.d(TAG, "stopAD()");
		mAdLock.lock();
		try {
			/* 停止片头广告 */
			if (null != mAdLogic)
				mAdLogic.destroy();
			if (mIsAdFinished) {
				FSLogcat.d(TAG, "stopAD() do nothing because ad has been finished state");
				return;
			}

			mIsAdFinished = true;
			mIsAdStarted = false;
			FSLogcat.d(TAG, "stopAD() it will invoke prepareToPlay method !");
			prepareToPlay();
		} catch (Exception e) {
			FSLogcat.d(TAG, "stopAD() ", e);
		} finally {
			mAdLock.unlock();
		}
	}

	/**
	 * 播放类型:在线播放,下载播放,本地文件播放
	 */
	private enum PlayType {
		/**
		 * Decides the mobile-data checks, the pause-ad placement, history saving and what
		 * complete() does.
		 */
		ONLINE, DOWNLOAD, LOCAL
	}

}

/*
 * Wraps one inner player, either the system player or the soft player, and keeps its own state
 * machine in front of it. Calls are allowed only in certain states; callbacks from the inner
 * player pass an identity check against mPlayer, so events from a released instance are dropped
 * before they reach FSPlayerCallback. A saved history or error position makes onPrepared seek
 * first, and PREPARED is only announced from onSeekComplete. When the system player fails, it is
 * released and the same path is replayed on the soft player from the failure position. Each
 * release reports the play result through FSPlayerReporter.
 */
package com.obrilor.player.base;

import android.os.Build;
import android.view.SurfaceHolder;

import com.obrilor.player.FSPlayerCallback;
import com.obrilor.player.IFSPlayer;
import com.obrilor.player.report.FSPlayerReporter;
import com.obrilor.video.logger.FSLogcat;

public class FSPlayer implements IFSPlayer, FSPlayerCallbackBase{

	private static final String TAG = "IFSPlayer";
	
	private IFSPlayerBase mPlayer = null;
	private FSPlayerCallback mCallback = null;
	
	/**
	 * Play-mode code passed to the reporter: 0 plain play, 2 live, 3 AD, 6 aggregation, 7 HEVC,
	 * and 1 after a system-player failure falls back to the soft player.
	 */
	private int mPlayerType = 0;         
	private boolean mIsReportLive = false;
	
	/**
	 * Seconds, pushed into each new soft player at play time; the system player never gets them.
	 */
	private int mPrepareTimeout = 40; //s
	private int mNetwokDisconnectedTimeout = 40; //s
	
	/**
	 * 初始化-未初始化
	 * 准备好-初始化之后;
	 * 开始播放-准备好后;
	 * 暂停播放-开始播放后立即暂停;
	 * 出错-初始化为出错,仅可初始化;
	 */
	private static final int STATE_IDLE = 0;
	/**
	 * Range checks depend on this order: PREPARED..PAUSED (2..4) means "ready", and ERROR at -1
	 * sits below every other state, so mState >= STATE_PREPARED excludes it.
	 */
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_ERROR = -1;
	private int mState = STATE_IDLE;
	
	/**
	 * Last error code from onError; release sends it to the reporter and then zeros it.
	 */
	protected int mErrorCode = 0;
	
	private String mPath = null;
	private int mHisLoc = 0;
	/**
	 * Position at which the last failure happened; onPrepared seeks back to it after the fallback
	 * replay.
	 */
	private int mErrPotion = 0;

	private static final int INVALID_SEEK_POS = -1;
	/**
	 * While it is set, getCurrentPosition returns it instead of asking the inner player;
	 * onSeekComplete clears it.
	 */
	private int mSeekPos = INVALID_SEEK_POS; // 用于修正在seek过程中打断调用getCurrentPosition异常导致的位置不对
	
	/**
	 * 保存底层player的属性
	 */
	private int mVideoWidth = 0;
	/**
	 * Cached from onVideoSizeChanged, onBufferingUpdate and getDuration; release zeros all four.
	 */
	private int mVideoHeight = 0;
	private int mBuffPosition = 0;	
	private int mDuration = 0;

	
	@Override
	public synchronized void setTimeout(int type, int time){
		assert(time > 0);
		if (mState == STATE_IDLE && time > 0 && time <= 120){
			FSLogcat.e(TAG,"IFSPlayer setTimeout enter:type=" + type + ",sec=" +time);
			switch (type) {
				case FSTimeoutType.FSPLAYER_PREPARE_TIMEOUT: // 准备超时
					mPrepareTimeout = time;
					break;
				case FSTimeoutType.FSLAYER_NETWORK_DISCONNECTED_TIMEOUT: // 网络断开超时为仅软解类型有
					mNetwokDisconnectedTimeout = time;
					break;
				default:
					break;
			}
		}
	}
	
	public FSPlayer(FSPlayerCallback callback) {
		assert(null != callback);
		
		mCallback = callback; 
		mState = STATE_IDLE;
	}

	@Override
	public void play(final String path, SurfaceHolder holder, final int historyLoc) throws IllegalArgumentException {
		// Releasing first reports and frees any earlier player before a new one is built.
		release();

		mPlayerType = 0;
		// Plain play is the only path that uses the system player; every other variant forces the
		// soft player.
		play(false, path, holder, historyLoc, null);
	}

	@Override
	public void playLive(String path, SurfaceHolder holder, int historyLoc) throws IllegalArgumentException {
		release();

		mPlayerType = 2;
		play(true, path, holder, historyLoc, null);	
	}

	@Override
	public void playAD(String path, SurfaceHolder holder, int historyLoc, String localCachePath)
			throws IllegalArgumentException {
		release();
		mPlayerType = 3;
		// The AD mode ignores historyLoc, always starts at 0 and hands localCachePath to the soft
		// player.
		play(true, path, holder, 0, localCachePath);
	}

	@Override
	public void playAggregation(String path, SurfaceHolder holder, int historyLoc) throws IllegalArgumentException {
		release();
		mPlayerType = 6;
		play(true, path, holder, historyLoc, null);
	}

	@Override
	public void playHevc(String path, SurfaceHolder holder, int historyLoc) throws IllegalArgumentException {
		release();
		mPlayerType = 7;
		play(true, path, holder, historyLoc, null);
	}

	/**
	 * Builds the inner player, binds the display and sets the source; prepareAsync runs only when
	 * the source returns 0. Otherwise the state stays IDLE, so seek and start are ignored until
	 * the next play.
	 */
	private synchronized void play(boolean isSoftPlayer/*force*/, final String path, SurfaceHolder holder, final int historyLoc, String localCachePath) throws IllegalArgumentException {
		FSLogcat.e(TAG,"IFSPlayer play enter:"
				+ "isSoftPlayer:" + (isSoftPlayer ? "yes" : "no")
				+ " historyLoc=" + historyLoc);

		if (path == null) {
			throw new IllegalArgumentException("IFSPlayer:FSPlayer.play null == path");
		}
		
		if (holder == null) {
			throw new IllegalArgumentException("IFSPlayer:FSPlayer.play null == holder");
		}
		
		if (isSoftPlayer) {
			mPlayer = new FSSoftPlayer(this);
			mPlayer.setTimeout(FSTimeoutType.FSPLAYER_PREPARE_TIMEOUT, mPrepareTimeout); // 设置为准备超时时间
			mPlayer.setTimeout(FSTimeoutType.FSLAYER_NETWORK_DISCONNECTED_TIMEOUT, mNetwokDisconnectedTimeout);
		} else {
			mPlayer = new FSSysPlayer(this);
		}

		FSLogcat.e(TAG,"IFSPlayer play enter 2");
		int retVal = -1;
		// mPath and mHisLoc are set before the source is set, so a failure still leaves them
		// available to release's report and to onPrepared.
		mHisLoc = historyLoc;
		mPath = path;
		
		mPlayer.setDisplay(holder);
		mPlayer.setScreenOnWhilePlaying(true);

		FSLogcat.e(TAG,"IFSPlayer play enter 3");
		if (isSoftPlayer) {
			retVal = ((FSSoftPlayer)mPlayer).setDatasource(path, localCachePath);
		} else {
			retVal = mPlayer.setDatasource(path);
		}

		FSLogcat.e(TAG,"IFSPlayer play enter 4");
		if(0 == retVal) {
			FSLogcat.e(TAG,"IFSPlayer prepareAsync enter");
			mPlayer.prepareAsync();
			mState = STATE_PREPARING;
		}
		
	}
	
	@Override
	public synchronized void seekTo(int position) {
		// Ignored outside PREPARED..PAUSED and for negative positions.
		if ((mState >= STATE_PREPARED && mState <= STATE_PAUSED)){
			
			if (position >= 0) {
				FSLogcat.e(TAG,"IFSPlayer seekTo enter:position=" + position);
				// Stored before the seek so that position reads during the seek return the target.
				mSeekPos = position;
				mPlayer.seekTo(position);
			    FSLogcat.e(TAG,"IFSPlayer seekTo exit");
			}
		}
	
		
	}

	@Override
	public synchronized void start() {
		// Only allowed from PREPARED or PAUSED; start while already playing does nothing.
		if (mState == STATE_PREPARED || mState == STATE_PAUSED) {
			FSLogcat.e(TAG,"IFSPlayer start enter");
			mPlayer.start();
			mState = STATE_PLAYING;
		} 
		
	}

	@Override
	public synchronized void pause() {
		if (mState == STATE_PLAYING) {
			FSLogcat.e(TAG,"IFSPlayer pause enter ");
			
			mPlayer.pause();
			FSLogcat.e(TAG,"IFSPlayer pause exit");
			mState = STATE_PAUSED;
		} 
		
	}
	
	@Override
	public void stop() {
		FSLogcat.e(TAG,"IFSPlayer stop enter");
		// Only pauses; the inner player stays alive until release.
		pause();
	}

	@Override
	public synchronized void release() {
		// With no inner player this does nothing, so calling it twice reports only once.
		if (mPlayer != null) {
			FSLogcat.e(TAG,"IFSPlayer release enter");
			// Skipped when a live -11102 failure has already been reported for the current play.
			if(!mIsReportLive){
				FSPlayerReporter.reportPlayFailed(mPath, mErrPotion, mErrorCode, mPlayerType);
			}
			
			FSLogcat.e(TAG,"IFSPlayer release enter 2");
			mPlayer.release();
			FSLogcat.e(TAG,"IFSPlayer release enter 3");
			// Clearing mPlayer makes late callbacks from the released instance fail the identity
			// check. mPath survives, because the fallback in onError replays it.
			mPlayer = null;
			mState = STATE_IDLE;
			mErrorCode = 0;
			mHisLoc = 0;
			mErrPotion = 0;
			mSeekPos = INVALID_SEEK_POS;
			mIsReportLive = false;
			mVideoWidth = 0;
			mVideoHeight = 0;
			mBuffPosition = 0;
			mDuration = 0;
			
			FSLogcat.e(TAG,"IFSPlayer release exit");
		}
		
	}

	@Override
	public synchronized void changeVideoSize(int width, int height) {
		// Only the soft player supports resizing; for the system player the call is dropped.
		if (mPlayer != null && mPlayer.isSoftPlayer()) {
			FSLogcat.e(TAG,"IFSPlayer changeVideoSize enter:width=" + width + ",height=" + height);
			mPlayer.changeVideoSize(width, height);
		}
		
	}
	
	@Override
	public synchronized void setDisplay(SurfaceHolder holder){
		if(mPlayer != null){
			FSLogcat.e(TAG,"IFSPlayer setDisplay enter");
			mPlayer.setDisplay(holder);
			mPlayer.setScreenOnWhilePlaying(true);
		}
	}

	@Override
	public synchronized int getVideoWidth() {		
		// Prefers the size cached from onVideoSizeChanged and asks the inner player only while
		// ready with no cached size yet.
		if(0 == mVideoWidth && (mState >= STATE_PREPARED && mState <= STATE_PAUSED) && mPlayer != null){
			return mPlayer.getVideoWidth();
		}
		return mVideoWidth;
	}
	
	@Override
	public synchronized int getVideoHeight() {
		if(0 == mVideoHeight && (mState >= STATE_PREPARED && mState <= STATE_PAUSED) && mPlayer != null){
			return mPlayer.getVideoHeight();
		}
		return mVideoHeight;
	}
	
	@Override
	public synchronized int getDuration() {
		
		if ((mState >= STATE_PREPARED && mState <= STATE_PAUSED) && mPlayer != null) {
			// Refreshes mDuration, which the model-specific check in getCurrentPosition reuses.
			mDuration = mPlayer.getDuration();
			return mDuration;
		} else {
			return 0;
		}
	}
	
	@Override
	public synchronized int getCurrentPosition() {
	
		if (((mState >= STATE_PREPARED && mState <= STATE_PAUSED)//
	          || (isError() && isSoftPlayer())) // 软解出错后仍可取当前位置
			  && mPlayer != null) {

		     if (mSeekPos != INVALID_SEEK_POS/*正在seek，取值以seek操作保证*/) {
		    	 return mSeekPos;
		     }

		     int unstablePos = mPlayer.getCurrentPosition();
		     // On model GT-P7310 with release 3.1, a position past the duration resets to 0:
		     // position 125000 with duration 120000 seeks to 0, and reads return 0 until the seek
		     // completes.
		     if (_isSumsung_GT_P7310()) {/**FIXME 注意特定型号单独处理*/
		    	 int duration = mDuration > 0 ? mDuration : mPlayer.getDuration();
		         if (unstablePos > duration) {
		    	     FSLogcat.e(TAG, "当前位置：" + unstablePos + " 总长度：" + duration
		    	    		     + " seek to 0\n");
		    	     mSeekPos = 0;	
		    	     unstablePos = 0;
		    	     mPlayer.seekTo(mSeekPos);
		         }
		     }

			// Negative positions from the inner player are clamped to 0.
			return unstablePos >= 0 ? unstablePos : 0;
		} else {
			return 0;
		}
	}

	/**
	 * 确定本机型号
	 * @return 是否为GT-P7310且系统版本为3.1
	 */
	private boolean _isSumsung_GT_P7310(){
		final String strModelName = "GT-P7310"; // P7310
		final String strReleaseName = "3.1";// Android3.1
		if(Build.MODEL.equalsIgnoreCase(strModelName) && Build.VERSION.RELEASE.equalsIgnoreCase(strReleaseName)){
			return true;
		}
		return false;
		
	}
	
	@Override
	public synchronized boolean isPlaying() {
		// Asks the inner player only in PLAYING; paused or unprepared states return false without
		// touching it.
		return (mState == STATE_PLAYING) ? mPlayer.isPlaying() : false;
	}
	
	@Override
	public synchronized boolean isSoftPlayer(){
		return mPlayer != null ? mPlayer.isSoftPlayer() : false; 
	}
	
	@Override
	public synchronized int getBuffedPositon(){
		return mBuffPosition;
	}
	
	@Override
	public synchronized boolean isError(){
		return STATE_ERROR == mState;
	}

	@Override
	public synchronized void onPrepared(Object player) {
		// The error position takes priority over the history position, and each is used only if it
		// lies within the duration. For example, mErrPotion 30000 with duration 600000 seeks to
		// 30000 and stays PREPARING until onSeekComplete; a position past the end skips the seek
		// and announces PREPARED at once.
		if (mPlayer == player) {
			try {
				FSLogcat.e(TAG,"onPrepared" + ":mErrPotion=" + mErrPotion + " mHisLoc=" + mHisLoc);
				if (mErrPotion > 0 && mPlayer.getDuration() >= mErrPotion) {
					mCallback.seekData(mErrPotion);
					mPlayer.seekTo(mErrPotion);
				} else if (mHisLoc > 0 && mPlayer.getDuration() >= mHisLoc) {
					mCallback.seekData(mHisLoc);
					mPlayer.seekTo(mHisLoc);
				} else {
					FSLogcat.e(TAG,"onPrepared");
					mState = STATE_PREPARED;
					mCallback.onPrepared(this);
				}
				
			} catch (Exception e) {
				FSLogcat.e(TAG,"Exception onPrepared:" + e);
			}
		} 
	}
	
	@Override
	public boolean onInfo(Object player, int what, int extra) {
	
		if (mPlayer == player) {
			try {
				FSLogcat.e(TAG,"onInfo: what =" + what + " start");
				boolean isNeedContinue = mCallback.onInfo(this, what, extra);
				FSLogcat.e(TAG,"onInfo: what =" + what + " end");
				return isNeedContinue;
			} catch (Exception e) {
				FSLogcat.e(TAG,"Exception onInfo:" + e);
			}
		} 
		
		return false;
	}
	
	@Override
	public synchronized boolean onError(Object player, int what, int extra) {
		// Codes from -10499 to -10000 are system-player errors and are swallowed while the soft
		// player is active.
		final int SYS_PLAYER_UP_ERROR = -10000;
		final int SYS_PLAYER_LOW_ERROR = -10499;
		if (mPlayer == player) {
			try {
				String info = new StringBuilder(" Soft=").append(isSoftPlayer() ? "Yes" : "No")
						.append(" mErrorCode=").append(mErrorCode)
						.append(" what=").append(what)
						.append(" extra=").append(extra)
						.toString();
				FSLogcat.e(TAG,"onError:" + info);
				
				// 软解时系统播放器范围内的错误码不处理
				if ((what >= SYS_PLAYER_LOW_ERROR && what <= SYS_PLAYER_UP_ERROR)
						&& isSoftPlayer()) {
					return true;
				}
				
				// 直播网络断开检测错误(-11102)只上报一次
				if(mPlayerType == 2 && -11102 == what){
					FSLogcat.e(TAG, "Live Play ERROR_SOFT_PLAYER_NETWORK_DISCONNECTED_CHECK received");
					if (!mIsReportLive) {
						FSPlayerReporter.reportPlayFailed(mPath, mErrPotion, what, 2);
						mIsReportLive = true;
					}
					return true;// 不做任何处理
				}
				
				// Before the system player is prepared it has no position, so the history location
				// is used: failing while preparing with mHisLoc 5000 gives mErrPotion 5000.
				mErrorCode = what;
				if (!isSoftPlayer()) {
					mErrPotion = mHisLoc;
					if (mState >= STATE_PREPARED) {
						mErrPotion = getCurrentPosition();
					}
				} else {
					mErrPotion = getCurrentPosition();
				}

				// A soft-player error is final: the state becomes ERROR, the caller decides, then
				// release reports it with the saved position and code.
				if (isSoftPlayer()) {
					mState = STATE_ERROR;
					final boolean bHandled = mCallback.onError(this, what, extra);
					release();
					return bHandled;
				} else {
					FSLogcat.e(TAG,"IFSPlayer release system player");
					// 系统播放器出错后改用软解播放器重新播放
					final int errPotion = mErrPotion;
					release();
					mErrPotion = errPotion;
					play(true, mPath, mCallback.getSurfaceHolder(), 0, null);
					mPlayerType = 1;
				}
				
			} catch (Exception e) {
				FSLogcat.e(TAG,"Exception onError:" + e);
			}
		}
		// Also reached after the fallback replay, so a system-player failure returns false.
		return false;
	}

	@Override
	public synchronized void onSeekComplete(Object player) {
		if (mPlayer == player) {
			try {
				FSLogcat.e(TAG,"onSeekComplete" + ":mErrPotion=" + mErrPotion + " mHisLoc=" + mHisLoc);
				// Clearing the pending seek first lets position reads go back to the inner player.
				mSeekPos = INVALID_SEEK_POS;
				// A seek that is not part of the resume phase is passed on as a normal seek
				// completion. A resume seek clears its position and announces PREPARED; the error
				// resume also sends onInfo 702 first.
				if (mState != STATE_PREPARING || (0 == mErrPotion && 0 == mHisLoc)) {
					mCallback.onSeekComplete(this);
				} else if (mErrPotion > 0) {
					mErrPotion = 0;
					mCallback.onInfo(this, 702, 0);//缓存缓冲通知
					FSLogcat.e(TAG,"onSeekComplete" + ":onPrepared");
					mState = STATE_PREPARED;
					mCallback.onPrepared(this);
				} else {
					mHisLoc = 0;
					FSLogcat.e(TAG,"onSeekComplete" + ":onPrepared");
					mState = STATE_PREPARED;
					mCallback.onPrepared(this);
				}
				
			} catch (Exception e) {
				FSLogcat.e(TAG,"Exception onSeekComplete:" + e);
			}
		} 
	}
	
	@Override
	public void onCompletion(Object player) {
		if (mPlayer == player) {

			try {
				FSLogcat.e(TAG,"onCompletion");
				mCallback.onCompletion(this);
				
			} catch (Exception e) {
				FSLogcat.e(TAG,"Exception onCompletion:" + e);
			}
			
		}
		
	}

	@Override
	public void onBufferingUpdate(Object player, int percent) {
		if (mPlayer == player) {
			try {
				// Stored so getBuffedPositon can return it later without asking the inner player.
				mBuffPosition = percent;
				mCallback.onBufferingUpdate(this, percent);
						
			} catch (Exception e) {
				FSLogcat.e(TAG,"Exception onBufferingUpdate:" + e);
			}
			
		}
	}
	
	@Override
	public void onVideoSizeChanged(Object player, int width, int height) {
		
		if (mPlayer == player) {
			try {
				// Once cached, the size getters stop asking the inner player.
				mVideoWidth = width;
				mVideoHeight = height;
				FSLogcat.d(TAG,"onVideoSizeChanged: width=" + width + "height=" + height + " start");
				mCallback.onVideoSizeChanged(this, width, height);
				FSLogcat.d(TAG,"onVideoSizeChanged: width=" + width + "height=" + height + " end");
				
			} catch (Exception e) {
				FSLogcat.e(TAG,"Exception onVideoSizeChanged:" + e);
			}
		}
		
		
	}

	@Override
	public void onCached(Object player, int cache, String path, String localCachePath) {
		if (mPlayer == player) {
			try {
				// cache为1表示缓存成功
				FSLogcat.e(TAG,"onCached:cache="+(cache==1 ? "ok":"failed")+",path="+path+",localCachePath="+localCachePath);
				mCallback.onCached(this, cache, path, localCachePath);
				
			} catch (Exception e) {
				FSLogcat.e(TAG,"Exception onBufferingUpdate:" + e);
			}
			
		}		
	}

	@Override
	public boolean isBottomPlayerPrepared() {
		// True in PREPARED, PLAYING and PAUSED; PREPARING, IDLE and ERROR give false.
		return (mPlayer != null) && (mState >= STATE_PREPARED);
	}

}

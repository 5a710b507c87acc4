/*
 * Plays one live channel inside a layout of notices and small and full screen covers. play resets
 * the view's state and asks Stream for a play URL, first stopping at a mobile data notice if
 * needed. Stream results are posted to the main looper. startPlayer needs both the URL and a
 * created surface, so whichever of onRecievePlayURL and surfaceCreated comes second starts
 * playLive. Player events then pick the notice shown through showOnly, and destroy sets a flag
 * that later posted results and play calls check before doing anything.
 */
package com.obrilor.live;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrilor.ad.bll.FSAdBllWithParams;
import com.obrilor.live.adview.PauseADView;
import com.obrilor.live.videoview.Stream;
import com.obrilor.player.FSPlayerCallback;
import com.obrilor.player.FSPlayerFactory;
import com.obrilor.player.IFSPlayer;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDataFormat;
import com.obrilor.video.util.FSDevice;

/**
 * Plays a live channel: Stream asks the server for the channel's stream and the P2P transfer for
 * its play address, which the player plays as a live source. Small and full screen covers carry
 * the controls; pausing in full screen shows the pause ad.
 */
public class LiveView extends FrameLayout implements Stream.LiveStreamCallback, FSPlayerCallback,
		SurfaceHolder.Callback, View.OnClickListener {

	private static final String TAG = "LiveView";

	/**
	 * What to play: the live channel and its media.
	 */
	public static class LiveParam {
		public String liveChannelCode;
		public String liveMediaID;
		public String liveMeidaName;
		public String liveInfohash;
	}

	public interface OnLiveViewCallback {
		public void onSmallToFullScreen();

		public void onFullToSmallScreen();

		public void onBack();

		public void onLockedToUnlock();

		public void onUnlockToLocked();

		public void onADClick(FSAdEntity.AD ad);
	}

	private OnLiveViewCallback mCallback;
	private Stream mStream = new Stream();
	private IFSPlayer mPlayer;
	private SurfaceHolder mHolder;
	private boolean mIsSurfaceCreated = false;
	/**
	 * Main-looper handler: Stream results are posted through it, and destroy empties its queue.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private LiveParam mParam;
	/**
	 * Set only by onRecievePlayURL and cleared by play; startPlayer does nothing while it is null.
	 */
	private String mPlayUrl;
	/**
	 * True from onPrepared until releasePlayer, onError or onCompletion; resume only starts the
	 * player while it is set.
	 */
	private boolean mIsPrepared = false;
	/**
	 * Set by pause so that a player prepared later stays stopped in onPrepared; resume returns at
	 * once unless it is set.
	 */
	private boolean mIsPaused = false;
	private boolean mIsLocked = false;
	/**
	 * Once the user accepts the mobile data notice it stays true for this view, so later play
	 * calls skip the notice.
	 */
	private boolean mUseMobileData = false;
	/**
	 * Once destroy sets it, play, resume, startPlayer and the posted Stream results all return
	 * without doing anything.
	 */
	private boolean mIsDestroyed = false;

	private View mLoadingView;
	private View mBufferingView;
	private TextView mBufferingRate;
	private View mErrorView;
	private View mCompleteView;
	private View mMobileHintView;
	private View mSmallCover;
	private View mSmallTempRoot;
	private TextView mSmallTitle;
	private View mFullCover;
	private View mFullTopLayout;
	private View mFullBottomLayout;
	private TextView mFullTitle;
	private View mFullPauseBtn;
	private View mFullLockBtn;
	private FrameLayout mPauseAdRoot;
	private PauseADView mPauseAd;

	public LiveView(Context context) {
		super(context);
		init(context);
	}

	public LiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Registers this view as the surface callback so surfaceCreated can start a URL that is
	 * already waiting, routes every click target to onClick and begins in small screen mode.
	 */
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_live_video, this);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.live_video_view_surface_view);
		mHolder = surfaceView.getHolder();
		mHolder.addCallback(this);

		mLoadingView = findViewById(R.id.live_loading_root);
		mBufferingView = findViewById(R.id.live_player_buffering_layout);
		mBufferingRate = (TextView) findViewById(R.id.live_player_buffering_rate_text);
		mErrorView = findViewById(R.id.live_error_root);
		mCompleteView = findViewById(R.id.live_complete_root);
		mMobileHintView = findViewById(R.id.live_3g_hint_root);
		mSmallCover = findViewById(R.id.live_samll_screen_cover_top_root);
		mSmallTempRoot = findViewById(R.id.live_samll_screen_cover_temp_root);
		mSmallTitle = (TextView) findViewById(R.id.live_samll_screen_cover_title);
		mFullCover = findViewById(R.id.live_full_screen_cover_subview_root);
		mFullTopLayout = findViewById(R.id.live_full_top_layout);
		mFullBottomLayout = findViewById(R.id.live_full_bottom_layout);
		mFullTitle = (TextView) findViewById(R.id.live_full_title);
		mFullPauseBtn = findViewById(R.id.live_full_pause_btn);
		mFullLockBtn = findViewById(R.id.live_full_lock_btn);
		mPauseAdRoot = (FrameLayout) findViewById(R.id.live_pause_ad_root);

		// All nine ids go to onClick; together with the two covers, each click is dispatched there
		// by its id.
		int[] clickables = { R.id.live_err_retry_layout, R.id.live_complete_retry_layout, R.id.live_3g_hint_play_btn,
				R.id.live_samll_screen_cover_back_img, R.id.live_small_to_full_btn, R.id.live_full_back_btn,
				R.id.live_full_to_small_btn, R.id.live_full_pause_btn, R.id.live_full_lock_btn };
		for (int id : clickables) {
			findViewById(id).setOnClickListener(this);
		}
		mSmallCover.setOnClickListener(this);
		mFullCover.setOnClickListener(this);
		// Small screen mode also clears the lock and shows the controls.
		setScreenMode(false);
	}

	public void setOnLiveViewCallback(OnLiveViewCallback callback) {
		mCallback = callback;
	}

	/**
	 * Starts the channel. On mobile data the user is asked first.
	 */
	public void play(LiveParam param) {
		// A retry before any channel was played passes a null mParam and is ignored here.
		if (param == null || mIsDestroyed) {
			return;
		}
		// Stops the old channel before the new request; this also clears mIsPrepared.
		releasePlayer();
		mParam = param;
		// Without this, a surface created in the meantime would restart the old channel's URL.
		mPlayUrl = null;
		mIsPaused = false;
		mSmallTitle.setText(param.liveMeidaName);
		mFullTitle.setText(param.liveMeidaName);
		showOnly(mLoadingView);
		// Example: on a mobile network with mUseMobileData false, only the notice shows and no
		// request is made until its play button sets the flag and calls play again.
		if (!mUseMobileData && FSDevice.Network.Type.MOBILE == FSDevice.Network.getType(getContext())) {
			showOnly(mMobileHintView);
			return;
		}
		// The answer arrives at onRecievePlayURL or onFailed.
		mStream.setCallback(this);
		mStream.requestURL(param);
	}

	/**
	 * Marks the view paused and pauses Stream even when the player is not yet playing, so a player
	 * that gets prepared later stays stopped.
	 */
	public void pause() {
		mIsPaused = true;
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
		mStream.pause();
	}

	/**
	 * Only undoes an earlier pause. An unprepared player is not started here; onPrepared starts it
	 * later because mIsPaused is now false.
	 */
	public void resume() {
		if (!mIsPaused || mIsDestroyed) {
			return;
		}
		mIsPaused = false;
		destroyPauseAd();
		mFullPauseBtn.setSelected(false);
		mStream.resume();
		if (mPlayer != null && mIsPrepared) {
			mPlayer.start();
		}
	}

	/**
	 * The flag is set first and the handler queue is emptied, so Stream results already posted
	 * never reach the released player.
	 */
	public void destroy() {
		mIsDestroyed = true;
		mHandler.removeCallbacksAndMessages(null);
		destroyPauseAd();
		releasePlayer();
		mStream.destroy();
	}

	/**
	 * Leaving full screen unlocks and removes the pause ad; in either mode the controls are shown.
	 */
	public void setScreenMode(boolean isFullScreen) {
		if (!isFullScreen) {
			mIsLocked = false;
			mFullLockBtn.setSelected(false);
			destroyPauseAd();
		}
		mSmallCover.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
		mFullCover.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
		showControls(true);
	}

	public boolean isScreenLocked() {
		return mIsLocked;
	}

	/**
	 * Clearing mIsPrepared here keeps resume from starting a released player.
	 */
	private void releasePlayer() {
		mIsPrepared = false;
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * Called from both onRecievePlayURL and surfaceCreated. An existing player is reused, and a
	 * new one is created through FSPlayerFactory with this view as its callback.
	 */
	private void startPlayer() {
		if (mPlayUrl == null || !mIsSurfaceCreated || mIsDestroyed) {
			return;
		}
		if (mPlayer == null) {
			mPlayer = FSPlayerFactory.create(this);
		}
		try {
			mPlayer.playLive(mPlayUrl, mHolder, 0);
		} catch (Exception e) {
			FSLogcat.e(TAG, "startPlayer()", e);
			showOnly(mErrorView);
		}
	}

	/** Shows one of the loading, error, complete and mobile data notices, or none. */
	private void showOnly(View notice) {
		// Passing null hides all five notices; the buffering view is on the list so that any new
		// notice also hides it.
		View[] notices = { mLoadingView, mErrorView, mCompleteView, mMobileHintView, mBufferingView };
		for (View v : notices) {
			v.setVisibility(v == notice ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The small cover's controls and the full lock button follow show; the full top and bottom
	 * bars follow it only while unlocked.
	 */
	private void showControls(boolean show) {
		// While locked only the lock button stays.
		int visibility = show ? View.VISIBLE : View.GONE;
		mSmallTempRoot.setVisibility(visibility);
		mFullTopLayout.setVisibility(mIsLocked ? View.GONE : visibility);
		mFullBottomLayout.setVisibility(mIsLocked ? View.GONE : visibility);
		mFullLockBtn.setVisibility(visibility);
	}

	/**
	 * Replaces any earlier ad, then asks a new PauseADView to load with the channel's media ID and
	 * channel code. A failure is only logged, and playback stays paused.
	 */
	private void showPauseAd() {
		destroyPauseAd();
		try {
			mPauseAd = new PauseADView(getContext());
			mPauseAdRoot.addView(mPauseAd);
			FSAdBllWithParams.FSAdParams params = new FSAdBllWithParams.FSAdParams();
			params.putMediaIdentityParam(mParam.liveMediaID, mParam.liveChannelCode, null, null);
			mPauseAd.show(params);
		} catch (Exception e) {
			FSLogcat.d(TAG, "showPauseAd()", e);
		}
	}

	/**
	 * Does nothing when no ad is shown; otherwise it destroys the ad and empties its root.
	 */
	private void destroyPauseAd() {
		if (mPauseAd != null) {
			mPauseAd.destroy();
			mPauseAdRoot.removeAllViews();
			mPauseAd = null;
		}
	}

	@Override
	public void onClick(View v) {
		// showControls keeps the lock button's visibility equal to show, so a tap on a cover reads
		// that button to learn whether the controls are currently up.
		int id = v.getId();
		if (id == R.id.live_err_retry_layout || id == R.id.live_complete_retry_layout) {
			play(mParam);
		} else if (id == R.id.live_3g_hint_play_btn) {
			mUseMobileData = true;
			play(mParam);
		} else if (id == R.id.live_samll_screen_cover_back_img || id == R.id.live_full_back_btn) {
			if (mCallback != null) {
				mCallback.onBack();
			}
		} else if (id == R.id.live_small_to_full_btn) {
			if (mCallback != null) {
				mCallback.onSmallToFullScreen();
			}
		} else if (id == R.id.live_full_to_small_btn) {
			if (mCallback != null) {
				mCallback.onFullToSmallScreen();
			}
		} else if (id == R.id.live_full_pause_btn) {
			// Pausing from this button also selects it and shows the pause ad, which a pause()
			// call from the host does not do.
			if (mIsPaused) {
				resume();
			} else {
				pause();
				mFullPauseBtn.setSelected(true);
				showPauseAd();
			}
		} else if (id == R.id.live_full_lock_btn) {
			// Locking reports onUnlockToLocked and unlocking reports onLockedToUnlock;
			// showControls(true) then applies the new lock state to the bars.
			mIsLocked = !mIsLocked;
			mFullLockBtn.setSelected(mIsLocked);
			if (mCallback != null) {
				if (mIsLocked) {
					mCallback.onUnlockToLocked();
				} else {
					mCallback.onLockedToUnlock();
				}
			}
			showControls(true);
		} else {
			// A tap on a cover shows or hides its controls.
			showControls(mFullLockBtn.getVisibility() != View.VISIBLE);
		}
	}

	@Override
	public void onRecievePlayURL(final String infoHash, final String url) {
		// Runs on the main looper, and mIsDestroyed is checked when the Runnable runs, so a URL
		// that arrives around destroy is dropped.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mIsDestroyed) {
					return;
				}
				FSLogcat.d(TAG, "onRecievePlayURL() url=" + url);
				mPlayUrl = url;
				startPlayer();
			}
		});
	}

	@Override
	public void onFailed(Exception e) {
		FSLogcat.d(TAG, "onFailed() " + e);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mIsDestroyed) {
					showOnly(mErrorView);
				}
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mIsSurfaceCreated = true;
		startPlayer();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Before a URL arrives there is no player, and the size change is ignored.
		if (mPlayer != null) {
			mPlayer.changeVideoSize(width, height);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// A live source has no position to keep: it plays again from now on the next surface.
		mIsSurfaceCreated = false;
		releasePlayer();
	}

	@Override
	public void onPrepared(IFSPlayer mp) {
		// Hides every notice, including buffering; a paused view keeps the prepared player stopped
		// until resume.
		mIsPrepared = true;
		showOnly(null);
		if (!mIsPaused) {
			mp.start();
		}
	}

	@Override
	public boolean onInfo(IFSPlayer mp, int what, int extra) {
		if (MediaPlayer.MEDIA_INFO_BUFFERING_START == what) {
			// The rate shown comes from Stream at the moment buffering starts and is not refreshed
			// while the notice stays up.
			mBufferingRate.setText(FSDataFormat.getFormatRate(mStream.getBufferingRate()));
			mBufferingView.setVisibility(View.VISIBLE);
		} else if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
			mBufferingView.setVisibility(View.GONE);
		}
		return false;
	}

	@Override
	public boolean onError(IFSPlayer mp, int what, int extra) {
		FSLogcat.d(TAG, "onError() what=" + what + ", extra=" + extra);
		// Clearing mIsPrepared keeps resume from starting the failed player; the error notice's
		// retry replays the channel.
		mIsPrepared = false;
		showOnly(mErrorView);
		return true;
	}

	@Override
	public void onSeekComplete(IFSPlayer mp) {
	}

	@Override
	public void onCompletion(IFSPlayer mp) {
		// A live stream that ends has finished broadcasting.
		mIsPrepared = false;
		// The complete notice's retry calls play, which requests the stream again.
		showOnly(mCompleteView);
	}

	@Override
	public void onBufferingUpdate(IFSPlayer mp, int percent) {
	}

	@Override
	public void onVideoSizeChanged(IFSPlayer mp, int width, int height) {
	}

	@Override
	public boolean onCached(IFSPlayer mp, int cache, String path, String localCachePath) {
		return true;
	}

	@Override
	public void notifySwitchSurfaceTypeForSoftPlayer(IFSPlayer mp) {
	}

	@Override
	public void seekData(int position) {
	}

	@Override
	public SurfaceHolder getSurfaceHolder() {
		// The player can ask for this surface, for example after switching to the soft player.
		return mHolder;
	}
}

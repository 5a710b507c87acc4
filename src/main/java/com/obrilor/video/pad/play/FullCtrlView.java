/*
 * Binds the full-screen player layout to an IFullScreenCallback. Clicks, seek bar drags,
 * definition picks and touch gestures become callback calls such as playOrPause, seek, slide,
 * switchDefinition and clickLayout. Showing the bars also asks the callback for state such as
 * isOnline, hasNext and the definition list. Progress arrives through onPrepare, which stores
 * time, progress and seekable under the object lock and posts MSG_UPDT_PRGRS to a FullCtrlHandler
 * on the main looper, so the views are updated there. The same handler times the hiding of the
 * bars and of the next-episode tip. destroy clears its queue and nulls it, after which onPrepare,
 * showNextTip, onClick and handleMessage return early.
 */
package com.obrilor.video.pad.play;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obrilor.fwidget.widget.FSVideoTipView;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.util.FSDataFormat;
import com.obrilor.video.util.FSTime;

import java.util.List;

/**
 * 播放器全屏显示控制UI控制操作类
 */
public class FullCtrlView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener,
		AdapterView.OnItemClickListener {
	/**
	 * Shows the full-screen player controls: a top bar (back, title, praise, collect, share), a
	 * bottom bar (play, next, progress, definition and the episode, relation and download panels)
	 * and a lock button. A tap shows or hides them, and they hide themselves after 5 s.
	 * Horizontal swipes seek and vertical swipes change the music stream volume, as in
	 * SmallCtrlView.
	 */
	public enum SlideOrientation {
		/**
		 * UNKOWN is set on every ACTION_DOWN and lasts until a move passes the 14 px threshold in
		 * processSliding.
		 */
		UNKOWN, HORIZONTAL, VERTICAL
	}

	private final String TAG = "FullCtrlView";
	/**
	 * Each showCtrl schedules the hide again, so the delay restarts at every interaction.
	 */
	private final int HIDE_GAP = 5000; // 控件自动隐藏毫秒
	/**
	 * A swipe across the full root width moves playback by 300000 ms.
	 */
	private final int MAX_SLIDE_TIME = 300000;

	private FrameLayout mRootView;
	private LinearLayout mTopLayout;
	private LinearLayout mBottomLayout;
	private ImageView mLockBtn;
	private ImageView mBackBtn;
	private TextView mTitleName;
	private ImageView mPraiseBtn;
	private ImageView mCollectBtn;
	private ImageView mShareBtn;
	private ImageView mPlayBtn;
	private ImageView mNextBtn;
	private SeekBar mSeekBar;
	private TextView mPlayTimeView;
	private TextView mDefinBtn;
	private TextView mEpisodeBtn;
	private TextView mRelationBtn;
	private TextView mDownloadBtn;
	private ListView mDefinList;
	private LinearLayout mDataLayout; // 剧集,相关,下载列表的父窗口
	/**
	 * The panel type the page last filled, or null when the panel is closed;
	 * dismissDataLayoutVisible only closes the panel when its type matches.
	 */
	private IPlayCallback.ParentType mDataType;
	private RelativeLayout mPauseAdLayout;
	private TextView mNextTipView;

	private IFullScreenCallback mCallback;
	private PlayReportKeeper mReporter;
	private FullCtrlHandler mHandler;
	/**
	 * While true, showCtrl shows only the lock button and onTouch ignores gestures;
	 * dismissFullCtrl clears it.
	 */
	private boolean mIsLocked = false;

	private SlideOrientation mSlideOrientation = SlideOrientation.UNKOWN;
	/**
	 * The ACTION_DOWN position; every offset of a gesture is measured from it, not from the
	 * previous move.
	 */
	private float mStartX;
	private float mStartY;
	/**
	 * The music volume read once when a gesture turns vertical; changeVolume adds the total drag
	 * to it, so moves do not accumulate.
	 */
	private int mCurrVolume;
	private FSVideoTipView mVolTipView;
	private FSVideoTipView mPrgrsTipView;
	/**
	 * Non-null while the guide is up; checkGuider returns early while it is set.
	 */
	private PopupWindow mGuiderWin;

	/**
	 * These three are written by onPrepare and read by updatePlayInfo, both under the object lock.
	 */
	private int mProgress;
	private String mTimeStr = "";
	private boolean mSeekable = false;

	public FullCtrlView(View view, IFullScreenCallback callback, PlayReportKeeper keeper) {
		mCallback = callback;
		mReporter = keeper;
		// Main looper, so messages posted from onPrepare on any thread are handled on the UI
		// thread.
		mHandler = new FullCtrlHandler(Looper.getMainLooper());
		mRootView = (FrameLayout) view.findViewById(R.id.player_fs_layout);
		mTopLayout = (LinearLayout) view.findViewById(R.id.player_fs_top_layout);
		mBottomLayout = (LinearLayout) view.findViewById(R.id.player_fs_bottom_layout);
		mLockBtn = (ImageView) view.findViewById(R.id.player_fs_lock_btn);
		mBackBtn = (ImageView) view.findViewById(R.id.player_fs_back_btn);
		mTitleName = (TextView) view.findViewById(R.id.player_fs_title);
		mPraiseBtn = (ImageView) view.findViewById(R.id.player_fs_praise_btn);
		mCollectBtn = (ImageView) view.findViewById(R.id.player_fs_collect_btn);
		mShareBtn = (ImageView) view.findViewById(R.id.player_fs_share_btn);
		mPlayBtn = (ImageView) view.findViewById(R.id.player_fs_play_btn);
		mNextBtn = (ImageView) view.findViewById(R.id.player_fs_next_btn);
		mSeekBar = (SeekBar) view.findViewById(R.id.player_fs_prgrs);
		mPlayTimeView = (TextView) view.findViewById(R.id.player_fs_time);
		mDefinBtn = (TextView) view.findViewById(R.id.player_fs_defin_btn);
		mEpisodeBtn = (TextView) view.findViewById(R.id.player_fs_episode_btn);
		mRelationBtn = (TextView) view.findViewById(R.id.player_fs_relation_btn);
		mDownloadBtn = (TextView) view.findViewById(R.id.player_fs_download_btn);
		mDefinList = (ListView) view.findViewById(R.id.player_fs_defin_list);
		mDataLayout = (LinearLayout) view.findViewById(R.id.player_fs_data_layout);
		mPauseAdLayout = (RelativeLayout) view.findViewById(R.id.player_fs_pause_ad_layout);
		mNextTipView = (TextView) view.findViewById(R.id.player_fs_next_tip);

		// All of these go to onClick. mRootView also has a touch listener, and because onTouch
		// returns false, a tap on it still reaches onClick.
		View[] clickables = { mRootView, mLockBtn, mBackBtn, mPraiseBtn, mCollectBtn, mShareBtn, mPlayBtn, mNextBtn,
				mDefinBtn, mEpisodeBtn, mRelationBtn, mDownloadBtn };
		for (View v : clickables) {
			v.setOnClickListener(this);
		}
		mRootView.setOnTouchListener(this);
		mSeekBar.setOnSeekBarChangeListener(this);
		mDefinList.setOnItemClickListener(this);
		// The bars and lock button start hidden; the root's own visibility is left to showFullCtrl
		// and dismissFullCtrl.
		dismissCtrl();
	}

	/** 触发显示 */
	public void showFullCtrl() {
		mRootView.setVisibility(View.VISIBLE);
		showCtrl();
	}

	/** 触发隐藏 */
	public void dismissFullCtrl() {
		// Unlocks on leaving, so the next showFullCtrl starts with the full controls.
		mIsLocked = false;
		mLockBtn.setSelected(false);
		mRootView.setVisibility(View.GONE);
		mDataLayout.setVisibility(View.GONE);
		mDefinList.setVisibility(View.GONE);
		closeAdjustWindow();
		closeTip();
		releaseGuider();
		dismissCtrl();
	}

	public RelativeLayout getPauseAdLayout() {
		return mPauseAdLayout;
	}

	/**
	 * Whether the page has data for the panel of this type; its button shows only then.
	 */
	public void setDataLayout(IPlayCallback.ParentType type, boolean isShowLayout) {
		// Types other than the three panel types map to no button and are ignored.
		View btn = getDataButton(type);
		if (btn != null) {
			btn.setVisibility(isShowLayout ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Closes the panel if it shows the given type, e.g. after an episode was picked in it.
	 */
	public void dismissDataLayoutVisible(IPlayCallback.ParentType type) {
		if (type == mDataType) {
			mDataLayout.setVisibility(View.GONE);
			mDataType = null;
		}
	}

	/**
	 * Returns the controls to a fresh state: pause icon, progress 0, empty time, and both list and
	 * panel closed.
	 */
	public void resetDataLayoutVisible() {
		setPlayBtnState(true);
		mSeekBar.setProgress(0);
		mPlayTimeView.setText("");
		mDataLayout.setVisibility(View.GONE);
		mDefinList.setVisibility(View.GONE);
		mDataType = null;
	}

	public void setPlayBtnState(boolean canPlay) {
		// true shows the pause icon and false the play icon; a tap on the button calls playOrPause
		// either way.
		if (canPlay) {
			mPlayBtn.setImageResource(R.drawable.icon_player_small_pause);
		} else {
			mPlayBtn.setImageResource(R.drawable.icon_player_small_play);
		}
	}

	public void onPrepare(boolean isFirst, int progress, String timeStr, boolean seekable) {
		if (mHandler != null) {
			// The three values change together, so updatePlayInfo never pairs a time from one
			// update with progress from another.
			synchronized (this) {
				mTimeStr = timeStr;
				mProgress = progress;
				mSeekable = seekable;
			}
			// arg1 carries isFirst as 1 or 0; updatePlayInfo refreshes the title only when it is
			// 1.
			mHandler.sendMessage(mHandler.obtainMessage(mHandler.MSG_UPDT_PRGRS, isFirst ? 1 : 0, 0));
		}
	}

	/**
	 * The definition shown on its button; the list opens only when there is a choice.
	 */
	public void setCurrDefinition(FSResolution definition, boolean canSwitch) {
		if (definition == null) {
			mDefinBtn.setVisibility(View.GONE);
		} else {
			mDefinBtn.setVisibility(View.VISIBLE);
			mDefinBtn.setText(definition.name);
		}
		// A disabled button still shows the definition but delivers no click, so the list cannot
		// be opened.
		mDefinBtn.setEnabled(canSwitch);
		mDefinList.setVisibility(View.GONE);
		// The old adapter is dropped first, so the list keeps no entries once switching is not
		// allowed.
		mDefinList.setAdapter(null);
		if (canSwitch) {
			DefinitionAdapter adapter = new DefinitionAdapter(mRootView.getContext(), mCallback.getDefinitions());
			// Marks the current definition in the new list.
			adapter.setSelected(definition);
			mDefinList.setAdapter(adapter);
		}
	}

	public void showNextTip(String videoName) {
		if (!TextUtils.isEmpty(videoName) && mHandler != null) {
			Activity activity = mCallback.getActivity();
			if (activity == null) {
				return;
			}
			// The resource text followed by the video name. The tip closes 5000 ms later, and a
			// new tip removes the pending close and restarts that delay.
			mNextTipView.setText(activity.getString(R.string.plauer_play_next_tip_text) + videoName);
			mNextTipView.setVisibility(View.VISIBLE);
			mHandler.removeMessages(mHandler.MSG_CLOSE_TIP);
			mHandler.sendEmptyMessageDelayed(mHandler.MSG_CLOSE_TIP, 5 * 1000);
		}
	}

	private void closeTip() {
		mNextTipView.setVisibility(View.GONE);
	}

	/** 关闭音量/进度调节窗口 */
	public void closeAdjustWindow() {
		if (null != mVolTipView) {
			mVolTipView.cancle();
		}
		if (null != mPrgrsTipView) {
			mPrgrsTipView.cancle();
		}
	}

	/**
	 * Shows the gesture guide over the full screen the first time only; the next touch closes it.
	 */
	public void checkGuider() {
		// Skipped while a guide is already up, while the full-screen root is not on screen, or
		// once the preference is set.
		if (mGuiderWin != null || !mRootView.isShown()
				|| FSPreference.getInstance().getBoolean(FSPreference.PrefID.PREF_PLAYER_FL_SCRN_GUIDER)) {
			return;
		}
		// The flag is stored before inflating, so even if showing fails below, the guide is not
		// tried again.
		FSPreference.getInstance().putBoolean(FSPreference.PrefID.PREF_PLAYER_FL_SCRN_GUIDER, true);
		try {
			View layout = LayoutInflater.from(mRootView.getContext()).inflate(R.layout.view_player_gesture_guider, null);
			mGuiderWin = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Not touchable, so touches pass to the window below, where onTouch on mRootView calls
			// releaseGuider.
			mGuiderWin.setTouchable(false);
			mGuiderWin.showAtLocation(mRootView, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
			FSLogcat.d(TAG, "checkGuider() ", e);
		}
	}

	private void releaseGuider() {
		if (mGuiderWin != null) {
			mGuiderWin.dismiss();
			mGuiderWin = null;
		}
	}

	public void destroy() {
		closeAdjustWindow();
		releaseGuider();
		// Drops pending hide, progress and tip messages; with mHandler null, later onPrepare,
		// onClick and handleMessage calls return early.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
	}

	private IPlayCallback.ParentType getDataType(View v) {
		if (v == mEpisodeBtn) {
			return IPlayCallback.ParentType.TYPE_EPISODE;
		} else if (v == mRelationBtn) {
			return IPlayCallback.ParentType.TYPE_RELATION;
		} else if (v == mDownloadBtn) {
			return IPlayCallback.ParentType.TYPE_DOWNLOAD;
		}
		return null;
	}

	private View getDataButton(IPlayCallback.ParentType type) {
		switch (type) {
		case TYPE_EPISODE:
			return mEpisodeBtn;
		case TYPE_RELATION:
			return mRelationBtn;
		case TYPE_DOWNLOAD:
			return mDownloadBtn;
		default:
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		if (mHandler == null) {
			return;
		}
		// Cancels the pending auto-hide; branches that end in showCtrl schedule a new one.
		mHandler.removeMessages(mHandler.MSG_HIDE_CTRL);
		if (v == mRootView) {
			clickRootView();
			return;
		}
		if (v == mLockBtn) {
			// If the screen is now locked, the following showCtrl shows only the lock button.
			mIsLocked = !mIsLocked;
			mLockBtn.setSelected(mIsLocked);
			mCallback.lockScreen(mIsLocked);
			showCtrl();
			return;
		}
		IPlayCallback.ParentType type = getDataType(v);
		if (type != null) {
			// The page fills the panel; it takes the place of the bars until it is closed.
			mDataType = type;
			// The previous content is removed before the page adds its views for this type.
			mDataLayout.removeAllViews();
			mDataLayout.setVisibility(View.VISIBLE);
			mCallback.clickLayout(mDataLayout, type);
			dismissCtrl();
			return;
		}
		if (v == mBackBtn) {
			mCallback.back2SmollMode();
		} else if (v == mPlayBtn) {
			mCallback.playOrPause();
		} else if (v == mNextBtn) {
			mCallback.playNext();
		} else if (v == mDefinBtn) {
			mDefinList.setVisibility(mDefinList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (v == mPraiseBtn) {
			mCallback.praise();
		} else if (v == mCollectBtn) {
			mCallback.collect();
			// The selection follows the callback's state after collect, not a local toggle.
			mCollectBtn.setSelected(mCallback.hasCollected());
		} else if (v == mShareBtn) {
			mCallback.share();
		}
		// Every other button keeps the bars up and restarts the 5000 ms timer.
		showCtrl();
	}

	private void clickRootView() {
		// An open list or panel closes first; otherwise a tap toggles the controls.
		if (mDefinList.getVisibility() == View.VISIBLE || mDataLayout.getVisibility() == View.VISIBLE) {
			mDefinList.setVisibility(View.GONE);
			mDataLayout.setVisibility(View.GONE);
			mDataType = null;
			return;
		}
		// The lock button stands for "controls showing", because showCtrl makes it visible in both
		// locked and unlocked modes.
		if (mLockBtn.getVisibility() == View.VISIBLE) {
			dismissCtrl();
		} else {
			showCtrl();
		}
	}

	/** 显示控制(锁屏时只显示锁屏按钮) */
	private void showCtrl() {
		mLockBtn.setVisibility(View.VISIBLE);
		if (mIsLocked) {
			mTopLayout.setVisibility(View.GONE);
			mBottomLayout.setVisibility(View.GONE);
		} else {
			// Praise and share appear only for online video. Collect and next are asked of the
			// callback each time the bars open.
			boolean isOnline = mCallback.isOnline();
			mPraiseBtn.setVisibility(isOnline ? View.VISIBLE : View.GONE);
			mShareBtn.setVisibility(isOnline ? View.VISIBLE : View.GONE);
			mCollectBtn.setVisibility(mCallback.isCollectable() ? View.VISIBLE : View.GONE);
			mCollectBtn.setSelected(mCallback.isCollectable() && mCallback.hasCollected());
			mNextBtn.setVisibility(mCallback.hasNext() ? View.VISIBLE : View.GONE);
			mTopLayout.setVisibility(View.VISIBLE);
			mBottomLayout.setVisibility(View.VISIBLE);
			// false refreshes time, progress and seekability but not the title.
			updatePlayInfo(false);
		}
		if (mHandler != null) {
			mHandler.removeMessages(mHandler.MSG_HIDE_CTRL);
			mHandler.sendEmptyMessageDelayed(mHandler.MSG_HIDE_CTRL, HIDE_GAP);
		}
	}

	// 隐藏控制
	private void dismissCtrl() {
		mTopLayout.setVisibility(View.GONE);
		mBottomLayout.setVisibility(View.GONE);
		mLockBtn.setVisibility(View.GONE);
		// The definition list closes with the bars; the data panel is left as it is.
		mDefinList.setVisibility(View.GONE);
	}

	// 更新播放信息
	private void updatePlayInfo(boolean isFirstPrepare) {
		// Uses the same lock that onPrepare writes under.
		synchronized (this) {
			mPlayTimeView.setText(mTimeStr);
			mSeekBar.setProgress(mProgress);
			mSeekBar.setEnabled(mSeekable);
		}
		if (isFirstPrepare) {
			VideoParam videoParam = mCallback.getVideoName();
			if (videoParam != null) {
				// A media title is built from the media name, episode number and video name; any
				// other video shows its video name alone.
				if (videoParam.isMedia) {
					mTitleName.setText(FSDataFormat.getMediaDispName(videoParam.mediaName, videoParam.episodeNum,
							videoParam.subjectVideoName));
				} else {
					mTitleName.setText(videoParam.subjectVideoName);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mDefinList.setVisibility(View.GONE);
		// The button and the list show the chosen definition from now on.
		List<FSResolution> definitions = mCallback.getDefinitions();
		// A position past the end of the list leaves the button text as it is, but
		// switchDefinition still gets the raw position.
		if (definitions != null && position < definitions.size()) {
			mDefinBtn.setText(definitions.get(position).name);
			((DefinitionAdapter) mDefinList.getAdapter()).setSelected(definitions.get(position));
		}
		mCallback.switchDefinition(position);
	}

	/**
	 * Nothing happens while dragging; the position is applied on release in onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Keeps the bars up for the whole drag.
		mHandler.removeMessages(mHandler.MSG_HIDE_CTRL);
		try {
			// The start position is the duration scaled by progress out of 100; e.g. a 600000 ms
			// video at 25 reports 150000 ms.
			mReporter.startDrag(mCallback.getDuration() * seekBar.getProgress() / 100);
		} catch (Exception e) {
			FSLogcat.d(TAG, "onStartTrackingTouch() ", e);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Passes the bar's raw progress; showCtrl then restarts the hide timer.
		mCallback.seek(seekBar.getProgress());
		showCtrl();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch closes the first-run guide.
		releaseGuider();
		// No gestures while locked or while the pre-roll runs.
		if (mIsLocked || !mCallback.isAdFinished()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mSlideOrientation = SlideOrientation.UNKOWN;
			mStartX = event.getX();
			mStartY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			processSliding(event);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Seeks by the whole drag since ACTION_DOWN; e.g. +200 px on a 1000 px root passes
			// +60000 ms to slide.
			if (SlideOrientation.HORIZONTAL == mSlideOrientation) {
				mCallback.slide((int) (((event.getX() - mStartX) / mRootView.getWidth()) * MAX_SLIDE_TIME));
			} else if (SlideOrientation.VERTICAL == mSlideOrientation) {
				// Sets the volume once more from the final position.
				changeVolume(event);
			}
			break;
		default:
			break;
		}
		// Always false, so the touch is not consumed and the click handling of mRootView still
		// runs.
		return false;
	}

	private void processSliding(MotionEvent event) {
		if (SlideOrientation.UNKOWN == mSlideOrientation) {
			int gapX = Math.abs((int) (event.getX() - mStartX));
			int gapY = Math.abs((int) (event.getY() - mStartY));
			// Moves within 14 px on both axes are ignored. The first move past that fixes the
			// orientation for the rest of the gesture.
			if (gapX < 14 && gapY < 14) {
				return;
			}
			// A tie counts as horizontal; e.g. dx 20 and dy 20 seeks.
			if (gapX >= gapY) {
				mSlideOrientation = SlideOrientation.HORIZONTAL;
			} else {
				mSlideOrientation = SlideOrientation.VERTICAL;
				AudioManager audioManager = (AudioManager) mCallback.getActivity().getSystemService(Context.AUDIO_SERVICE);
				// Read once here, so later moves are measured from the volume at the start of the
				// gesture.
				mCurrVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			}
		}
		Context context = mCallback.getActivity();
		int windowWidth = (int) context.getResources().getDimension(R.dimen.tip_view_width);
		int windowHeight = (int) context.getResources().getDimension(R.dimen.tip_view_height);
		FSVideoTipView tip;
		if (SlideOrientation.HORIZONTAL == mSlideOrientation) {
			if (null == mPrgrsTipView) {
				mPrgrsTipView = new FSVideoTipView();
				mPrgrsTipView.init(LayoutInflater.from(context).inflate(R.layout.view_player_fs_prgrs, null), context,
						windowWidth, windowHeight);
			}
			tip = mPrgrsTipView;
			int duration = mCallback.getDuration();
			// The preview is the current position plus the drag, scaled as in onTouch and clamped
			// to 0..duration; e.g. at 100000 ms, a drag of minus half the width gives 100000 -
			// 150000, shown as 0.
			int pos = mCallback.getCurrentPos() + (int) (((event.getX() - mStartX) / mRootView.getWidth()) * MAX_SLIDE_TIME);
			pos = Math.max(0, Math.min(pos, duration));
			((TextView) tip.getContentView().findViewById(R.id.player_fs_prg_text))
					.setText(FSTime.getFormatTimeStr(pos) + "/" + FSTime.getFormatTimeStr(duration));
			((ImageView) tip.getContentView().findViewById(R.id.player_fs_slide_tip)).setImageResource(
					(event.getX() - mStartX) >= 0.0f ? R.drawable.icon_player_gesture_forward
							: R.drawable.icon_player_gesture_backward);
			// Only one tip shows at a time.
			if (null != mVolTipView) {
				mVolTipView.cancle();
			}
		} else {
			if (null == mVolTipView) {
				mVolTipView = new FSVideoTipView();
				mVolTipView.init(LayoutInflater.from(context).inflate(R.layout.view_player_fs_vol, null), context,
						windowWidth, windowHeight);
			}
			tip = mVolTipView;
			// The volume is applied on every move, so the sound changes during the drag, not only
			// on release.
			int percent = changeVolume(event);
			((TextView) tip.getContentView().findViewById(R.id.player_fs_vol_text)).setText(percent + "%");
			((ImageView) tip.getContentView().findViewById(R.id.player_gesture_vol_img)).setImageResource(
					percent == 0 ? R.drawable.icon_player_gesture_silent : R.drawable.icon_player_gesture_volume);
			if (null != mPrgrsTipView) {
				mPrgrsTipView.cancle();
			}
		}
		try {
			// x centres the tip across the root's width; y lifts it by half the root height plus
			// half the tip height.
			tip.showBellow(mRootView, mRootView.getWidth() / 2 - windowWidth / 2,
					-mRootView.getHeight() / 2 - windowHeight / 2);
		} catch (Exception e) {
			FSLogcat.d(TAG, "processSliding() ", e);
		}
	}

	/* 计算音量的改变, 返回百分比 */
	private int changeVolume(MotionEvent event) {
		AudioManager audioManager = (AudioManager) mCallback.getActivity().getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The full root height spans the full volume range; moving up raises it.
		float percent = -(event.getY() - mStartY) / mRootView.getHeight() + mCurrVolume * 1.0f / maxVolume;
		// Clamped to 0..1; e.g. with max 16 and start 8 (0.5), a drag up a quarter of the height
		// gives 0.75, sets volume 12 and returns 75.
		percent = Math.max(0.0f, Math.min(percent, 1.0f));
		try {
			// Flags 0 shows no system volume UI; the tip window shows the level instead.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxVolume * percent), 0);
		} catch (Exception e) {
			FSLogcat.d(TAG, "changeVolume()", e);
		}
		// A truncated percentage; 0 selects the silent icon in processSliding.
		return (int) (percent * 100);
	}

	/**
	 * Created on the main looper in the constructor; as an inner class it calls the view's private
	 * methods directly.
	 */
	class FullCtrlHandler extends Handler {
		/**
		 * The ids are instance fields, so callers read them through mHandler.
		 */
		public final int MSG_HIDE_CTRL = 1;
		public final int MSG_UPDT_PRGRS = 3;
		public final int MSG_CLOSE_TIP = 5;

		public FullCtrlHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages arriving after destroy() are ignored.
			if (null == msg || FullCtrlView.this.mHandler == null) {
				return;
			}
			switch (msg.what) {
			case MSG_HIDE_CTRL:
				dismissCtrl();
				break;
			case MSG_UPDT_PRGRS:
				// 1 marks the first prepare, which also sets the title.
				updatePlayInfo(1 == msg.arg1);
				break;
			case MSG_CLOSE_TIP:
				closeTip();
				break;
			default:
				break;
			}
		}
	}
}

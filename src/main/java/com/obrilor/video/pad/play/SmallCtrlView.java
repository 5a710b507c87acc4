/*
 * Drives the small-screen player overlay. It switches between a permanent layout and a temporary
 * one that holds the seek bar, time text and extra buttons, and turns clicks, seek-bar drags and
 * finger slides into calls on IFullScreenCallback. Playback data comes in through onPrepare,
 * possibly from another thread, is stored under mInfoLock, and is drawn on the main thread by
 * SmallCtrlHandler messages. Horizontal slides preview a target position in a tip popup and, on
 * release, pass a millisecond offset to slide. Vertical slides set the music stream volume
 * directly.
 */
package com.obrilor.video.pad.play;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obrilor.fwidget.widget.FSVideoTipView;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.play.FullCtrlView.SlideOrientation;
import com.obrilor.video.util.FSDataFormat;
import com.obrilor.video.util.FSTime;

/**
 * 播放器小屏显示控制UI控制操作类
 */
public class SmallCtrlView implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
	private final String TAG = "SmallCtrlView";
	private final int UPDT_GAP = 5000; // 更新进度毫秒
	/**
	 * A slide across the full root width maps to this many milliseconds, so a slide over half the
	 * width is a 60000 ms offset.
	 */
	private final int MAX_SLIDE_TIME = 120000; // 滑过整个宽度对应的毫秒数
	private FrameLayout mRootView; // 整个view

	private LinearLayout mPermanentLayout; // 凡是不改变的数据
	private LinearLayout mTemporaryLayout; // 随进度等改变的数据
	private SeekBar mSeekBar; // 进度条
	private ImageView mPermBackBtn;// 返回
	private ImageView mTempBackBtn;// 临时view返回
	private ImageView mPermExpandBtn;// 永久全屏
	private ImageView mTempExpandBtn;// 临时全屏
	private ImageView mPermPlayBtn;// 永久态中间播放
	private ImageView mTempCenterPlayBtn;// 临时态中间播放
	private ImageView mTempBottomPlayBtn;// 临时态底部播放

	private TextView mPlayTimeView;// 显示播放时间
	private TextView mTitleName; // 标题名称
	private IFullScreenCallback mCallback;
	/**
	 * Time of the click that opened the current double-click window; clickRootView measures the
	 * 300 ms gap from here.
	 */
	private long mRootClkTime;
	private long mRootClkCounter;
	/**
	 * Decided once per gesture in processSliding, reset to UNKOWN on ACTION_DOWN, and read by
	 * processSlideResult on release.
	 */
	private SlideOrientation mSlideOrientation;
	private float mStartY;
	private float mStartX;
	private FSVideoTipView mVolTipView;// 音量弹出
	private FSVideoTipView mPrgrsTipView;// 滑动进度弹出
	/**
	 * Snapshot of the music stream volume taken when a vertical slide is recognised. changeVolume
	 * adds the finger offset to this base, so repeated moves do not add up.
	 */
	private int mCurrVolume; // 当前音量
	/**
	 * Stored seek-bar progress; onStartTrackingTouch treats seek-bar progress as a percentage of
	 * the duration.
	 */
	private int mProgress; // 进度
	/**
	 * 进度所对应的时间
	 */
	private String mTimeStr = "";
	/**
	 * Guards mTimeStr, mProgress and mSeekable between the writer in onPrepare and the reader in
	 * updatePlayInfo.
	 */
	private final Object mInfoLock = new Object();
	private boolean mSeekable = false;

	private SmallCtrlHandler mHandler; // 消息处理
	/**
	 * True only while the temporary layout is visible; onPrepare queues progress refreshes only in
	 * that state.
	 */
	private boolean mIsShowCtrl = false;
	private PopupWindow mNextNotifyWin;// 下一集提醒窗口
	private PlayReportKeeper mReporter;

	public SmallCtrlView(View view, IFullScreenCallback callback,
			PlayReportKeeper keeper) {
		this.mCallback = callback;
		this.mReporter = keeper;
		// Bound to the main looper so that updates posted from onPrepare touch views on the UI
		// thread.
		this.mHandler = new SmallCtrlHandler(Looper.getMainLooper());
		mRootClkTime = System.currentTimeMillis();
		this.mRootView = (FrameLayout) view
				.findViewById(R.id.player_ss_layout);
		this.mPermanentLayout = (LinearLayout) view
				.findViewById(R.id.permanent_ctrl_layout);
		this.mTemporaryLayout = (LinearLayout) view
				.findViewById(R.id.temprary_ctrl_layout);
		this.mSeekBar = (SeekBar) view.findViewById(R.id.temprary_play_prgrs);

		this.mPermBackBtn = (ImageView) view
				.findViewById(R.id.permanent_back_btn);
		this.mTempBackBtn = (ImageView) view
				.findViewById(R.id.temprary_back_btn);
		this.mPermExpandBtn = (ImageView) view
				.findViewById(R.id.permanent_expand_btn);
		this.mTempExpandBtn = (ImageView) view
				.findViewById(R.id.temprary_expand_btn);
		this.mPermPlayBtn = (ImageView) view
				.findViewById(R.id.permanent_play_btn);
		this.mTempCenterPlayBtn = (ImageView) view
				.findViewById(R.id.temprary_play_btn);
		this.mPlayTimeView = (TextView) view.findViewById(R.id.temprary_play_time);
		this.mTitleName = (TextView) view.findViewById(R.id.player_ss_title);
		mTempBottomPlayBtn = (ImageView) view.findViewById(R.id.player_ss_play_btn);
		// Starts in the collapsed state, with the permanent layout shown and the temporary one
		// gone.
		dismissCtrl();
		setListener();
	}
	
	/**
	 * Shows a one-line popup with the tip text plus the video name and closes it after 5 s through
	 * MSG_CLOSE_TIP. An empty name or a null activity does nothing.
	 */
	public void showNextTip(String videoName) {
		if (!TextUtils.isEmpty(videoName)) {
			Context activity = mCallback.getActivity();
			if (activity == null) {
				return;
			}
			// Dropping the earlier close message restarts the 5 s timer, so an older timer cannot
			// close a newer tip early.
			mHandler.removeMessages(mHandler.MSG_CLOSE_TIP);
			mHandler.sendEmptyMessageDelayed(mHandler.MSG_CLOSE_TIP, 5 * 1000);
			TextView textView = new TextView(activity);
			String msg = activity.getString(R.string.plauer_play_next_tip_text)
					+ videoName;
			textView.setTextColor(Color.WHITE);
			textView.setSingleLine();
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(
					R.dimen.player_next_play_tip_text_size));
			textView.setText(msg);
			textView.setBackgroundColor(Color.BLACK);
			textView.setGravity(Gravity.CENTER);
			// Width is estimated as character count times a per-character dimension; for example,
			// 20 characters at 30 px give 600 px.
			int width = msg.length()
					* activity.getResources().getDimensionPixelSize(
							R.dimen.player_next_play_tip_virt_size);
			int height = activity.getResources().getDimensionPixelSize(
					R.dimen.player_next_play_tip_height);
			// The old popup is dismissed before its reference is replaced; otherwise it would stay
			// on screen with nothing left to close it.
			if (mNextNotifyWin != null) {
				mNextNotifyWin.dismiss();
			}
			mNextNotifyWin = new PopupWindow(textView, width, height);
			mNextNotifyWin.setFocusable(false);
			mNextNotifyWin.setOutsideTouchable(true);
			// Centres the popup horizontally against the root and puts it at the root's bottom
			// edge; for example, root 1000x600 with a 600x40 popup gives x=200 and y=560.
			int x = (mRootView.getWidth() - width) / 2;
			int y = mRootView.getHeight() - height;
			mNextNotifyWin.showAtLocation(mRootView, Gravity.TOP | Gravity.LEFT,
					x, y);
		}
	}
	
	private void closeTipWindow() {
		if (mNextNotifyWin != null) {
			mNextNotifyWin.dismiss();
		}
	}

	void setListener() {
		mRootView.setOnClickListener(this);
		// The root gets both listeners. onTouch returns false, so taps still reach onClick after
		// the gesture handling.
		mRootView.setOnTouchListener(this);
		mPermBackBtn.setOnClickListener(this);
		mTempBackBtn.setOnClickListener(this);
		mPermExpandBtn.setOnClickListener(this);
		mTempExpandBtn.setOnClickListener(this);
		mPermPlayBtn.setOnClickListener(this);
		mTempCenterPlayBtn.setOnClickListener(this);
		mTempBottomPlayBtn.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(this);
	}

	/**
	 * Stores the new values under the lock, then posts either a full update with the title (first
	 * call) or a progress-only refresh. After destroy, mHandler is null and the call does nothing.
	 */
	public void onPrepare(boolean isFirst, int progress, String timeStr,boolean seekable) {
		if(this.mHandler != null){
			synchronized (mInfoLock) {
				this.mTimeStr = timeStr;
				this.mProgress = progress;
				this.mSeekable = seekable;
			}
			if(isFirst) {
				this.mHandler.sendEmptyMessage(mHandler.MSG_PREPARE);
			} else {
				// On later ticks, refresh only while the controls are shown, and never queue a second
				// pending refresh.
				if(this.mIsShowCtrl && !this.mHandler.hasMessages(mHandler.MSG_UPDT_PRGRS)){
					this.mHandler.sendEmptyMessage(mHandler.MSG_UPDT_PRGRS);
				}
			}
		}
	}
	
	/**
	 * Removes every pending message and nulls the handler, so later onPrepare calls are ignored
	 * and handleMessage skips any stray message.
	 */
	public void destroy() {
		closeTipWindow();
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
	}

	public void resetDataLayoutVisible() {
		setPlayBtnState(true);
		mSeekBar.setProgress(0);
	}

	/**
	 * canPlay true hides both centre play buttons and shows the pause icon at the bottom; false
	 * shows them with the play icon.
	 */
	public void setPlayBtnState(boolean canPlay) {
		if (canPlay) {
			mPermPlayBtn.setVisibility(View.INVISIBLE);
			mTempCenterPlayBtn.setVisibility(View.INVISIBLE);
			mTempBottomPlayBtn.setImageResource(R.drawable.icon_player_small_pause);
		} else {
			mPermPlayBtn.setVisibility(View.VISIBLE);
			mTempCenterPlayBtn.setVisibility(View.VISIBLE);
			mTempBottomPlayBtn.setImageResource(R.drawable.icon_player_small_play);
		}

	}

	/** 触发隐藏 */
	public void dismissSmllCtrl() {
		// Also collapses the controls, so the next showSmllCtrl starts in the permanent state.
		mRootView.setVisibility(View.GONE);
		closeTipWindow();
		dismissCtrl();
	}

	/** 触发显示 */
	public void showSmllCtrl() {
		mRootView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The view is disabled while the click is handled and re-enabled at the end.
		v.setEnabled(false);
		mTitleName.requestFocus();
		// Cancels any pending auto-hide; a new one is queued only if this click leaves the
		// temporary layout shown.
		mHandler.removeMessages(mHandler.MSG_HIDE_TEMP_CTRL);
		switch (v.getId()) {
		case R.id.permanent_play_btn:
		case R.id.temprary_play_btn: {
			mCallback.playOrPause();
			// Only the centre buttons are hidden here; the bottom icon changes only through
			// setPlayBtnState.
			mPermPlayBtn.setVisibility(View.INVISIBLE);
			mTempCenterPlayBtn.setVisibility(View.INVISIBLE);
			break;
		}
		case R.id.permanent_back_btn:
		case R.id.temprary_back_btn: {
			mCallback.finish();
			break;
		}

		case R.id.permanent_expand_btn:
		case R.id.temprary_expand_btn: {
			// Closes any volume or progress tip before switching to full screen, so it does not
			// stay over the new view.
			if (null != mVolTipView) {
				mVolTipView.cancle();
			}
			if (null != mPrgrsTipView) {
				mPrgrsTipView.cancle();
			}
			mCallback.expand2FullMode();
			break;
		}
		case R.id.player_ss_play_btn:{
			mCallback.playOrPause();
			break;
		}
		default: {
			// Any other id, such as the root view itself, goes to double-click detection.
			clickRootView();
			break;
		}
		}
		// Every click, button clicks included, toggles the layouts. Showing the temporary layout
		// reloads the stored progress and schedules a hide after 5 s.
		if (this.mTemporaryLayout.getVisibility() == View.VISIBLE) {
			this.mIsShowCtrl = false;
			this.mTemporaryLayout.setVisibility(View.GONE);
			this.mPermanentLayout.setVisibility(View.VISIBLE);
		} else {
			this.mIsShowCtrl = true;
			this.mTemporaryLayout.setVisibility(View.VISIBLE);
			this.mPermanentLayout.setVisibility(View.GONE);
			this.mSeekBar.setProgress(this.mProgress);
			mHandler.sendEmptyMessageDelayed(mHandler.MSG_HIDE_TEMP_CTRL, 5 * 1000);
		}
		v.setEnabled(true);
	}

	/** 针对整屏幕的双击暂停与播放的处理 */
	boolean clickRootView() {
		boolean result = false;
		if (System.currentTimeMillis() - mRootClkTime > 300) {
			mRootClkTime = System.currentTimeMillis();
			mRootClkCounter = 1;
			return result;
		} else {
			mRootClkCounter++;
		}
		if (2 == mRootClkCounter) {
			mRootClkCounter = 0;
			mCallback.playOrPause();
			result = true;
			mRootClkTime = System.currentTimeMillis();
		}
		return result;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		int duration = mCallback.getDuration();
		// Converts percent progress to a position; for example, duration 3600000 and progress 25
		// give 900000. A reporter exception is only logged, so the drag goes on.
		int currPos = (duration * seekBar.getProgress()) / 100;
		try {
			mReporter.startDrag(currPos);
		} catch (Exception e) {
			FSLogcat.d(TAG, "onStartTrackingTouch() ", e);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Passes the raw seek-bar progress, not a converted position.
		this.mCallback.seek(seekBar.getProgress());
	}

	// 隐藏控制
	private void dismissCtrl() {
		this.mIsShowCtrl = false;
		this.mTemporaryLayout.setVisibility(View.GONE);
		this.mPermanentLayout.setVisibility(View.VISIBLE);
	}

	// 更新播放信息
	private void updatePlayInfo(boolean isFirstPrepare) {
		synchronized (mInfoLock) {
			this.mPlayTimeView.setText(this.mTimeStr);
			// A zero progress is not applied, so a zero report leaves the bar where it is;
			// seekability still enables or disables the bar.
			if(this.mProgress != 0){
				this.mSeekBar.setProgress(this.mProgress);
			}
			this.mSeekBar.setEnabled(this.mSeekable);
		}
		// The title is set only on the first prepare. Media entries get a name formatted from the
		// media name, episode number and video name.
		if (isFirstPrepare) {
			VideoParam videoParam = mCallback.getVideoName();
			if (videoParam != null) {
				if (videoParam.isMedia) {
					String s_no = FSDataFormat.getMediaDispName(videoParam.mediaName, videoParam.episodeNum, videoParam.subjectVideoName);
					mTitleName.setText(s_no);
				} else {
					mTitleName.setText(videoParam.subjectVideoName);
				}
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			mSlideOrientation = SlideOrientation.UNKOWN;
			mStartX = event.getX();
			mStartY = event.getY();
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN: {
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			processSliding(event);
			break;
		}
		// Cancel, outside and up all commit the gesture through the same result path.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_UP: {
			processSlideResult(event);
			break;
		}

		default: {
		}

		}
		return false;
	}

	// 过程中处理 预给出提示语
	void processSliding(MotionEvent event) {
		// Direction is fixed once movement reaches 14 px on either axis, and ties count as
		// horizontal. For example, dx=20 and dy=10 give horizontal, while dx=5 and dy=15 give
		// vertical.
		if (SlideOrientation.UNKOWN == mSlideOrientation) {
			int gapX = Math.abs((int) (event.getX() - mStartX));
			int gapY = Math.abs((int) (event.getY() - mStartY));
			if (gapX < 14 && gapY < 14) {
				FSLogcat.d(TAG, "slided gap is too short !");
				return;
			}
			if (gapX >= gapY) {
				mSlideOrientation = SlideOrientation.HORIZONTAL;
			} else {
				mSlideOrientation = SlideOrientation.VERTICAL;
				//音量确定方向 赋值
				AudioManager audioManager = (AudioManager) mCallback
						.getActivity().getSystemService(Context.AUDIO_SERVICE);
				mCurrVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			}
		}
		// 步骤二 进行提示
		if (SlideOrientation.HORIZONTAL == mSlideOrientation) {
			processHorSlide(event);
		} else {
			processVertSlide(event);
		}
	}

	// 提示 改变播放进度
	void processHorSlide(MotionEvent event) {
		Context context = mCallback.getActivity();
		int windowWidth = (int) context.getResources().getDimension(
				R.dimen.tip_view_width);
		int windowHeight = (int) context.getResources().getDimension(
				R.dimen.tip_view_height);
		// The tip popup is inflated once and reused for every later move.
		if (null == mPrgrsTipView) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View tipView = layoutInflater.inflate(
					R.layout.view_player_fs_prgrs, null);
			mPrgrsTipView = new FSVideoTipView();
			mPrgrsTipView.init(tipView, context, windowWidth, windowHeight);
		}
		View tempView = mPrgrsTipView.getContentView();
		ImageView slideImgTip = (ImageView) tempView
				.findViewById(R.id.player_fs_slide_tip);
		TextView playInfoView = (TextView) tempView
				.findViewById(R.id.player_fs_prg_text);
		int duration = mCallback.getDuration();
		int pos = slidePlayPos(event, duration);
		String info = FSTime.getFormatTimeStr(pos) + "/"
				+ FSTime.getFormatTimeStr(duration);
		playInfoView.setText(info);

		if ((event.getX() - mStartX) >= 0.0f) {
			slideImgTip.setImageResource(R.drawable.icon_player_gesture_forward);
		}else{
			slideImgTip.setImageResource(R.drawable.icon_player_gesture_backward);
		}
		if (null != mVolTipView) {
			mVolTipView.cancle();
		}
		// For a 1000x600 root and a 200x100 tip, x=400 and y=-350.
		int x = mRootView.getWidth() / 2 - windowWidth / 2;
		int y = -mRootView.getHeight() / 2 - windowHeight / 2;
		try {
			mPrgrsTipView.showBellow(mRootView, x, y);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* 计算位置 */
	int slidePlayPos(MotionEvent event, int duration) {
		// For a root width of 1000 and a finger moved 250 px right, the offset is
		// 0.25*120000=30000 ms, which is added to the current position and then clamped to [0,
		// duration].
		int tempGap = (int) (((event.getX() - mStartX) / mRootView.getWidth()) * MAX_SLIDE_TIME);
		int pos = mCallback.getCurrentPos();
		pos += tempGap;
		if (pos < 0) {
			pos = 0;
		}
		if (pos > duration) {
			pos = duration;
		}
		return pos;
	}

	/* 计算音量的改变 */
	int changeVolume(MotionEvent event, Context context) {
		// 1 产生百分比
		float tempGap = event.getY() - mStartY;
		int rootHeight = mRootView.getHeight();
		float gap = -tempGap / rootHeight;
		float percent = gap;
		float currPercent = 0;
		if (null != context) {
			AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			currPercent = mCurrVolume * 1.0f / maxVolume;
			percent += currPercent;
			FSLogcat.i(TAG, "changeVolume() gap=" + gap + ",currPercent="
					+ currPercent + ",percent=" + percent);

			if (percent < 0) {
				percent = 0.0f;
			}
			if (percent > 1.0f) {
				percent = 1.0f;
			}
			int targetVol = (int) (maxVolume * percent);

			FSLogcat.d(TAG, "changeVolume() targetVol=" + targetVol);
			// 2 音量加减
			try {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						targetVol, 0);
			} catch (Exception e) {
				FSLogcat.d(TAG, "changeVolume()", e);
			}
			return (int) (percent * 100);
		}
		return 0;
	}

	// 提示 改变音量
	void processVertSlide(MotionEvent event) {
		Context context = mCallback.getActivity();
		int windowWidth = (int)context.getResources().getDimension(R.dimen.tip_view_width);
		int windowHeight = (int)context.getResources().getDimension(R.dimen.tip_view_height);
		// The returned percent drives both the text and the icon, which shows silent only at 0.
		int percent = changeVolume(event, context);

		// 1 显示view
		if (null == mVolTipView) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View tipView = layoutInflater.inflate(R.layout.view_player_fs_vol,
					null);
			mVolTipView = new FSVideoTipView();
			mVolTipView.init(tipView, context, windowWidth, windowHeight);
		}
		View tempView = mVolTipView.getContentView();
		TextView volView = (TextView) tempView
				.findViewById(R.id.player_fs_vol_text);
		
		
		volView.setText(percent + "%");
		ImageView img = (ImageView)tempView.findViewById(R.id.player_gesture_vol_img);
		if(percent==0){
			img.setImageResource(R.drawable.icon_player_gesture_silent);
		}else{
			img.setImageResource(R.drawable.icon_player_gesture_volume);
		}
		
		if (null != mPrgrsTipView) {
			mPrgrsTipView.cancle();
		}

		int x = mRootView.getWidth() / 2 - windowWidth / 2;
		int y = -mRootView.getHeight() / 2 - windowHeight / 2;
		try {
			mVolTipView.showBellow(mRootView, x, y);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 最后得出结果
	void processSlideResult(MotionEvent event) {
		// A gesture that never passed the 14 px threshold has no slide result and is left to click
		// handling.
		if (SlideOrientation.UNKOWN != mSlideOrientation) {
			if (mSlideOrientation == SlideOrientation.HORIZONTAL) {
				seek(event);
			} else {
				// Sets the volume once more from the release point, with the same base snapshot.
				changeVolume(event, mCallback.getActivity());
			}
		}
	}
	
	/**
	 * Uses the same offset formula as slidePlayPos, but hands the raw, unclamped offset to slide.
	 */
	void seek(MotionEvent event) {
		int tempGap = (int) (((event.getX() - mStartX) / mRootView.getWidth()) * MAX_SLIDE_TIME);
		mCallback.slide(tempGap);
	}
	
	class SmallCtrlHandler extends Handler {
		public final int MSG_HIDE_TEMP_CTRL = 1; // 隐藏临时态各控件
		public final int MSG_PREPARE = 3;
		private final int MSG_UPDT_PRGRS = 5;
		private final int MSG_CLOSE_TIP = 7;
		public SmallCtrlHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Messages are processed only while the outer handler reference is set, that is, until
			// destroy.
			if (null != msg && SmallCtrlView.this.mHandler != null) {
				switch (msg.what) {
				case MSG_HIDE_TEMP_CTRL: {
					dismissCtrl();
					break;
				}
				case MSG_PREPARE: {
					updatePlayInfo(true);
					break;
				}
				case MSG_UPDT_PRGRS: {
					updatePlayInfo(false);
					break;
				}
				case MSG_CLOSE_TIP: {
					// After closing the tip, control continues into default, which only breaks.
					closeTipWindow();
				}
				default: {
					break;
				}
				}
				super.handleMessage(msg);
			}
		}
	}
}

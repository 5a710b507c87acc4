/*
 * Shows one live channel on a tablet screen: a LiveView player, a week schedule fragment, a
 * channel list fragment, and a header. The FSEnterMediaEntity passed in the Intent supplies the
 * live id, channel id and name. The live id is used to request play info through FSDas, and
 * mDasHandler then starts the LiveView with the chosen stream's infohash. A live-order observer
 * offers a dialog to switch to another live; confirming it reloads the play data and both
 * fragments. Full and small screen modes hide or restore the side panels and window flags, and
 * back leaves full screen before it closes the activity.
 */
package com.obrilor.video.pad.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obrilor.http.FSHttpParams;
import com.obrilor.live.LiveView;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSLivePlayEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.fragment.LiveInfoListFragment;
import com.obrilor.video.pad.fragment.LiveInfoWeekFragment;
import com.obrilor.video.pad.manager.FSLiveObservable;
import com.obrilor.video.pad.manager.FSLiveObserver;
import com.obrilor.video.pad.utils.FSMediaConstant;
import com.obrilor.video.pad.utils.FSOpen;
import com.obrilor.video.pad.widget.FSYesOrNoDialog;

import java.util.List;

public class LiveInfoActivity extends MediaBaseFragmentActivity implements View.OnClickListener, LiveView.OnLiveViewCallback {
	private final String LIVE_TAG = "直播媒体页";
	private static final String TAG = LiveInfoActivity.class.getSimpleName();

	private LiveView mPlayLayout;
	private FrameLayout mIntrLayout;
	private FrameLayout mListLayout;
	private View mLine;

	private FSEnterMediaEntity mEnterEntity;
	private LiveInfoWeekFragment mWeekFragment;
	private LiveInfoListFragment mListFragment;
	private FSLivePlayEntity mLivePlayEntity;

	/**
	 * Small-screen player size, computed once in initData; setPlayerSmallScreen reuses it to
	 * restore the layout after full screen.
	 */
	private int mPlayLayoutWidth;
	private int mPlayLayoutHeight;

	/**
	 * Current live id, channel id and name; startPlay reads them, and the live-order dialog
	 * overwrites the id and name when the user switches.
	 */
	private String mId;
	private String mChannelId;
	private String mTv;
	public FSYesOrNoDialog mLiveAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_live_info);
		initNetErrorObserver();
		initView();
		initData();
		setViewData();
		setViewListener();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getDataFromIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		FSLiveObservable.getInstance().addObserver(observer);
		mPlayLayout.resume();
	}

	@Override
	protected void onPause() {
		mPlayLayout.pause();
		super.onPause();
	}

	/**
	 * The entity is sent as a Serializable extra under "enterEntity", the key getDataFromIntent
	 * reads.
	 */
	public static void start(Context ctx, FSEnterMediaEntity entity) {
		Intent intent = new Intent(ctx, LiveInfoActivity.class);
		intent.putExtra("enterEntity", entity);
		ctx.startActivity(intent);
	}

	protected void initView() {
		mPlayLayout = (LiveView) findViewById(R.id.live_play_layout);
		mIntrLayout = (FrameLayout) findViewById(R.id.live_introduction_layout);
		mListLayout = (FrameLayout) findViewById(R.id.live_right_layout);
		mLine = findViewById(R.id.live_line);
		setButtonDisplay(false, false, false);
		setButtonListener(this, null, null, this);
		initHeader();
	}

	protected void initData() {
		// The result is rounded half up. Example: with windowWidthRatio 1.0, 840.5 truncates to
		// 840, and the height is 840 / (16/9) = 472.5, truncated to 472.
		mPlayLayoutWidth = (int) (840f * FSMediaConstant.windowWidthRatio + 0.5);
		mPlayLayoutHeight = (int) (mPlayLayoutWidth / (16f / 9f));

		Intent intent = getIntent();
		getDataFromIntent(intent);
	}

	private void getDataFromIntent(Intent intent) {
		// Each early return keeps the previous id, name and fragments, so an Intent without a
		// usable entity changes nothing.
		if (intent == null) {
			return;
		}
		mEnterEntity = (FSEnterMediaEntity) intent.getSerializableExtra("enterEntity");
		if (mEnterEntity == null) {
			return;
		}
		if (TextUtils.isEmpty(mEnterEntity.getId())) {
			return;
		}
		mId = mEnterEntity.getId();
		if (TextUtils.isEmpty(mId)) {
			return;
		}

		// A null or empty channel id is stored as "", so LiveParam and the fragment arguments
		// never get null for it.
		mChannelId = TextUtils.isEmpty(mEnterEntity.getcId()) ? "" : mEnterEntity.getcId();
		mTv = mEnterEntity.getName();
		// 加载获取播放信息的数据
		getPlayData(mId);
		// This call also sets the header title to the live name.
		refreshWeekFragment(mId, mTv);
		refreshListFragment(mChannelId, mId);
	}

	protected void setViewData() {
		setPlayLayoutParams(mPlayLayoutWidth, mPlayLayoutHeight);
	}

	protected void setViewListener() {
		mPlayLayout.setOnLiveViewCallback(this);
	}

	public void refreshListFragment(String channelId, String mId) {
		// The first call attaches the fragment with its arguments, and later calls only call
		// refreshAdapter with the live id. The bundle's "id" comes from the field mChannelId.
		// commitAllowingStateLoss lets this run after state is saved, for example from a new
		// Intent, without throwing.
		try {
			if (mListFragment == null) {
				mListFragment = new LiveInfoListFragment();
				Bundle b = new Bundle();
				b.putString("id", mChannelId);
				b.putString("mId", mId);
				mListFragment.setArguments(b);
				getSupportFragmentManager().beginTransaction().replace(R.id.live_right_layout, mListFragment).commitAllowingStateLoss();
			} else {
				mListFragment.refreshAdapter(mId);
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, "refreshListFragment", e);
		}
	}

	public void refreshWeekFragment(String mId, String mTv) {
		// The fields are set before the fragment is touched, so the dialog's id comparison and
		// startPlay see the new live even if the fragment call throws.
		try {
			this.mId = mId;
			this.mTv = mTv;
			setMediaTitle(mTv);
			if (mWeekFragment == null) {
				mWeekFragment = new LiveInfoWeekFragment();
				Bundle b = new Bundle();
				b.putString("mId", this.mId);
				b.putString("mTv", this.mTv);
				mWeekFragment.setArguments(b);
				getSupportFragmentManager().beginTransaction().replace(R.id.live_introduction_layout, mWeekFragment).commitAllowingStateLoss();
			} else {
				mWeekFragment.refreshData(this.mId, mTv);
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, "refreshWeekFragment", e);
		}
	}

	public void getPlayData(String id) {
		try {
			mId = id;
			// The request is asynchronous, and its result arrives in mDasHandler.
			FSDas.getInstance().get(FSDasReq.PL_LIVE_PlAY, new FSHttpParams().put("id", id), mDasHandler);
		} catch (Exception e) {
			FSLogcat.e(TAG, e.getMessage());
		}
	}

	protected FSHandler mDasHandler = new FSHandler() {
		@Override
		public void onSuccess(SResp pResp) {
			// A success with a null entity starts nothing. A failure still plays, but the
			// LiveParam has no infohash, only channel code, id and name.
			mLivePlayEntity = (FSLivePlayEntity) pResp.getEntity();
			if (mLivePlayEntity != null) {
				startPlay();
			}
		}

		@Override
		public void onFailed(EResp pResp) {
			mLivePlayEntity = null;
			startPlay();
		}
	};

	private void startPlay() {
		LiveView.LiveParam playParam = new LiveView.LiveParam();
		playParam.liveChannelCode = mChannelId;
		playParam.liveMediaID = mId;
		playParam.liveMeidaName = mTv;
		if (mLivePlayEntity != null) {
			// Only the infohash comes from the play entity; the other fields come from the
			// activity's current state.
			FSLivePlayEntity.TS currentPlay = obtainSelectedPlay(mLivePlayEntity);
			playParam.liveInfohash = currentPlay.getInfohash();
		}
		if (mPlayLayout != null) {
			mPlayLayout.play(playParam);
		}
	}

	private FSLivePlayEntity.TS obtainSelectedPlay(FSLivePlayEntity livePlayEntity) {
		// Picks the stream whose definition equals the selected value and otherwise falls back to
		// the first one. Example: selected "hd" with streams [sd, hd] returns hd, while selected
		// "x" returns sd. An empty list makes get(0) throw IndexOutOfBoundsException, so the list
		// must hold at least one stream.
		List<FSLivePlayEntity.TS> playList = livePlayEntity.getTs();
		String selected = livePlayEntity.getSelected();
		for (FSLivePlayEntity.TS ts : playList) {
			if (TextUtils.equals(selected, ts.getDefinition())) {
				return ts;
			}
		}
		return playList.get(0);
	}

	public void changePlayScreen(boolean isFull) {
		if (isFull) {
			setPlayerFullScreen();
		} else {
			setPlayerSmallScreen();
		}
	}

	private void setPlayLayoutParams(int width, int height) {
		// The cast requires the player's parent to be a LinearLayout; any other parent type throws
		// ClassCastException.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPlayLayout.getLayoutParams();
		params.width = width;
		params.height = height;
		mPlayLayout.setLayoutParams(params);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed through onBackClick, and every other key goes to the superclass.
		boolean flag = true;
		switch (keyCode) {
		// 返回键
		case KeyEvent.KEYCODE_BACK:
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, LIVE_TAG + "->返回键");
			flag = onBackClick();
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	public boolean onBackClick() {
		// While the screen is locked, back does nothing but is still reported as handled. When
		// unlocked, full screen drops to small screen first, and only small screen closes the
		// activity.
		if (mPlayLayout == null || !mPlayLayout.isScreenLocked()) {
			if (mPlayLayout != null && isFullScreen) {
				setPlayerSmallScreen();
			} else {
				closeActivity();
			}
		}
		return true;
	}

	@Override
	public void closeActivity() {
		// If the main screen was never started, MainActivity is opened before finishing, so
		// closing does not leave the app.
		if (!FSApp.getInstance().isMainStartted()) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Stays false until the first network notification arrives.
	 */
	private boolean mNetCanBeUsed = false;
	private FSNetObserver mNetObserver = new FSNetObserver() {
		@Override
		public void notify(NetAction netAction) {
			try {
				// Only records availability: the hint window is driven by the observer of
				// MediaBaseFragmentActivity.
				mNetCanBeUsed = netAction.isAvailable();
			} catch (Exception e) {
				FSLogcat.e(TAG, "notify", e);
			}
		}
	};

	public boolean isNetCanBeUsed() {
		return mNetCanBeUsed;
	}

	private void initNetErrorObserver() {
		try {
			FSNetMonitor.getInstance().addObserver(mNetObserver);
		} catch (Exception e) {
			FSLogcat.e(TAG, "initNetErrorObserver", e);
		}
	}

	FSLiveObserver observer = new FSLiveObserver() {
		@Override
		public void notify(final FSDbLiveOrderEntity entity) {
			// Null entities and orders for the live already on screen are ignored, so only another
			// live's start prompts the dialog.
			if (entity != null) {
				if (mId == null || !mId.equals(entity.getId())) {
					notifyDialog(LiveInfoActivity.this, entity);
				}
			}
		}
	};

	/**
	 * 直播状态改变
	 */
	public void notifyDialog(final Context context, final FSDbLiveOrderEntity entity) {
		Resources res = context.getResources();
		String tip = res.getString(R.string.tip);
		String positiveStr = res.getString(R.string.open);
		String negativeStr = res.getString(R.string.cancel);
		FSYesOrNoDialog liveAlertDialog = new FSYesOrNoDialog(context, tip, entity.getName()+"直播即将开播了", positiveStr, negativeStr, new FSYesOrNoDialog.IYesOrNoDialog() {
			@Override
			public void positive(FSYesOrNoDialog fsYesOrNoDialog) {
				// id不相等说明不是本直播，执行切换操作，否则啥都不做
				if (LiveInfoActivity.this.mId == null || !LiveInfoActivity.this.mId.equals(entity.getId())) {
					LiveInfoActivity.this.mId = entity.getId();
					LiveInfoActivity.this.mTv = entity.getTv();
					LiveInfoActivity.this.getPlayData(mId);
					LiveInfoActivity.this.refreshListFragment(mChannelId, mId);
					LiveInfoActivity.this.refreshWeekFragment(mId, mTv);
				}
				fsYesOrNoDialog.dismiss();
			}

			@Override
			public void negative(FSYesOrNoDialog fsYesOrNoDialog) {
				fsYesOrNoDialog.dismiss();
			}
		});
		liveAlertDialog.show();
	}

	@Override
	protected void onDestroy() {
		// Any exception ends the rest of the teardown, including super.onDestroy, without logging.
		try {
			mPlayLayout.destroy();
			FSNetMonitor.getInstance().delObserver(mNetObserver);
			FSLiveObservable.getInstance().delObserver(observer);
			mNetObserver = null;
			if (mFsNetHintWindow != null) {
				mFsNetHintWindow.onDestroy();
				mFsNetHintWindow = null;
			}
			super.onDestroy();
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		// Only the header back button is handled; initView registers this listener through
		// setButtonListener.
		switch (v.getId()) {
		case R.id.mediaplayer_back:
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, LIVE_TAG + "->返回");
			closeActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public void setPlayerSmallScreen() {
		// Undoes setPlayerFullScreen step by step: clears both window flags, shows the panels
		// again and restores the stored player size.
		mPlayLayout.setScreenMode(false);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(params);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		mIntrLayout.setVisibility(View.VISIBLE);
		mListLayout.setVisibility(View.VISIBLE);
		headerLayout.setVisibility(View.VISIBLE);
		mLine.setVisibility(View.VISIBLE);
		setPlayLayoutParams(mPlayLayoutWidth, mPlayLayoutHeight);
		isFullScreen = false;
	}

	@Override
	public void setPlayerFullScreen() {
		mPlayLayout.setScreenMode(true);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(params);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		mIntrLayout.setVisibility(View.GONE);
		mListLayout.setVisibility(View.GONE);
		headerLayout.setVisibility(View.GONE);
		mLine.setVisibility(View.GONE);
		// In full screen the player fills the whole window size recorded in FSMediaConstant.
		setPlayLayoutParams(FSMediaConstant.windowWidth, FSMediaConstant.windowHeight);
		isFullScreen = true;
	}

	@Override
	public void onSmallToFullScreen() {
		FSLogcat.d(TAG, "onSmallToFullScreen");
		changePlayScreen(true);
	}

	@Override
	public void onFullToSmallScreen() {
		FSLogcat.d(TAG, "onFullToSmallScreen");
		changePlayScreen(false);
	}

	@Override
	public void onBack() {
		onBackClick();
	}

	@Override
	public void onLockedToUnlock() {
	}

	@Override
	public void onUnlockToLocked() {
	}

	@Override
	public void onADClick(FSAdEntity.AD ad) {
		// Ad clicks from the player are handed to FSOpen with no extra data.
		FSOpen.OpenAd.getInstance().open(this, ad, null);
	}


}

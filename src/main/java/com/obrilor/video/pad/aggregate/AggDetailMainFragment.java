/*
 * Loads and shows one media item's details (poster, title, director, actors, category, release
 * year, score) and lets the user pick the source site it plays from. onActivityCreated reads the
 * media id from the hosting activity's intent, binds the views, wires the clicks and starts the
 * request. The success callback fills the views only while the fragment is still added. Events go
 * to the FragmentMsgHandler as integer codes: 1 with the loaded entity, 2 with a newly chosen
 * site, 4 for play, and 6 with the failure response. The play button starts disabled until the
 * host calls setEnablePlay(true).
 */
package com.obrilor.video.pad.aggregate;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSChannelDetailEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.FragmentMsgHandler;
import com.obrilor.video.pad.utils.FSMediaConstant;
import com.obrilor.video.pad.widget.FSImageLoader;
import com.obrilor.video.pad.widget.SouceSelectWindow;
import com.obrilor.video.util.FSScreen;

public class AggDetailMainFragment extends Fragment implements SouceSelectWindow.SourceSiteChangeListener, View.OnClickListener, FSErrorView.OnRetryClick {
	private static final String TAG = "AggDetailMainFragment";
	private TextView mTitle, mDirector, mPlayer, mCate, mYear, mTextSource, mScore;
	private ImageView mPoster, mPlayButton, mChangeSourceIcon, mSourceIcon;
	private SouceSelectWindow mSourceList;
	/**
	 * Starts as the first site of the loaded entity and is replaced only when the picker reports a
	 * site with a different id.
	 */
	private FSChannelDetailEntity.Site mCurrentSite;
	private String mMediaId;
	private FragmentMsgHandler mHandler;
	private boolean mEnablePlay = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_agg_detail_main, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getExtraParams();
		initView();
		setListener();
		requestData();
	}

	/**
	 * Keeps the button's enabled state and its image in step. It needs initView to have bound
	 * mPlayButton first.
	 */
	public void setEnablePlay(boolean enable) {
		this.mEnablePlay = enable;
		if (mEnablePlay) {
			mPlayButton.setEnabled(true);
			mPlayButton.setImageResource(R.drawable.lijibofang1);
		} else {
			mPlayButton.setEnabled(false);
			mPlayButton.setImageResource(R.drawable.lijibofang2);
		}
	}

	public void setMessageHandler(FragmentMsgHandler handler) {
		this.mHandler = handler;
	}

	/**
	 * When there are no extras, mMediaId stays null and the request is sent with that value for
	 * "id".
	 */
	private void getExtraParams() {
		Bundle b = getActivity().getIntent().getExtras();
		if (b != null) {
			mMediaId = b.getString("media id");
		}
	}

	private void initView() {
		mPoster = (ImageView) this.getView().findViewById(R.id.poster_icon);
		mDirector = (TextView) this.getView().findViewById(R.id.media_director);
		mTitle = (TextView) this.getView().findViewById(R.id.media_title);
		mPlayer = (TextView) this.getView().findViewById(R.id.media_actor);
		mCate = (TextView) this.getView().findViewById(R.id.media_cate);
		mYear = (TextView) this.getView().findViewById(R.id.media_year);
		mTextSource = (TextView) this.getView().findViewById(R.id.text_source);
		mPlayButton = (ImageView) this.getView().findViewById(R.id.play_button);
		mScore = (TextView) this.getView().findViewById(R.id.score);
		mSourceIcon = (ImageView) this.getView().findViewById(R.id.source_image);
		mChangeSourceIcon = (ImageView) this.getView().findViewById(R.id.source_arrow);

		setEnablePlay(false);
	}

	/**
	 * Sizes follow the window. At 1280x800 the poster is 800*4/10 = 320 tall and 240 wide (3:4),
	 * and the play button is 1280/7 = 182 wide and 182*3/10 = 54 tall. Labels get a bottom margin
	 * of 800*2/100 = 16 px, and the source icon is 1280*3/100 = 38 px square.
	 */
	private void setViewDimen() {
		// 设置屏幕的自适应因子与窗口的宽高值
		FSMediaConstant.obtainDisplayMetrics(getActivity());
		// 获取窗口的实际宽度与高度
		int screen_w = FSScreen.getScreenWidth(getActivity());
		int screen_h = FSScreen.getScreenHeight(getActivity());

		// 计算以窗口高度为基准的海报尺寸
		mPoster.getLayoutParams().height = screen_h * 4 / 10;
		mPoster.getLayoutParams().width = mPoster.getLayoutParams().height * 3 / 4;

		// 元素文本字号设置
		float textFontSize2 = 18 * FSMediaConstant.windowHeightRatio / FSMediaConstant.windowScaledDensity;
		// 元素文本间距设置
		int textSpace = screen_h * 2 / 100;
		mDirector.setTextSize(textFontSize2);
		mPlayer.setTextSize(textFontSize2);
		mCate.setTextSize(textFontSize2);
		mYear.setTextSize(textFontSize2);
		mScore.setTextSize(textFontSize2);
		mTextSource.setTextSize(textFontSize2);

		float titleFontSize1 = 26 * FSMediaConstant.windowHeightRatio / FSMediaConstant.windowScaledDensity;
		mTitle.setTextSize(titleFontSize1);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTitle.getLayoutParams();
		params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, textSpace);
		params = (RelativeLayout.LayoutParams) mDirector.getLayoutParams();
		params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, textSpace);
		params = (RelativeLayout.LayoutParams) mPlayer.getLayoutParams();
		params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, textSpace);
		params = (RelativeLayout.LayoutParams) mCate.getLayoutParams();
		params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, textSpace);
		params = (RelativeLayout.LayoutParams) mYear.getLayoutParams();
		params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, textSpace);

		mPlayButton.getLayoutParams().width = screen_w / 7;
		mPlayButton.getLayoutParams().height = mPlayButton.getLayoutParams().width * 3 / 10;

		mSourceIcon.getLayoutParams().width = screen_w * 3 / 100;
		mSourceIcon.getLayoutParams().height = screen_w * 3 / 100;
	}

	private void setListener() {
		mSourceIcon.setOnClickListener(this);
		mChangeSourceIcon.setOnClickListener(this);
		mPlayButton.setOnClickListener(this);
	}

	/**
	 * A null entity changes nothing. The entity must have at least one site, because the first one
	 * is read without a check.
	 */
	private void setData(FSChannelDetailEntity entity) {
		if (entity != null) {
			FSImageLoader.displayPoster(entity.getDetail().getPoster(), mPoster);
			setInfo(mTitle, entity.getDetail().getName());
			setInfo(mDirector, R.string.director, entity.getDetail().getDirector());
			setInfo(mPlayer, R.string.actor, entity.getDetail().getActor());
			setInfo(mCate, R.string.type, entity.getDetail().getCategory());
			setInfo(mYear, R.string.first_play_time, entity.getDetail().getRelease());
			setInfo(mScore, entity.getDetail().getScore());
			mCurrentSite = entity.getSites().get(0);

			// The picker returns -1 when it has no built-in icon for the site id; in that case the
			// site's remote icon is loaded instead.
			int res = SouceSelectWindow.getSourceIconResource(mCurrentSite.getId());
			if (res == -1) {
				FSImageLoader.displayIcon(entity.getSites().get(0).getIcon(), mSourceIcon);
			} else {
				mSourceIcon.setImageResource(res);
			}
			// The picker window is built only when there are several sites. With one site the
			// arrow is hidden and mSourceList stays null, so changeSourceSite does nothing.
			if (entity.getSites().size() <= 1) {
				mChangeSourceIcon.setVisibility(View.GONE);
			} else {
				mSourceList = new SouceSelectWindow(getActivity(), entity.getSites());
				mSourceList.setSourceChangeListener(this);
				mSourceList.setTouchable(true);
				mSourceList.setOutsideTouchable(true);
				mSourceList.setBackgroundDrawable(getResources().getDrawable(R.drawable.tanchu));
			}

			// Code 1 is sent after all the views have been filled, handing the whole entity to the
			// host.
			if (mHandler != null) {
				mHandler.handleMsg(1, entity);
			}
		}
	}

	/**
	 * Empty or null text hides the view rather than leaving a blank line; the view is never made
	 * visible again here.
	 */
	private void setInfo(TextView tv, String text) {
		if (TextUtils.isEmpty(text)) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(text);
		}
	}

	/**
	 * resId is a format string that takes the text as its single argument, for example a
	 * "Director: %s" style label.
	 */
	private void setInfo(TextView tv, int resId, String text) {
		if (TextUtils.isEmpty(text)) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(getString(resId, text));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.play_button:
				play();
				break;
			// The source icon and its arrow both toggle the same picker.
			case R.id.source_image:
			case R.id.source_arrow:
				changeSourceSite();
				break;
		}
	}

	/**
	 * The icon is updated on every pick, but code 2 is sent only when the id differs from the
	 * current site. Picking the current site again does not notify the host.
	 */
	@Override
	public void souceChanged(FSChannelDetailEntity.Site site, int iconResouce) {
		if (iconResouce == -1) {
			FSImageLoader.displayIcon(site.getIcon(), mSourceIcon);
		} else {
			mSourceIcon.setImageResource(iconResouce);
		}
		if (!site.getId().equals(mCurrentSite.getId())) {
			mCurrentSite = site;
			if (mHandler != null) {
				mHandler.handleMsg(2, mCurrentSite);
			}
		}
	}

	private void changeSourceSite() {
		if (mSourceList != null) {
			if (mSourceList.isShowing()) {
				mSourceList.dismiss();
			} else {
				// The picker opens as a dropdown anchored below the source icon; a second click
				// dismisses it.
				mSourceList.showAsDropDown(mSourceIcon);
			}
		}
	}

	private void play() {
		if (mHandler != null) {
			mHandler.handleMsg(4, null);
		}
	}

	@Override
	public void retry(FSErrorView view) {
		requestData();
	}

	private FSHandler mReqHandler = new FSHandler() {
		@Override
		public void onSuccess(SResp sresp) {
			FSLogcat.i(TAG, String.format("request url: %s, success", sresp.getUrl()));
			FSChannelDetailEntity entity = (FSChannelDetailEntity) sresp.getEntity();
			// The response can arrive after the fragment is detached. setData calls getActivity
			// and getResources, which need the fragment to be attached.
			if (!AggDetailMainFragment.this.isAdded()) {
				return;
			}
			AggDetailMainFragment.this.setData(entity);
		}

		@Override
		public void onFailed(EResp eresp) {
			// The failure is logged and handed to the host as code 6, together with the error
			// response.
			FSLogcat.e(TAG, String.format("request url: %s, failed, err: %s", eresp.getUrl(), eresp.getErrMsg()));

			if (mHandler != null) {
				mHandler.handleMsg(6, eresp);
			}
		}
	};

	/**
	 * Sends the aggregate profile request for mMediaId with mReqHandler as the callback, and logs
	 * the URL that FSDas returns. It is also called again by retry.
	 */
	public void requestData() {
		try {
			String url = FSDas.getInstance().get(FSDasReq.PAM_AGGREGATE_PROFILE_V5, FSHttpParams.newParams().put("id", mMediaId), mReqHandler);
			FSLogcat.i(TAG, "request url:" + url);
		} catch (Exception e) {
			// An exception thrown while sending is only logged. It does not reach the host as code
			// 6.
			FSLogcat.e(TAG, e.getMessage());
		}
	}

}

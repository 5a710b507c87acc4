/*
 * Shows the introduction panel for the video being played. Once the fragment has an entered entity
 * id, initData requests PV_VIDEO for that id and routes the reply to profileHandler. On success,
 * the FSVideoEntity fields are copied into a new FSBaseEntity.Video, which is stored in mVideo,
 * written into the title, release, play-count and brief views, and forwarded to mCallHandler. On
 * failure, an error view is shown, and its retry repeats the same request. setCurPlayVideo fills
 * the same views from a video supplied directly, with no request.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSVideoEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSMediaConstant;
import com.obrilor.video.pad.utils.FSStringUtils;

/**
 * 视频播放器视频简介
 */
public class VideoIntroductionFragment extends MediaVideoBaseFragment {

	/* 引用视频对象 */
	private FSBaseEntity.Video mVideo;

	/* 子视图 */
	private TextView mNameTextView;// 视频名字
	private TextView mDirectorTextView;// 发布时间
	private TextView mActorTextView;// 播放次数
	private TextView mDesTextView;// 描述

	/**
	 * Tag for the log lines written by every catch block in this class.
	 */
	private static final String TAG = "MediaplayerInfoIntroductionFragment";

	/**
	 * 无数据图标的点击事件
	 */
	FSErrorView.OnRetryClick onRetryClick = new FSErrorView.OnRetryClick() {
		public void retry(FSErrorView view) {
			// While the progress bar is showing, a request is already pending, so the tap is
			// ignored rather than sending a second request.
			if (null == mProgressBar || !mProgressBar.isShown()) {
				showProgressView();
				try {
					if (null != mEnterEntity
							&& !TextUtils.isEmpty(mEnterEntity.getId())) {
						requestHttpData(FSDasReq.PV_VIDEO, FSHttpParams.newParams().put("id",
								mEnterEntity.getId()), profileHandler);
						// Returning here keeps the spinner up until profileHandler answers.
						return;
					}
				} catch (FSDasException e) {
					FSLogcat.e(TAG, e.getMessage());
				}
				// Reached only when there is no usable id or the request threw, so the spinner
				// shown above is taken down again.
				hideProgressView();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mediaplayerinfo_introduction_video_fragment, container, false);
	}

	@Override
	public void initView() {
		// All four text views must be assigned before setViewDimens runs, because it sizes them.
		mNameTextView = (TextView) getView().findViewById(
				R.id.mediaplayer_introduction_title);
		mDirectorTextView = (TextView) getView().findViewById(
				R.id.mediaplayer_introduction_director);
		mActorTextView = (TextView) getView().findViewById(
				R.id.mediaplayer_introduction_leadingrole);
		mDesTextView = (TextView) getView().findViewById(
				R.id.mediaplayer_introduction_description);

		mFSNoDataView = (FrameLayout) getView().findViewById(R.id.no_data_layout);
		mFSErrorView = (FSErrorView) getView().findViewById(R.id.no_data_errorview);
		mProgressBar = (ProgressBar) getView().findViewById(R.id.no_data_progressBar);
		mNoDataScrollView = (ScrollView) getView().findViewById(R.id.scrollView2);
		setViewDimens();
		initNoDataView();
	}

	/**
	 * 动态设置view尺寸
	 */
	private void setViewDimens() {
		LinearLayout mLinearLayout = (LinearLayout) getView().findViewById(
				R.id.mediainfo_introduction_layout);
		// Every size here scales with windowHeightRatio; for example, a ratio of 1.5 gives 30 px
		// of padding on each side.
		int size = (int) (FSMediaConstant.windowHeightRatio * 20);
		mLinearLayout.setPadding(size, size, size, size);
		// 动态设置字号
		float textSize = 26 * FSMediaConstant.windowHeightRatio / FSMediaConstant.windowScaledDensity;
		mNameTextView.setTextSize(textSize);
		// 发布行
		RelativeLayout mRelativeLayout = (RelativeLayout) getView().findViewById(R.id.mp_director_rl);
		// The cast requires this row's parent to be a LinearLayout. The margins are written into
		// the existing params object.
		LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) mRelativeLayout.getLayoutParams();
		mLayoutParams.setMargins(0, (int) (FSMediaConstant.windowHeightRatio * 20), 0, 0);
		// 播放行
		mRelativeLayout = (RelativeLayout) getView().findViewById(R.id.mp_leading_rl);
		mLayoutParams = (LinearLayout.LayoutParams) mRelativeLayout.getLayoutParams();
		mLayoutParams.setMargins(0, (int) (12 * FSMediaConstant.windowHeightRatio), 0, 0);
		// 字号
		textSize = 18 * FSMediaConstant.windowHeightRatio / FSMediaConstant.windowScaledDensity;
		mDirectorTextView.setTextSize(textSize);
		mActorTextView.setTextSize(textSize);
		// 横线
		ImageView mImageView = (ImageView) getView().findViewById(
				R.id.mp_intro_video_line);
		mLayoutParams = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
		mLayoutParams.setMargins(0, (int) (FSMediaConstant.windowHeightRatio * 20),0, 0);

		// 描述
		mDesTextView.setTextSize(textSize);
		mLayoutParams = (LinearLayout.LayoutParams) mDesTextView.getLayoutParams();
		mLayoutParams.setMargins(0, (int) (FSMediaConstant.windowHeightRatio * 20), 0, 0);
	}

	@Override
	public void setListener() {
		mFSErrorView.setOnRetryClick(onRetryClick);

	}

	@Override
	public void initData() {
		try {
			// Without an entity or id, no request is sent and the fragment stays as initNoDataView
			// left it.
			if (null != mEnterEntity
					&& !TextUtils.isEmpty(mEnterEntity.getId())) {
				requestHttpData(FSDasReq.PV_VIDEO, FSHttpParams.newParams().put("id",
						mEnterEntity.getId()), profileHandler);
			}
		} catch (FSDasException e) {
			FSLogcat.e(TAG, e.getMessage());
		}
	}

	private FSHandler profileHandler = new FSHandler() {
		@Override
		public void onSuccess(SResp rsp) {
			try {
				removeNoDataView();
				// Any exception from this point, including a failed cast of the entity, is only
				// logged.
				FSVideoEntity videoProfileEntity = (FSVideoEntity) rsp.getEntity();
				if (videoProfileEntity != null) {

					// A fresh Video is built, so mVideo and the outgoing message hold this type
					// rather than the response entity.
					FSBaseEntity.Video video = new FSBaseEntity.Video();
					video.setId(videoProfileEntity.getId());
					video.setAword(videoProfileEntity.getAword());
					video.setBrief(videoProfileEntity.getBrief());
					video.setCategory(videoProfileEntity.getCategory());
					video.setChannel(videoProfileEntity.getChannel());
					video.setDuration(videoProfileEntity.getDuration());
					video.setName(videoProfileEntity.getName());
					video.setRelease(videoProfileEntity.getRelease());
					video.setStill(videoProfileEntity.getStill());
					video.setTag(videoProfileEntity.getTag());
					video.setVv(videoProfileEntity.getVv());
					video.setShare(videoProfileEntity.getShare());
					mVideo = video;
					setVideoViewText(video);
					// This runs only after mVideo and the views are updated, so the receiver gets
					// a video that is already on screen.
					callHandler(video);

				} else {
					// A successful reply that carries no entity shows the empty state instead.
					sayNoData();
				}
			} catch (Exception e) {
				FSLogcat.e(TAG, e.getMessage());
			}
		}

		@Override
		public void onFailed(EResp error) {

			try {
				hideProgressView();
				// Error code 100 selects error view variant 0; every other code selects variant 1.
				if (error.getErrCode() == 100) {
					showErrorView(0);
				} else {
					showErrorView(1);
				}
			} catch (Exception e) {
				FSLogcat.e(TAG, e.getMessage());
			}
		}
	};

	/**
	 * @param video
	 */
	private void callHandler(FSBaseEntity.Video video) {
		// The video goes out as what 1 with the Video as obj. Nothing is sent if no handler has
		// been set.
		if (null != mCallHandler) {
			Message msg = mCallHandler.obtainMessage();
			msg.what = 1;
			msg.obj = video;
			mCallHandler.sendMessage(msg);
		}
	}

	/**
	 * @param video
	 *            视频对象
	 */
	private void setVideoViewText(FSBaseEntity.Video video) {
		mNameTextView.setText(FSStringUtils.flagStrNull(video.getName()));
		mDirectorTextView.setText("发布: "
                + FSStringUtils.flagStrNull(video.getRelease()));
        // getVv() is concatenated with an empty string so it passes through flagStrNull as text.
        mActorTextView.setText("播放: "
                + FSStringUtils.flagStrNull(video.getVv() + ""));

		// With no brief, the description and the divider line are both hidden. The else branch
		// makes both visible again.
		if (FSStringUtils.isEmpty(video.getBrief())) {
			mDesTextView.setVisibility(View.GONE);
			getView().findViewById(R.id.mp_intro_video_line).setVisibility(View.GONE);
		} else {
			mDesTextView.setText(FSStringUtils.flagStrNull(video.getBrief()));
			mDesTextView.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.mp_intro_video_line).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置当前播放视频
	 * 
	 * @param video
	 */
	public void setCurPlayVideo(FSBaseEntity.Video video) {
		// This path needs getView() to be non-null, so it must run after initView.
		removeNoDataView();
		mVideo = video;
		setVideoViewText(mVideo);
	}

	/**
	 * 刷新
	 */
	@Override
	public void refreshFragment() {

		// Reloading happens only when the flag is set. The flag is cleared either way, so later
		// refreshes do nothing until it is set again.
		if (mIsForceRequest) {
			initNoDataView();
			initData();
		}
		mIsForceRequest = false;
	}

}

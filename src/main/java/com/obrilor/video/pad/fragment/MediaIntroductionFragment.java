/*
 * Shows the introduction of the current entry: name, score, director, actors, category, release
 * with area, and description. initView binds the views and scales their sizes, initData requests
 * the entry by id, and profileHandler fills the views on success and passes the entity on through
 * mCallHandler. A failed request shows the error view, whose retry goes to onRetryClick.
 * refreshFragment reloads only when mIsForceRequest is set.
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
import com.obrilor.video.entity.FSMediaEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSMediaConstant;
import com.obrilor.video.pad.utils.FSStringUtils;

public class MediaIntroductionFragment extends MediaVideoBaseFragment {
	private static final String TAG = "MediaplayerInfoIntroductionFragment";

	private TextView mNameTextView;
	private TextView mScoreTextView;
	private TextView mDirectorTextView;
	private TextView mActorTextView;
	private TextView mPategoryTextView;
	private TextView mPreaAndReleaseTextView;
	private TextView mDesTextView;
	/**
	 * Holds the entity from the latest successful answer; setMediaViewText and callHandler both
	 * read it, so it must be set before they run.
	 */
	private FSMediaEntity mFsMediaEntity;
	private ImageView mstar;
	private RelativeLayout mDirectorLayout;
	private RelativeLayout mLeadingroleLayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mediaplayerinfo_introduction_fragment,
				container, false);
	}

	@Override
	public void initView() {
		mNameTextView = (TextView) getView().findViewById(
				R.id.mediaplayer_introduction_title);
		mScoreTextView = (TextView) getView().findViewById(
				R.id.mediaplayer_introduction_point);
		mstar = (ImageView) getView().findViewById(
				R.id.mediaplayer_introduction_star);

		mDirectorTextView = (TextView) getView().findViewById(
				R.id.mediaplayer_introduction_director);
		mActorTextView = (TextView) getView().findViewById(
				R.id.mediaplayer_introduction_leadingrole);
		mPategoryTextView = (TextView) getView().findViewById(
				R.id.mediaplayer_introduction_theme);
		mPreaAndReleaseTextView = (TextView) getView().findViewById(
				R.id.mediaplayer_introduction_first_run);
		mDesTextView = (TextView) getView().findViewById(
				R.id.mediaplayer_introduction_description);

		mDirectorLayout = (RelativeLayout) getView().findViewById(
				R.id.media_introduction_director_layout);

		mLeadingroleLayout = (RelativeLayout) getView().findViewById(
				R.id.media_introduction_leadingrole_layout);

		mFSNoDataView = (FrameLayout) getView().findViewById(R.id.no_data_layout);
		mFSErrorView = (FSErrorView) getView().findViewById(
				R.id.no_data_errorview);
		mProgressBar = (ProgressBar) getView().findViewById(R.id.no_data_progressBar);
		mNoDataScrollView = (ScrollView) getView().findViewById(R.id.scrollView2);
		setViewDimens();
		initNoDataView();
	}

	private void setViewDimens() {

		LinearLayout linearLayout = (LinearLayout) getView().findViewById(
				R.id.mediainfo_introduction_layout);
		// Padding on all four sides scales with the height ratio, e.g. 1.5 gives 30 px.
		int padding = (int)(20 * FSMediaConstant.windowHeightRatio);
		linearLayout.setPadding(padding, padding, padding, padding);
		// setTextSize(float) takes sp, so the size is divided by the scaled density: 26 × 1.0 /
		// 2.0 gives 13 sp, rendered as 26 px; title and score share this size.
		float fontSize = 26f * FSMediaConstant.windowHeightRatio / FSMediaConstant.windowScaledDensity;
		mNameTextView.setTextSize(fontSize);
		mScoreTextView.setTextSize(fontSize);
		// The star's width follows the width ratio and its height the height ratio, so it is
		// square only when both ratios match.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mstar.getLayoutParams() ;
		layoutParams.width = (int)(26 * FSMediaConstant.windowWidthRatio);
		layoutParams.height = (int)(26 * FSMediaConstant.windowHeightRatio);
		layoutParams.setMargins(0, 0, (int)(6 * FSMediaConstant.windowWidthRatio), 0);

		LinearLayout.LayoutParams director_layoutParams = (LinearLayout.LayoutParams)mDirectorLayout.getLayoutParams();
		// The director row gets a 20-unit top gap, and the rows after it 12 units.
		director_layoutParams.setMargins(0, (int)(20 * FSMediaConstant.windowHeightRatio), 0, 0);
		float fontSize_18 = 18f * FSMediaConstant.windowHeightRatio / FSMediaConstant.windowScaledDensity;
		mDirectorTextView.setTextSize(fontSize_18);

		LinearLayout.LayoutParams leading_layoutParams = (LinearLayout.LayoutParams)mLeadingroleLayout.getLayoutParams();
		leading_layoutParams.setMargins(0, (int)(12 * FSMediaConstant.windowHeightRatio), 0, 0);
		mActorTextView.setTextSize(fontSize_18);

		// These casts require each row's parent to be a LinearLayout.
		LinearLayout.LayoutParams theme_layoutParams = (LinearLayout.LayoutParams)getView().findViewById(R.id.mp_intro_theme_layout).getLayoutParams();
		theme_layoutParams.setMargins(0, (int)(12 * FSMediaConstant.windowHeightRatio), 0, 0);
		mPategoryTextView.setTextSize(fontSize_18);

		LinearLayout.LayoutParams firstRun_layoutParams = (LinearLayout.LayoutParams)getView().findViewById(R.id.mp_intro_first_run_layout).getLayoutParams();
		firstRun_layoutParams.setMargins(0, (int)(12 * FSMediaConstant.windowHeightRatio), 0, 0);
		mPreaAndReleaseTextView.setTextSize(fontSize_18);

		LinearLayout.LayoutParams line_layoutParams = (LinearLayout.LayoutParams)getView().findViewById(R.id.mediaplayer_introduction_line).getLayoutParams();
		line_layoutParams.setMargins(0, (int)(20 * FSMediaConstant.windowHeightRatio), 0, 0);

		LinearLayout.LayoutParams des_layoutParams = (LinearLayout.LayoutParams)mDesTextView.getLayoutParams();
		des_layoutParams.setMargins(0, (int)(20 * FSMediaConstant.windowHeightRatio), 0, 0);
		mDesTextView.setTextSize(fontSize_18);
	}

	@Override
	public void setListener() {
        // Only the retry action is wired; this screen has no other input.
        mFSErrorView.setOnRetryClick(onRetryClick);
	}

	@Override
	public void initData() {
		try{
			// Nothing is requested without an entry or with an empty id; a send failure is only
			// logged, leaving the no-data view as it was.
			if (mEnterEntity != null && !TextUtils.isEmpty(mEnterEntity.getId())) { // 获取媒资简介
				requestHttpData(FSDasReq.PM_MEDIA,
                        FSHttpParams.newParams().put("id", mEnterEntity.getId()),
                        profileHandler);
			}
		}catch (FSDasException e){
			FSLogcat.e(TAG, e.getMessage());
		}
	}


	private FSHandler profileHandler = new FSHandler() {

		@Override
		public void onSuccess(SResp response) {
			try {

                // The no-data view is removed before the entity is checked, so a null entity then
                // shows sayNoData.
                removeNoDataView();

				mFsMediaEntity = (FSMediaEntity) response.getEntity();

				if (mFsMediaEntity != null) {
					// The entity is passed on before the views are filled, so the receiver gets it
					// even if filling throws.
					callHandler();

					setMediaViewText();
				} else {
					sayNoData();
				}

			}catch (Exception e) {
				FSLogcat.e(TAG, e.getMessage());
			}
		}

		@Override
		public void onFailed(EResp errorResponse) {
			try {
                hideProgressView();

				// Error code 100 selects showErrorView(0), any other code showErrorView(1).
				if (errorResponse.getErrCode() == 100) {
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
	 * Sends what 1 carrying the entity; nothing is sent when no mCallHandler is set.
	 */
	private void callHandler() {
		if (mCallHandler != null) {

			Message message = mCallHandler.obtainMessage();
			message.what = 1;
			message.obj = mFsMediaEntity;

			mCallHandler.sendMessage(message);
		}
	}

	private void setMediaViewText() {

		// The star stays hidden until data arrives.
		mstar.setVisibility(View.VISIBLE);
		mNameTextView.setText(FSStringUtils.flagStrNull(mFsMediaEntity.getName()));
		mScoreTextView.setText(FSStringUtils.flagStrNull(mFsMediaEntity.getScore()));

		// Director and actor rows are hidden when their value is empty; category and release rows
		// are always shown, with flagStrNull applied to their values.
		if (FSStringUtils.isEmpty(mFsMediaEntity.getDirector())) {
			mDirectorLayout.setVisibility(View.GONE);
		} else {
			mDirectorLayout.setVisibility(View.VISIBLE);
			mDirectorTextView.setText("导演: "+ FSStringUtils.flagStrNull(mFsMediaEntity.getDirector()));
		}

		if (FSStringUtils.isEmpty(mFsMediaEntity.getActor())) {
			mLeadingroleLayout.setVisibility(View.GONE);
		} else {
			mLeadingroleLayout.setVisibility(View.VISIBLE);
			mActorTextView.setText("主演: "+ FSStringUtils.flagStrNull(mFsMediaEntity.getActor()));
		}

		mPategoryTextView.setText("题材: "
				+ FSStringUtils.flagStrNull(mFsMediaEntity.getCategory()));
		// Release and area are joined with one space after the label.
		mPreaAndReleaseTextView.setText("首映: "
				+ FSStringUtils.flagStrNull(mFsMediaEntity.getRelease()) + " "
				+ FSStringUtils.flagStrNull(mFsMediaEntity.getArea()));

		mDesTextView.setText(FSStringUtils.flagStrNull(mFsMediaEntity.getDescription()));

	}

	@Override
	public void refreshFragment() {
		// Only a forced refresh reloads; otherwise the shown introduction is kept. The flag is
		// cleared on both paths.
		if (mIsForceRequest) {
            initNoDataView();
			initData();
		}
		mIsForceRequest = false;
	}

}

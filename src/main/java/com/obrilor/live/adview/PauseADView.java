/*
 * Shows a pause-position online ad through an FSAdInterstitial and releases it on destroy; the
 * click and state listeners it registers have empty bodies.
 */
package com.obrilor.live.adview;

import android.content.Context;

import com.obrilor.ad.bll.FSAdBllBase;
import com.obrilor.ad.bll.FSAdBllWithParams;
import com.obrilor.ad.bll.FSAdInterstitial;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.entity.FSAdEntity;

public class PauseADView extends ADView {
	public PauseADView(Context context) {
		super(context);
		// Field initializers run after super(context) and before this body, so mPlayer and both
		// listeners already exist here.
		mPlayer.setOnClickListener(mClickListener);
		mPlayer.setOnStateChangeListener(mStateChangeListener);
	}

	@Override
	public void show(FSAdBllWithParams.FSAdParams param) {
		mPlayer.show(FSAd.Ad.AD_PAUSE_ONLINE, param);
	}

	FSAdBllBase.OnAdClickListener mClickListener = new FSAdBllBase.OnAdClickListener() {
		@Override
		public void onClick(FSAdEntity.AD ad) {
		}
	};

	FSAdBllBase.OnStateChangeListener mStateChangeListener = new FSAdBllBase.OnStateChangeListener() {

		@Override
		public void onStateChanged(FSAdBllBase.State state) {

		}

	};

	private FSAdInterstitial mPlayer = new FSAdInterstitial(mActivity, this);

	@Override
	public void destroy() {
		// The null guard makes a repeated destroy harmless, but show must not follow destroy
		// because it uses mPlayer directly.
		if (null != mPlayer) {
			mPlayer.destroy();
			mPlayer = null;
		}
	}
}

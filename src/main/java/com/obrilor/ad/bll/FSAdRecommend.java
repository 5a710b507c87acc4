/*
 * Requests recommendation ads and removes entries that have no package name or whose app is
 * already installed. The first remaining entry is shown in an FSRecommend view added to the home
 * container. When load is called without a home, only LOADED is signalled, and the filtered list
 * waits for a later getView call. getView consumes the list, so each delivery yields at most one
 * view. Clicks on the view are reported and forwarded only to an OnClickListener2.
 */
package com.obrilor.ad.bll;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obrilor.ad.R;
import com.obrilor.ad.callback.FSOnClickListener2;
import com.obrilor.ad.callback.FSOnStateChangeListener;
import com.obrilor.ad.utils.Utils;
import com.obrilor.ad.widget.FSRecommend;
import com.obrilor.video.ad.FSAd.Ad;
import com.obrilor.video.entity.FSAdEntity.AD;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.report.FSAdReport;

import java.util.List;

public class FSAdRecommend extends FSAdBllBase {

	private Context mContext = null;
	private ViewGroup mAdHome = null;
	private List<AD> mGuideAds = null;

	public FSAdRecommend(Context ctx) {
		mContext = ctx;
	}

	public void show(Ad ad, ViewGroup home) {
		mAdHome = home;
		load(ad);
	}

	/**
	 * 请求推荐广告数据；未设置home时只加载数据，不显示
	 */
	public void load(Ad ad) {
		requestDeliver(ad, getDeliverCallBack());
	}

	private RequestDeliverCallBack getDeliverCallBack() {
		return new RequestDeliverCallBack() {
			@Override
			public void onSuccess(AD fsAd, List<AD> adlist) {
				if (isCancel()) {
					return;
				}
				mGuideAds = adlist;
				contrastLocalApps();

				View view = null;
				// A null home means load was called directly; the caller can build the view later
				// with getView.
				if (mAdHome == null) {
					onStateChanged(FSAdBllBase.State.LOADED);
				} else {
					try {
						view = getView();
					} catch (Exception e) {
						FSLogcat.e("FSAdBll", "getView", e);
					}

					// A null view means either getView threw or it found no non-null entry.
					if (view == null) {
						onStateChanged(FSAdBllBase.State.ERROR);
					} else {
						// Cancellation is checked again after the view is built, so a cancelled
						// request never adds its view.
						if (isCancel()) {
							return;
						}
						mAdHome.addView(view);
					}
				}
			}

			// 去掉没有包名或已安装的应用
			private void contrastLocalApps() {
				if(!Utils.isEmpty(mGuideAds)) {
					for (int i = 0; i < mGuideAds.size(); i++) {
						AD adEntity = mGuideAds.get(i);
						// A null or empty package name also drops the entry. remove(Object)
						// deletes the first equal element, and i-- keeps the index on the element
						// that shifted into slot i. Example: for [a, b] with a installed, a is
						// removed, i goes to -1 and then 0, and b is checked next.
						if (TextUtils.isEmpty(adEntity.getPackageName())
								|| Utils.isAppInstalled(mContext,
								adEntity.getPackageName())) {
							mGuideAds.remove(adEntity);
							i--;
						}
					}
				}
			}

			@Override
			public void onFailed(String errMsg) {
				FSLogcat.e("FSAdBll", errMsg);
				onStateChanged(FSAdBllBase.State.ERROR);
			}
		};
	}

	public View getView() throws Exception {
		View view = null;
		if (!Utils.isEmpty(mGuideAds)) {
			// 仅显示list中第一个可以显示出来的数据
			AD ad = null;
			for (AD guideAd : mGuideAds) {
				if (guideAd != null) {
					ad = guideAd;
					break;
				}
			}
			if (ad == null) {
				return null;
			}
			
			// The tag string is prefixed onto the stored title of the AD object itself.
			ad.setTitle(mContext.getString(R.string.tag_key) + ad.getTitle());
			FSRecommend recommend = new FSRecommend(mContext);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			recommend.setLayoutParams(lp);
			recommend.setOrientation(LinearLayout.VERTICAL);
			recommend.setOnStateChangeListener(getOnStateChangeListener());
			recommend.setOnClickListener(getOnClickListener());
			recommend.addTask(ad);
			// Clearing the list makes any further getView return null until the next delivery.
			mGuideAds = null;
			view = recommend;
		}
		return view;
	}

	private FSOnStateChangeListener<AD> getOnStateChangeListener() {
		return new FSOnStateChangeListener<AD>() {

			@Override
			public void onStateChanged(AD ad, State state) {
				// Every state is forwarded first. CREADY also reports an exposure at time 0, and
				// errors from that report are only logged.
				FSAdCommon.onStateChanged(mStateChangeListener, state);
				switch (state) {
				case CREADY:
					try {
						FSAdReport.getInstance().reportExposes(ad.getMonitor().getView(), 0);
					} catch (Exception e) {
						FSLogcat.e("FSAdBll", "onStateChanged", e);
					}
					break;
				}
			}
		};
	}

	public interface OnClickListener2 extends
			FSAdBllBase.OnAdClickListener {
		public void onClick(List<AD> adlist);

		void onClick(AD ad);
	}

	private FSOnClickListener2<AD> getOnClickListener() {

		return new FSOnClickListener2<AD>() {

			// Single-ad clicks are ignored; only the list form reports and forwards.
			@Override
			public void onClick(AD ad) {
				
			}

			@Override
			public void onClick(List<AD> ads) {
				try {
					// Each ad's click is reported only when the base listener implements
					// OnClickListener2, and then the whole list is passed to it. Any other
					// listener receives nothing.
					if (mClickListener instanceof OnClickListener2) {
						for(AD ad : ads) {
							FSAdReport.getInstance().reportClicks(
									ad.getMonitor().getClick());
						}
						OnClickListener2 originListener = (OnClickListener2) mClickListener;
						originListener.onClick(ads);
					}
				} catch (Throwable e) {
					FSLogcat.e("FSAdBll", "FSOnClickListener.onClick",
							e);
				}
			}
		};
	}

	@Override
	public void destroy() {
		super.destroy();
		try {
			// Errors here are swallowed, so mContext is still cleared afterwards.
			mAdHome.removeAllViews();
			mAdHome = null;
		} catch (Exception e) {

		}
		mContext = null;
	}
}

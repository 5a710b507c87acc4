/*
 * Shows one interstitial ad inside a container the caller supplies. `show` stores the params and
 * asks the inherited `requestDeliver` for an ad. The delivery callback then dispatches on the ad
 * type: the in-house `FSInterstitial` view, a Taobao `MunionInterstitialView`, a Tencent popup, or
 * a Baidu native result drawn through the in-house view. Clicks, closes, delivery failures and
 * exceptions thrown while loading report `CLOSE` through `onStateChanged`. Exposure and click
 * tracking go to `FSAdCommon` or `FSAdReport`. The created views are kept in fields so that
 * `destroy` can release them.
 */
package com.obrilor.ad.bll;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.obrilor.ad.OxeyeReport;
import com.obrilor.ad.R;
import com.obrilor.ad.callback.FSOnClickListener;
import com.obrilor.ad.callback.FSOnStateChangeListener;
import com.obrilor.ad.utils.Utils;
import com.obrilor.ad.widget.FSInterstitial;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.report.FSAdReport;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.interstitial.InterstitialADListener;
import com.taobao.munion.controller.interstitial.AdBaseInfo;
import com.taobao.munion.view.interstitial.MunionInterstitialView;
import com.taobao.munion.view.webview.windvane.mraid.MraidWebView;
import com.taobao.newxp.common.AlimmContext;

import java.util.List;

public class FSAdInterstitial extends FSAdBllWithParams {

	public static final String TAG = "FSAdInterstitial";

	/**
	 * Read by `showTB` for "title" and "channel"; a null value makes `showTB` throw, which
	 * `loadAd` turns into `CLOSE`.
	 */
	private FSAdParams mParams;
	private Activity mContext;
	private ViewGroup mViewGroup;

	/**
	 * Each branch of `loadAd` fills only its own field, but `destroy` checks and releases all
	 * three.
	 */
	private FSInterstitial mObrilor = null;
	private MunionInterstitialView mAlimama = null;
	private InterstitialAD mTencent = null;

	/**
	 * The container receives the in-house and Taobao views; `destroy` removes every child from it,
	 * not only the ones added here.
	 */
	public FSAdInterstitial(Activity activity, ViewGroup container) {
		mContext = activity;
		mViewGroup = container;
	}

	/**
	 * `mParams` is set before the request so it is ready when the asynchronous delivery reaches
	 * `showTB`.
	 */
	public void show(FSAd.Ad target, FSAdParams params) {
		mParams = params;
		requestDeliver(target, params, getDeliverCallBack());
	}

	/**
	 * A new callback is built for each `show`, so its helper methods run against whatever fields
	 * this instance holds at callback time.
	 */
	private RequestDeliverCallBack getDeliverCallBack() {
		return new RequestDeliverCallBack() {

			@Override
			public void onSuccess(FSAdEntity.AD target, List<FSAdEntity.AD> all) {
				loadAd(target);
			}

			@Override
			public void onFailed(String msg) {
				FSLogcat.e(TAG, msg);
				// A failed delivery closes the interstitial immediately, so the caller is not left
				// waiting.
				FSAdInterstitial.this.onStateChanged(FSAdBllBase.State.CLOSE);
			}

			private void loadAd(final FSAdEntity.AD ad) {
				// Cancellation can happen while the delivery is in flight, so it is checked before
				// any view is built.
				if (isCancel())
					return;
				try {
					// Ad types outside these four cases fall through silently, with no view and no
					// `CLOSE` report.
					switch (ad.getAdType()) {
					case OBRILOR:
						showFun(ad);
						break;
					// 淘宝
					case TAOBAO:
						showTB(ad);
						break;
					// 腾讯
					case TENCENT:
						showGDT(ad);
						break;
					case BAIDU:
						showBD(ad);
						break;
					}
				} catch (Exception e) {
					// Only synchronous exceptions from the show methods land here; errors inside
					// SDK callbacks are handled in those callbacks.
					FSLogcat.e(TAG, "error:", e);
					FSAdInterstitial.this.onStateChanged(FSAdBllBase.State.CLOSE);
				}
			}

			// The Baidu result is copied into the entity, its type is rewritten to OBRILOR and it
			// is drawn by showFun; Baidu clicks and impressions then go through the "open" and
			// "exposure" commands.
			private void showBD(final FSAdEntity.AD ad) throws Exception {
				if (isCancel())
					return;
				BaiduNative nativ = new BaiduNative(mContext.getApplicationContext(), ad.getAd_id_thirdpart(),
						new BaiduNative.BaiduNativeNetworkListener() {

							// Captured when the listener is created, so the failure report
							// measures the time from building the request to the failure.
							private long lasttime = System.currentTimeMillis();

							@Override
							public void onNativeLoad(List<NativeResponse> list) {

								// An empty or cancelled result returns without reporting `CLOSE`
								// or a failure.
								if (isCancel() || Utils.isEmpty(list) || null == list.get(0)) {
									return;
								}
								NativeResponse response = list.get(0);

								ad.setAd_type(FSAdEntity.AdType.OBRILOR.name);
								ad.setMaterial(response.getImageUrl());
								ad.setDesc(response.getDesc());
								ad.setTitle(response.getTitle());
								// The button text depends on whether the Baidu ad downloads an
								// app: "click to download" if so, otherwise "know detail".
								ad.setClick_text(response.isDownloadApp() ? mContext.getString(R.string.click_to_download) : mContext.getString(R.string.know_detail));
								ad.addCommand("open", new FSAdEntity.FSAdCommand<NativeResponse>(response) {
									@Override
									public boolean execute(View view) {
										try {
											// mObrilor is read when the command runs, after
											// showFun has assigned it, not when the command is
											// built.
											mEntity.handleClick(mObrilor);
											return true;
										} catch (Exception e) {
											return false;
										}
									}
								});
								ad.addCommand("exposure", new FSAdEntity.FSAdCommand<NativeResponse>(response) {
									@Override
									public boolean execute(View view) {
										try {
											mEntity.recordImpression(mObrilor);
											return true;
										} catch (Exception e) {
											return false;

										}
									}

								});

								// This runs in the SDK's load callback, outside `loadAd`'s try
								// block, so failures need their own catch and `CLOSE`.
								try {
									showFun(ad);
								} catch (Exception e) {
									FSLogcat.e(TAG, "error:", e);
									FSAdInterstitial.this.onStateChanged(FSAdBllBase.State.CLOSE);
								}
							}

							@Override
							public void onNativeFail(NativeErrorCode arg0) {
								try {
									OxeyeReport.getInstance().reportFailed(OxeyeReport.Code.THIRDPARTY, ad.getAp(), System.currentTimeMillis() - lasttime, arg0.toString());
								} catch (Exception e1) {
									FSLogcat.e("FSAdBll", "report", e1);
								}
							}
						});
				nativ.makeRequest();
			}

			private void showFun(final FSAdEntity.AD ad) throws Exception {
				// A fresh view is created on every call and replaces any earlier one held in
				// `mObrilor`.
				mObrilor = new FSInterstitial(mContext);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				mObrilor.setLayoutParams(params);
				// A click is forwarded to the inherited click listener first, then reported, then
				// the interstitial closes.
				mObrilor.setOnClickListener(new FSOnClickListener<FSAdEntity.AD>() {
					@Override
					public void onClick(FSAdEntity.AD ad) {
						if (mClickListener != null)
							mClickListener.onClick(ad);
						FSAdCommon.reportClicks(ad);
						FSAdInterstitial.this.onStateChanged(FSAdBllBase.State.CLOSE);
					}
				});
				// The `READY` handling in this listener reports exposure and runs the Baidu
				// "exposure" command.
				mObrilor.setOnStateChangeListener(getOnStateChangeListener());
				mObrilor.addTask(ad);
				// The view is fully built before this check, but it is attached only if the load
				// was not cancelled in the meantime.
				if (!isCancel())
					mViewGroup.addView(mObrilor);
			}

			private void showTB(final FSAdEntity.AD ad) throws Exception {
				// The Taobao SDK context is initialised with the activity before its view is
				// constructed.
				AlimmContext.getAliContext().init(mContext);
				mAlimama = new MunionInterstitialView(mContext);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				mAlimama.setLayoutParams(params);
				mAlimama.setGravity(Gravity.CENTER);
				// 设置广告位id、标题和频道
				AdBaseInfo info = AdBaseInfo.getInsVideoInstance(ad.getAd_id_thirdpart(), mParams.getStr("title"), "0", mParams.getStr("channel"));
				mAlimama.setOnStateChangeCallBackListener(getAlimamaStateChangeListener(ad));
				// 设置广告点击事件回调
				mAlimama.setClickCallBackListener(getAlimamaClickCallBackListener(ad));
				// Loading starts before the view is attached; `READY`, `CLOSE` and `ERROR` arrive
				// later through the state listener.
				mAlimama.load(info);
				if (!isCancel())
					mViewGroup.addView(mAlimama);
			}

			// No view is added to the container here; the Tencent SDK shows its own popup once
			// `onADReceive` fires.
			private void showGDT(final FSAdEntity.AD ad) {
				mTencent = new InterstitialAD(mContext, ad.getPublisher_id_thirdpart(), ad.getAd_id_thirdpart());
				mTencent.setADListener(getTencentListener(ad));
				mTencent.loadAD();
			}
		};
	}

	private InterstitialADListener getTencentListener(final FSAdEntity.AD ad) {
		return new InterstitialADListener() {

			@Override
			public void onADReceive() {
				// An ad that arrives after cancellation is received but never shown.
				if (!isCancel()) {
					try {
						mTencent.showAsPopupWindow(mContext);
					} catch (Exception ignore) {
					}
				}

			}

			@Override
			public void onADOpened() {

			}

			@Override
			public void onADLeftApplication() {
			}

			@Override
			public void onADExposure() {
				FSAdCommon.reportExposes(ad, 0);
			}

			@Override
			public void onADClosed() {
				FSAdInterstitial.this.onStateChanged(FSAdBllBase.State.CLOSE);
			}

			@Override
			public void onADClicked() {
				FSAdCommon.reportClicks(ad);
				// As with the other sources, a click both reports and closes.
				FSAdInterstitial.this.onStateChanged(FSAdBllBase.State.CLOSE);

			}

			@Override
			public void onNoAD(int arg0) {
				try {
					// Only the popup is closed and a failure is reported, with -1 as the duration;
					// no `CLOSE` state is sent to the caller.
					mTencent.closePopupWindow();
					OxeyeReport.getInstance().reportFailed(OxeyeReport.Code.THIRDPARTY, ad.getAp(), -1L, "Tencent + " + arg0);
				} catch (Exception e) {
					FSLogcat.e("FSAdBll", "report", e);
				}
			}
		};
	}

	private MunionInterstitialView.OnStateChangeCallBackListener getAlimamaStateChangeListener(final FSAdEntity.AD ad) {
		return new MunionInterstitialView.OnStateChangeCallBackListener() {
			@Override
			public void onStateChanged(MunionInterstitialView.InterstitialState state) {
				switch (state) {
				case READY:// 广告加载成功
					// The Taobao exposure is reported as soon as the ad loads, using the entity's
					// monitor view URLs.
					FSAdReport.getInstance().reportExposes(ad.getMonitor().getView(), 0);
					break;
				case CLOSE:// 广告被关闭
					FSAdInterstitial.this.onStateChanged(FSAdBllBase.State.CLOSE);
					break;
				case ERROR:// 广告加载失败
					// `CLOSE` is sent before the failure report, so the caller is told even if
					// reporting throws.
					FSAdInterstitial.this.onStateChanged(FSAdBllBase.State.CLOSE);
					try {
						OxeyeReport.getInstance().reportFailed(OxeyeReport.Code.THIRDPARTY, ad.getAp(), -1L, "-1");
					} catch (Exception e) {
						FSLogcat.e("FSAdBll", "report", e);
					}
					break;
				default:
					break;
				}

			}

		};
	}

	private MraidWebView.ClickCallBackListener getAlimamaClickCallBackListener(final FSAdEntity.AD ad) {
		return new MraidWebView.ClickCallBackListener() {

			@Override
			public void onClick() {
				FSAdReport.getInstance().reportClicks(ad.getMonitor().getClick());
				FSAdInterstitial.this.onStateChanged(FSAdBllBase.State.CLOSE);
			}
		};
	}

	private FSOnStateChangeListener<FSAdEntity.AD> getOnStateChangeListener() {
		return new FSOnStateChangeListener<FSAdEntity.AD>() {

			@Override
			public void onStateChanged(FSAdEntity.AD ad, FSOnStateChangeListener.State state) {
				// Every state is forwarded to the inherited state listener before `READY` is
				// handled locally.
				FSAdCommon.onStateChanged(mStateChangeListener, state);
				switch (state) {
				case READY:// 广告加载成功
					try {
						FSAdReport.getInstance().reportExposes(ad.getMonitor().getView(), 0);
						// For Baidu-sourced ads this runs `recordImpression` on `mObrilor`; the
						// surrounding catch keeps a failure from breaking the state flow.
						ad.executeCommand("exposure", mObrilor);
					} catch (Exception e) {
						FSLogcat.e(TAG, "onStateChanged", e);
					}
					break;
				default:
					break;
				}

			}
		};
	}

	@Override
	public void destroy() {
		super.destroy();
		try {
			if (mObrilor != null) {
				mObrilor.destroy();
				mObrilor = null;
			}
			if (mAlimama != null) {
				mAlimama.close();
				mAlimama = null;
			}
			try {
				// `mTencent` is null unless a Tencent ad was requested; the inner catch keeps that
				// `NullPointerException` from skipping the cleanup below.
				mTencent.closePopupWindow();
				mTencent = null;
			} catch (Exception ignore) {

			}
			if (mViewGroup != null) {
				mViewGroup.removeAllViews();
				mViewGroup = null;
			}
			// The activity reference is dropped last; callbacks that arrive after this would find
			// the context and container null.
			mContext = null;
		} catch (Exception e) {
			FSLogcat.e(TAG, "error:", e);
		}
	}
}

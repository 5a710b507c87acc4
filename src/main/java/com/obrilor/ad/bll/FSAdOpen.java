/*
 * Loads a list of native ads for an opening screen and hands them to a `LoadOpen` callback instead
 * of drawing them. After delivery the list is sorted and walked one entry at a time. Every
 * third-party load calls `loadNext` from both its success and failure callbacks, so loads run one
 * after another and share one iterator and one `finalList`. `OBRILOR` entries go straight into
 * `finalList`; `TENCENT`, `MEDIAV` and `BAIDU` results are copied into their entity along with
 * "open" and "exposure" commands bound to the SDK object. When the iterator runs out, `loadAds`
 * prefixes the titles and passes the list on if it is non-empty.
 */
package com.obrilor.ad.bll;

import android.app.Activity;
import android.view.View;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.obrilor.ad.OxeyeReport;
import com.obrilor.ad.R;
import com.obrilor.ad.utils.Utils;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.logger.FSLogcat;
import com.mediav.ads.sdk.adcore.Mvad;
import com.mediav.ads.sdk.interfaces.IMvNativeAd;
import com.mediav.ads.sdk.interfaces.IMvNativeAdListener;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 专用于加载广告,使用加载回调获取对象
 */
public class FSAdOpen extends FSAdBllWithParams {

	private final Activity mContext;

	/**
	 * Cleared by `destroy`, so a chain that finishes later delivers nothing.
	 */
	private LoadOpen mLoadOpen = null;

	public FSAdOpen(Activity activity) {
		mContext = activity;
	}

	/**
	 * Same as the three-argument form with null params.
	 */
	public void load(FSAd.Ad target, LoadOpen open){
		load(target, open, null);
	}

	public void load(FSAd.Ad target, LoadOpen open, final FSAdParams params) {
		mLoadOpen = open;
		requestDeliver(target, params, getDeliverCallBack());
	}

	private RequestDeliverCallBack getDeliverCallBack() {
		return new RequestDeliverCallBack() {

			// These fields live in the callback, and each `load` builds a new callback, so results
			// never mix across loads.
			private List<FSAdEntity.AD> mAll = null;

			private Iterator<FSAdEntity.AD> mIterator = null;

			// 装载所有加载成功的广告
			private List<FSAdEntity.AD> finalList = new ArrayList<FSAdEntity.AD>();

			@Override
			public void onSuccess(FSAdEntity.AD target, List<FSAdEntity.AD> all) {
				// An empty delivery or a cancel returns without calling `LoadOpen` or reporting a
				// state, unlike `onFailed`, which reports `ERROR`.
				if (isCancel() || Utils.isEmpty(all)) {
					return;
				}
				// `finalList` keeps the iteration order, because each entry is added only after
				// the previous one has finished.
				FSAdCommon.sortAdList(all);
				mAll = all;
				mIterator = mAll.iterator();
				try {
					loadNext();
				} catch (Exception e) {
					FSLogcat.e("FSAdBll", "loadFeed", e);
				}
			}

			@Override
			public void onFailed(String msg) {
				FSLogcat.e("FSAdBll", msg);
				FSAdOpen.this.onStateChanged(FSAdBllBase.State.ERROR);
			}

			// Skipped and in-house entries recurse synchronously, so a long run of them deepens
			// the call stack.
			private void loadNext() {
				if (isCancel()) {
					return;
				}
				if (!mIterator.hasNext()) {
					loadAds();
					return;
				}

				final FSAdEntity.AD ad = mIterator.next();
				// A null entry is skipped without stopping the chain.
				if (ad == null) {
					loadNext();
					return;
				}
				// OBRILOR ads need no network load and are added as they are; TAOBAO and unknown
				// types are skipped.
				switch (ad.getAdType()) {
				case OBRILOR:
					finalList.add(ad);
					loadNext();
					break;
				case TENCENT:
					loadGDT(ad);
					break;
				case MEDIAV:
					loadMV(ad);
					break;
				case BAIDU:
					loadBD(ad);
					break;
				case TAOBAO:
				default:
					loadNext();
					break;
				}
			}

			private void loadAds() {
				try {
					// If no ad loaded, `LoadOpen` is never called at all.
					if (mLoadOpen != null && !Utils.isEmpty(finalList)) {
						for (FSAdEntity.AD ad : finalList) {
							// The title in each entity is changed in place by prefixing the
							// `tag_key` string.
							ad.setTitle(mContext.getString(R.string.tag_key) + ad.getTitle());
						}
						mLoadOpen.load(finalList);
					}
				} catch (Throwable ignore) {
				}
			}

			/**
			 * Desc:Mediav Load
			 */
			private void loadMV(final FSAdEntity.AD ad) {
				Mvad.initNativeAdLoader(mContext, ad.getAd_id_thirdpart(), new IMvNativeAdListener() {

					@Override
					public void onNativeAdLoadSucceeded(ArrayList<IMvNativeAd> nativeAds) {
						try {
							// Only the first native ad is used; an empty list throws, the error is
							// logged, and the chain still continues.
							create(ad, nativeAds.get(0));
							FSLogcat.i("FSAdBll", "showAd Mediav");
						} catch (Throwable e) {
							FSLogcat.d("FSAdBll", "Open.loadMediaV", e);
						}
						loadNext();
					}

					// If a JSON key is missing, `getString` throws after some fields may already
					// be overwritten, and the ad is not added.
					private void create(final FSAdEntity.AD ad, IMvNativeAd nativeAd) throws Throwable {
						JSONObject content = nativeAd.getContent();
						ad.setMaterial(content.getString("contentimg"));
						ad.setTitle(content.getString("title"));
						ad.setDesc(content.getString("desc"));
						ad.addCommand("open", new FSAdEntity.FSAdCommand<IMvNativeAd>(nativeAd) {
							@Override
							public boolean execute(View targetView) {
								mEntity.onAdClicked();
								return true;
							}
						});
						ad.addCommand("exposure", new FSAdEntity.FSAdCommand<IMvNativeAd>(nativeAd) {
							@Override
							public boolean execute(View targetView) {
								mEntity.onAdShowed();
								return true;
							}
						});
						finalList.add(ad);
					}

					@Override
					public void onNativeAdLoadFailed() {
						// The next load starts before the log line, which matters if `loadNext`
						// throws.
						loadNext();
						FSLogcat.i("FSAdBll", "loadMediav error : onNativeAdLoadFailed");
					}
				}, false).loadAds();

			}

			/**
			 * Desc:腾讯By Native
			 */
			protected void loadGDT(final FSAdEntity.AD ad) {
				NativeAD.NativeAdListener listener = new NativeAD.NativeAdListener() {
					// Captured when the listener is built, so the reported duration covers the
					// whole request.
					private long lasttime = System.currentTimeMillis();

					@Override
					public void onNoAD(int arg0) {
						try {
							OxeyeReport.getInstance().reportFailed(OxeyeReport.Code.THIRDPARTY, ad.getAp(), System.currentTimeMillis() - lasttime, String.valueOf(arg0));
						} catch (Exception e) {
							FSLogcat.e("FSAdBll", "report", e);
						}
						loadNext();
						FSLogcat.e("FSAdBll", "loadTencent error : onNoAD");
					}

					@Override
					public void onADStatusChanged(NativeADDataRef dataRef) {
					}

					@Override
					public void onADLoaded(List<NativeADDataRef> list) {
						try {
							create(ad, list.get(0));
						} catch (Throwable e) {
							FSLogcat.e("FSAdBll", "open.loadTencent", e);
						}
						loadNext();
					}

					private void create(final FSAdEntity.AD ad, NativeADDataRef dataRef) throws Throwable {
						// The type becomes `OBRILOR` and the open type `OTHER`, so the entity is
						// drawn like an in-house ad.
						ad.setAd_type(FSAdEntity.AdType.OBRILOR.name);
						ad.setMaterial(dataRef.getImgUrl());
						ad.setDesc(dataRef.getDesc());
						ad.setTitle(dataRef.getTitle());
						ad.setOpen_type(FSAdEntity.OpenType.OTHER.name);
						ad.addCommand("open", new FSAdEntity.FSAdCommand<NativeADDataRef>(dataRef) {

							@Override
							public boolean execute(View targetView) {
								try {
									mEntity.onClicked(targetView);
									return true;
								} catch (Exception e) {
									return false;
								}
							}
						});
						ad.addCommand("exposure", new FSAdEntity.FSAdCommand<NativeADDataRef>(dataRef) {

							@Override
							public boolean execute(View targetView) {
								try {
									mEntity.onExposured(targetView);
									return true;
								} catch (Exception e) {
									return false;
								}
							}
						});
						finalList.add(ad);
					}

				};
				NativeAD nativeAD = new NativeAD(mContext.getApplicationContext(), ad.getPublisher_id_thirdpart(), ad.getAd_id_thirdpart(), listener);
				nativeAD.loadAD(1);
			}

			/**
			 * Desc:百度by Native
			 */
			protected void loadBD(final FSAdEntity.AD ad) {
				BaiduNative nativ = new BaiduNative(mContext.getApplicationContext(), ad.getAd_id_thirdpart(),
						new BaiduNative.BaiduNativeNetworkListener() {

							private long lasttime = System.currentTimeMillis();

							@Override
							public void onNativeLoad(List<NativeResponse> list) {
								try {
									// An empty list makes `get(0)` throw; the catch logs it, so
									// `loadNext` still runs and the entry is simply left out.
									create(ad, list.get(0));
								} catch (Throwable e) {
									FSLogcat.e("FSAdBll", "open.loadBaidu", e);
								}
								loadNext();
							}

							private void create(FSAdEntity.AD ad, NativeResponse response) throws Throwable {
								ad.setAd_type(FSAdEntity.AdType.OBRILOR.name);
								ad.setMaterial(response.getImageUrl());
								ad.setDesc(response.getDesc());
								ad.setTitle(response.getTitle());
								ad.setClick_text(response.isDownloadApp() ? mContext.getString(R.string.click_to_download) : mContext.getString(R.string.know_detail));
								ad.addCommand("open", new FSAdEntity.FSAdCommand<NativeResponse>(response) {
									@Override
									public boolean execute(View view) {
										try {
											// Unlike the interstitial, the click and the
											// impression are bound to whatever view the caller
											// passes when it runs the command.
											mEntity.handleClick(view);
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
											mEntity.recordImpression(view);
											return true;
										} catch (Exception e) {
											return false;
										}
									}
								});
								finalList.add(ad);
							}

							@Override
							public void onNativeFail(NativeErrorCode arg0) {
								try {
									OxeyeReport.getInstance().reportFailed(OxeyeReport.Code.THIRDPARTY, ad.getAp(), System.currentTimeMillis() - lasttime, arg0.toString());
								} catch (Exception e) {
									FSLogcat.e("FSAdBll", "report", e);
								}
								FSLogcat.e("FSAdBll", "loadBaiDu error : onNativeFail");
								loadNext();
							}
						});
				nativ.makeRequest();
			}

		};
	}

	@Override
	public void destroy() {
		super.destroy();
		mLoadOpen = null;
	}

	/**
	 * Called at most once per load, and only with a non-empty list.
	 */
	public interface LoadOpen {
		void load(List<FSAdEntity.AD> entities);
	}

}

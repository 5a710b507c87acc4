package com.obrilor.ad.bll;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.obrilor.ad.OxeyeReport;
import com.obrilor.ad.R;
import com.obrilor.ad.callback.FSOnStateChangeListener;
import com.obrilor.ad.utils.Utils;
import com.obrilor.ad.widget.FSBanner;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.report.FSAdReport;
import com.mediav.ads.sdk.adcore.Mvad;
import com.mediav.ads.sdk.interfaces.IMvNativeAd;
import com.mediav.ads.sdk.interfaces.IMvNativeAdListener;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.taobao.munion.view.banner.MunionBannerView;
import com.taobao.munion.view.webview.windvane.mraid.MraidWebView;
import com.taobao.newxp.common.AlimmContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * banner广告业务展示逻辑类
 */
public class FSAdBanner extends FSAdBllWithParams {
	private Activity mContext = null;
	private ViewGroup mAdHome = null;
	private LoadBanner mLoadBanner = null;
	private BaiduNative mBaiduNative = null;
	private List<BaiduNative> mBaiduNatives = new ArrayList<BaiduNative>();
	
	/**
	 * The Activity is kept to build banner views and read strings. destroy clears it.
	 */
	public FSAdBanner(Activity context) {
		mContext = context;
	}
	
	/**
	 * 展示播放广告
	 * @param ad Ad类型广告
	 * @param parent ViewGroup类型父控件
	 */
	public void show(FSAd.Ad ad, ViewGroup parent) {
		// This overload passes a null LoadBanner, so loaded views only go into parent.
		mAdHome = parent;
		this.load(ad, null);
	}
	
	/**
	 * 展示播放广告
	 * @param ad Ad类型广告
	 * @param parent ViewGroup类型父控件
     * @param media 媒体参数：FSAdParams类型
	 */
	public void show(FSAd.Ad ad, ViewGroup parent, FSAdParams media) {
		mAdHome = parent;
		this.load(ad, null, media);
	}
	
	private void load(FSAd.Ad ad, final LoadBanner loadbanner) {
		this.load(ad, loadbanner, null);
	}
	
	/**
	 * banner广告处理
	 * @param ad 广告类型
	 * @param loadbanner loadbanner类型
     * @param media 媒体参数：FSAdParams类型
	 */
	public void load(FSAd.Ad ad, final LoadBanner loadbanner, FSAdParams media) {
		// The listener and parent are held in fields, so a later load on the same object replaces
		// the earlier target.
		mLoadBanner = loadbanner;
		this.requestDeliver(ad, media, this.getDeliverCallBack());
	}
	
	private RequestDeliverCallBack getDeliverCallBack() {
		return new RequestDeliverCallBack() {
			@Override
			public void onSuccess(FSAdEntity.AD first, List<FSAdEntity.AD> all) {
				// 按加载到的位置先后开始广告加载
				for (final FSAdEntity.AD ad : all) {
					// This check only stops new requests from being started. The third-party loads
					// answer asynchronously, so their callbacks and showAd check isCancel again.
					if (isCancel()) break;
					loadAd(ad); 
				}
			}
			
			@Override
			public void onFailed(String error) {
				FSLogcat.e("FSAdBll", error);
			}
			
			private void loadAd(FSAdEntity.AD ad) {
				try {
					// Ad types not listed here are ignored. An exception from one ad is logged, so
					// the remaining ads still load.
					switch (ad.getAdType()) {
					case OBRILOR:  // 风行广告处理
						loadFS(ad);
						break;
					case TENCENT: // 腾讯广告处理
						loadGDT(ad);
						break;
					case BAIDU: // 百度广告处理
						loadBD(ad);
						break;
					case MEDIAV: // MediaV广告处理
						loadMV(ad);
						break;
					}
				} catch (Exception e) {
					FSLogcat.e("FSAdBll", "loadbannerAd", e);
				}
			}
			
			/**
			 * 阿里联盟广告处理
			 * @param ad banner广告类型
			 */
			private void loadTB(final FSAdEntity.AD ad) throws Exception {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				AlimmContext.getAliContext().init(mContext.getApplicationContext());
				View layout = inflater.inflate(R.layout.taobao_xp_banner_layout, null, false);
				MunionBannerView bannerView = (MunionBannerView) layout.findViewById(R.id.bannerView);
				bannerView.setMunionId(ad.getAd_id_thirdpart());
				bannerView.setClickCallBackListener(new MraidWebView.ClickCallBackListener() {
				    @Override
				    public void onClick() {
				    	// 上报
				    	try {
						FSAdReport.getInstance().reportClicks(ad.getMonitor().getClick());
						} catch (Exception  e) {
							FSLogcat.e("FSAdBll", "ad report", e);
						}
				    }
				});
				this.showAd(ad, bannerView);
			}
			
			/**
			 * 腾讯广告处理
			 * @param ad banner广告类型
			 */
			private void loadGDT(final FSAdEntity.AD ad) {
				NativeAD.NativeAdListener listener = new NativeAD.NativeAdListener() {
					// The time is taken when the listener is created, so a failure report carries
					// the milliseconds since the request began.
					private long lasttime = System.currentTimeMillis();
					@Override
					public void onADLoaded(List<NativeADDataRef> list) {
						// Only the first item is used, which matches the single ad requested by
						// loadAD(1).
						if (isCancel() || Utils.isEmpty(list) || list.get(0) == null) return;
					
						// The entity is retyped as OBRILOR and filled from the SDK data, so it
						// renders through the same banner view as an own ad.
						NativeADDataRef nativedata = list.get(0);

						//设置广告类型
						ad.setAd_type(FSAdEntity.AdType.OBRILOR.name);

						//设置广告展位，素材，描述，标题，点击区域
						ad.setMaterial(nativedata.getIconUrl());
						ad.setDesc(nativedata.getDesc());
						ad.setTitle(nativedata.getTitle());
						ad.setClick_text(nativedata.isAPP() ? mContext.getString(R.string.click_to_download) : mContext.getString(R.string.know_detail));

						// makeFSBannerView prefixes the title with tag_key, so it must run after
						// setTitle or the prefix is lost.
						FSBanner bannerView = makeFSBannerView(ad);
						
						// execute works on mObj[0] rather than on its view argument. It returns
						// false when that object is absent or not a View, and any SDK exception
						// also gives false.
						ad.addCommand("open", new FSAdEntity.FSAdCommand<NativeADDataRef>(nativedata, bannerView) {
							@Override
							public boolean execute(View view) {
								try {
									if (Utils.isEmpty(mObj)) 
										return false;
									if (mObj[0] == null) 
										return false;
									if (!(mObj[0] instanceof View)) 
										return false;
									
									mEntity.onClicked((View) mObj[0]); return true;
								} catch (Exception e) {
									return false;
								}
							}
						});
						
						ad.addCommand("exposure", new FSAdEntity.FSAdCommand<NativeADDataRef>(nativedata, bannerView) {
							@Override
							public boolean execute(View view) {
								try {
									if (Utils.isEmpty(mObj)) 
										return false;
									if (mObj[0] == null) 
										return false;
									if (!(mObj[0] instanceof View)) 
										return false;
									
									mEntity.onExposured((View) mObj[0]); return true;
								} catch (Exception  e) {
									return false;
								}
							}
						});
						showAd(ad, bannerView);
					}

					@Override
					public void onNoAD(int arg0) {
						try {
							OxeyeReport.getInstance().reportFailed(
									OxeyeReport.Code.THIRDPARTY, ad.getAp(), System.currentTimeMillis() - lasttime, String.valueOf(arg0));
						} catch (Exception e) {
							FSLogcat.e("FSAdBll", "report", e);
						}
					}

					@Override
					public void onADStatusChanged(NativeADDataRef data) {
						
					}
				};
				
				NativeAD ad_gdt = new NativeAD(mContext.getApplicationContext(), ad.getPublisher_id_thirdpart(), ad.getAd_id_thirdpart(), listener);
				ad_gdt.loadAD(1);
			}
			
			/**
			 * 百度广告处理
			 * @param ad banner广告类型
			 */
		    private void loadBD(final FSAdEntity.AD ad) {
		    	// A cancelled banner makes no request at all.
		    	if (isCancel()) return;
                         
				BaiduNative.BaiduNativeNetworkListener baiduNativeNetworkListener = new BaiduNative.BaiduNativeNetworkListener() {
					private long lasttime = System.currentTimeMillis();

					@Override
		            public void onNativeLoad(List<NativeResponse> list) {
						if (isCancel() || Utils.isEmpty(list) || list.get(0) == null) return;
						
						NativeResponse nresponse = list.get(0);
						
		                //设置广告类型
						ad.setAd_type(FSAdEntity.AdType.OBRILOR.name);

						//设置广告展位，素材，描述，标题
						ad.setMaterial(nresponse.getIconUrl());
						ad.setDesc(nresponse.getDesc());
						ad.setTitle(nresponse.getTitle());
						ad.setClick_text(nresponse.isDownloadApp() ? mContext.getString(R.string.click_to_download) : mContext.getString(R.string.know_detail));
						
						final FSBanner bannerView = makeFSBannerView(ad);

						ad.addCommand("open", new FSAdEntity.FSAdCommand<NativeResponse>(nresponse, bannerView) {
							@Override
							public boolean execute(View view) {
								try {
									if (Utils.isEmpty(mObj)) 
										return false;
									if (mObj[0] == null) 
										return false;
									if (!(mObj[0] instanceof View)) 
										return false;
									
									mEntity.handleClick((View) mObj[0]); return true;
								} catch (Exception e) {
									return false;
								}
							}
						});
						
						ad.addCommand("exposure", new FSAdEntity.FSAdCommand<NativeResponse>(nresponse, bannerView) {
							@Override
							public boolean execute(View view) {
								try {
									if (Utils.isEmpty(mObj)) 
										return false;
                                    if (mObj[0] == null) 
								    return false;
									 if (!(mObj[0] instanceof View)) 
										return false;
                                     
									mEntity.recordImpression((View) mObj[0]); return true;
								} catch (Exception  e) {
									return false;
								}
							}
						});
						showAd(ad, bannerView);
		            }

					@Override
					public void onNativeFail(NativeErrorCode nativeErrorCode) {
						try {
							OxeyeReport.getInstance().reportFailed(
									OxeyeReport.Code.THIRDPARTY, ad.getAp(), System.currentTimeMillis() - lasttime, nativeErrorCode.toString());
						} catch (Exception e) {
							FSLogcat.e("FSAdBll", "report", e);
						}
					}
		        };
		        
		        // Every BaiduNative is kept, and destroy releases all of them.
		        mBaiduNative = new BaiduNative(mContext.getApplicationContext(), ad.getAd_id_thirdpart(), baiduNativeNetworkListener);
		        mBaiduNatives.add(mBaiduNative);
		        mBaiduNative.makeRequest();
		    }
		    
		    /**
		     * MediaV广告处理
		     * @param ad banner广告类型
		     */
		    private void loadMV(final FSAdEntity.AD ad) {
		        IMvNativeAdListener listener =  new IMvNativeAdListener() {
	        	     @Override
	        	     public void onNativeAdLoadSucceeded(ArrayList<IMvNativeAd> ads) {
	        	    	 try {
		        	    	 // An empty list makes get(0) throw. The catch logs it, and no banner
		        	    	 // is shown.
		        	    	 createAd(ads.get(0));
			    		 } catch (Throwable e) {
			    			 FSLogcat.e("FSAdBll", "Open.loadMediaV", e);
			    		 }
	        	     }

	        	     @Override
	        	     public void onNativeAdLoadFailed() {
	        	    	 FSLogcat.e("FSAdBll", "loadMediav error : onNativeAdLoadFailed");
	        	     }
	
	        	     private void createAd(final IMvNativeAd ad_mv) throws Throwable {
	        	        // getString throws when a key is missing, so one absent field drops the
	        	        // whole ad.
	        	        JSONObject obj = ad_mv.getContent();
	        	        
	        	    	ad.setMaterial(obj.getString("contentimg"));
						ad.setTitle(obj.getString("title"));
						ad.setDesc(obj.getString("desc"));
						ad.setOpen_type(FSAdEntity.OpenType.OTHER.name);
						if (!TextUtils.isEmpty(obj.getString("btntext"))) {
							ad.setClick_text(obj.getString("btntext"));
						}
	        	     
						final FSBanner bannerView = makeFSBannerView(ad);
					
						// These commands ignore the view and only forward to the native ad object.
						ad.addCommand("open", new FSAdEntity.FSAdCommand<IMvNativeAd>(ad_mv) {
							@Override
							public boolean execute(View view) {
								try {
									this.mEntity.onAdClicked();
									return true;
								} catch (Throwable e) {}
										
								return false;
								}
							});
						
						ad.addCommand("exposure", new FSAdEntity.FSAdCommand<IMvNativeAd>(ad_mv) {
							@Override
							public boolean execute(View view) {
								try {
									this.mEntity.onAdShowed();
									return true;
								} catch (Exception e) {}
								
								return false;
						    }
						});
						
		                showAd(ad, bannerView);
	        	     }
	        	     
	           };
	           // The MediaV path does not check isCancel before requesting. showAd still checks it
	           // before adding the view.
	           Mvad.initNativeAdLoader(mContext, ad.getAd_id_thirdpart(), listener, false).loadAds();
        	}
			
			/**
			 * 风行广告处理
			 * @param ad banner广告类型
			 */
			private void loadFS(FSAdEntity.AD ad) {
				if(isCancel()) return;
				this.showAd(ad, this.makeFSBannerView(ad));
			}
			
			private FSBanner makeFSBannerView(FSAdEntity.AD ad) {
				// Every call prepends tag_key again, so building two views from one entity doubles
				// the prefix.
				ad.setTitle(mContext.getString(R.string.tag_key) + ad.getTitle());
				final FSBanner bannerView = new FSBanner(mContext);
				bannerView.setOnStateChangeListener(new FSOnStateChangeListener<FSAdEntity.AD>() {
					@Override
					public void onStateChanged(FSAdEntity.AD adentity, State status) {
						FSAdCommon.onStateChanged(mStateChangeListener, status);
						// Exposure is executed and reported only when the banner reports READY,
						// not when the view is added.
						if (adentity != null && status == State.READY) {
							adentity.executeCommand("exposure", bannerView);
							FSAdCommon.reportExposes(adentity, 0);
						}
					}
				});
				bannerView.setOnClickListener(FSAdCommon.getOnClickListener(mClickListener));
				bannerView.addTask(ad);
				return bannerView;
			}
			
			private void showAd(FSAdEntity.AD ad, View view) {
				if(isCancel()) return;
				
				if (mAdHome != null) {
					// location is 1-based. For example, location 3 asks for index 2, and
					// getAdPosition resolves that index against the current child count.
					int postion = FSAdCommon.getAdPosition(mAdHome.getChildCount(), ad.getLocation() - 1);
					mAdHome.addView(view, postion);
				}
				
				if (mLoadBanner != null) {
					mLoadBanner.ready(view, ad.getLocation() - 1);
				}
			}
		};
	}
	
	/**
	 * 销毁banner操作
	 */
	@Override
	public void destroy() {
		// Base cleanup runs first, then the SDK objects are released, then the added views are
		// removed from the parent.
		super.destroy();
		
		for (BaiduNative baiduNative : mBaiduNatives) {
			baiduNative.destroy();
		}
		mBaiduNatives.clear(); mBaiduNative = null;
		
		if (mAdHome != null) {
			mAdHome.removeAllViews(); mAdHome = null;
		}
        mContext = null;
	}
	
	/**
	 * banner控件类型
	 */
	public interface LoadBanner {
		void ready(View view, int location);
	}
}

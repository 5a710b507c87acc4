/*
 * Runs one delivery request for a placement and feeds the returned ads, in list order, into the
 * single player created at construction. A successful delivery replaces the previous list, sums
 * its durations, and starts loadMaterials. The walk shares mCurrentPosition with the SDK
 * callbacks, which resume it after each asynchronous third-party load. The first ad that is queued
 * attaches the player's state, click and timer listeners; timer events then drive the exposure
 * reports. After destroy the player is released and detached, and the null-checked forwarding
 * methods do nothing.
 */
package com.obrilor.ad.bll;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.obrilor.ad.OxeyeReport;
import com.obrilor.ad.R;
import com.obrilor.ad.callback.FSOnScreenChangeListener;
import com.obrilor.ad.callback.FSOnScreenChangeListener.ScreenState;
import com.obrilor.ad.callback.FSOnStateChangeListener;
import com.obrilor.ad.callback.FSOnTimerListener;
import com.obrilor.ad.utils.Utils;
import com.obrilor.ad.widget.FSPlayer;
import com.obrilor.ad.widget.FSPlayer.VipConfigListener;
import com.obrilor.video.ad.FSAd.Ad;
import com.obrilor.video.entity.FSAdEntity.AD;
import com.obrilor.video.entity.FSAdEntity.AdType;
import com.obrilor.video.entity.FSAdEntity.FSAdCommand;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.report.FSAdReport;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a list of delivered ads in one FSPlayer, which is added to home when constructed.
 * Third-party ads are loaded one at a time and rewritten as OBRILOR entries before being queued.
 */
public class FSAdPlayer extends FSAdBllWithParams {

	private Activity mContext = null;
	private ViewGroup mAdHome = null;
	
	private List<AD> mAdList = new ArrayList<AD>();
	/**
	 * Index of the next entry loadMaterials will take. Only clearAdList resets it to 0.
	 */
	private int mCurrentPosition = 0;
	/**
	 * Sum of getTime() over the whole delivered list, including entries whose third-party load
	 * later fails. It is handed to the player once, when the first ad is queued.
	 */
	private int mTimeTotal = 0;
	private FSPlayer mFsPlayer = null;
        /**
         * Set by the first addFunTask call and never reset, so listener wiring and setTimeTotal
         * happen once per FSAdPlayer. It also tells onThirdPartyFailed whether anything has been
         * queued yet.
         */
        private boolean hasAddFunTask = false;
	
	public FSAdPlayer(Activity ctx, ViewGroup home) {
		mContext = ctx;
		mAdHome = home;
		mFsPlayer = new FSPlayer(mContext);
		mAdHome.addView(mFsPlayer);
	}

	/**
	 * Delivery is asynchronous: nothing plays until onSuccess queues the first material.
	 */
	public void show(Ad ad, FSAdParams params) {
		requestDeliver(ad, params, getDeliverCallBack());
	}


	@Override
	public void destroy() {
		FSLogcat.d("FSAdBll", "destroy:adplayer");
		super.destroy();
		// super.destroy runs first. Errors while clearing the list or releasing the player are
		// logged, not thrown.
		try {
			clearAdList();
			destroyFS();
			mContext = null;
		} catch (Exception e) {
			FSLogcat.e("FSAdBll", "error:", e);
		}
	}
	
	private void clearAdList() {
		mAdList.clear();
		mCurrentPosition = 0;
	}
	
	private void destroyFS() {
		if(mFsPlayer != null) {
			mFsPlayer.destroy();
			// removeView needs mAdHome, so the field is nulled only after the player has been
			// detached.
			mAdHome.removeView(mFsPlayer);
			mAdHome = null;
			mFsPlayer = null;
		}
	}

	private RequestDeliverCallBack getDeliverCallBack() {
		return new RequestDeliverCallBack() {

			// Image URLs of Tencent creatives already queued by this callback. They are used to
			// skip repeats in getADDataRef and to size the next loadAD request.
			private ArrayList<String> mTencentAdKeys = new ArrayList<String>();
			@Override
			public void onSuccess(AD fsAd, List<AD> adlist) {
				FSLogcat.d("FSAdBll", "onSuccess---RequestDeliverCallBack");
				// 将请求到的广告添加到播放器中
				clearAdList();
				// The list is filled before the total is summed and before loading starts, because
				// both of those read mAdList.
				mAdList.addAll(adlist);
				refreshTimeTotal();
				loadMaterials();
			}

			@Override
			public void onFailed(String errMsg) {
				FSLogcat.d("FSAdBll", "errMsg=" + errMsg);
				FSLogcat.e("FSAdBll", errMsg);
				onStateChanged(FSAdBllBase.State.CLOSE);
			}

			/**
			 * 加载物料
			 */
			private void loadMaterials() {
				// Loads ads strictly in list order. mCurrentPosition is advanced before loading,
				// so it always points at the next ad. OBRILOR ads continue synchronously by
				// recursion, while third-party ads return false and continue from their SDK
				// callback.
				if (isCancel()) {
					return;
				}
				// 遍历adlist
				if (mCurrentPosition >= mAdList.size()) {
					return;
				}
				// Example: for [OBRILOR, TENCENT, OBRILOR], the first pass queues index 0 and
				// recurses. The second pass takes index 1, starts the Tencent request and returns.
				// The SDK callback later queues that entry and calls loadMaterials again, which
				// takes index 2.
				AD ad = mAdList.get(mCurrentPosition++);
				try {
					boolean loaded = true;
					switch (ad.getAdType()) {
					case OBRILOR:
						loaded = loadFS(ad);
						break;
					case TENCENT:
						loaded = loadGDT(ad);
						break;
					case BAIDU:
						loaded = loadBD(ad);
						break;
					default:
						throw new Exception("unknown ad type");
					}
					if(!loaded) {
						return;
					}
				} catch (Exception e) {
					// mCurrentPosition is 1 exactly when the failing entry was the first in the
					// list. A later failure stops the walk silently, and whatever is already
					// queued still plays.
					if (mCurrentPosition == 1) {
						// 第一个广告处理失败则关闭，不播放广告
						onStateChanged(FSAdBllBase.State.CLOSE);
					}
					return;
				}
				// 继续加载下一个物料
				loadMaterials();
			}

			// 第三方广告加载失败：继续加载下一个物料，若没有任何广告入队则关闭
			private void onThirdPartyFailed() {
				if (isCancel()) {
					return;
				}
				// If entries remain, the walk skips to the next one. Otherwise it closes only when
				// nothing has ever been queued, since queued ads can still play.
				if (mCurrentPosition < mAdList.size()) {
					loadMaterials();
				} else if (!hasAddFunTask) {
					onStateChanged(FSAdBllBase.State.CLOSE);
				}
			}

			// Returns true so that loadMaterials recurses straight to the next entry instead of
			// waiting.
			private boolean loadFS(AD ad) throws Exception {
				boolean isLoad = false;
				if(isCancel()) {
					return isLoad;
				}
				isLoad = true;
				addFunTask(ad);
				return isLoad;
			}

			// 异步加载，由回调继续加载下一个物料，因此始终返回false
			private boolean loadGDT(final AD ad) throws Exception {
				boolean isLoad = false;
				if (isCancel()) {
					return isLoad;
				}
				// 开始初始化腾讯广点通广点联盟
				NativeAD.NativeAdListener adListener = new NativeAD.NativeAdListener() {
                	
                	// Taken when the listener is built, just before loadAD, so onNoAD reports how
                	// long the request took in milliseconds.
                	private long lasttime = System.currentTimeMillis();
                    @Override
                    public void onADLoaded(List<NativeADDataRef> adList) {
                        // 广告加载成功后由这个call back返回
                    	if(isCancel()) {
                    		return;
                    	}
                        if (Utils.isEmpty(adList)) {
                            return;
                        }
                        NativeADDataRef adC = getADDataRef(adList);
                        if(adC == null || isCancel()) {
                            return;
                        }
                        // The URL is recorded here so that later Tencent requests from this
                        // callback prefer a different creative.
                        mTencentAdKeys.add(adC.getImgUrl());
                        // The entry becomes a OBRILOR ad carrying the SDK's material. The SDK's
                        // click and exposure calls are attached as the "open" and "exposure"
                        // commands.
                        ad.setAd_type(AdType.OBRILOR.name);
            			ad.setMaterial(adC.getImgUrl());
            			ad.setDesc(adC.getDesc());
            			ad.setTitle(adC.getTitle());
            			// execute returns true only if the SDK click call finishes without
            			// throwing; exceptions are swallowed and give false.
            			ad.addCommand("open", new FSAdCommand<NativeADDataRef>(adC) {
        					
        					@Override
        					public boolean execute(View view) {
        						boolean flag = false;
        						try {
        							mEntity.onClicked(mFsPlayer);
        							flag = true;
        						} catch (Exception e) {

        						}
        						return flag;
        					}
        				});
        				ad.addCommand("exposure", new FSAdCommand<NativeADDataRef>(adC) {
        					@Override
        					public boolean execute(View view) {
        						boolean flag = false;
        						try {
        							mEntity.onExposured(mFsPlayer);
        							flag = true;
        						} catch (Exception e) {
        							
        						}
        						return flag;
        					}
        				});
            			// The entry is queued first and the walk resumed second. mCurrentPosition
            			// already points past this entry.
            			addFunTask(ad);
            			loadMaterials();
                    }

					// 优先选取尚未使用过的广告，否则取最后一条
					private NativeADDataRef getADDataRef(
							List<NativeADDataRef> adList) {
						NativeADDataRef adC = null;
						for(NativeADDataRef adRef : adList) {
							if(adRef != null && !mTencentAdKeys.contains(adRef.getImgUrl())) {
								adC = adRef;
								break;
							}
						}
						// When every returned creative is null or already used, the last one is
						// reused. adList cannot be empty here, because onADLoaded returned early
						// on an empty list.
						if(adC == null)
							adC = adList.get(adList.size() - 1);
						return adC;
					}

                    @Override
                    public void onNoAD(int errorCode) {
                        try {
							// onNoAD reports, then loading moves on to the next ad.
							OxeyeReport.getInstance().reportFailed(OxeyeReport.Code.THIRDPARTY, ad.getAp(), System.currentTimeMillis() - lasttime, String.valueOf(errorCode));
						} catch (Exception e) {
							FSLogcat.e("FSAdBll", "report", e);
						}
						onThirdPartyFailed();
                    }

                    @Override
                    public void onADStatusChanged(NativeADDataRef adData) {
                        
                    }
                };
                NativeAD nativeAD = new NativeAD(mContext.getApplicationContext(), ad.getPublisher_id_thirdpart(), ad.getAd_id_thirdpart(), adListener);
                
                // Requests one more ad than have been used. For example, after two Tencent
                // creatives are queued, a request for 3 can still include an unused one.
                nativeAD.loadAD(mTencentAdKeys.size() + 1);
				// Returning false stops loadMaterials; the listener resumes the walk when the SDK
				// answers.
				return isLoad;
			}

			// 异步加载，由回调继续加载下一个物料，因此始终返回false
			private boolean loadBD(final AD ad) throws Exception {
				boolean isLoad = false;
				if (isCancel()) {
					return isLoad;
				}
				// 初始化百度广告
				BaiduNative.BaiduNativeNetworkListener nativeADListener = new BaiduNative.BaiduNativeNetworkListener() {
					
					// Start time used for the elapsed duration in the failure report.
					private long lasttime = System.currentTimeMillis();
					@Override
					public void onNativeLoad(List<NativeResponse> nrList) {
						if(isCancel()) {
							return; 
						}
						// For an empty list or a null first entry, nothing is queued and loading
						// moves on to the next ad.
						if (!Utils.isEmpty(nrList) && nrList.get(0) != null) {
							// 仅选择当前数据的第一条做为参考
							NativeResponse nr = nrList.get(0);
							ad.setAd_type(AdType.OBRILOR.name);
							ad.setMaterial(nr.getImageUrl());
							ad.setDesc(nr.getDesc());
							ad.setTitle(nr.getTitle());
							// Responses that download an app get the download label; all others
							// get the detail label.
							ad.setClick_text(nr.isDownloadApp() ? 
									mContext.getString(R.string.click_to_download) : 
										mContext.getString(R.string.know_detail));
							ad.addCommand("open", new FSAdCommand<NativeResponse>(nr) {
								
								@Override
								public boolean execute(View view) {
									boolean flag = false;
									try {
										mEntity.handleClick(mFsPlayer);
										flag = true;
									} catch (Exception e) {

									}
									return flag;
								}
							});
							ad.addCommand("exposure", new FSAdCommand<NativeResponse>(nr) {
								@Override
								public boolean execute(View view) {
									boolean flag = false;
									try {
										mEntity.recordImpression(mFsPlayer);
										flag = true;
									} catch (Exception e) {
										
									}
									return flag;
								}
							});
							addFunTask(ad);
							loadMaterials();
						} else {
							onThirdPartyFailed();
						}
					}
					@Override
					public void onNativeFail(NativeErrorCode errorCode) {
						try {
							OxeyeReport.getInstance().reportFailed(OxeyeReport.Code.THIRDPARTY, ad.getAp(), System.currentTimeMillis() - lasttime, errorCode.toString());
						} catch (Exception e) {
							FSLogcat.e("FSAdBll", "report", e);
						}
						onThirdPartyFailed();
					}
				};
				BaiduNative baiduNative = new BaiduNative(mContext.getApplicationContext(), ad.getAd_id_thirdpart(), nativeADListener);
				baiduNative.makeRequest();
				return isLoad;
			}
			
		};
	}
	
	/**
	 * Does nothing once destroyFS has nulled the player. Otherwise the first call wires the
	 * listeners and the total time, and then every call adds the task.
	 */
	private void addFunTask(AD ad) {
		if(mFsPlayer != null) {
                    if(!hasAddFunTask){
                        hasAddFunTask = true;
                        mFsPlayer.setOnStateChangeListener(getOnStateChangeListener());
                        mFsPlayer.setOnClickListener(FSAdCommon.getOnClickListener(mClickListener));
                        mFsPlayer.setOnTimerListener(getOnTimerListener());
                        mFsPlayer.setTimeTotal(mTimeTotal);
                    }
                    mFsPlayer.addTask(ad);
		}
	}
	
	private void refreshTimeTotal() {
		mTimeTotal = 0;
		for(AD item : mAdList) {
			// Example: entries with times 5, 15 and 10 give a total of 30.
			mTimeTotal += item.getTime();
		}
	}
	
	private FSOnStateChangeListener<AD> getOnStateChangeListener() {

		return new FSOnStateChangeListener<AD>() {
			@Override
			public void onStateChanged(AD ad, State state) {
				// Every player state is forwarded through FSAdCommon to the base class's state
				// listener; the ad argument is ignored.
				FSAdCommon.onStateChanged(mStateChangeListener, state);
			}
		};
	}
        
        private FSOnTimerListener<AD> getOnTimerListener() {
                return new FSOnTimerListener<AD>() {
                    @Override
                    public void onTime(AD ad, int time) {
                        // Each timer event reports against the ad monitor's view value. onStart
                        // reports time 0 and then runs the exposure command, which for rewritten
                        // third-party ads calls the SDK's impression method.
                        FSAdReport.getInstance().reportExposes(ad.getMonitor().getView(), time);
                    }
                    
                    @Override
                    public void onStart(AD ad) {
                        if(ad != null){
                            FSAdReport.getInstance().reportExposes(ad.getMonitor().getView(), 0);
                            ad.executeCommand("exposure", mFsPlayer);
                        }
                    }

                    @Override
                    public void onEnd(AD ad, int time) {
                        FSAdReport.getInstance().reportExposesEnd(ad.getMonitor().getView(), time);
                    }
                };
            }

    public void setOnScreenChangedListener(FSOnScreenChangeListener l) {
        mFsPlayer.setOnScreenChangeListener(l);
    }

    public void changeScreen(ScreenState state, int w, int h) {
        if (mFsPlayer != null) {
            mFsPlayer.changeScreen(state, w, h);
        }
    }
    
    public void setVipConfigListener(VipConfigListener vipConfigListener){
        if(mFsPlayer != null){
            mFsPlayer.setVipConfigListener(vipConfigListener);
        }
    }
    
    public void setScreenState(ScreenState state,int w,int h){
        if(mFsPlayer != null){
            mFsPlayer.setmScreenState(state,w,h);
        }
    }
    
    public void hideExchangeScreenView(){
        if(mFsPlayer != null){
            mFsPlayer.hideExchangeScreenView();
        }
    }
    
    /**
     * Total for the last delivered list; it is 0 until a delivery succeeds.
     */
    public int getmTimeTotal() {
        return mTimeTotal;
    }
    
    public void onPause() {
        if(mFsPlayer != null)
            mFsPlayer.onPause();
    }
    
    /**
     * Forwards to the player's onResume.
     */
    public void onRestart() {
        if(mFsPlayer != null)
            mFsPlayer.onResume();
    }
}

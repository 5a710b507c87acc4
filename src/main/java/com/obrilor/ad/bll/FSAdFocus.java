/*
 * Builds a list of focus ads from one delivery by handling the delivered entries in sorted order,
 * one at a time. OBRILOR entries pass straight through. TAOBAO, MEDIAV, TENCENT and BAIDU entries
 * are filled from their third-party SDKs, which copy image, title and description into the entry
 * and attach "open" and "exposure" commands before adding it. Each SDK callback resumes the chain,
 * so the collected list keeps the sorted order. When the entries run out, every description gets a
 * tag prefix and LoadFocus.load receives the list. That call is skipped if nothing was collected,
 * the delivery fails or the work is cancelled.
 */
package com.obrilor.ad.bll;

import android.app.Activity;
import android.text.TextUtils;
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
import com.obrilor.video.report.FSAdReport;
import com.mediav.ads.sdk.adcore.Mvad;
import com.mediav.ads.sdk.interfaces.IMvNativeAd;
import com.mediav.ads.sdk.interfaces.IMvNativeAdListener;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.taobao.newxp.Promoter;
import com.taobao.newxp.common.AlimmContext;
import com.taobao.newxp.view.largeimage.LargeImage;
import com.taobao.newxp.view.largeimage.LargeImageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class FSAdFocus extends FSAdBllWithParams {
    /**
     * An Activity used for SDK initialization, string resources and the data service calls in the
     * TAOBAO commands; destroy clears it.
     */
    private Activity mContext;
    /**
     * Read only when a chain finishes, so whichever receiver was set last is the one that gets the
     * result.
     */
    private LoadFocus mLoadFocus;

    public FSAdFocus(Activity context) {
        mContext = context;
    }

    public void load(FSAd.Ad adType, LoadFocus loadFocus) {
        // Delegates with null parameters, which go unchanged to requestDeliver.
        load(adType, loadFocus, null);
    }

    public void load(FSAd.Ad adType, LoadFocus loadFocus, FSAdParams fsAdParams) {
        mLoadFocus = loadFocus;
        // Each load creates a fresh callback, so each load has its own iterator and result list.
        requestDeliver(adType, fsAdParams, getDeliverCallBack());
    }

    private RequestDeliverCallBack getDeliverCallBack() {
        return new RequestDeliverCallBack() {

            // The sorted delivery and its cursor. loadNext shares them across SDK callbacks that
            // arrive later.
            private List<FSAdEntity.AD> mAll = null;
            private Iterator<FSAdEntity.AD> mIterator = null;

            //final list
            private List<FSAdEntity.AD> finalList = new ArrayList<>();

            @Override
            public void onSuccess(final FSAdEntity.AD ad, final List<FSAdEntity.AD> adList) {
                // A cancelled request ends here without calling LoadFocus.
                if (isCancel()) {
                    return;
                }
                // not empty
                if (Utils.isEmpty(adList)) {
                    // An empty delivery returns without calling LoadFocus, so the receiver hears
                    // nothing.
                    return;
                }

                // sort
                FSAdCommon.sortAdList(adList);
                // The list is iterated after sortAdList runs, so its order at that point is the
                // processing order.
                mAll = adList;
                mIterator = mAll.iterator();

                // load other ads
                try {
                    loadNext();
                } catch (Exception e) {
                    // If the first loadNext throws outside its own catch, whatever has been
                    // collected so far is delivered.
                    loadAds();
                }
            }

            // Sequential chain. OBRILOR, null and unknown entries move on at once by recursion.
            // SDK-backed types move on from their SDK callback. Every path must call loadNext
            // exactly once per entry, or the chain either stalls and LoadFocus is never called, or
            // it skips entries.
            private void loadNext() {
                // Cancellation stops the chain here, and no result is delivered.
                if (isCancel()) {
                    return;
                }

                // The end of the iterator is the only normal point where results are delivered.
                if (!mIterator.hasNext()) {
                    loadAds();
                    return;
                }

                // Null and OBRILOR entries recurse at once. For example, three OBRILOR entries
                // followed by a TAOBAO entry nest four loadNext calls before loadTB returns and
                // waits for its listener.
                FSAdEntity.AD fsAdEntity = mIterator.next();
                if (fsAdEntity == null) {
                    loadNext();
                    return;
                }

                try {
                    // Each SDK branch registers a listener and returns; the listener later calls
                    // loadNext.
                    switch (fsAdEntity.getAdType()) {
                        case OBRILOR:
                            finalList.add(fsAdEntity);
                            loadNext();
                            break;
                        case TAOBAO:
                            loadTB(fsAdEntity);
                            break;
                        case MEDIAV:
                            loadMV(fsAdEntity);
                            break;
                        case TENCENT:
                            loadGDT(fsAdEntity);
                            break;
                        case BAIDU:
                            loadBD(fsAdEntity);
                            break;
                        default:
                            loadNext();
                            break;
                    }
                } catch (Throwable e) {
                    // A synchronous failure in any branch still advances, so that entry is dropped
                    // from the result.
                    loadNext();
                }
            }

            private void loadAds() {
                try {
                    if (mLoadFocus != null) {

                        // With nothing collected, LoadFocus is not called at all.
                        if (!Utils.isEmpty(finalList)) {

                            for (FSAdEntity.AD focus : finalList) {
                                // Each description gets the tag_key string in front. For example,
                                // "X" becomes the tag text followed by "X".
                                focus.setDesc(mContext.getString(R.string.tag_key)+focus.getDesc());
                            }
                            mLoadFocus.load(finalList);
                        }
                    }
                } catch (Throwable e) {
                }
            }

            private void loadTB(FSAdEntity.AD ad) throws Throwable {
                // An entry with no third-party id is kept as delivered, with no SDK fill and no
                // commands.
                if (TextUtils.isEmpty(ad.getAd_id_thirdpart())) {
                    finalList.add(ad);
                    loadNext();
                    return;
                }

                // The SDK context is initialized, then the manager is set up with the third-party
                // id and started with incubate, before the completion listener is attached.
                AlimmContext.getAliContext().init(mContext);
                final LargeImageManager manager = new LargeImageManager(mContext);
                manager.init(ad.getAd_id_thirdpart());
                manager.incubate();
                manager.setIncubatedListener(new LargeImageManager.IncubatedListener() {
                    @Override
                    public void onComplete(int statusCode, LargeImage largeImage, String msg) {
                        // Status 0 advances without adding the entry. Status 1 builds the entry
                        // from the product and then advances; a failed build is logged and the
                        // entry is left out.
                        switch (statusCode) {
                            case 0:
                                loadNext();
                                break;
                            case 1:
                                try {
                                    create(manager.getProduct());
                                } catch (Throwable e) {
                                    FSLogcat.e("FSAdBll", "createTaoBaoView", e);
                                }
                                loadNext();
                                break;
                            case 2:
                                break;
                        }
                    }

                    private void create(LargeImage largeImage) throws Throwable {
                        // A null image or an empty promoter list throws here; onComplete catches
                        // it, so the entry is not added.
                        if (largeImage == null) {
                            throw new NullPointerException();
                        }

                        List<Promoter> list = largeImage.getPromoters();
                        if (Utils.isEmpty(list)) {
                            throw new Exception("list is empty");
                        }

                        // Only the first promoter is used, even when the list holds more.
                        Promoter promoter = list.get(0);

                        //赋予广告内容
                        ad.setMaterial(promoter.img);
                        ad.setDesc(promoter.ad_words);
                        ad.setTitle(promoter.title);

                        //赋予广告点击链接
                        ad.setLink(promoter.url);

                        //赋予广告打开动作
                        ad.setOpen_type(FSAdEntity.OpenType.OTHER.name);

                        // 这个广告的参数
                        TBCommandParam param = new TBCommandParam(largeImage, promoter);

                        ad.addCommand("open", new FSAdEntity.FSAdCommand<TBCommandParam>(param) {
                            @Override
                            public boolean execute(View v) {
                                boolean result = false;
                                try {
                                    //广告点击响应
                                    FSLogcat.d("FSAdBll", "open TaoBao ad");
                                    // The click goes to the SDK data service with the stored
                                    // promoter, then a general click report is sent. The command
                                    // returns true only if neither step throws.
                                    mEntity.mLargeImage.getDataService(mContext).clickOnPromoter(mContext, mEntity.mPromoter);

                                    //点击统计
                                    String url = "http://mc.example/interface/mc?mcid=2483";
                                    FSAdReport.getInstance().reportClick(FSAdReport.Receiver.GENERAL, url);
                                    result = true;
                                } catch (Exception e) {
                                    FSLogcat.e("FSAdBll", "open TaoBao ad", e);
                                }
                                return result;
                            }
                        });

                        ad.addCommand("exposure", new FSAdEntity.FSAdCommand<TBCommandParam>(param) {
                            @Override
                            public boolean execute(View v) {
                                boolean result = false;
                                try {
                                    //广告展现时调用
                                    FSLogcat.d("FSAdBll", "exposure TaoBao ad");
                                    // Impressions go to the SDK data service first, then a general
                                    // view report; the command returns true only if both run
                                    // without an exception.
                                    mEntity.mLargeImage.getDataService(mContext).reportImpression(mEntity.mPromoter);

                                    //展现统计
                                    String url = "http://mc.example/interface/mc?mcid=2482";
                                    FSAdReport.getInstance().reportView(FSAdReport.Receiver.GENERAL, url);
                                    result = true;
                                } catch (Exception e) {
                                    FSLogcat.e("FSAdBll", "exposure TaoBao ad", e);
                                }
                                return result;
                            }
                        });

                        // Added only after both commands are attached, so any earlier throw leaves
                        // the entry out of the result.
                        finalList.add(ad);
                    }
                });
            }

            private void loadMV(final FSAdEntity.AD ad) throws Throwable {
                IMvNativeAdListener listener = new IMvNativeAdListener() {
                    @Override
                    public void onNativeAdLoadSucceeded(ArrayList<IMvNativeAd> list) {
                        try {
                            // Only the first ad is used; an empty list throws inside the try, so
                            // the entry is dropped and the chain still moves on.
                            create(list.get(0));
                        } catch (Throwable e) {
                            FSLogcat.e("FSAdBll", "Open.loadMediaV", e);
                        }

                        // The chain advances whether or not create succeeded.
                        loadNext();
                    }

                    @Override
                    public void onNativeAdLoadFailed() {
                        // A failed load advances with nothing added for this entry.
                        loadNext();
                        FSLogcat.e("FSAdBll", "loadMediav error : onNativeAdLoadFailed");
                    }

                    private void create(final IMvNativeAd mvAd) throws Throwable {
                        // content of ad
                        JSONObject jsonObject = mvAd.getContent();
                        // JSONObject.getString throws when a key is missing, which drops the entry
                        // through the catch in the success callback.
                        ad.setMaterial(jsonObject.getString("contentimg"));
                        ad.setTitle(jsonObject.getString("title"));
                        ad.setDesc(jsonObject.getString("desc"));

                        // open
                        ad.setOpen_type(FSAdEntity.OpenType.OTHER.name);
                        // Both MEDIAV commands return true even when the SDK call throws.
                        ad.addCommand("open", new FSAdEntity.FSAdCommand<IMvNativeAd>(mvAd) {
                            @Override
                            public boolean execute(View v) {
                                try {
                                    FSLogcat.d("FSAdBll", "open Media-v ad");
                                    mEntity.onAdClicked();
                                } catch (Throwable e) {
                                    FSLogcat.e("FSAdBll", "open Media-v ad", e);
                                }
                                return true;
                            }
                        });

                        ad.addCommand("exposure", new FSAdEntity.FSAdCommand<IMvNativeAd>(mvAd) {
                            @Override
                            public boolean execute(View v) {
                                try {
                                    FSLogcat.d("FSAdBll", "exposure Media-v ad");
                                    mEntity.onAdShowed();
                                } catch (Exception e) {
                                    FSLogcat.e("FSAdBll", "exposure Media-v ad", e);
                                }
                                return true;
                            }
                        });

                        finalList.add(ad);
                    }
                };
                // The loader is built and started at once; results arrive through the listener
                // above.
                Mvad.initNativeAdLoader(mContext, ad.getAd_id_thirdpart(), listener, false).loadAds();
            }

            private void loadGDT(final FSAdEntity.AD ad) throws Throwable {
                NativeAD.NativeAdListener listener = new NativeAD.NativeAdListener() {

                    // Captured when the listener is created, just before the request. For example,
                    // created at 1000 ms and onNoAD at 1350 ms gives a reported 350 ms.
                    private long lasttime = System.currentTimeMillis();

                    @Override
                    public void onADLoaded(List<NativeADDataRef> list) {
                        try {
                            // Only the first returned item is used; an empty list is caught and
                            // logged.
                            create(ad, list.get(0));
                        } catch (Throwable e) {
                            FSLogcat.e("FSAdBll", "focus.loadTencent", e);
                        }
                        loadNext();
                    }

                    @Override
                    public void onNoAD(int i) {
                        try {
                            // The failure is reported with the THIRDPARTY code, the entry's ap
                            // value, the elapsed time and the error number as text. A failing
                            // report is logged and does not stop the chain.
                            OxeyeReport.getInstance().reportFailed(OxeyeReport.Code.THIRDPARTY, ad.getAp(), System.currentTimeMillis() - lasttime, String.valueOf(i));
                        } catch (Exception e) {
                            FSLogcat.e("FSAdBll", "report", e);
                        }
                        loadNext();
                        FSLogcat.e("FSAdBll", "loadTencent error : onNoAD");
                    }

                    // Status changes are ignored.
                    @Override
                    public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

                    }

                    // The filled ad is retyped as OBRILOR before it is added.
                    private void create(FSAdEntity.AD ad, final NativeADDataRef nativeADDataRef) throws Throwable {
                        //赋予广告类型
                        ad.setAd_type(FSAdEntity.AdType.OBRILOR.name);

                        //赋予广告内容
                        ad.setMaterial(nativeADDataRef.getImgUrl());
                        ad.setDesc(nativeADDataRef.getDesc());
                        ad.setTitle(nativeADDataRef.getTitle());

                        // open
                        ad.setOpen_type(FSAdEntity.OpenType.OTHER.name);
                        ad.addCommand("open", new FSAdEntity.FSAdCommand<NativeADDataRef>(nativeADDataRef) {
                            @Override
                            public boolean execute(View v) {
                                boolean result = false;
                                try {
                                    // The command returns true only if the SDK call throws no
                                    // Exception; errors are silently ignored.
                                    mEntity.onClicked(v);
                                    result = true;
                                } catch (Exception ignored) {
                                }
                                return result;
                            }
                        });

                        ad.addCommand("exposure", new FSAdEntity.FSAdCommand<NativeADDataRef>(nativeADDataRef) {
                            @Override
                            public boolean execute(View v) {
                                boolean result = false;
                                try {
                                    // Exposure returns true only if onExposured throws no
                                    // Exception.
                                    mEntity.onExposured(v);
                                    result = true;
                                } catch (Exception ignored) {
                                }
                                return result;
                            }
                        });

                        finalList.add(ad);
                    }
                };

                // Uses the application context with the entry's publisher and ad ids; results come
                // back through the listener.
                NativeAD nativeAD = new NativeAD(mContext.getApplicationContext(), ad.getPublisher_id_thirdpart(), ad.getAd_id_thirdpart(), listener);
                nativeAD.loadAD(1);
            }

            private void loadBD(final FSAdEntity.AD ad) throws Throwable {
                BaiduNative.BaiduNativeNetworkListener listener = new BaiduNative.BaiduNativeNetworkListener() {

                    // Holds the creation time so the failure report can give elapsed milliseconds,
                    // as in the TENCENT listener.
                    private long lasttime = System.currentTimeMillis();

                    @Override
                    public void onNativeLoad(final List<NativeResponse> list) {

                        try {
                            // Only the first response is used; an empty list or a failed build
                            // drops the entry.
                            create(ad, list.get(0));
                        } catch (Throwable e) {
                            FSLogcat.e("FSAdBll", "focus.loadBaidu", e);
                        }

                        loadNext();
                    }

                    @Override
                    public void onNativeFail(NativeErrorCode nativeErrorCode) {
                        try {
                            // Reports the failure with the elapsed time and the text of the error
                            // code; a report error is logged and the chain still moves on.
                            OxeyeReport.getInstance().reportFailed(OxeyeReport.Code.THIRDPARTY, ad.getAp(), System.currentTimeMillis() - lasttime, nativeErrorCode.toString());
                        } catch (Exception e) {
                            FSLogcat.e("FSAdBll", "report", e);
                        }
                        FSLogcat.e("FSAdBll", "loadBaiDu error : onNativeFail");
                        // The chain moves on after logging, with nothing added for this entry.
                        loadNext();
                    }

                    private void create(FSAdEntity.AD ad, final NativeResponse nativeResponse) throws Throwable {
                        //赋予广告类型
                        ad.setAd_type(FSAdEntity.AdType.OBRILOR.name);

                        //赋予广告内容
                        ad.setMaterial(nativeResponse.getImageUrl());
                        ad.setDesc(nativeResponse.getDesc());
                        ad.setTitle(nativeResponse.getTitle());

                        //赋予广告打开动作
                        ad.setClick_text(nativeResponse.isDownloadApp() ? mContext.getString(R.string.click_to_download) : mContext.getString(R.string.know_detail));
                        ad.addCommand("open", new FSAdEntity.FSAdCommand<NativeResponse>(nativeResponse) {
                            @Override
                            public boolean execute(View v) {
                                boolean result = false;
                                try {
                                    // The command returns true only if handleClick throws no
                                    // Exception.
                                    mEntity.handleClick(v);
                                    result = true;
                                } catch (Exception ignored) {
                                }
                                return result;
                            }
                        });

                        ad.addCommand("exposure", new FSAdEntity.FSAdCommand<NativeResponse>(nativeResponse) {
                            @Override
                            public boolean execute(View v) {
                                boolean result = false;
                                try {
                                    // Exposure returns true only if recordImpression throws no
                                    // Exception.
                                    mEntity.recordImpression(v);
                                    result = true;
                                } catch (Exception ignored) {
                                }
                                return result;
                            }
                        });

                        finalList.add(ad);
                    }
                };
                BaiduNative baiduNative = new BaiduNative(mContext.getApplicationContext(), ad.getAd_id_thirdpart(), listener);
                // The request is sent at once; the result arrives in onNativeLoad or onNativeFail.
                baiduNative.makeRequest();
            }

            @Override
            public void onFailed(String msg) {
                FSLogcat.e("FSAdBll", msg);
                // A failed delivery is logged and reported as ERROR; LoadFocus is not called.
                onStateChanged(State.ERROR);
            }

        };
    }

    /**
     * On the onDestroy function, destroy FSAdBllWithParams
     */
    @Override
    public void destroy() {
        // The base class is torn down first, then the references are cleared.
        super.destroy();
        mContext = null;
        // A chain that finishes after this point reaches loadAds with no receiver and delivers
        // nothing.
        mLoadFocus = null;
    }

    /**
     * Receives the collected entries in processing order, each with its tag-prefixed description.
     */
    public interface LoadFocus {
        void load(List<FSAdEntity.AD> ads);
    }

    /**
     * Pairs the image with its chosen promoter so the TAOBAO commands can reach the data service
     * and the promoter when they run.
     */
    public static class TBCommandParam {
        public LargeImage mLargeImage;
        public Promoter mPromoter;

        public TBCommandParam(LargeImage largeImage, Promoter promoter) {
            mLargeImage = largeImage;
            mPromoter = promoter;
        }
    }

}

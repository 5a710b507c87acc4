/*
 * Loads native feed advertisements for an activity and places each one in its own container view.
 * A delivery request returns ad entries; for each one a hidden container is inflated, optionally
 * inserted into the host ViewGroup and handed to a LoadFeed listener, then filled by the loader
 * matching the ad's network: Baidu, Taobao, Tencent, Mediav or the house format. Each loader that
 * gets content ends in showAd, which makes the container visible, adds the header and ad layouts,
 * reports the exposure and signals READY; a failed delivery or material download signals ERROR.
 * The inherited cancel flag is checked at each asynchronous step so late callbacks stop early, and
 * destroy releases the activity, the listener and the Baidu request.
 */
package com.obrilor.ad.bll;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.obrilor.ad.OxeyeReport;
import com.obrilor.ad.R;
import com.obrilor.video.ad.FSAdCallBack;
import com.obrilor.ad.utils.Utils;
import com.obrilor.ad.widget.AutoSizeImage;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.image.ImageLoader;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSScreen;
import com.mediav.ads.sdk.adcore.Mvad;
import com.mediav.ads.sdk.interfaces.IMvNativeAd;
import com.mediav.ads.sdk.interfaces.IMvNativeAdListener;
import com.mediav.ads.sdk.interfaces.IMvNativeAdLoader;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.taobao.newxp.common.AlimmContext;
import com.taobao.newxp.view.feed.Feed;
import com.taobao.newxp.view.feed.FeedViewFactory;
import com.taobao.newxp.view.feed.FeedsManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FSAdFeed extends FSAdBllWithParams {
    /**
     * Receives each ad's container as soon as it is created, before its content loads; position is
     * the ad's location value, and the view stays GONE until showAd fills it.
     */
    public interface LoadFeed{
        void ready(FSAdEntity.AD ad, View adView, int position);
    }

    /**
     * Context for inflating layouts, reading strings and creating the network loaders; destroy
     * sets it to null.
     */
    private Activity mActivity;
    /**
     * Host that receives the containers directly; only show sets it, so a plain load leaves
     * placement to the LoadFeed listener.
     */
    private ViewGroup mAdHome = null;
    /**
     * Read when each delivered ad is processed, so a later load call replaces the listener for
     * results still pending.
     */
    private LoadFeed mLoadFeed = null;

    /**
     * Holds only the latest Baidu request: each Baidu ad replaces it, and destroy releases
     * whichever one is held.
     */
    private BaiduNative mBaiduNative = null;

    public FSAdFeed(Activity activity) {
        mActivity = activity;
    }

    public void show(FSAd.Ad ad, ViewGroup adHome) {
        show(ad, adHome, null);
    }

    /**
     * load is called with a null listener, so on this path the containers are only inserted into
     * adHome.
     */
    public void show(FSAd.Ad ad, ViewGroup adHome, FSAdParams params) {
        mAdHome = adHome;
        load(ad, null, params);
    }

    public void load(FSAd.Ad ad, LoadFeed loadFeed) {
        load(ad, loadFeed, null);
    }

    public void load(FSAd.Ad ad, LoadFeed loadFeed, FSAdParams params) {

        mLoadFeed = loadFeed;

        // Results arrive in the callback built by getDeliverCallBack, which runs every loader
        // below.
        requestDeliver(ad, params, getDeliverCallBack());
    }

    /**
     * All loaders live inside this callback, so they share the enclosing instance's activity,
     * host, listener and cancel state.
     */
    private RequestDeliverCallBack getDeliverCallBack() {
        return new RequestDeliverCallBack() {
            @Override
            public void onSuccess(FSAdEntity.AD lastItem, List<FSAdEntity.AD> leftItems) {
                // A cancelled request drops the whole result; lastItem is not used here.
                if(isCancel())   return;

                // Sorting first fixes the order of insertion, which matters because each insert
                // position is computed from the host's child count at that moment.
                FSAdCommon.sortAdList(leftItems);
                for (FSAdEntity.AD ad : leftItems) {
                    if (isCancel()) break;
                    // An exception for one ad is logged and the loop goes on with the remaining
                    // ads.
                    try {
                        loadFeed(ad);
                    } catch (Exception e) {
                        FSLogcat.e("FSAdBll", "loadFeed", e);
                    }
                }
            }

            private void loadFeed(final FSAdEntity.AD ad) throws Exception{
                // Inflated without a parent and hidden, so the slot takes no space until a loader
                // shows content in it.
                ViewGroup base = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.view_adhome_feed, null, false);
                base.setVisibility(View.GONE);

                if (isCancel())   return;

                // The index comes from the host's current child count and the ad's location, so
                // each earlier insertion shifts where later ones land.
                if (null != mAdHome) {
                    int postion = FSAdCommon.getAdPosition(mAdHome.getChildCount(), ad.getLocation());
                    mAdHome.addView(base, postion);
                }

                // The listener gets the still-hidden container and can place it itself.
                if (null != mLoadFeed) {
                    mLoadFeed.ready(ad, base, ad.getLocation());
                }

                // Exceptions from the Baidu, Taobao, Mediav and house loaders are dropped here; a
                // runtime exception from the Tencent loader reaches the catch in onSuccess. Any
                // other type leaves the container hidden.
                switch (ad.getAdType()) {
                    case BAIDU:
                        try{ loadBD(ad, base);}catch (Exception e){}
                        break;
                    case TAOBAO:
                        try{ loadTB(ad, base);}catch (Exception e){}
                        break;
                    case TENCENT:
                        loadGDT(ad, base);
                        break;
                    case MEDIAV:
                        try{ loadMediav(ad, base);}catch (Exception e){}
                        break;
                    case OBRILOR:
                        try{ loadFun(ad, base);}catch (Exception e){}
                        break;
                    default:
                        break;
                }
            }

            // Requests one Baidu native ad and keeps the request in mBaiduNative so destroy can
            // release it.
            private void loadBD(final FSAdEntity.AD ad, final ViewGroup base) throws Exception{

                if (isCancel())   return;

                mBaiduNative = new BaiduNative(mActivity, ad.getAd_id_thirdpart(),
                        new BaiduNative.BaiduNativeNetworkListener() {

                            // Taken when the listener is built, so a reported failure carries the
                            // milliseconds from request setup to onNativeFail.
                            private long lasttime = System.currentTimeMillis();

                            @Override
                            public void onNativeLoad(List<NativeResponse> nativeResponses) {
                                if(isCancel())	return;

                                // Only the first response is used; an empty list or a null first
                                // entry leaves the container hidden.
                                if(Utils.isEmpty(nativeResponses) || null == nativeResponses.get(0)) {
                                    return;
                                }

                                final NativeResponse baiduAd = nativeResponses.get(0);

                                create(ad, base, baiduAd);
                            }

                            // Copies image URL, description and title into the entity so
                            // downloadMaterial can render it like a house ad; the click text is
                            // the download string for app ads and the detail string otherwise.
                            private void create(final FSAdEntity.AD ad, final ViewGroup base, final NativeResponse baiduAd){
                                ad.setMaterial(baiduAd.getImageUrl());
                                ad.setDesc(baiduAd.getDesc());
                                ad.setTitle(baiduAd.getTitle());

                                ad.setClick_text(baiduAd.isDownloadApp() ? mActivity.getString(R.string.click_to_download) : mActivity.getString(R.string.know_detail));
                                // When called with a null view, the command falls back to the
                                // first object in mObj if that is a View; showAd passes the
                                // rendered view. It returns false if the impression call throws.
                                ad.addCommand("exposure", new FSAdEntity.FSAdCommand<NativeResponse>(baiduAd, base) {
                                    @Override
                                    public boolean execute(View view) {
                                        try {

                                            if(null == view)
                                            {
                                                if(!Utils.isEmpty(mObj) && null != mObj[0] && mObj[0] instanceof View)
                                                {
                                                    view = (View) mObj[0];
                                                }
                                            }

                                            mEntity.recordImpression(view);

                                            return true;
                                        } catch (Exception e) { }
                                        return false;
                                    }
                                });

                                // Same view fallback as the exposure command, but forwards the
                                // click to the Baidu response.
                                ad.addCommand("open", new FSAdEntity.FSAdCommand<NativeResponse>(baiduAd, base) {
                                    @Override
                                    public boolean execute(View view) {
                                        try {

                                            if(null == view)
                                            {
                                                if(!Utils.isEmpty(mObj) && null != mObj[0] && mObj[0] instanceof View)
                                                {
                                                    view = (View) mObj[0];
                                                }
                                            }

                                            mEntity.handleClick(view);
                                            return true;
                                        } catch (Exception e) { }
                                        return false;
                                    }
                                });

                                // The Baidu ad is drawn from its downloaded image through
                                // makeFunView, not through a Baidu view.
                                downloadMaterial(ad, base);
                            }

                            @Override
                            public void onNativeFail(NativeErrorCode nativeErrorCode) {
                                try {
                                    OxeyeReport.getInstance().reportFailed(OxeyeReport.Code.THIRDPARTY,
                                            ad.getAp(),
                                            System.currentTimeMillis() - lasttime,
                                            nativeErrorCode.toString());
                                } catch (Exception e) {
                                    FSLogcat.e("FSAdBll", "report", e);
                                }
                            }
                        });
                mBaiduNative.makeRequest();
            }

            // Requests one Tencent native ad and converts it into a house-style image ad.
            protected void loadGDT(final FSAdEntity.AD ad, final ViewGroup base){

                if (isCancel())   return;

                NativeAD.NativeAdListener listener = new NativeAD.NativeAdListener () {

                    // Start time for the failure duration reported in onNoAD.
                    private long lasttime = System.currentTimeMillis();

                    @Override
                    public void onNoAD(int error) {
                        try {
                            OxeyeReport.getInstance().reportFailed(OxeyeReport.Code.THIRDPARTY,
                                    ad.getAp(),
                                    System.currentTimeMillis() - lasttime,
                                    String.valueOf(error));
                        } catch (Exception e) {
                            FSLogcat.e("FSAdBll", "report", e);
                        }

                        FSLogcat.e("FSAdBll", "loadTencent error : onNoAD");
                    }

                    @Override
                    public void onADStatusChanged(NativeADDataRef ref) {
                    }

                    @Override
                    public void onADLoaded(List<NativeADDataRef> list) {
                        try{
                            // Only the first ad is used; an empty list throws here and is logged
                            // by the catch below.
                            create(ad, list.get(0));
                        }
                        catch (Throwable e) {
                            FSLogcat.e("FSAdBll", "open.loadTencent", e);
                        }
                    }

                    private void create(final FSAdEntity.AD ad, NativeADDataRef data) throws Throwable{
                        // Throwing on cancel lands in the catch of onADLoaded, so a cancelled load
                        // is logged instead of shown.
                        if (isCancel()) throw new Exception("It's canceled");

                        // With the type rewritten, code that reads this entity later sees a house
                        // ad, and the open type routes opening to the "open" command added below.
                        ad.setAd_type(FSAdEntity.AdType.OBRILOR.name); //将腾讯广告转换为本地大图展示
                        ad.setMaterial(data.getImgUrl());
                        ad.setDesc(data.getDesc());
                        ad.setTitle(data.getTitle());

                        ad.setClick_text(data.isAPP()? mActivity.getString(R.string.click_to_download) : mActivity.getString(R.string.know_detail));
                        ad.setOpen_type(FSAdEntity.OpenType.OTHER.name); //广告主自定义打开类型
                        // Forwards the click to the Tencent data, using the same null-view
                        // fallback as the Baidu commands.
                        ad.addCommand("open", new FSAdEntity.FSAdCommand<NativeADDataRef>(data, base) {
                            @Override
                            public boolean execute(View view) {
                                try {

                                    if(null == view)
                                    {
                                        if(!Utils.isEmpty(mObj) && null != mObj[0] && mObj[0] instanceof View)
                                        {
                                            view = (View) mObj[0];
                                        }
                                    }

                                    mEntity.onClicked(view);
                                    return true;
                                } catch (Exception e) { }
                                return false;
                            }
                        });
                        // Forwards the impression to the Tencent data when showAd runs the
                        // "exposure" command.
                        ad.addCommand("exposure", new FSAdEntity.FSAdCommand<NativeADDataRef>(data, base) {
                            @Override
                            public boolean execute(View view) {
                                try {

                                    if(null == view)
                                    {
                                        if(!Utils.isEmpty(mObj) && null != mObj[0] && mObj[0] instanceof View)
                                        {
                                            view = (View) mObj[0];
                                        }
                                    }

                                    mEntity.onExposured(view);
                                    return true;
                                } catch (Exception e) { }
                                return false;
                            }
                        });

                        downloadMaterial(ad, base);
                    }
                };
                // Built with the application context; loadAD(1) asks for a single ad.
                NativeAD nativeAD = new NativeAD(mActivity.getApplicationContext(), ad.getPublisher_id_thirdpart(), ad.getAd_id_thirdpart(), listener);
                nativeAD.loadAD(1);
            }

            // House ads already carry their material URL, so they go straight to the download.
            private void loadFun(final FSAdEntity.AD ad, final ViewGroup base) throws Exception {

                downloadMaterial(ad, base);
            }

            // The ad's format selects the material type; a successful download is rendered by
            // makeFunView, and both a rendering exception and a failed download signal ERROR for
            // the whole request.
            private void downloadMaterial(final FSAdEntity.AD ad, final ViewGroup base){
                FSAd.Type type = FSAd.getAdType(ad.getFormat());
                String remoteMaterial = ad.getMaterial();

                FSAd.getInstance().loadMaterial(type, remoteMaterial, new FSAdCallBack.OnLoadMaterial() {
                    @Override
                    public void onSuccess(FSAdCallBack.OnLoadMaterial.SLMResp slmResp) {
                        try{
                            String path = slmResp.getLocalPath();
                            makeFunView(ad, base, path);
                        }
                        catch (Exception e){
                            FSLogcat.e("FSAdBll", "loadFeed", e);
                            onStateChanged(State.ERROR);
                        }
                    }

                    @Override
                    public void onFailed(FSAdCallBack.OnLoadMaterial.ELMResp errResp) {
                        FSLogcat.e("FSAdBll", errResp.getErrMsg());
                        onStateChanged(State.ERROR);
                    }
                });
            }

            // Shows the downloaded file in an AutoSizeImage scaled with FIT_CENTER; a tap notifies
            // the click listener if one is set and reports the click.
            private void makeFunView(final FSAdEntity.AD ad, final ViewGroup base, String localPath) throws Exception{
                if (isCancel())   return;

                AutoSizeImage adView = new AutoSizeImage(mActivity);
                adView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                adView.setImageURI(Uri.parse(localPath));

                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(null != mClickListener) {
                            mClickListener.onClick(ad);
                        }

                        FSAdCommon.reportClicks(ad);
                    }
                });

                showAd(ad, base, adView);
            }

            // Taobao ads come from a FeedsManager incubating the slot in ad_id_thirdpart; the
            // finished Feed is turned into a view by FeedViewFactory.
            private void loadTB(final FSAdEntity.AD ad, final ViewGroup base) throws Exception{
                // Sets up the Alimama context and the factory's static context before the manager
                // is created.
                initAlimama();

                final FeedsManager feedsManager = new FeedsManager(mActivity);
                String slot = ad.getAd_id_thirdpart();
                feedsManager.addMaterial(slot);
                feedsManager.incubate();
                feedsManager.setIncubatedListener(new FeedsManager.IncubatedListener() {
                    @Override
                    public void onComplete(int status, String slot) {
                        if(isCancel())	return;

                        // A status of 2 ends here with nothing shown; other statuses go on to look
                        // up the product for the slot.
                        if(status == 2) {
                            return;
                        }

                        Feed feed = feedsManager.getProduct(ad.getAd_id_thirdpart());
                        if (null != feed) {
                            try {
                                feed.cleanReportFlag();
                                View adView = FeedViewFactory.getFeedView(mActivity, feed);

                                // A failure while building or showing the feed view signals ERROR.
                                showAd(ad, base, adView);
                            } catch (Exception e) {
                                FSLogcat.e("FSAdBll", "loadFeed", e);
                                onStateChanged(State.ERROR);
                            }
                        }
                    }

                    // Taps on the Taobao view are only reported; there is no SDK call here.
                    @Override
                    public void onClick() {
                        FSAdCommon.reportClicks(ad);
                    }
                });
            }

            // Mediav ads need at least two results and are shown as two items side by side in one
            // row built from view_mediav_feed_ad.
            private void loadMediav(final FSAdEntity.AD ad, final ViewGroup base) throws Exception{
                IMvNativeAdLoader nativeLoader = Mvad.initNativeAdLoader(mActivity, ad.getAd_id_thirdpart(), new IMvNativeAdListener(){
                    @Override
                    public void onNativeAdLoadSucceeded(ArrayList<IMvNativeAd> nativeAds) {
                        try{

                            if(isCancel())	return;

                            // Fewer than two ads leave the container hidden.
                            if(nativeAds.size() < 2)
                            {
                                FSLogcat.i("FSAdBll", "loadMediav error: ad count < 1");
                                return;
                            }

                            LinearLayout adView =  (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.view_mediav_feed_ad, null, false);

                            View adItemView1 = getMediaAdView(nativeAds.get(0));
                            adView.addView(adItemView1);

                            View adItemView2 = getMediaAdView(nativeAds.get(1));
                            // Ten dp of left padding separates the second item from the first; the
                            // other paddings are kept.
                            adItemView2.setPadding(FSScreen.dip2px(mActivity, 10), adItemView2.getPaddingTop(), adItemView2.getPaddingRight(), adItemView2.getPaddingBottom());
                            adView.addView(adItemView2);

                            // Exceptions up to and including showAd are only logged, so a Mediav
                            // failure never signals ERROR.
                            showAd(ad, base, adView);

                            FSLogcat.i("FSAdBll", "showAd Mediav");
                        }
                        catch (Exception e)
                        {
                            FSLogcat.i("FSAdBll", "loadMediav error : execption 1");
                        }
                    }

                    @Override
                    public void onNativeAdLoadFailed() {
                        FSLogcat.i("FSAdBll", "loadMediav error : onNativeAdLoadFailed");
                    }

                    // Builds one item: image sized to half the row, title and description from the
                    // ad's JSON content, and a click area over the image.
                    private View getMediaAdView(final IMvNativeAd mvAd){
                        View adItemView = null;
                        try {
                            JSONObject content = mvAd.getContent();
                            // The shorter screen side is used, so the width matches portrait even
                            // in landscape.
                            int screenWidth = Math.min(FSScreen.getScreenWidth(mActivity), FSScreen.getScreenHeight(mActivity));
                            int sectionPadding = (int) mActivity.getResources().getDimension(R.dimen.section_padding);
                            screenWidth -= sectionPadding * 2;
                            int sectionItemSpacing = (int) mActivity.getResources().getDimension(R.dimen.section_item_spacing);
                            // Example: a shorter side of 1080 px with 30 px section padding gives
                            // 1020; with 20 px spacing each image is (1020 - 20) / 2 = 500 px wide
                            // and (int)(500 * 0.56) = 280 px high.
                            final int imageWidth = (screenWidth - sectionItemSpacing) / 2;
                            final int imageHight = (int) ((double) imageWidth * 0.56);

                            adItemView = LayoutInflater.from(mActivity).inflate(R.layout.view_mediav_feed_ad_item, null, false);

                            final ImageView adImage = (ImageView) adItemView.findViewById(R.id.mediav_ad_icon);
                            ViewGroup.LayoutParams params = adImage.getLayoutParams();
                            params.width = imageWidth;
                            params.height = imageHight;
                            adImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            // The image loads asynchronously and is scaled to the computed size,
                            // so the item can be shown before its picture arrives.
                            String jpgUrl = content.getString("contentimg");
                            FSAd.getInstance().loadMaterial(FSAd.Type.IMG, jpgUrl, new FSAdCallBack.OnLoadMaterial() {
                                @Override
                                public void onSuccess(FSAdCallBack.OnLoadMaterial.SLMResp slmResp) {
                                    try{
                                        Bitmap bm = ImageLoader.zoomBitmap(mActivity, slmResp.getLocalPath(), imageWidth, imageHight);
                                        if(null != bm) {
                                            adImage.setImageBitmap(bm);
                                        }
                                    }
                                    catch (Exception e){
                                        FSLogcat.i("FSAdBll", "loadMediav error : exception 2");
                                    }
                                }

                                @Override
                                public void onFailed(FSAdCallBack.OnLoadMaterial.ELMResp errResp) {
                                    FSLogcat.i("FSAdBll", "loadMediav error : exception 3");
                                }
                            });

                            TextView title = (TextView)adItemView.findViewById(R.id.still_ad_title);
                            title.setText(content.getString("title"));

                            TextView description = (TextView)adItemView.findViewById(R.id.still_ad_description);
                            description.setText(content.getString("desc"));

                            // Taps on the shade view notify the Mediav ad and report the click.
                            View touchRegin = adItemView.findViewById(R.id.mediav_ad_icon_shade);
                            touchRegin.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    mvAd.onAdClicked();

                                    FSAdCommon.reportClicks(ad);
                                }
                            });

                            // The impression is signalled as soon as the item is built, before
                            // showAd attaches it.
                            mvAd.onAdShowed();

                        } catch (Exception e1) {
                            FSLogcat.i("FSAdBll", "loadMediav error : exception 4");
                        }

                        // If inflation fails this is null, and adding it in
                        // onNativeAdLoadSucceeded throws into that method's catch.
                        return adItemView;
                    }
                }, false);
                nativeLoader.loadAds();
            }

            // Final step of every loader: reveals the container, adds the shared layouts, reports
            // the exposure and signals READY.
            private void showAd(final FSAdEntity.AD ad, final ViewGroup base, View adView) throws Exception {
                if(null == adView || null == base) 	return;

                try {
                    base.setVisibility(View.VISIBLE);

                    // Sets top and bottom padding to margin_feed, keeping the left and right
                    // padding.
                    int margin = base.getContext().getResources().getDimensionPixelOffset(R.dimen.margin_feed);
                    base.setPadding(base.getPaddingLeft(), margin, base.getPaddingRight(), margin);

                    LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
                    // The header and feed layouts are appended to base on each call; the
                    // adhome_feed area is cleared first so it holds only the new ad view.
                    layoutInflater.inflate(R.layout.view_block_head, base,true);
                    layoutInflater.inflate(R.layout.view_feed_adhome, base, true);

                    ViewGroup adHome = (ViewGroup) base.findViewById(R.id.adhome_feed);
                    adHome.removeAllViews();
                    adHome.addView(adView);

                    //report exposes
                    FSAdCommon.reportExposes(ad, 0);
                    // Runs the "exposure" command that the Baidu or Tencent loader registered on
                    // this entity, passing the rendered view.
                    ad.executeCommand("exposure", adView);

                    onStateChanged(State.READY);
                } catch (Exception e) {
                    // Rethrown so the caller's catch decides the outcome: ERROR for house, Baidu,
                    // Tencent and Taobao ads, only a log line for Mediav.
                    throw e;
                }
            }

            // A failed delivery request logs the message and signals ERROR; no container is
            // created.
            @Override
            public void onFailed(String err) {
                FSLogcat.e("FSAdBll",err);
                onStateChanged(State.ERROR);
            }
        };
    }

    /**
     * Required before a FeedsManager is used; stores the application context in the factory's
     * static field.
     */
    private void initAlimama(){
        AlimmContext.getAliContext().init(mActivity);
        FeedViewFactory.context = mActivity.getApplicationContext();
    }

    @Override
    public void destroy() {
        // After this the activity and listener are released and the held Baidu request is
        // destroyed, so loading again needs a new instance.
        super.destroy();
        mActivity = null;
        mLoadFeed = null;
        if(null != mBaiduNative) {
            mBaiduNative.destroy();
            mBaiduNative = null;
        }
    }
}

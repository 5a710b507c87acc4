package com.obrilor.ad;

import android.content.Context;

import com.obrilor.ad.config.FSAdConfig;
import com.obrilor.ad.config.FSAdDirMgmt;
import com.obrilor.ad.download.FSPreDownload;
import com.obrilor.video.cache.FSCache;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.logger.FSLogcat;

/**
 * (1) SDK入口类 <br>
 * (2) 对应用设置，进行缓存目录、配置目录初始化 <br>
 */
public class FSAd {

    private static FSAd mInstance = null;
    private static final String TAG = "FSAD";

    /**
     * Lazily creates the single shared instance on the first call and returns that same instance
     * afterwards.
     */
    public static FSAd getInstance() {
        if(mInstance == null) {
            mInstance = new FSAd();
        }

        return mInstance;
    }

    /**
     * 对SDK初始化，广告所依赖的目录和配置初始化 <br>
     * @param context 上下文
     * @param cacheDir 缓存目录名
     * @param configDir 配置文件目录
     * @param downloadAdsUrl 广告下载的url
     */
    public void init(Context context, String cacheDir, String configDir,
                     String downloadAdsUrl) {
        // The context-based preference, directory, cache and DAS singletons are set up first. The
        // ad directory, ad config and pre-download steps below them run afterwards, so keep any
        // new step in that order.
        FSPreference.getInstance().init(context);
        FSDirMgmt.getInstance().initi(context);
        FSCache.getInstance().init(context);
        FSDas.getInstance().init(context, FSApp.getInstance().getType());

        FSAdDirMgmt.getInstance().init(cacheDir);
        FSAdConfig.getInstance().init(configDir);
        FSPreDownload.getInstance().syncPreloadAds(downloadAdsUrl);
        FSLogcat.d(TAG, "FSAd.init()");
    }
}

/*
 * Implements the ad service: it stores a request URL for each ad slot, asks the ad server for a
 * slot's strategy, keeps downloaded ad materials in a local file cache, and preloads the materials
 * the server lists. init syncs the slot URLs, fills the shared query parameters, then starts the
 * preload and VIP syncs; getBaseUrl later joins a stored slot URL with the user id, VIP flag and
 * those shared parameters for every request. A material downloads to a file named by the SHA-1 of
 * its URL and is renamed with the type's extension when done, and a synchronized set stops two
 * downloads of one URL running at once. Preloading fetches a list and walks it one material at a
 * time through OnPreloadMaterial, and only on WiFi.
 */
package com.obrilor.video.ad;

import android.content.Context;
import android.text.TextUtils;

import com.obrilor.http.FSHttp;
import com.obrilor.http.FSHttpHandler;
import com.obrilor.http.FSHttpParams;
import com.obrilor.http.FSHttpRequest;
import com.obrilor.http.FSHttpResponse;
import com.obrilor.video.apk.FSApk;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSAdConfigEntity;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.entity.FSAdPreloadEntity;
import com.obrilor.video.entity.FSUserInfoEntity;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.init.FSAppInfo;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.user.FSUser;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSDigest;
import com.obrilor.video.util.FSDir;
import com.obrilor.video.util.FSScreen;
import com.obrilor.video.util.FSString;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Concrete FSAd that reads slot URLs from FSPreference, sends requests through FSAdDas and
 * downloads files through FSHttp; it keeps no per-request state beyond the shared parameters and
 * the set of running downloads.
 */
public class FSAdImpl extends FSAd {
    private static final String TAG = "FSADImpl";
    /**
     * Query parameters sent with every slot request; filled once by preparePublicParams during
     * init, so values such as the network type keep what they were when init ran.
     */
    private FSHttpParams publicParams = new FSHttpParams();
    /**
     * Materials being downloaded now; the temp file of any other material is left from a broken
     * download.
     */
    private final Set<String> mLoadingMaterials = Collections.synchronizedSet(new HashSet<String>());

    /**
     * The order matters: preparePublicParams must run before sync, because the preload and VIP
     * requests built in sync take their query string from publicParams. An exception in any step
     * skips the steps after it and is only logged.
     */
    @Override
    public void init(Context ctx, FSAppInfo appInfo) {
        try {
            // FSAdDas carries every request below, so it is set up before any of them.
            FSAdDas.getInstance().init(ctx);

            syncAdConfig(appInfo);
            preparePublicParams(ctx, appInfo);
            sync(appInfo.getAppType());
        } catch (Exception e) {
            FSLogcat.e(TAG, e.getMessage());
        }
    }

    /**
     * Builds the full request URL for one slot: the stored base URL for that slot, then uid and
     * isvip, then the shared parameters. The stored values are written by the success handler in
     * syncAdConfig, so a slot whose URL has never been received has no usable base.
     */
    private String getBaseUrl(Ad ads) {
        String baseUrl = "";

        switch (ads) {
            case AD_LAUNCH:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_LAUNCH);
                break;
            case AD_GUIDE:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_GUIDE);
                break;
            case AD_ICON:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_ICON);
                break;
            case AD_FOCUS_RCMDPG:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_FOCUS_RCMDPG);
                break;
            case AD_FOCUS_MVPG:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_FOCUS_MVPG);
                break;
            case AD_FOCUS_TVPG:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_FOCUS_TVPG);
                break;
            case AD_FOCUS_CTNPG:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_FOCUS_CTNPG);
                break;
            case AD_FOCUS_VRTPG:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_FOCUS_VRTPG);
                break;
            case AD_VIDEO_RCMDPG:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_VIDEO_RCMDPG);
                break;
            case AD_VIDEO_MVPG:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_VIDEO_MVPG);
                break;
            case AD_VIDEO_TVPG:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_VIDEO_TVPG);
                break;
            case AD_VIDEO_CTNPG:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_VIDEO_CTNPG);
                break;
            case AD_VIDEO_VRTPG:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_VIDEO_VRTPG);
                break;
            case AD_PREROLL_ONLINE:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_PREROLL_ONLINE);
                break;
            case AD_PREROLL_LOCAL:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_PREROLL_LOCAL);
                break;
            case AD_PAUSE_ONLINE:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_PAUSE_ONLINE);
                break;
            case AD_PAUSE_LOCAL:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_PAUSE_LOCAL);
                break;
            case AD_FEED:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_FEED);
                break;
            case AD_EXIT:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_EXIT);
                break;
            case AD_PRELOAD_MATERIAL:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_PRELOAD_URL);
                break;
            case AD_PP_BANNER:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_PP_BANNER);
                break;
            case AD_PP_VEDIO:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_PP_VEDIO);
                break;
            case AD_LIKE:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_LIKE);
                break;
            case AD_COLLECTION:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_COLLECTION);
                break;
            case AD_CACHE:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_CACHE);
                break;
            case AD_SEARCH_NAT:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_SEARCH_NAT);
                break;
            case AD_SEARCH_BAN:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_SEARCH_BAN);
                break;
            case AD_VIPCONFIG:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_VIPCONFIG);
                break;
            case AD_PRELOAD_AK:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_AK_PREROLL);
                break;
            case AD_APD_LAUNCH:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_APD_LAUNCH);
                break;
            case AD_APD_ICON:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_APD_ICON);
                break;
            case AD_APD_FOCUS_IMG:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_APD_FOCUS_IMG);
                break;
            case AD_APD_ONLINE_PREROLL:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_APD_ONLINE_PREROLL);
                break;
            case AD_APD_LOCAL_PREROLL:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_APD_LOCAL_PREROLL);
                break;
            case AD_APD_ONLINE_PAUSE:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_APD_ONLINE_PAUSE);
                break;
            case AD_APD_LOCAL_PAUSE:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_APD_LOCAL_PAUSE);
                break;
            case AD_APD_PRELOAD_MATERIAL:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_APD_PRELOAD_URL);
                break;
            // Slots not listed keep the empty base, so the result is only the query string,
            // starting with "?".
            default:
                break;
        }

        try {
            // A new params object is built for each call so that uid and isvip reflect the user at
            // request time, while the shared parameters are merged in from the single instance.
            FSHttpParams params = newHttpParams().mergeToEnd(publicParams);

            // A stored URL that already has a query joins with "&"; otherwise "?" starts one. For
            // a stored value ending in "?k=v", the result is "?k=v&uid=...&isvip=0&mac=...".
            if (baseUrl.contains("?")) {
                baseUrl += ("&" + params.encode());
            } else {
                baseUrl += ("?" + params.encode());
            }
        } catch (Exception ex) {
            FSLogcat.e(TAG, ex.getMessage());
        }

        return baseUrl;
    }

    /**
     * Per-request user parameters: uid is the logged-in user's id, or an empty string when no user
     * info is present; isvip is "1" for a VIP user and "0" otherwise.
     */
    private FSHttpParams newHttpParams() {
        String uid = "";
        FSUserInfoEntity entity = FSUser.getInstance().getUserInfo();

        if (entity != null) {
            uid = entity.getUser_id();
        }

        String isVip = "0";

        if (FSUser.getInstance().isVip()) {
            isVip = "1";
        }

        return FSHttpParams.newParams().put("uid", uid).put("isvip", isVip);
    }

    /**
     * Starts the preload sync for the given app type and then the VIP config sync; the two
     * requests do not depend on each other.
     */
    @Override
    public void sync(FSAppType appType) {
        syncPreloadAds(appType);
        syncVipConfig();
    }

    /**
     * Phone and pad apps read different preload URLs; any other app type preloads nothing.
     */
    private void syncPreloadAds(FSAppType appType) {
        try {
            switch (appType) {
                case APHONE:
                    syncPreloadMaterials(getBaseUrl(Ad.AD_PRELOAD_MATERIAL));
                    break;
                case APAD:
                    syncPreloadMaterials(getBaseUrl(Ad.AD_APD_PRELOAD_MATERIAL));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, e.getMessage());
        }
    }

    /**
     * Requests the strategy for one slot and reports it through callBack, which is told exactly
     * once in each shown path: failure during the audit check, failure while building or sending
     * the request, or the server result.
     */
    @Override
    public void loadStrategy(Ad ad, final FSHttpParams params, final FSAdCallBack.OnLoadStrategy callBack) {
        // While isInChecking reports true no request is sent and the caller gets a failure at
        // once.
        if (isInChecking()) {
            callBack.notifyFailed("No ads during the audit");
            return;
        }

        String url = "";

        try {
            url = getBaseUrl(ad);

            // getBaseUrl has already opened a query string, so the caller's extra parameters
            // always join with "&".
            if (params != null) {
                url += ("&" + params.encode());
            }

            // The callback is handed to the handler and read back from its obj field in each
            // handler method below.
            FSAdDas.getInstance().get(url, FSAdEntity.class, new FSHandler(callBack, null) {
                @Override
                public void onSuccess(SResp sresp) {
                    FSAdCallBack.OnLoadStrategy callBack = (FSAdCallBack.OnLoadStrategy) obj;
                    try {
                        List<FSAdEntity> ads = (List<FSAdEntity>) sresp.getEntity();

                        // Only the first entity of the response is delivered; any further entities
                        // are ignored.
                        if (ads != null && ads.size() > 0) {
                            callBack.notifySuccess(ads.get(0));
                            FSLogger.getInstance().logs(FSLogger.LT.AD_LOAD_STRATEGY, "load strategy: " + sresp.getUrl() + " success, ad list size: " + (ads.get(0).getAd_list() == null ? 0 : ads.get(0).getAd_list().size()) + ", time used: " + sresp.getTimeUsed() + "ms");
                        } else {
                            // An empty or missing list is still a success, with null as the
                            // strategy, so callers must treat null as "no ad" rather than as an
                            // error.
                            callBack.notifySuccess(null);
                            FSLogger.getInstance().logs(FSLogger.LT.AD_LOAD_STRATEGY, "load strategy: " + sresp.getUrl() + " success, empty ad list, time used: " + sresp.getTimeUsed() + "ms");
                        }
                    } catch (Exception e) {
                        // A fault while reading the response is turned into a failure for the
                        // caller, with the exception message wrapped by FSString.wrap.
                        callBack.notifyFailed(FSString.wrap(e.getMessage()));
                        FSLogger.getInstance().logs(FSLogger.LT.AD_LOAD_STRATEGY, "load strategy: " + sresp.getUrl() + " success, msg: " + FSString.wrap(e.getMessage()) + "time used: " + sresp.getTimeUsed() + "ms");
                    }
                }

                @Override
                public void onFailed(EResp eresp) {
                    FSAdCallBack.OnLoadStrategy callBack = (FSAdCallBack.OnLoadStrategy) obj;
                    try {
                        callBack.notifyFailed(eresp.getErrMsg());
                        FSLogger.getInstance().logf(FSLogger.LT.AD_LOAD_STRATEGY, "load strategy: " + eresp.getUrl() + " failed, msg: " + eresp.getErrMsg());
                    } catch (Exception e) {
                        callBack.notifyFailed(FSString.wrap(e.getMessage()));
                        FSLogger.getInstance().logf(FSLogger.LT.AD_LOAD_STRATEGY, "load strategy: " + eresp.getUrl() + " failed, msg: " + FSString.wrap(e.getMessage()));
                    }
                }
            });
        } catch (Exception e) {
            // Reached when the URL cannot be built or the request cannot be sent; the failure is
            // reported at once on the calling thread.
            callBack.notifyFailed(FSString.wrap(e.getMessage()));
            FSLogger.getInstance().loge(FSLogger.LT.AD_LOAD_STRATEGY, "load strategy: " + url + " failed, msg: " + FSString.wrap(e.getMessage()));
        }
    }

    /**
     * Gives the caller a local path for a remote material, from cache if present, otherwise after
     * downloading it. Callers get exactly one success or failure per call, except when the
     * callback itself throws.
     */
    @Override
    public void loadMaterial(final FSAd.Type type, final String remoteMaterial, final FSAdCallBack.OnLoadMaterial callBack) {
        try {
            // The SHA-1 of the remote URL names the cached file, so the same URL always maps to
            // the same file and different URLs do not collide in practice.
            final String urlSha1 = FSDigest.sha1(remoteMaterial);
            final String localDir = FSDirMgmt.getInstance().getPath(type.getDir());
            // For a type named "jpg", the cached file is "<sha1>.jpg" in that type's directory.
            String localFile = urlSha1 + "." + type.getName();

            // The directory is created before the existence check and the download, which both
            // rely on it.
            FSDir.createDirs(localDir);

            File materialFile = new File(localDir + "/" + localFile);

            // A cache hit answers synchronously with a time used of 0 and sends no request.
            if (materialFile.exists()) {
                callBack.notifySuccess(new FSAdCallBack.OnLoadMaterial.SLMResp(remoteMaterial, materialFile.getAbsolutePath(), 0));
                FSLogger.getInstance().logs(FSLogger.LT.AD_LOAD_MATERIAL, "success: load material: " + remoteMaterial + ". msg: cache found.");
            } else {
                // The file without the extension is the download target. While its download runs,
                // nothing new is started and the call fails; one left from a broken download is
                // dropped and the material is downloaded again.
                File tmpFile = new File(localDir + "/" + urlSha1);

                // add returns false when the URL is already in the set, meaning a download of it
                // is still running; this call then fails instead of starting a second download to
                // the same temp file.
                if (!mLoadingMaterials.add(remoteMaterial)) {
                    callBack.notifyFailed(new FSAdCallBack.OnLoadMaterial.ELMResp(remoteMaterial, "download not completed.", 0));
                    FSLogger.getInstance().logf(FSLogger.LT.AD_LOAD_MATERIAL, "failed: load material: " + remoteMaterial + ". msg: download not completed.");
                } else {
                    // Clears any partial file a broken earlier download left under the same name
                    // before downloading again.
                    tmpFile.delete();
                    // The download writes to localDir/urlSha1; the type and callback travel in the
                    // handler's obj array, index 0 for the type and 1 for the callback.
                    FSHttp.defaultHttpClient().get(remoteMaterial, localDir, urlSha1, false, new FSHttpHandler(new Object[]{type, callBack}) {
                        @Override
                        public void onSuccess(FSHttpRequest req, FSHttpResponse resp) {
                            // Every final outcome removes the URL from the set first, so a later
                            // call can download it again even if reporting the result throws.
                            mLoadingMaterials.remove(remoteMaterial);
                            try {
                                Object[] args = (Object[]) obj;
                                File tmpFile = new File(resp.getLocalFile());
                                // The downloaded file gains the type's extension, which is what
                                // marks it as complete for the cache check above.
                                File newFile = new File(resp.getLocalFile() + "." + ((Type) args[0]).getName());
                                tmpFile.renameTo(newFile);

                                // renameTo reports failure by its return value, so success is
                                // judged by whether the renamed file exists; a missing file
                                // becomes a failure through the catch below.
                                if (newFile.exists()) {
                                    ((FSAdCallBack.OnLoadMaterial) args[1]).notifySuccess(new FSAdCallBack.OnLoadMaterial.SLMResp(req.getUrlString(), newFile.getAbsolutePath(), resp.getTimeUsed()));
                                    FSLogger.getInstance().logs(FSLogger.LT.AD_LOAD_MATERIAL, "success: load material: " + req.getUrlString() + ", time used: " + resp.getTimeUsed() + "ms");
                                } else {
                                    throw new Exception("get material failed.");
                                }
                            } catch (Exception e) {
                                Object[] args = (Object[]) obj;
                                ((FSAdCallBack.OnLoadMaterial) args[1]).notifyFailed(new FSAdCallBack.OnLoadMaterial.ELMResp(req.getUrlString(), FSString.wrap(e.getMessage()), resp.getTimeUsed()));
                                FSLogger.getInstance().logf(FSLogger.LT.AD_LOAD_MATERIAL, "load material: " + req.getUrlString() + " failed, msg: " + FSString.wrap(e.getMessage()));
                            }
                        }

                        @Override
                        public void onError(FSHttpRequest req, String errMsg) {
                            // Error path without an HTTP response, so the time used is reported as
                            // -1.
                            mLoadingMaterials.remove(remoteMaterial);
                            try {
                                ((FSAdCallBack.OnLoadMaterial) ((Object[]) obj)[1]).notifyFailed(new FSAdCallBack.OnLoadMaterial.ELMResp(req.getUrlString(), errMsg, -1));
                                FSLogger.getInstance().loge(FSLogger.LT.AD_LOAD_MATERIAL, "load material: " + req.getUrlString() + " failed, msg: " + errMsg);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailed(FSHttpRequest req, FSHttpResponse resp) {
                            mLoadingMaterials.remove(remoteMaterial);
                            try {
                                ((FSAdCallBack.OnLoadMaterial) ((Object[]) obj)[1]).notifyFailed(new FSAdCallBack.OnLoadMaterial.ELMResp(req.getUrlString(), resp.getMsg(), resp.getTimeUsed()));
                                FSLogger.getInstance().logf(FSLogger.LT.AD_LOAD_MATERIAL, "load material: " + req.getUrlString() + " failed, msg: " + resp.getMsg());
                            } catch (Exception e) {
                            }
                        }

                        // A retry does not end the download, so the URL stays in the set and new
                        // calls for it keep failing until the download finishes.
                        @Override
                        public void onRetry(FSHttpRequest req, String reason) {
                            try {
                                FSLogger.getInstance().logf(FSLogger.LT.AD_LOAD_MATERIAL, "load material: " + req.getUrlString() + " failed, msg: " + reason + ", will retry later.");
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Clears the entry so an exception thrown here does not block later attempts for this
            // URL.
            mLoadingMaterials.remove(remoteMaterial);
            callBack.notifyFailed(new FSAdCallBack.OnLoadMaterial.ELMResp(remoteMaterial, FSString.wrap(e.getMessage()), -1));
            FSLogger.getInstance().loge(FSLogger.LT.AD_LOAD_MATERIAL, "load material: " + remoteMaterial + " failed, msg: " + FSString.wrap(e.getMessage()));
        }
    }

    /**
     * Hands APK downloads to FSApk with the caller's title and metered-network choice; nothing is
     * cached or tracked here.
     */
    @Override
    public void loadApk(String remoteApk, String title, boolean allowedMeteredNetwork) {
        FSApk.getInstance().download(remoteApk, title, allowedMeteredNetwork);
        FSLogcat.d(TAG, "download apk: " + remoteApk);
    }

    @Override
    public void destroy() {

    }

    /**
     * Fetches the slot URL table and stores each non-empty entry in FSPreference, where getBaseUrl
     * reads it. Requests are throttled by the time of the last successful fetch.
     */
    private void syncAdConfig(FSAppInfo appInfo) {
        try {
            long lastTM = FSPreference.getInstance().getLong(FSPreference.PrefID.PREF_AD_CONFIG_UPDATE_TM);

            // With a limit of 3600000 ms and a last update ten minutes ago, the difference is
            // 600000 ms and the fetch is skipped; with no stored time the difference is large and
            // the fetch goes ahead.
            if ((System.currentTimeMillis() - lastTM) < FSConfig.getInstance().getLong(FSConfig.ConfigID.AD_CONFIG_UPDATE_TIME_LIMIT)) {
                return;
            }

            // The config file name is built from the client name, as "<client>-aconfig", and the
            // app version is sent so the server can match the table to it.
            FSHttpParams params = FSHttpParams.newParams().put("client", appInfo.getAppType().getName()).put("file", appInfo.getAppType().getName() + "-aconfig").put("fmt", "json").put("ver", appInfo.getVersion());
            String url = FSDasReq.AD_CONFIG.getPath() + "?" + params.encode();

            FSAdDas.getInstance().get(url, FSAdConfigEntity.class, new FSHandler() {
                @Override
                public void onSuccess(SResp sresp) {
                    try {
                        FSAdConfigEntity entity = (FSAdConfigEntity) sresp.getEntity();
                        // The update time is stored before the fields are read, so a response that
                        // fails while being parsed still counts as an update for the throttle.
                        FSPreference.getInstance().putLong(FSPreference.PrefID.PREF_AD_CONFIG_UPDATE_TM, System.currentTimeMillis());

                        // Each slot is overwritten only when the server sends a non-empty value,
                        // so a slot missing from a response keeps its last stored URL.
                        if (!TextUtils.isEmpty(entity.getLaunch_pic_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_LAUNCH, entity.getLaunch_pic_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getGuide_pic_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_GUIDE, entity.getGuide_pic_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getIcon_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_ICON, entity.getIcon_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getFrontpage_focus_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_FOCUS_RCMDPG, entity.getFrontpage_focus_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getMoviepage_fouce_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_FOCUS_MVPG, entity.getMoviepage_fouce_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getTvpage_fouce_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_FOCUS_TVPG, entity.getTvpage_fouce_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getCartoonpage_fouce_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_FOCUS_CTNPG, entity.getCartoonpage_fouce_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getVarietypage_fouce_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_FOCUS_VRTPG, entity.getVarietypage_fouce_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getFrontpage_video_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_VIDEO_RCMDPG, entity.getFrontpage_video_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getMoviepage_video_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_VIDEO_MVPG, entity.getMoviepage_video_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getTvpage_video_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_VIDEO_TVPG, entity.getTvpage_video_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getCartoonpage_video_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_VIDEO_CTNPG, entity.getCartoonpage_video_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getVarietypage_video_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_VIDEO_VRTPG, entity.getVarietypage_video_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getOnline_preroll_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_PREROLL_ONLINE, entity.getOnline_preroll_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getLocal_preroll_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_PREROLL_LOCAL, entity.getLocal_preroll_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getOnline_pause_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_PAUSE_ONLINE, entity.getOnline_pause_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getLocal_pause_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_PAUSE_LOCAL, entity.getLocal_pause_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getFrontpage_feed_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_FEED, entity.getFrontpage_feed_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getExit_tips_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_EXIT, entity.getExit_tips_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getMma_config())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_MMA_URL, entity.getMma_config());
                        }

                        if (!TextUtils.isEmpty(entity.getAd_preload_url())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_PRELOAD_URL, entity.getAd_preload_url());
                        }

                        if (!TextUtils.isEmpty(entity.getPlaypage_banner_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_PP_BANNER, entity.getPlaypage_banner_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getPlaypage_vedio_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_PP_VEDIO, entity.getPlaypage_vedio_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getLike_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_LIKE, entity.getLike_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getCollection_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_COLLECTION, entity.getCollection_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getCache_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_CACHE, entity.getCache_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getSearch_nat_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_SEARCH_NAT, entity.getSearch_nat_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getSearch_ban_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_SEARCH_BAN, entity.getSearch_ban_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getVipconfig_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_VIPCONFIG, entity.getVipconfig_ad());
                            // The VIP URL has just changed, so the VIP config is fetched again
                            // right away from the new address.
                            syncVipConfig();
                        }

                        if (!TextUtils.isEmpty(entity.getAk_preroll_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_AK_PREROLL, entity.getAk_preroll_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getP_launch_pic_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_APD_LAUNCH, entity.getP_launch_pic_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getP_icon_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_APD_ICON, entity.getP_icon_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getP_frontpage_focus_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_APD_FOCUS_IMG, entity.getP_frontpage_focus_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getP_online_preroll_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_APD_ONLINE_PREROLL, entity.getP_online_preroll_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getP_local_preroll_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_APD_LOCAL_PREROLL, entity.getP_local_preroll_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getP_online_pause_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_APD_ONLINE_PAUSE, entity.getP_online_pause_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getP_local_pause_ad())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_APD_LOCAL_PAUSE, entity.getP_local_pause_ad());
                        }

                        if (!TextUtils.isEmpty(entity.getP_mma_config())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_APD_MMA_URL, entity.getP_mma_config());
                        }

                        if (!TextUtils.isEmpty(entity.getP_ad_preload_url())) {
                            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_APD_PRELOAD_URL, entity.getP_ad_preload_url());
                        }

                        // The report flag is written on every successful fetch, unlike the URLs,
                        // which are kept when empty.
                        FSPreference.getInstance().putBoolean(FSPreference.PrefID.PREF_AD_REPORT, entity.isReport());
                    } catch (Exception ex) {
                        FSLogcat.e(TAG, ex.getMessage());
                    }
                }

                // On failure nothing is stored and the throttle time stays unchanged, so the next
                // init tries again.
                @Override
                public void onFailed(EResp eresp) {
                    FSLogcat.e(TAG, eresp.getErrMsg());
                }
            });
        } catch (Exception ex) {
            FSLogcat.e(TAG, ex.getMessage());
        }
    }

    /**
     * Reads the VIP slot and copies link, color values and title of its first ad into
     * mVipConfigEntity.
     */
    private void syncVipConfig() {
        try {
            FSAdDas.getInstance().get(getBaseUrl(Ad.AD_VIPCONFIG), FSAdEntity.class, 3, new FSHandler() {
                @Override
                public void onSuccess(SResp sresp) {
                    try {
                        List<FSAdEntity> ads = (List<FSAdEntity>) sresp.getEntity();
                        // An empty entity list or ad list throws here; the exception is logged at
                        // debug level and the earlier VIP values stay in place.
                        FSAdEntity adEntity = ads.get(0);
                        FSAdEntity.AD ad = adEntity.getAd_list().get(0);
                        mVipConfigEntity.setLink(ad.getLink());
                        mVipConfigEntity.setColor_values(ad.getColor_values());
                        mVipConfigEntity.setTitle(ad.getTitle());
                    } catch (Exception e) {
                        FSLogcat.d(TAG, "syncVipConfig", e);
                    }
                }

                @Override
                public void onFailed(EResp eresp) {

                }
            }, false);
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the preload list from url, starts the first material and hands the rest to
     * OnPreloadMaterial, which loads them one after another.
     */
    private void syncPreloadMaterials(String url) {
        try {
            FSAdDas.getInstance().get(url, FSAdPreloadEntity.class, new FSHandler(this) {
                @Override
                public void onSuccess(SResp sresp) {
                    try {
                        FSLogger.getInstance().logs(FSLogger.LT.AD_LOAD_PRELOAD, "ad preload config: " + sresp.getUrl() + " success, time used: " + sresp.getTimeUsed());

                        FSAdPreloadEntity preloadEntity = (FSAdPreloadEntity) sresp.getEntity();

                        if (preloadEntity != null) {
                            List<FSAdPreloadEntity.Material> materials = preloadEntity.getMaterial_list();

                            // The first material is taken from the list before the rest are handed
                            // on, so the chain sees only the materials still to load.
                            if (materials != null && materials.size() > 0) {
                                FSAdPreloadEntity.Material material = materials.get(0);
                                String materialUrl = material.getUrl();
                                String format = "";
                                // The material type comes from the text after the last dot: a URL
                                // ending in "banner.mp4" gives "mp4"; a URL with no dot gives an
                                // empty format.
                                int pos = materialUrl.lastIndexOf(".");

                                if (pos != -1) {
                                    format = materialUrl.substring(pos + 1);
                                }

                                materials.remove(0);

                                // Off WiFi nothing is preloaded at all; the list is dropped and is
                                // not retried until the next sync.
                                if (FSApp.getInstance().getCurrentNetType() == FSApp.NetType.WIFI) {
                                    // The load goes through the FSAd singleton rather than this
                                    // object directly, and the remaining list rides along in the
                                    // callback.
                                    FSAd.getInstance().loadMaterial(FSAd.getAdType(format), materialUrl, new OnPreloadMaterial(materials));
                                }
                            }
                        }
                    } catch (Exception e) {
                        FSLogger.getInstance().loge(FSLogger.LT.AD_LOAD_PRELOAD, "ad preload config: " + sresp.getUrl() + " success, time used: " + sresp.getTimeUsed() + ", exception: " + FSString.wrap(e.getMessage()));
                        FSLogcat.e(TAG, e.getMessage());
                    }
                }

                @Override
                public void onFailed(EResp eresp) {
                    FSLogger.getInstance().logf(FSLogger.LT.AD_LOAD_PRELOAD, "ad preload config: " + eresp.getUrl() + " failed, msg: " + FSString.wrap(eresp.getErrMsg()));
                    FSLogcat.e(TAG, eresp.getErrMsg());
                }
            });
        } catch (Exception e) {
            FSLogcat.e(TAG, e.getMessage());
        }
    }

    /**
     * Fills the shared parameters used by getBaseUrl; it is called once from init, so the values
     * describe the device and network at that moment.
     */
    private void preparePublicParams(Context ctx, FSAppInfo appInfo) {
        // The MAC is upper-cased with the default locale, access is "1" only when the network was
        // WiFi at init, and idfa and ispirvated are sent as empty strings.
        publicParams.put("mac", FSApp.getInstance().getMac().toUpperCase(Locale.getDefault()))
                .put("client", appInfo.getAppType().getName())
                .put("ver", appInfo.getVersion())
                .put("dev", FSDevice.OS.getModel())
                .put("screen", getScreen(ctx))
                .put("mchannel", FSConfig.getInstance().getString(FSConfig.ConfigID.CHANNEL_ID))
                .put("idfa", "")
                .put("aid", FSDevice.OS.getAndroidID(ctx))
                .put("fudid", FSApp.getInstance().getFudid())
                .put("os", "android")
                .put("osver", FSDevice.OS.getVersion())
                .put("imei", FSDevice.Dev.getDeviceID(ctx))
                .put("ispirvated", "")
                .put("access", (FSDevice.Network.getType(ctx) == FSDevice.Network.Type.WIFI) ? "1" : "0");

        // The partner parameter is added only when a partner is set; otherwise it is absent from
        // every request.
        if (FSApp.getInstance().getPartner() != null) {
            publicParams.put("ptnr", FSApp.getInstance().getPartner());
        }
    }


    /**
     * Formats the screen size as larger side "*" smaller side, so orientation does not change it.
     */
    private String getScreen(Context ctx) {
        int width = FSScreen.getScreenWidth(ctx);
        int height = FSScreen.getScreenHeight(ctx);

        // A 1080 by 1920 portrait screen gives "1920*1080", the same as a 1920 by 1080 landscape
        // one.
        if (height > width) {
            return (height + "*" + width);
        }

        return (width + "*" + height);
    }

    /**
     * Callback that loads the queued preload materials one at a time: each finished load, success
     * or failure, starts the next, so one bad material does not stop the rest.
     */
    public class OnPreloadMaterial extends FSAdCallBack.OnLoadMaterial {
        /**
         * The queue is consumed from the front and shrinks by one on each step; the chain ends
         * when it is empty or null.
         */
        private List<FSAdPreloadEntity.Material> materials;

        public OnPreloadMaterial(List<FSAdPreloadEntity.Material> materials) {
            this.materials = materials;
        }

        /**
         * Takes the next material, works out its type from the extension the same way
         * syncPreloadMaterials does, and loads it with this same callback so the chain continues.
         */
        private void preloadNext() {
            try {
                if (materials != null && materials.size() > 0) {
                    FSAdPreloadEntity.Material material = materials.get(0);
                    String materialUrl = material.getUrl();
                    String format = "";
                    int pos = materialUrl.lastIndexOf(".");

                    if (pos != -1) {
                        format = materialUrl.substring(pos + 1);
                    }

                    // The entry is removed before the load starts, so a callback that arrives at
                    // once still sees the queue already advanced.
                    materials.remove(0);
                    FSAd.getInstance().loadMaterial(FSAd.getAdType(format), materialUrl, this);
                }
            } catch (Throwable er) {

            }
        }

        /**
         * Logs the finished material and moves on; any error is swallowed so the chain's own
         * failure never reaches the loader.
         */
        @Override
        public void onSuccess(SLMResp resp) {
            try {
                FSLogger.getInstance().logs(FSLogger.LT.AD_LOAD_PRELOAD, "ad preload material: " + resp.getUrl() + " success, time used: " + resp.getTimeUsed());
                preloadNext();
            } catch (Throwable er) {

            }
        }

        /**
         * A failure, including "download not completed" for a URL already loading, also advances
         * the chain rather than stopping it.
         */
        @Override
        public void onFailed(ELMResp resp) {
            try {
                FSLogger.getInstance().logf(FSLogger.LT.AD_LOAD_PRELOAD, "ad preload material: " + resp.getUrl() + " failed, time used: " + resp.getTimeUsed());
                preloadNext();
            } catch (Throwable er) {

            }
        }
    }
}

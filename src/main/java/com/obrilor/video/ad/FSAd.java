/*
 * Defines the ad module's entry point: an abstract base whose single shared instance is created on
 * first call to getInstance as an FSAdImpl. A static table maps file extensions to a media Type,
 * and each Type carries a name and a working directory under FSDirMgmt. The base also holds the
 * VIP config entity that subclasses fill in and a checking flag that callers set and read. The Ad
 * enum pairs each ad slot with the string key its getAds returns.
 */
package com.obrilor.video.ad;

import android.content.Context;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.entity.FSAdVipConfigEntity;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.init.FSAppInfo;
import com.obrilor.video.logger.FSLogcat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class FSAd {

    private static final String TAG = "FSAd";
    /**
     * Stays null until the first getInstance call; every later call returns that same object.
     */
    private static FSAd instance = null;
    /**
     * Extension-to-media lookup; keys are stored in lower case, so getAdType lowercases its input
     * before looking it up.
     */
    private static Map<String, Type> typeFormats = new HashMap<String, Type>();
    /**
     * Only set and read through setInChecking and isInChecking; this class never changes it by
     * itself.
     */
    private boolean isInChecking = false;
    /**
     * Created empty with the instance so getVipConfig never returns null; subclasses may fill it
     * through this protected field.
     */
    protected FSAdVipConfigEntity mVipConfigEntity = new FSAdVipConfigEntity();

    static {
        // Three image extensions and one video extension are registered; any other extension
        // resolves to Type.OTHER.
        typeFormats.put("jpg", Type.IMG);
        typeFormats.put("png", Type.IMG);
        typeFormats.put("bmp", Type.IMG);
        typeFormats.put("mp4", Type.VIDEO);
    }

    public static FSAd getInstance() {
        if (instance == null) {
            instance = new FSAdImpl();
        }
        return instance;
    }

    public FSAdVipConfigEntity getVipConfig() {
        return mVipConfigEntity;
    }

    /**
     * Gives the media Type for a file extension without a leading dot, e.g. "PNG" becomes "png"
     * and yields IMG, while "gif" falls through to OTHER.
     */
    public static Type getAdType(String format) {
        try {
            format = format.toLowerCase(Locale.getDefault());
            if (typeFormats.containsKey(format)) {
                return typeFormats.get(format);
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, e.getMessage());
        }

        return FSAd.Type.OTHER;
    }

    public abstract void init(Context context, FSAppInfo appInfo);

    public abstract void destroy();

    public abstract void loadMaterial(FSAd.Type type, String url, final FSAdCallBack.OnLoadMaterial onLoadMaterial);

    public abstract void loadStrategy(FSAd.Ad ad, FSHttpParams httpParams, final FSAdCallBack.OnLoadStrategy onLoadStrategy);

    public abstract void loadApk(final String url, final String apkName, boolean isForcing);

    public abstract void sync(FSAppType appType);

    public boolean isInChecking() {
        return isInChecking;
    }

    public void setInChecking(boolean inChecking) {
        this.isInChecking = inChecking;
    }

    public enum Ad {
        AD_LAUNCH("launch_pic_ad"),
        AD_GUIDE("guide_pic_ad"),
        AD_ICON("icon_ad"),
        AD_FOCUS_RCMDPG("frontpage_focus_ad"),
        AD_FOCUS_MVPG("moviepage_fouce_ad"),
        AD_FOCUS_TVPG("tvpage_fouce_ad"),
        AD_FOCUS_CTNPG("cartoonpage_fouce_ad"),
        AD_FOCUS_VRTPG("varietypage_fouce_ad"),

        AD_VIDEO_RCMDPG("frontpage_video_ad"),
        AD_VIDEO_MVPG("moviepage_video_ad"),
        AD_VIDEO_TVPG("tvpage_video_ad"),
        AD_VIDEO_CTNPG("cartoonpage_video_ad"),
        AD_VIDEO_VRTPG("varietypage_video_ad"),

        AD_PREROLL_ONLINE("online_preroll_ad"),
        AD_PREROLL_LOCAL("local_preroll_ad"),
        AD_PAUSE_ONLINE("online_pause_ad"),
        AD_PAUSE_LOCAL("local_pause_ad"),

        AD_FEED("frontpage_feed_ad"),

        AD_EXIT("exit_tips_ad"),

        AD_PRELOAD_MATERIAL("ad_preload_material"),

        AD_PP_BANNER("playpage_banner_ad"),
        AD_PP_VEDIO("playpage_vedio_ad"),

        AD_LIKE("like_ad"),
        AD_COLLECTION("collection_ad"),
        //缓存相关的广告
        AD_CACHE("cache_ad"),

        AD_SEARCH_NAT("search_nat_ad"),
        AD_SEARCH_BAN("search_ban_ad"),
        /*vip配置*/
        AD_VIPCONFIG("vipconfig_ad"),

        AD_PRELOAD_AK("ak_preroll_ad"),

        AD_APD_LAUNCH("p_launch_pic_ad"),
        AD_APD_ICON("p_icon_ad"),
        AD_APD_FOCUS_IMG("p_frontpage_focus_ad"),
        AD_APD_ONLINE_PREROLL("p_online_preroll_ad"),
        AD_APD_LOCAL_PREROLL("p_local_preroll_ad"),
        AD_APD_ONLINE_PAUSE("p_online_pause_ad"),
        AD_APD_LOCAL_PAUSE("p_local_pause_ad"),
        AD_APD_PRELOAD_MATERIAL("p_ad_preload_material");

        /**
         * The key sent or matched for this slot, returned unchanged by getAds.
         */
        private String ads = null;

        Ad(String ads) {
            this.ads = ads;
        }

        public String getAds() {
            return ads;
        }
    }

    /**
     * Each media kind names the FSDirMgmt work directory for its files, e.g. VIDEO maps to
     * AD_VIDEO.
     */
    public enum Type {
        IMG("img", FSDirMgmt.WorkDir.AD_IMG),
        VIDEO("video", FSDirMgmt.WorkDir.AD_VIDEO),
        OTHER("other", FSDirMgmt.WorkDir.AD_OTHER);

        private String name;
        private FSDirMgmt.WorkDir dir;

        Type(String name, FSDirMgmt.WorkDir dir) {
            this.name = name;
            this.dir = dir;
        }

        public String getName() {
            return name;
        }

        public FSDirMgmt.WorkDir getDir() {
            return dir;
        }
    }
}

/*
 * Wraps one private SharedPreferences file behind a fixed catalogue of keys, each carrying a
 * string default that the typed getters parse when nothing usable is stored. A lazily created
 * shared instance must get init(Context) before use, because init opens the store and creates the
 * observer list. Without it, reads fall back to defaults, writes do nothing and observer
 * registration fails. Getters and setters catch errors instead of throwing. update() asks the
 * server for a strategy through FSDas, writes the returned values under three keys and tells
 * registered callbacks which key it wrote.
 */
package com.obrilor.video.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSCRStrategyEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：包装SharedPreferences，统一配置出口
 */
public class FSPreference {
    /**
     * Log tag for failures reported inside the update callbacks.
     */
    private final String TAG = "FSPreference";

    /**
     * Shared instance handed out by getInstance; stays null until the first call.
     */
    private static FSPreference instance = null;
    /**
     * Set by init; while it is null every getter and setter hits a NullPointerException, which its
     * catch turns into the default or a no-op.
     */
    private SharedPreferences sp = null;
    /**
     * Callbacks that update() tells when it writes a key; the list is created in init, so
     * addObserve and removeObserve need init first.
     */
    private List<FSPreferenceCallback> mObservious;

    /**
     * Name of the SharedPreferences file that holds every key in PrefID.
     */
    private static final String PREF_OBRILOR = "obrilor";

    /**
     * 列出所有的配置ID和默认值。
     */
    public enum PrefID {
        /**
         * 硬解能力
         */
        PREF_HEVC_DECODE_CAPACITY("pref_hevc_decode_capacity", "-1"),

        /**
         * 本机Mac地址。<br />
         * 如果取不到Mac地址，默认MAC=000000000000
         */
        PREF_MAC("pref_mac", "000000000000"),

        /**
         * 工作根目录
         */
        PREF_WORK_DIR("pref_work_dir", ""),

        /**
         * 资源根目录
         */
        PREF_MEDIA_DIR("pref_media_dir", ""),

        /**
         * 配置最后更新时间
         */
        PREF_CONFIG_LAST_UPDATE_TIME("pref_config_last_update_time", "0"),

        /**
         * 缓存规则的最后更新时间
         */
        PREF_CACHE_RULES_LAST_UPDATE_TIME("pref_cache_rules_last_update_time", "0"),

        /**
         * 是否接收PUSH公告，默认: true;<br />
         */
        PREF_RECEIVE_PUSH("pref_receive_push", "true"),

        /**
         * 是否接收桌面推荐，默认: true;<br />
         */
        PREF_RECEIVE_DESKTOP("pref_receive_desktop", "true"),

        /**
         * 是否仅WIFI下下载，默认: true;<br />
         */
        PREF_DOWNLOAD_ONLY_UNDER_WIFI("pref_download_only_under_wifi", "true"),

        /**
         * 同时下载的任务数目,默认值: "3";<br />
         */
        PREF_NUM_OF_DOWNLOAD_MEANWHILE("pref_num_of_download_meanwhile", "3"),

        /**
         * 缓存路径的设置项,默认值: "SD卡";<br />
         */
        PREF_PATH_OF_DOWNLOAD("pref_path_of_download", "SD卡"),

        /**
         * 缓存优先码率的设置项,默认值: "流畅";<br />
         */
        PREF_PRIOR_CODERATE_WHEN_DOWNLOAD("pref_prior_coderate_when_download", "流畅"),

        /**
         * 判断用户是否登录
         */
        PREF_USER_IS_LOGINED("pref_user_is_logined", "false"),
        /**
         * User account fields default to the empty string, so getString yields an empty string,
         * not null, before they are written.
         */
        PREF_USER_ID("pref_user_id", ""),
        PREF_USER_NAME("pref_user_name", ""),
        PREF_USER_ICON("pref_user_icon", ""),
        PREF_USER_TOKEN("pref_user_token", ""),
        PREF_USER_LOGIN_PLATTYPE("pref_user_login_plattype", ""), // 用户登录类别

        // 用户个人信息
        PREF_USER_INFO("pref_user_info", ""),

        /**
         * vip信息
         */
        PREF_VIP_INFO("pref_vip_info", ""),

        /**
         * 搜索记录
         */
        PREF_SEARCH_HISTORY("pref_search_history", ""),

        /**
         * 新手指导
         */
        PREF_GUIDE_MARK("pref_guide_mark", "0"),

        /**
         * 免责声明
         */
        PREF_DISCLAIMER_MARK("pref_disclaimer_mark", "0"),

        /**
         * 全屏状态引导标记位
         */
        PREF_PLAYER_FL_SCRN_GUIDER("player_fl_scrn_guider", "false"),

        /**
         * 从服务器获得的软件更新信息<br />
         */
        PREF_UPDATE_INFO("pref_update_info", ""),


        /**
         * 播放器缓存引导标记位
         */
        PREF_PLAYER_DOWNLOAD_GUIDE("player_download_guide", "false"),

        /**
         * 媒体路径升级标记位
         */
        PREF_UPGRADE_MEDIA_PATH("pref_upgrade_mediapath", "false"),

        /**
         * 数据库升级标记位
         */
        PREF_UPGRADE_DATABASE("pref_upgrade_database", "false"),

        /**
         * 升级标记位<br />
         * 该字段用于记录Pad版p2p根目录是否已经重定向<br />
         */
        PREF_UPGRADE_PAD_P2PROOT_PATH_DONE("pref_upgrade_pad_p2proot_path_done", "false"),

        /**
         * 软件更新接收方式
         */
        PREF_UPDATE_APPROACH("pref_update_approach", "1"),

        /**
         * 软件更新提示间隔
         */
        PREF_UPDATE_PROMPT_INTERVAL("pref_update_prompt_interval", "0"),

        /**
         * 软件更新最近一次取消更新的时间
         */
        PREF_UPDATE_CANCEL_LAST_TIME("pref_update_cancel_last_time", "0"),

        /**
         * 软件是否有更新<br />
         */
        PREF_UPDATE_IS_HAVE("pref_update_is_have", "false"),

        /**
         * Written by update() from the strategy's uc value; when the server's value differs from
         * the stored one, FSDas public parameters are rebuilt.
         */
        PREF_UC("pref_uc", "99"),

        /**
         * Overwritten by update() when the strategy carries a play value, and callbacks then
         * receive this ID.
         */
        PREF_PLAY_DEFAULT_DEFINITION("pref_play_default_definition", "sd"),

        /**
         * Overwritten by update() when the strategy carries a download value, and callbacks then
         * receive this ID.
         */
        PREF_DOWNLOAD_DEFAULT_DEFINITION("pref_download_default_definition", "sd"),

        /**
         * 收藏最后检查时间
         */
        PREF_FAVORITE_UPDATE_LAST_CHECK_TIME("pre_favorite_update_last_check_time", "0"),
        /**
         * AD配置更新请求时间
         */
        PREF_AD_CONFIG_UPDATE_TM("pref_ad_config_update_tm", "0"),
        /**
         * 启动图广告链接
         */
        PREF_AD_LAUNCH("pref_ad_launch", "http://pub.videoapp.example/interface/deliver?ap=ape_lp_v1&deliver_ver=v1"),
        /**
         * 引导图广告链接
         */
        PREF_AD_GUIDE("pref_ad_guide", "http://pub.videoapp.example/interface/deliver?ap=ape_gp_v1&deliver_ver=v1"),
        /**
         * Icon广告链接
         */
        PREF_AD_ICON("pref_ad_icon", "http://pub.videoapp.example/interface/deliver?ap=ape_icon_v1&deliver_ver=v1"),
        /**
         * 焦点图广告链接
         */
        PREF_AD_FOCUS_RCMDPG("pref_ad_frontpage_focus", "http://pub.videoapp.example/interface/deliver?ap=ape_fpf_v1&deliver_ver=v1"),
        /**
         * Movie, TV, cartoon and variety page variants of the focus link, each stored under its
         * own key with its own default.
         */
        PREF_AD_FOCUS_MVPG("pref_ad_moviepage_focus", "http://pub.videoapp.example/interface/deliver?ap=ape_moviepf_v1&deliver_ver=v1"),
        PREF_AD_FOCUS_TVPG("pref_ad_tvpage_focus", "http://pub.videoapp.example/interface/deliver?ap=ape_tvpf_v1&deliver_ver=v1"),
        PREF_AD_FOCUS_CTNPG("pref_ad_cartoonpage_focus", "http://pub.videoapp.example/interface/deliver?ap=ape_cartoonpf_v1&deliver_ver=v1"),
        PREF_AD_FOCUS_VRTPG("pref_ad_varietypage_focus", "http://pub.videoapp.example/interface/deliver?ap=ape_varietypf_v1&deliver_ver=v1"),
        /**
         * 视频广告链接
         */
        PREF_AD_VIDEO_RCMDPG("pref_ad_frontpage_video", "http://pub.videoapp.example/interface/deliver?ap=ape_fpv_v1&deliver_ver=v1"),
        PREF_AD_VIDEO_MVPG("pref_ad_moviepage_video", "http://pub.videoapp.example/interface/deliver?ap=ape_moviepv_v1&deliver_ver=v1"),
        PREF_AD_VIDEO_TVPG("pref_ad_tvpage_video", "http://pub.videoapp.example/interface/deliver?ap=ape_tvpv_v1&deliver_ver=v1"),
        PREF_AD_VIDEO_CTNPG("pref_ad_cartoonpage_video", "http://pub.videoapp.example/interface/deliver?ap=ape_cartoonpv_v1&deliver_ver=v1"),
        PREF_AD_VIDEO_VRTPG("pref_ad_varietypage_video", "http://pub.videoapp.example/interface/deliver?ap=ape_varietypv_v1&deliver_ver=v1"),
        /**
         * 片头广告链接
         */
        PREF_AD_PREROLL_ONLINE("pref_ad_online_preroll", "http://pub.videoapp.example/interface/deliver?ap=ape_opr_v1&deliver_ver=v1"),
        /**
         * Local-playback counterpart of the online preroll link, kept under a separate key so the
         * two can differ.
         */
        PREF_AD_PREROLL_LOCAL("pref_ad_local_preroll", "http://pub.videoapp.example/interface/deliver?ap=ape_lpr_v1&deliver_ver=v1"),
        /**
         * 视频暂停广告链接
         */
        PREF_AD_PAUSE_ONLINE("pref_ad_online_pause", "http://pub.videoapp.example/interface/deliver?ap=ape_ops_v1&deliver_ver=v1"),
        PREF_AD_PAUSE_LOCAL("pref_ad_local_pause", "http://pub.videoapp.example/interface/deliver?ap=ape_lps_v1&deliver_ver=v1"),
        /**
         * feed流广告链接
         */
        PREF_AD_FEED("pref_ad_frontpage_feed", "http://pub.videoapp.example/interface/deliver?ap=ape_fpd_v1&deliver_ver=v1"),
        /**
         * 退出广告链接
         */
        PREF_AD_EXIT("pref_ad_exit_tips", "http://pub.videoapp.example/interface/deliver?ap=ape_etips_v1&deliver_ver=v1"),
        /**
         * 预加载广告素材链接
         */
        PREF_AD_PRELOAD_URL("pref_ad_preload_url", "http://pub.videoapp.example/interface/materials?ap=ape_opr_v1|ape_lpr_v1&client=aphone"),
        /**
         * MMA广告链接
         */
        PREF_AD_MMA_URL("pre_ad_mma_url", "http://content.videoapp.example/home/app/sdkconfig.xml"),
        /**
         * 播放页banner
         */
        PREF_AD_PP_BANNER("pref_ad_playpage_banner", "http://pub.videoapp.example/interface/deliver?ap=ape_ppb_v1&deliver_ver=v1"),
        /**
         * 播放页vedio
         */
        PREF_AD_PP_VEDIO("pref_ad_playpage_vedio", "http://pub.videoapp.example/interface/deliver?ap=ape_ppv_v1&deliver_ver=v1"),

        /**
         * 点赞链接
         */
        PREF_AD_LIKE("pref_ad_like", "http://pub.videoapp.example/interface/deliver?ap=ape_like_v1&deliver_ver=v1"),

        /**
         * 收藏链接
         */
        PREF_AD_COLLECTION("pref_ad_collection", "http://pub.videoapp.example/interface/deliver?ap=ape_col_v1&deliver_ver=v1"),

        /**
         * 缓存链接
         */
        PREF_AD_CACHE("pref_ad_cache", "http://pub.videoapp.example/interface/deliver?ap=ape_cache_v1&deliver_ver=v1"),

        /**
         * search_nat链接
         */
        PREF_AD_SEARCH_NAT("pref_ad_search_nat", "http://pub.videoapp.example/interface/deliver?ap=ape_search_nat_v1&deliver_ver=v1"),

        /**
         * search_ban链接
         */
        PREF_AD_SEARCH_BAN("pref_ad_search_ban", "http://pub.videoapp.example/interface/deliver?ap=ape_search_ban_v1&deliver_ver=v1"),
        
        /**
         * PREF_AD_VIPCONFIG链接
         */
        PREF_AD_VIPCONFIG("pref_ad_vipconfig", "http://pub.videoapp.example/interface/deliver?deliver_ver=v1&ap=ape_vipconf_v1"),
        
        /**
         * ak片头广告链接
         */
        PREF_AD_AK_PREROLL("pref_ad_ak_preroll", "http://pub.videoapp.example/interface/deliver?ap=ak_opr_v1&deliver_ver=v1"),

        /**
         * pad 端启动图广告链接
         */
        PREF_AD_APD_LAUNCH("pref_ad_apd_launch", "http://pub.videoapp.example/interface/deliver?ap=apd_lp_v1&deliver_ver=v1"),

        /**
         * pad 端Icon广告链接
         */
        PREF_AD_APD_ICON("pref_ad_apd_icon", "http://pub.videoapp.example/interface/deliver?ap=apd_icon_v1&deliver_ver=v1"),

        /**
         * pad 端焦点图广告链接
         */
        PREF_AD_APD_FOCUS_IMG("pref_ad_apd_focus_img", "http://pub.videoapp.example/interface/deliver?ap=apd_fpf_v1&deliver_ver=v1"),

        /**
         * pad 端在线视频和本地视频片头广告链接
         */
        PREF_AD_APD_ONLINE_PREROLL("pref_ad_apd_online_preroll", "http://pub.videoapp.example/interface/deliver?ap=apd_opr_v1&deliver_ver=v1"),
        PREF_AD_APD_LOCAL_PREROLL("pref_ad_apd_local_preroll", "http://pub.videoapp.example/interface/deliver?ap=apd_lpr_v1&deliver_ver=v1"),

        /**
         * pad 端在线视频和本地视频暂停广告链接
         */
        PREF_AD_APD_ONLINE_PAUSE("pref_ad_apd_online_pause", "http://pub.videoapp.example/interface/deliver?ap=apd_ops_v1&deliver_ver=v1"),
        PREF_AD_APD_LOCAL_PAUSE("pref_ad_apd_local_pause", "http://pub.videoapp.example/interface/deliver?ap=apd_lps_v1&deliver_ver=v1"),

        /**
         * 预加载广告素材链接
         */
        PREF_AD_APD_PRELOAD_URL("pref_ad_apd_preload_url", "http://pub.videoapp" +
                ".example/interface/materials?ap=apd_lp_v1|apd_opr_v1|apd_lpr_v1&client=apad"),

        /**
         * MMA广告链接
         */
        PREF_AD_APD_MMA_URL("pre_ad_apd_mma_url", "http://content.videoapp.example/home/app/sdkconfig.xml"),
        /**
         * 广告汇报开关
         */
        PREF_AD_REPORT("pref_ad_report", "false"),

        /**
         * 本地视频扫描标记<br />
         * 该字段用于记录本地视频已经被扫描过<br />
         */
        PREF_LOCAL_VIDEO_HAS_SCANED("pref_local_video_has_scaned", "false"),

        /**
         * 可尝试播放提示标记
         */
        PREF_CAN_PLAY_HAS_TIP("pref_can_play_tip", "false"),
        /**
         * 是否该显示AppStore版本提示信息<br />
         * -1: 未显示过<br />
         */
        PREF_SHOW_APPSTORE_VERSION("pref_show_appstore_version", "-1"),

        /**
         * 上次查看消息盒子的时间
         */
        PREF_MESSAGE_CLICK_TIME("pref_message_click_time", "-1"),

        /**
         * 启动时间
         */
        PREF_UPTIME("pref_uptime", "0"),
        
        /**
         * 是否已解压库
         */
        PREF_UNZIP_LIB("pref_unzip_lib", "false"),
        /**
         * 上次请求feed列表的时间
         */
        PREF_REQUEST_FEEDLIST_LAST_TIME("pref_request_feedlist_last_time", "0"),
        /**
         * 启动未下载完成任务
         */
        PREF_START_UNCOMPLETED_JOBS("pref_start_uncompleted_jobs","false"),
        /**
         * 主页index
         */
        PREF_CHILD_PAD_HOMEPAGE_INDEX("pref_homepage_index", "0"),

        /**
         * 是否需要请求检查接口
         */
        PREF_NEED_REQUEST_CHECK_INF("pref_need_request_check_inf", "true"),

        /**
         * 按分辨率聚合
         */
        PREF_AGGREGATE_RESOLUTION("pref_aggregate_resolution", "normal");

        /**
         * String under which the value is stored; lookups go only by this string, so changing it
         * leaves earlier stored values unreachable.
         */
        private String key;
        /**
         * Always a string, even for numeric or boolean entries; the typed getters parse it at read
         * time, e.g. "3" for the download count becomes 3 in getInt.
         */
        private String defaultValue;

        private PrefID(String key, String defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public String getKey() {
            return this.key;
        }

        public String getDefaultValue() {
            return this.defaultValue;
        }
    }

    public FSPreference() {
    }

    /**
     * Creates the instance on first call without opening storage, so callers still need
     * init(Context) once before reads return stored values.
     */
    public static FSPreference getInstance() {
        if (instance == null) {
            instance = new FSPreference();
        }

        return instance;
    }

    /**
     * 初始化，如果沒有初始化，getXX返回默認值，putXX可能會有問題。
     *
     * @param context
     */
    public void init(Context context) {
        // MODE_PRIVATE keeps the file to this app; calling init again replaces the store handle
        // and starts a new empty observer list, which drops earlier registrations.
        this.sp = context.getSharedPreferences(PREF_OBRILOR, Context.MODE_PRIVATE);
        mObservious = new ArrayList<FSPreference.FSPreferenceCallback>();
    }

    /**
     * 添加Preference监听器<br />
     *
     * @param observe
     */
    public void addObserve(FSPreferenceCallback observe) {
        // Throws NullPointerException before init because the list is created there; adding the
        // same callback twice makes it notified twice per write.
        this.mObservious.add(observe);
    }

    /**
     * 移除Preference监听器<br />
     *
     * @param observe
     */
    public void removeObserve(FSPreferenceCallback observe) {
        // Removes only the first matching registration.
        this.mObservious.remove(observe);
    }

    /**
     * Calls every registered callback in registration order with the ID just written; if one
     * throws, the rest are skipped and the exception reaches update's catch, where it is logged.
     */
    private void notifyObserve(PrefID changedKey) {
        for (FSPreferenceCallback observer : this.mObservious) {
            observer.preferenceChanged(changedKey);
        }
    }

    /**
     * 从服务器更新配置策略<br />
     */
    public void update() {
        // This catch covers FSDasException thrown by the get call itself; response outcomes are
        // handled in onSuccess and onFailed.
        try {
            // PO_INIT request without parameters; this instance is passed to the handler so
            // onSuccess can write through it.
            FSDas.getInstance().get(FSDasReq.PO_INIT, null, new FSHandler(this) {
                @Override
                public void onSuccess(SResp sresp) {
                    try {
                        // The handler's obj is cast back to FSPreference, and the response entity
                        // must be an FSCRStrategyEntity; a failed cast or a null entity lands in
                        // the catch below and is only logged.
                        FSPreference pref = (FSPreference) this.obj;
                        FSCRStrategyEntity strategy = (FSCRStrategyEntity) sresp.getEntity();

                        // Each of the three strategy fields is applied on its own; a null field
                        // leaves the stored value alone and sends no notification.
                        if (strategy.getUc() != null) {
                            // Read before overwriting so the check below compares the server value
                            // with the previous one.
                            String oldUC = pref.getString(PrefID.PREF_UC);
                            pref.putString(PrefID.PREF_UC, strategy.getUc());
                            // Public request parameters are rebuilt only on a real change: stored
                            // "99" with server "12" triggers the rebuild, while server "99" does
                            // not. The callback fires either way.
                            if (oldUC == null || !oldUC.equals(strategy.getUc())) {
                                FSDas.getInstance().updatePublicParams();
                            }
                            notifyObserve(PrefID.PREF_UC);
                        }

                        if (strategy.getPlay() != null) {
                            pref.putString(PrefID.PREF_PLAY_DEFAULT_DEFINITION, strategy
                                    .getPlay());
                            notifyObserve(PrefID.PREF_PLAY_DEFAULT_DEFINITION);
                        }

                        if (strategy.getDownload() != null) {
                            pref.putString(PrefID.PREF_DOWNLOAD_DEFAULT_DEFINITION, strategy
                                    .getDownload());
                            notifyObserve(PrefID.PREF_DOWNLOAD_DEFAULT_DEFINITION);
                        }
                    } catch (Exception e) {
                        // An exception stops the remaining steps, so a failure while handling uc
                        // leaves play and download unchanged for this response.
                        FSLogcat.e(TAG, e.getMessage());
                    }
                }

                @Override
                public void onFailed(EResp eresp) {
                    // On request failure nothing is stored and no callback runs.
                    FSLogcat.e(TAG, eresp.getErrMsg());
                }
            });
        } catch (FSDasException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored int, or the parsed default when the key is absent. A value stored under
     * another type makes SharedPreferences throw ClassCastException, which the catch also turns
     * into the default; e.g. a count written with putString reads back as the parsed default 3.
     */
    public int getInt(PrefID id) {
        int ret;

        try {
            ret = this.sp.getInt(id.getKey(), Integer.parseInt(id.getDefaultValue()));
        } catch (Exception e) {
            ret = Integer.parseInt(id.getDefaultValue());
        }

        return ret;
    }

    /**
     * Same fallback rules as getInt, parsing the default as a long.
     */
    public long getLong(PrefID id) {
        long ret;

        try {
            ret = this.sp.getLong(id.getKey(), Long.parseLong(id.getDefaultValue()));
        } catch (Exception e) {
            ret = Long.parseLong(id.getDefaultValue());
        }

        return ret;
    }

    /**
     * Same fallback rules as getInt, parsing the default as a float.
     */
    public float getFloat(PrefID id) {
        float ret;

        try {
            ret = this.sp.getFloat(id.getKey(), Float.parseFloat(id.getDefaultValue()));
        } catch (Exception e) {
            ret = Float.parseFloat(id.getDefaultValue());
        }

        return ret;
    }

    /**
     * Returns the entry's default string when the key is absent, holds another type, or init has
     * not run.
     */
    public String getString(PrefID id) {
        String ret;

        try {
            ret = this.sp.getString(id.getKey(), id.getDefaultValue());
        } catch (Exception e) {
            ret = id.getDefaultValue();
        }

        return ret;
    }

    /**
     * Raw-key variant for keys outside PrefID; returns defValue before init or on a type mismatch.
     */
    public String getString(String key, String defValue) {
        String ret = defValue;

        try {
            ret = this.sp.getString(key, defValue);
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any case, so a default such as "0" yields
     * false.
     */
    public boolean getBoolean(PrefID id) {
        boolean ret;

        try {
            ret = this.sp.getBoolean(id.getKey(), Boolean.parseBoolean(id.getDefaultValue()));
        } catch (Exception e) {
            ret = Boolean.parseBoolean(id.getDefaultValue());
        }

        return ret;
    }

    /**
     * commit writes synchronously. Any exception, including one from calling before init, is
     * swallowed and the value is silently not saved. Put calls never notify callbacks; only
     * update() does.
     */
    public void putInt(PrefID id, int value) {
        try {
            SharedPreferences.Editor editor = this.sp.edit();
            editor.putInt(id.getKey(), value);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Same commit and error handling as putInt.
     */
    public void putLong(PrefID id, long value) {
        try {
            SharedPreferences.Editor editor = this.sp.edit();
            editor.putLong(id.getKey(), value);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Same commit and error handling as putInt.
     */
    public void putFloat(PrefID id, float value) {
        try {
            SharedPreferences.Editor editor = this.sp.edit();
            editor.putFloat(id.getKey(), value);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Delegates to the raw-key putString with the entry's key.
     */
    public void putString(PrefID id, String value) {
        this.putString(id.getKey(), value);
    }

    /**
     * Under the SharedPreferences contract a null value removes the key, so later reads return the
     * default.
     */
    public void putString(String key, String value) {
        try {
            SharedPreferences.Editor editor = this.sp.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Same commit and error handling as putInt.
     */
    public void putBoolean(PrefID id, boolean value) {
        try {
            SharedPreferences.Editor editor = this.sp.edit();
            editor.putBoolean(id.getKey(), value);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Receives the PrefID that update() just wrote; direct put calls do not trigger it.
     */
    public interface FSPreferenceCallback {
        void preferenceChanged(PrefID changedKey);
    }
}

/*
 * Holds the ad configuration sent to the client: one opaque String per ad slot, a parallel group
 * of p_-prefixed slots, two statistics settings kept as raw JSON text, and an integer report flag.
 * The constructor marks each new instance as a success response by setting retcode "200" and
 * retmsg "OK" on the base entity. No slot value is parsed or checked here; values go in and come
 * out unchanged, and an unset slot is null. isReport() turns the report integer into a boolean by
 * comparing it with REPORT_TRUE.
 */
package com.obrilor.video.entity;

/**
 * 广告配置实体
 *
 */
public class FSAdConfigEntity extends FSBaseEntity {
    /**
     * Value of report that turns reporting on; it is final but not static, so each instance holds
     * its own copy, and isReport is the only shown reader.
     */
    private final int REPORT_TRUE = 1;
    /**
     * Version id used when this entity is serialized; static, so it is not part of any instance
     * state.
     */
    private static final long serialVersionUID = -172038755997833960L;
    /**
     * The accessor names keep the underscore form (getLaunch_pic_ad), so property names derived
     * from them match the field names exactly; renaming either side changes that property name.
     */
    private String launch_pic_ad;
    private String icon_ad;
    /**
     * Preload URL for the unprefixed slots; p_ad_preload_url below is a separate field and is not
     * filled from this one.
     */
    private String ad_preload_url;
    private String frontpage_focus_ad;
    // 专题页面轮播广告
    private String moviepage_fouce_ad;
    /**
     * The focus, video, preroll and pause slots are separate fields per page or playback mode, and
     * setting one never fills another.
     */
    private String tvpage_fouce_ad;
    private String cartoonpage_fouce_ad;
    private String varietypage_fouce_ad;
    //首页插入广告
    private String frontpage_feed_ad;
    //banner广告
    private String frontpage_video_ad;
    private String moviepage_video_ad;
    private String tvpage_video_ad;
    private String cartoonpage_video_ad;
    private String varietypage_video_ad;
    //弹窗
    private String exit_tips_ad;
    //点播在线广告
    private String online_preroll_ad;
    /**
     * Pause ad for online playback; it is independent of online_preroll_ad, so either may be set
     * while the other stays null.
     */
    private String online_pause_ad;
    //点播本地广告
    private String local_preroll_ad;
    /**
     * Local playback slots are stored apart from the online ones, so a client must read local_*
     * and online_* separately.
     */
    private String local_pause_ad;
    //引导页广告
    private String guide_pic_ad;

    //统计配置,json字符串
    private String mma_config;

    //播放页广告
    private String playpage_banner_ad;
    private String playpage_vedio_ad;
    //进入收藏广告
    private String collection_ad;
    //进入播喜欢广告
    private String like_ad;
    //进入缓存广告
    private String cache_ad;
    //搜索广告（自然搜索结果广告，顶部的搜索广告）
    private String search_nat_ad;
    private String search_ban_ad;
    //vip配置
    private String vipconfig_ad;
    //AK 播放前广告
    private String ak_preroll_ad;
    //客景 全局广告预加载页
    private String p_ad_preload_url;
    /**
     * Each p_ slot mirrors an unprefixed slot of the same name, but the two are stored
     * independently; setting p_launch_pic_ad leaves launch_pic_ad untouched.
     */
    private String p_launch_pic_ad;
    // 客景，首页轮播
    private String p_frontpage_focus_ad;
    // 客景，图标区域
    private String p_icon_ad;
    //客景  点播在线广告
    private String p_online_preroll_ad;
    private String p_online_pause_ad;
    //客景 点播本地广告 
    private String p_local_preroll_ad;
    /**
     * Last of the p_ playback slots; like the others it holds whatever String is set, including
     * null or empty.
     */
    private String p_local_pause_ad;
    //客景  统计配置,json字符串
    private String p_mma_config;
    //此字段默认为0表示不上报
    private int report = 0;
    /**
     * Presets a success status so a freshly built config already reads as retcode "200" and retmsg
     * "OK"; later calls to the base setters overwrite these values.
     */
    public FSAdConfigEntity() {
        // The status code is stored as the text "200", not as a number, so callers compare it as a
        // string.
        super.setRetcode("200");
        super.setRetmsg("OK");
    }
    
    public String getLaunch_pic_ad() {
        return launch_pic_ad;
    }

    public void setLaunch_pic_ad(String launch_pic_ad) {
        this.launch_pic_ad = launch_pic_ad;
    }

    public String getIcon_ad() {
        return icon_ad;
    }

    public void setIcon_ad(String icon_ad) {
        this.icon_ad = icon_ad;
    }

    public String getFrontpage_focus_ad() {
        return frontpage_focus_ad;
    }

    public void setFrontpage_focus_ad(String frontpage_focus_ad) {
        this.frontpage_focus_ad = frontpage_focus_ad;
    }

    public String getMoviepage_fouce_ad() {
        return moviepage_fouce_ad;
    }

    public void setMoviepage_fouce_ad(String moviepage_fouce_ad) {
        this.moviepage_fouce_ad = moviepage_fouce_ad;
    }

    public String getTvpage_fouce_ad() {
        return tvpage_fouce_ad;
    }

    public void setTvpage_fouce_ad(String tvpage_fouce_ad) {
        this.tvpage_fouce_ad = tvpage_fouce_ad;
    }

    public String getCartoonpage_fouce_ad() {
        return cartoonpage_fouce_ad;
    }

    public void setCartoonpage_fouce_ad(String cartoonpage_fouce_ad) {
        this.cartoonpage_fouce_ad = cartoonpage_fouce_ad;
    }

    public String getVarietypage_fouce_ad() {
        return varietypage_fouce_ad;
    }

    public void setVarietypage_fouce_ad(String varietypage_fouce_ad) {
        this.varietypage_fouce_ad = varietypage_fouce_ad;
    }

    public String getFrontpage_video_ad() {
        return frontpage_video_ad;
    }

    public void setFrontpage_video_ad(String frontpage_video_ad) {
        this.frontpage_video_ad = frontpage_video_ad;
    }

    public String getMoviepage_video_ad() {
        return moviepage_video_ad;
    }

    public void setMoviepage_video_ad(String moviepage_video_ad) {
        this.moviepage_video_ad = moviepage_video_ad;
    }

    public String getTvpage_video_ad() {
        return tvpage_video_ad;
    }

    public void setTvpage_video_ad(String tvpage_video_ad) {
        this.tvpage_video_ad = tvpage_video_ad;
    }

    public String getCartoonpage_video_ad() {
        return cartoonpage_video_ad;
    }

    public void setCartoonpage_video_ad(String cartoonpage_video_ad) {
        this.cartoonpage_video_ad = cartoonpage_video_ad;
    }

    public String getVarietypage_video_ad() {
        return varietypage_video_ad;
    }

    public void setVarietypage_video_ad(String varietypage_video_ad) {
        this.varietypage_video_ad = varietypage_video_ad;
    }

    /**
     * Returns the online preroll slot as stored; the local one is read through getLocal_preroll_ad
     * and may differ or be null.
     */
    public String getOnline_preroll_ad() {
        return online_preroll_ad;
    }

    public void setOnline_preroll_ad(String online_preroll_ad) {
        this.online_preroll_ad = online_preroll_ad;
    }

    public String getLocal_preroll_ad() {
        return local_preroll_ad;
    }

    public void setLocal_preroll_ad(String local_preroll_ad) {
        this.local_preroll_ad = local_preroll_ad;
    }

    public String getOnline_pause_ad() {
        return online_pause_ad;
    }

    public void setOnline_pause_ad(String online_pause_ad) {
        this.online_pause_ad = online_pause_ad;
    }

    public String getLocal_pause_ad() {
        return local_pause_ad;
    }

    public void setLocal_pause_ad(String local_pause_ad) {
        this.local_pause_ad = local_pause_ad;
    }

    public String getGuide_pic_ad() {
        return guide_pic_ad;
    }

    public void setGuide_pic_ad(String guide_pic_ad) {
        this.guide_pic_ad = guide_pic_ad;
    }

    public String getFrontpage_feed_ad() {
        return frontpage_feed_ad;
    }

    public void setFrontpage_feed_ad(String frontpage_feed_ad) {
        this.frontpage_feed_ad = frontpage_feed_ad;
    }

    public String getExit_tips_ad() {
        return exit_tips_ad;
    }

    public void setExit_tips_ad(String exit_tips_ad) {
        this.exit_tips_ad = exit_tips_ad;
    }

    /**
     * Returns the raw JSON text unparsed; callers parse it themselves, and null means no
     * statistics config was set.
     */
    public String getMma_config() {
        return mma_config;
    }

    public void setMma_config(String mma_config) {
        this.mma_config = mma_config;
    }

    /**
     * Static accessor for the class constant; it has no matching setter and reads no instance
     * state.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getAd_preload_url() {
        return ad_preload_url;
    }

    public void setAd_preload_url(String ad_preload_url) {
        this.ad_preload_url = ad_preload_url;
    }

    public String getPlaypage_banner_ad() {
        return playpage_banner_ad;
    }

    public void setPlaypage_banner_ad(String playpage_banner_ad) {
        this.playpage_banner_ad = playpage_banner_ad;
    }

    public String getPlaypage_vedio_ad() {
        return playpage_vedio_ad;
    }

    public void setPlaypage_vedio_ad(String playpage_vedio_ad) {
        this.playpage_vedio_ad = playpage_vedio_ad;
    }

    public String getLike_ad() {
        return like_ad;
    }

    public void setLike_ad(String like_ad) {
        this.like_ad = like_ad;
    }

    public String getCollection_ad() {
        return collection_ad;
    }

    public void setCollection_ad(String collection_ad) {
        this.collection_ad = collection_ad;
    }

    public String getCache_ad() {
        return cache_ad;
    }

    public void setCache_ad(String cache_ad) {
        this.cache_ad = cache_ad;
    }

    public String getSearch_nat_ad() {
        return search_nat_ad;
    }

    public void setSearch_nat_ad(String search_nat_ad) {
        this.search_nat_ad = search_nat_ad;
    }

    public String getSearch_ban_ad() {
        return search_ban_ad;
    }

    public void setSearch_ban_ad(String search_ban_ad) {
        this.search_ban_ad = search_ban_ad;
    }

    public String getVipconfig_ad() {
        return vipconfig_ad;
    }

    public void setVipconfig_ad(String vipconfig_ad) {
        this.vipconfig_ad = vipconfig_ad;
    }

    public String getAk_preroll_ad() {
        return ak_preroll_ad;
    }

    public void setAk_preroll_ad(String ak_preroll_ad) {
        this.ak_preroll_ad = ak_preroll_ad;
    }

    public String getP_launch_pic_ad() {
        return p_launch_pic_ad;
    }

    public void setP_launch_pic_ad(String p_launch_pic_ad) {
        this.p_launch_pic_ad = p_launch_pic_ad;
    }

    public String getP_frontpage_focus_ad() {
        return p_frontpage_focus_ad;
    }

    public void setP_frontpage_focus_ad(String p_frontpage_focus_ad) {
        this.p_frontpage_focus_ad = p_frontpage_focus_ad;
    }

    public String getP_icon_ad() {
        return p_icon_ad;
    }

    public void setP_icon_ad(String p_icon_ad) {
        this.p_icon_ad = p_icon_ad;
    }

    public String getP_online_preroll_ad() {
        return p_online_preroll_ad;
    }

    public void setP_online_preroll_ad(String p_online_preroll_ad) {
        this.p_online_preroll_ad = p_online_preroll_ad;
    }

    public String getP_local_preroll_ad() {
        return p_local_preroll_ad;
    }

    public void setP_local_preroll_ad(String p_local_preroll_ad) {
        this.p_local_preroll_ad = p_local_preroll_ad;
    }

    public String getP_online_pause_ad() {
        return p_online_pause_ad;
    }

    public void setP_online_pause_ad(String p_online_pause_ad) {
        this.p_online_pause_ad = p_online_pause_ad;
    }

    public String getP_local_pause_ad() {
        return p_local_pause_ad;
    }

    public void setP_local_pause_ad(String p_local_pause_ad) {
        this.p_local_pause_ad = p_local_pause_ad;
    }

    /**
     * Returns the p_ statistics JSON text as stored; it is not merged with or defaulted from
     * mma_config.
     */
    public String getP_mma_config() {
        return p_mma_config;
    }

    public void setP_mma_config(String p_mma_config) {
        this.p_mma_config = p_mma_config;
    }

    /**
     * Separate preload URL for the p_ slots; null here says nothing about ad_preload_url.
     */
    public String getP_ad_preload_url() {
        return p_ad_preload_url;
    }

    public void setP_ad_preload_url(String p_ad_preload_url) {
        this.p_ad_preload_url = p_ad_preload_url;
    }

    /**
     * Returns the raw integer, not the boolean view; 0 until set.
     */
    public int getReport() {
        return report;
    }

    /**
     * Accepts any int with no check; only the value 1 counts as on in isReport.
     */
    public void setReport(int report) {
        this.report = report;
    }
    
    /**
     * Example: report 1 gives true, while the default 0 and any other value such as 2 or -1 give
     * false.
     */
    public boolean isReport(){
        return this.report == REPORT_TRUE;
    }
}

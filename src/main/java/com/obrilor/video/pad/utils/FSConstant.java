/*
 * String and int constants collected in one class so every place that passes or matches these
 * values uses the same literals. Only the value matters to any code comparing them, so changing a
 * literal affects every reader of it.
 */
package com.obrilor.video.pad.utils;

public class FSConstant {
	/**
	 * Channel keys mix spaced values such as "channel code" with underscored ones such as
	 * "nav_id". Keep each literal exactly as it is.
	 */
	public static final String CHANNEL_CODE = "channel code";
	public static final String CHANNEL_NAME = "channel name";
	public static final String CHANNEL_ID = "channel id";
	public static final String CHANNEL_TEMPLATE = "channel template";
	public static final String CHANNEL_NAV_ID = "nav_id";
	
	public static final String VIDEO_SUB_CHANNEL_TEMPLATE = "video_sub_channel_template";
	public static final String VIDEO_SUB_CHANNEL_ID = "video_sub_channel_id";
	public static final String CHANNEL_TAB_NAME = "channel_tab_name";


	/**
	 * Media and episode keys; all of these values contain spaces.
	 */
	public static final String MEDIA_ID = "media id";
	public static final String MEDIA_NAME = "media name";
	public static final String EPISODE_NUM = "episode number";
	public static final String EPISODE_TYPE = "episode type";
	public static final String EPISODE_ENTITY = "episode entity";

	public static final String AGG_DETAIL = "aggregate media info";

	/**
	 * The AG_ media keys are spaced values as well, kept distinct from each other.
	 */
	public static final String AG_MEDIA_ORIGIN_URL = "media origin url";
	public static final String AG_MEDIA_SOURCE = "media sources";
	public static final String AG_MEDIA_SOURCE_SELECTED = "media source selected";
	public static final String AG_MEDIA_TITLE = "media title";
	public static final String AG_MEDIA_URL = "media url";
	
	/**
	 * The constant names differ from their values: RESULT_ISVIP holds "vip_status".
	 */
	public static final String RESULT_MODEL = "model_name";
	public static final String RESULT_ISVIP = "vip_status";
	public static final String RESULT_STATUS = "result_status";
	
	/**
	 * A dotted, package-style event name. It must match wherever the event is sent and where it is
	 * received.
	 */
	public static final String AGGREGATE_EPISODE_CHANGE_EVENT = "com.obrilor.video.mobile.aggregate.changeepisode";
	public static final String AGG_ALBUM = "aggregate album entity";
	public static final String AGGREGATE_INFO = "aggregate_info";
	public static final String AGG_CHANNEL = "aggregate_channel";
	public static final String AGG_RECOMMEND = "aggregate_recommend";
	/**
	 * Four lowercase method tokens, compared by value.
	 */
	public static final String METHOD_CRACK = "crack";
	public static final String METHOD_PLAYER = "player";
	public static final String METHOD_BROWSER = "browser";
	public static final String METHOD_LOCAL_PLAY = "local_play";
	
	/**
	 * Five lowercase tokens, plus a separate error key.
	 */
	public static final String NORMAL = "normal";
	public static final String HIGH = "high";
	public static final String SUPER = "super";
	public static final String FLUENT = "fluent";
	public static final String FOCUS = "focus";
	public static final String NET_REQ_ERROR = "net_req_error";
	
	/**
	 * These two values differ only by a leading "c", so neither one can stand in for the other.
	 */
	public static final String AGGREGATE = "aggregate";
	public static final String TEMPLATE_AGGREGATE = "caggregate";
	
	public static final String LIVE_BOOK_EDIT_VIEW_ALL_TEXT = "live_book_edit_view_all_text";
	public static final String LIVE_BOOK_EDIT_VIEW_DELETE_TEXT = "live_book_edit_view_delete_text";
	public static final String LIVE_BOOK_EDIT_VIEW_DELETE_CHECKED = "live_book_edit_view_delete_checked";
	public static final String LIVE_BOOK_EDIT_VIEW_VISIBLE = "live_book_edit_view_visible";
	
    /**
     * NAVI_TAB_KEY is the key. The tab values carry a "media_" prefix that their constant names do
     * not have.
     */
    public static final String NAVI_TAB_KEY = "navi_tab_key";
    public static final String NAVI_TAB_ALBUM = "media_special";
    public static final String NAVI_TAB_RANK = "media_rank";
    public static final String NAVI_TAB_RECOMMEND = "media_recommend";
    public static final String NAVI_TAB_ALL = "media_all";
    public static final String NAVI_FILTER_KEY_VALUE = "navi_filter_key_value";
    
    /**
     * Period tokens for the rank tab, compared as plain lowercase strings.
     */
    public static final String NAVI_RANK_DAILY = "daily";
    
    public static final String NAVI_RANK_WEEKLY = "weekly";
    
    public static final String NAVI_RANK_MONTHLY = "monthly";
    
    public static final String NAVI_RANK_TOTAL = "total";
    
    public static final String  FILTER_ENTITY = "filter_entity";
    
    /**
     * Two distinct request codes, 100 and 101, so each request can be told apart from the other.
     */
    public static final int REQUESTCODE_USERH5 = 100;
    
    public static final int REQUESTCODE_LOGIN = 101;
    
    /**
     * The OK and NO result codes are 1 and 0.
     */
    public static final int RESULTCODE_OK = 1;
    
    public static final int RESULTCODE_NO = 0;
}

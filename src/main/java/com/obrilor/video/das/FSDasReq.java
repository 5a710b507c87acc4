/*
 * Each constant binds one server endpoint to three values fixed at construction: the full request
 * URL, a maximum retry count and the class meant to hold the parsed response. Callers choose a
 * constant and read these values through the three getters. The enum itself does no network work,
 * and nothing shown here changes its fields after construction. Constants are grouped by host, and
 * several share a URL or an entity class while staying distinct constants, so a path alone does
 * not identify a single constant. Retry counts in the table are 1, 2 or 3.
 */
package com.obrilor.video.das;

import com.obrilor.video.entity.FSAdConfigEntity;
import com.obrilor.video.entity.FSAggregateEpisodeEntity;
import com.obrilor.video.entity.FSAggregateFilterEntity;
import com.obrilor.video.entity.FSAggregatePlayEntity;
import com.obrilor.video.entity.FSAggregateSitesEntity;
import com.obrilor.video.entity.FSAppActivityEntity;
import com.obrilor.video.entity.FSAuditEntity;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSCRStrategyEntity;
import com.obrilor.video.entity.FSChannelDetailEntity;
import com.obrilor.video.entity.FSChannelsEntity;
import com.obrilor.video.entity.FSCheckStrategyEntity;
import com.obrilor.video.entity.FSCommonSwitchEntity;
import com.obrilor.video.entity.FSHomePageEntity;
import com.obrilor.video.entity.FSHotAppEntity;
import com.obrilor.video.entity.FSLiveEpgDateEntity;
import com.obrilor.video.entity.FSLiveEpgEntity;
import com.obrilor.video.entity.FSLiveListEntity;
import com.obrilor.video.entity.FSLivePlayEntity;
import com.obrilor.video.entity.FSMediaAlbumEntity;
import com.obrilor.video.entity.FSMediaCommentEntity;
import com.obrilor.video.entity.FSMediaDownloadEntity;
import com.obrilor.video.entity.FSMediaEntity;
import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.entity.FSMediaFiltersEntity;
import com.obrilor.video.entity.FSMediaPaymentEntity;
import com.obrilor.video.entity.FSMediaPlayEntity;
import com.obrilor.video.entity.FSMediaRecommendEntity;
import com.obrilor.video.entity.FSMediaRelateEntity;
import com.obrilor.video.entity.FSMediaRetrievalEntity;
import com.obrilor.video.entity.FSMediaSiteEntity;
import com.obrilor.video.entity.FSMediaTopEntity;
import com.obrilor.video.entity.FSMediaTopicEntity;
import com.obrilor.video.entity.FSMediaTopicsEntity;
import com.obrilor.video.entity.FSMediaTrailersEntity;
import com.obrilor.video.entity.FSMediaUpdateEntity;
import com.obrilor.video.entity.FSMediaVideoEntity;
import com.obrilor.video.entity.FSOrderStatusEntity;
import com.obrilor.video.entity.FSPersonalEntity;
import com.obrilor.video.entity.FSPersonalLikeEntity;
import com.obrilor.video.entity.FSPushEntity;
import com.obrilor.video.entity.FSPushEntityV2;
import com.obrilor.video.entity.FSPushMessageListEntity;
import com.obrilor.video.entity.FSSearchHintWordEntity;
import com.obrilor.video.entity.FSSearchHotWordEntity;
import com.obrilor.video.entity.FSSearchMediaV6Entity;
import com.obrilor.video.entity.FSSearchVideoEntity;
import com.obrilor.video.entity.FSSiteClassListEntity;
import com.obrilor.video.entity.FSSiteListEntity;
import com.obrilor.video.entity.FSSiteRecommendEntity;
import com.obrilor.video.entity.FSSiteSearchEntity;
import com.obrilor.video.entity.FSSiteSubChannelEntity;
import com.obrilor.video.entity.FSSiteUpTimeEntity;
import com.obrilor.video.entity.FSSiteVideoListEntity;
import com.obrilor.video.entity.FSStevejobsEntity;
import com.obrilor.video.entity.FSSubTitlesEntity;
import com.obrilor.video.entity.FSUpdateObrilorAppEntity;
import com.obrilor.video.entity.FSUploadLogEntity;
import com.obrilor.video.entity.FSUserBaseEntity;
import com.obrilor.video.entity.FSUserInfoEntity;
import com.obrilor.video.entity.FSUserLoginPlatformEntity;
import com.obrilor.video.entity.FSUserVipInfoEntity;
import com.obrilor.video.entity.FSVideoAlbumEntity;
import com.obrilor.video.entity.FSVideoDownloadEntity;
import com.obrilor.video.entity.FSVideoEntity;
import com.obrilor.video.entity.FSVideoFavoriteEntity;
import com.obrilor.video.entity.FSVideoFiltersEntity;
import com.obrilor.video.entity.FSVideoPlayEntity;
import com.obrilor.video.entity.FSVideoRecommendEntity;
import com.obrilor.video.entity.FSVideoRelateEntity;
import com.obrilor.video.entity.FSVideoRetrievalEntity;
import com.obrilor.video.entity.FSVideoSubChannelEntity;
import com.obrilor.video.entity.FSVideoTopEntity;
import com.obrilor.video.entity.FSVideoTopicEntity;
import com.obrilor.video.entity.FSVideoTopicsEntity;
import com.obrilor.video.entity.FSVipCheckAuthEntity;

	/**
 * @class 网络请求路径
 */
public enum FSDasReq {
		// 上传日志接口
	PO_UPLOAD_LOG("http://po.videoapp.example/v5/config/log", 1, FSUploadLogEntity.class),

	// 业务配置接口
	PO_INIT("http://po.videoapp.example/v5/config/init", 3, FSCRStrategyEntity.class),
	/**
	 * The v5, v6 and v7 channel constants differ only in the version segment of the path and all
	 * three expect FSChannelsEntity, so moving between them changes the URL but not the parsing
	 * target.
	 */
	PO_CHANNEL("http://po.videoapp.example/v5/config/channel", 3, FSChannelsEntity.class),
	PO_CHANNEL_V6("http://po.videoapp.example/v6/config/channel", 3, FSChannelsEntity.class),
	PO_CHANNEL_V7("http://po.videoapp.example/v7/config/channel", 3, FSChannelsEntity.class),
	/**
	 * PO_HOME and PO_HOME_V7 likewise share FSHomePageEntity and retry count 3.
	 */
	PO_HOME("http://po.videoapp.example/v5/config/homepage", 3, FSHomePageEntity.class),
	PO_HOME_V7("http://po.videoapp.example/v7/config/homepage", 3, FSHomePageEntity.class),
	PO_PERSONAL("http://po.videoapp.example/v5/config/personal", 3, FSPersonalEntity.class),
	/**
	 * Unlike PO_PERSONAL, the v7 personal endpoint maps to FSPersonalLikeEntity, so switching
	 * between these two constants also changes the response type a caller must handle.
	 */
	PO_PERSONAL_V7("http://po.videoapp.example/v7/config/personal", 3, FSPersonalLikeEntity.class),
	/**
	 * PO_STEVEJOBS and PO_CHECK_STRATEGY use the identical URL but different entity classes
	 * (FSStevejobsEntity versus FSCheckStrategyEntity) and different retry counts (3 versus 1), so
	 * the constant chosen decides how the same response is read.
	 */
	PO_STEVEJOBS("http://po.videoapp.example/v5/config/stevejobs", 3, FSStevejobsEntity.class),
	PO_AUDIT("http://po.videoapp.example/v5/config/audit", 3, FSAuditEntity.class),
	/**
	 * PO_COMMON_SWITCH is the only constant in the table with a retry count of 2.
	 */
	PO_COMMON_SWITCH("http://po.videoapp.example/v5/config/switch", 2, FSCommonSwitchEntity.class),
	/**
	 * This URL is shared with PO_HSITE_SUBSCRIBE_PENDING and PO_CHANNEL_HOMEPAGE_V5. All three
	 * expect FSMediaAlbumEntity, but the retry count is 1 here and for the pending-subscribe
	 * constant and 3 for the V5 one.
	 */
	PO_CHILD_CHANNEL_HOMEPAGE("http://po.videoapp.example/v5/config/channelhome", 1, FSMediaAlbumEntity.class),
	PO_CHECK_STRATEGY("http://po.videoapp.example/v5/config/stevejobs", 1, FSCheckStrategyEntity.class),
	/**
	 * The path ends in config/ad yet maps to FSAppActivityEntity, not to the FSAdConfigEntity that
	 * AD_CONFIG uses on a different host.
	 */
	PO_APP_ACTIVITY("http://po.videoapp.example/v5/config/ad", 1, FSAppActivityEntity.class),// 应用首次安装 应用首次启动
	
	
	
	/* ===================profile====================== */
	// 专题接口
	PM_MEDIA_TOPICS("http://pm.videoapp.example/v5/media/topics", 1, FSMediaTopicsEntity.class),
	/**
	 * The plural topics and singular topic endpoints map to distinct entity classes,
	 * FSMediaTopicsEntity and FSMediaTopicEntity.
	 */
	PM_MEDIA_TOPIC("http://pm.videoapp.example/v5/media/topic", 1, FSMediaTopicEntity.class),
	// 媒资信息接口
	PM_MEDIA("http://pm.videoapp.example/v5/media/profile", 1, FSMediaEntity.class),
	// 媒资Episode接口
	PM_MEDIA_EPISODE("http://pm.videoapp.example/v5/media/episode", 3, FSMediaEpisodeEntity.class),
	// 媒资播放接口
	PM_MEDIA_PLAY("http://pm.videoapp.example/v5/media/play", 3, FSMediaPlayEntity.class),
	/**
	 * The play, mplay and pmplay variants differ only in the last path segment and all parse into
	 * FSMediaPlayEntity with retry count 3.
	 */
	PM_MEDIA_MPLAY("http://pm.videoapp.example/v5/media/mplay", 3, FSMediaPlayEntity.class),
	PM_MEDIA_PMPLAY("http://pm.videoapp.example/v5/media/pmplay", 3, FSMediaPlayEntity.class),
	// 媒资下载接口
	PM_MEDIA_DOWNLOAD("http://pm.videoapp.example/v5/media/download", 3, FSMediaDownloadEntity.class),
	/**
	 * Shares FSMediaDownloadEntity and retry count 3 with PM_MEDIA_DOWNLOAD above.
	 */
	PM_MEDIA_MDOWNLOAD("http://pm.videoapp.example/v5/media/mdownload", 3, FSMediaDownloadEntity.class),
	// 媒资筛选条件接口
	PM_MEDIA_FILTERS("http://pm.videoapp.example/v5/media/filters", 1, FSMediaFiltersEntity.class),
	// 媒资高级搜索接口
	PM_MEDIA_RETRIEVAL("http://pm.videoapp.example/v5/media/retrieval", 1, FSMediaRetrievalEntity.class),
	// 媒资排行榜接口
	PM_MEDIA_TOP("http://pm.videoapp.example/v5/media/top", 1, FSMediaTopEntity.class),
	// 媒资推荐、猜你喜欢接口
	PM_MEDIA_RECOMMEND("http://pm.videoapp.example/v5/media/recommend", 1, FSMediaRecommendEntity.class),
	// 媒资相关内容接口
	PM_MEDIA_RELATE("http://pm.videoapp.example/v5/media/relate", 1, FSMediaRelateEntity.class),
	// 媒资最近更新的接口
	PM_MEDIA_UPDATE("http://pm.videoapp.example/v5/media/update", 1, FSMediaUpdateEntity.class),
	// 媒资所在的正片列表
	PM_MEDIA_ALBUM("http://pm.videoapp.example/v5/media/album", 1, FSMediaAlbumEntity.class),
	// 媒资预告片列表
	PM_MEDIA_TRAILERS("http://pm.videoapp.example/v5/media/hottrailers", 1, FSMediaTrailersEntity.class),
	
	/* ===================profile====================== */

	/* ===================video====================== */
	PV_VIDEO_TOPICS("http://pv.videoapp.example/v5/video/topics", 1, FSVideoTopicsEntity.class),
	/**
	 * The pv host repeats most pm media endpoints with parallel video entity classes, so an edit
	 * to one group does not carry over to the other.
	 */
	PV_VIDEO_TOPIC("http://pv.videoapp.example/v5/video/topic", 1, FSVideoTopicEntity.class),
	/**
	 * The video profile maps to FSVideoEntity with retry count 1, matching PM_MEDIA's count.
	 */
	PV_VIDEO("http://pv.videoapp.example/v5/video/profile", 1, FSVideoEntity.class),
	// 获取视频播放码流信息
	PV_VIDEO_PLAY("http://pv.videoapp.example/v5/video/play", 3, FSVideoPlayEntity.class),
	// 视频下载接口
	PV_VIDEO_DOWNLOAD("http://pv.videoapp.example/v5/video/download", 3, FSVideoDownloadEntity.class),
	/**
	 * Video filters use FSVideoFiltersEntity, separate from FSMediaFiltersEntity on the pm host.
	 */
	PV_VIDEO_FILTERS("http://pv.videoapp.example/v5/video/filters", 1, FSVideoFiltersEntity.class),
	// 视频高级搜索接口
	PV_VIDEO_RETRIEVAL("http://pv.videoapp.example/v5/video/retrieval", 1, FSVideoRetrievalEntity.class),
	// 视频相关内容接口
	PV_VIDEO_RELATE("http://pv.videoapp.example/v5/video/relate", 1, FSVideoRelateEntity.class),
	// 视频列表
	PV_MEDIA_VIDEO("http://pv.videoapp.example/v5/video/advance", 3, FSMediaVideoEntity.class),
	// 视频所在的正片的列表
	PV_VIDEO_ALBUM("http://pv.videoapp.example/v5/video/album", 1, FSVideoAlbumEntity.class),
	// 视频字幕接口
	PV_VIDEO_SUB_TITLE("http://pv.videoapp.example/v5/video/subtitle", 1, FSSubTitlesEntity.class),
	/**
	 * Recommend and top on the pv host keep retry count 1, like their pm counterparts.
	 */
	PV_VIDEO_RECOMMEND("http://pv.videoapp.example/v5/video/recommend", 1, FSVideoRecommendEntity.class),
	PV_VIDEO_TOP("http://pv.videoapp.example/v5/video/top", 1, FSVideoTopEntity.class),
	// 视频子频道接口
	PV_VIDEO_SUB_CHANNEL("http://pv.videoapp.example/v5/video/subchannel", 1, FSVideoSubChannelEntity.class),
	/**
	 * PV_VIDEO_FAVORITE_CHANNEL reuses FSChannelsEntity, the same response class as the po channel
	 * config constants, though it sits on a different host.
	 */
	PV_VIDEO_FAVORITE_CHANNEL("http://pv.videoapp.example/v5/video/favchannels", 1, FSChannelsEntity.class),
	PV_VIDEO_FAVORITE_VIDEO("http://pv.videoapp.example/v5/video/favvideo", 1, FSVideoFavoriteEntity.class),
	/* ===================video====================== */

	/* ===================search====================== */
	PS_SEARCH_MEDIA("http://ps.videoapp.example/v6/search/media", 1, FSSearchMediaV6Entity.class),
	/**
	 * Media search uses the v6 path and FSSearchMediaV6Entity, while video search stays on v5.
	 */
	PS_SEARCH_VIDEO("http://ps.videoapp.example/v5/search/video", 1, FSSearchVideoEntity.class),
	// 搜索下拉提示词
	PS_SEARCH_HINTWORD("http://ps.videoapp.example/v5/search/suggestions", 1, FSSearchHintWordEntity.class),
	// 搜索热词接口
	PS_SEARCH_HOTWORD("http://ps.videoapp.example/v5/search/hotword", 1, FSSearchHotWordEntity.class),
	/* ===================search====================== */

	PUSER_LOGIN("http://puser.videoapp.example/user/login", 1, FSUserInfoEntity.class), // 登录
	/**
	 * Login and login-check both parse into FSUserInfoEntity with retry count 1, while the
	 * user-info and OAuth constants below use 3.
	 */
	PUSER_ISLOGIN("http://puser.videoapp.example/is_login", 1, FSUserInfoEntity.class), // 校验登录有效性

	PUSER_INFO("http://puser.videoapp.example/user/getuserinfo", 3, FSUserInfoEntity.class), // 获取用户信息

	/**
	 * The three OAuth constants differ only in the final path segment and share FSUserInfoEntity
	 * and retry count 3.
	 */
	PUSER_OAUTH_QQ("http://puser.videoapp.example/oauth/sdk/qq", 3, FSUserInfoEntity.class), // QQ授权
	PUSER_OAUTH_WEIXIN("http://puser.videoapp.example/oauth/sdk/weixin", 3, FSUserInfoEntity.class), // 微信SSO授权
	PUSER_OAUTH_SINA("http://puser.videoapp.example/oauth/sdk/sina", 3, FSUserInfoEntity.class), // 新浪微博授权

	/**
	 * Every pvip constant has retry count 3.
	 */
	PVIP_USERINFO("http://pvip.videoapp.example/v1/vip/userinfo", 3, FSUserVipInfoEntity.class), // VIP信息获取
	PVIP_ORDER_STATUS_MEDIA("http://pvip.videoapp.example/v1/vip/mediaorderstatus", 3, FSOrderStatusEntity.class), // VIP支付结果查询
	/**
	 * The media and service order-status queries share FSOrderStatusEntity, so both results are
	 * read through one type.
	 */
	PVIP_ORDER_STATUS_VIP("http://pvip.videoapp.example/v1/vip/serviceorderstatus", 3, FSOrderStatusEntity.class), // VIP支付结果查询
	PVIP_CHECK_AUTH("http://pvip.videoapp.example/v1/vip/checkauth", 3, FSVipCheckAuthEntity.class), // VIP 影片权限获取 
	PVIP_MEDIA_PAYMENT("http://pvip.videoapp.example/v1/vip/mediapayment", 3, FSMediaPaymentEntity.class),// VIP支付请求

	PU_USER_PLATFORM("http://pu.videoapp.example/v5/user/platform", 1, FSUserLoginPlatformEntity.class), // 用户注册/登录平台接口
	/**
	 * The media and video comment lists both parse into FSMediaCommentEntity.
	 */
	PU_MEDIA_COMMENT("http://pu.videoapp.example/v5/user/mediacomment", 1, FSMediaCommentEntity.class), // 影视剧热门评论
	PU_VIDEO_COMMENT("http://pu.videoapp.example/v5/user/videocomment", 1, FSMediaCommentEntity.class), // 视频热门评论
	/**
	 * The like, favorite, sync and feedback constants all map to the base FSBaseEntity with retry
	 * count 1 rather than to a dedicated response class.
	 */
	PU_LIKE_MEDIA("http://pu.videoapp.example/v5/user/likemedia", 1, FSBaseEntity.class), // 影视剧点赞
	PU_LIKE_VIDEO("http://pu.videoapp.example/v5/user/likevideo", 1, FSBaseEntity.class), // 视频点赞
	/**
	 * This is the only constant in this user group on the pinter host, and it maps to
	 * FSUserBaseEntity instead of FSBaseEntity.
	 */
	PU_COMMENT_MEDIA("http://pinter.videoapp.example/comment", 1, FSUserBaseEntity.class), // Media的评论&回复
	/**
	 * The add, delete and sync favorite constants come in media/video pairs with the same retry
	 * count and entity class, differing only in path.
	 */
	PU_ADD_FAVORITE_MEDIA("http://pu.videoapp.example/v5/user/addmediafav", 1, FSBaseEntity.class), // 媒资添加用户收藏
	PU_ADD_FAVORITE_VIDEO("http://pu.videoapp.example/v5/user/addvideofav", 1, FSBaseEntity.class), // 视频添加用户收藏
	PU_DEL_FAVORITE_MEDIA("http://pu.videoapp.example/v5/user/delmediafav", 1, FSBaseEntity.class), // 媒资删除用户收藏
	PU_DEL_FAVORITE_VIDEO("http://pu.videoapp.example/v5/user/delvideofav", 1, FSBaseEntity.class), // 视频删除用户收藏
	PU_SYNC_FAVORITE_MEDIA("http://pu.videoapp.example/v5/user/syncmediafav", 1, FSBaseEntity.class), // 媒资与服务器同步收藏列表
	PU_SYNC_FAVORITE_VIDEO("http://pu.videoapp.example/v5/user/syncvideofav", 1, FSBaseEntity.class), // 视频与服务器同步收藏列表
	PU_FEEDBACK("http://pu.videoapp.example/v5/user/feedback", 1, FSBaseEntity.class), // 用户反馈

	/**
	 * All four live constants use retry count 1, including the play endpoint, whereas the media
	 * and video play constants above use 3.
	 */
	PL_LIVE_LIST("http://pl.videoapp.example/v5/live/list", 1, FSLiveListEntity.class), // 直播列表接口
	PL_LIVE_PlAY("http://pl.videoapp.example/v5/live/play", 1, FSLivePlayEntity.class), // 直播播放接口
	PL_LIVE_EPG("http://pl.videoapp.example/v5/live/epg", 1, FSLiveEpgEntity.class), // 直播EPG接口
	PL_LIVE_EPG_DATE("http://pl.videoapp.example/v5/live/epgdate", 1, FSLiveEpgDateEntity.class), // 直播EPG日期接口
	// 更新接口
	UD_UPDATE("http://update.videoapp.example/update/check_android.php", 1, FSUpdateObrilorAppEntity.class),
	/**
	 * Both update constants parse into FSUpdateObrilorAppEntity. UD_UPDATE1 points at a path
	 * ending in a slash rather than at a named script.
	 */
	UD_UPDATE1("http://update.videoapp.example/interface/", 1, FSUpdateObrilorAppEntity.class),
	// 广告获取接口
	AD_CONFIG("http://conf.videoapp.example/interface/config", 3, FSAdConfigEntity.class),
	// 推送接口
	PP_PUSH_CONTENT("http://push.videoapp.example/push", 1, FSPushEntity.class),
	/**
	 * The v2 push endpoint has its own FSPushEntityV2 class, separate from FSPushEntity.
	 */
	PP_PUSH_CONTENT_V2("http://push.videoapp.example/v2/push/loadmsg", 1, FSPushEntityV2.class),

	// home page
	HOMEPAGE_HOT_APP("http://agc.videoapp.example/api/hotapp/", 1, FSHotAppEntity.class),
	// 站点接口
	PSI_SITE_LIST("http://psi.videoapp.example/v5/site/list", 1, FSSiteListEntity.class),
	/**
	 * Each site constant on the psi host keeps retry count 1.
	 */
	PSI_SITE_SEARCH("http://psi.videoapp.example/v5/site/search", 1, FSSiteSearchEntity.class),
	PSI_SITE_CLASSLIST("http://psi.videoapp.example/v5/site/classlist", 1, FSSiteClassListEntity.class),
	PSI_SITE_SUBCHANNEL("http://psi.videoapp.example/v5/site/channel", 1, FSSiteSubChannelEntity.class),
	PSI_SITE_VIDEOLIST("http://psi.videoapp.example/v5/site/videolist", 1, FSSiteVideoListEntity.class),
	PSI_SITE_RECOMMAND("http://psi.videoapp.example/v5/site/recommend", 1, FSSiteRecommendEntity.class),
	PSI_SITE_UPTIME("http://psi.videoapp.example/v5/site/update", 1, FSSiteUpTimeEntity.class),
	/**
	 * Unlike its site neighbours, subscription maps to FSBaseEntity.
	 */
	PSI_SITE_SUBSCRIPTION("http://psi.videoapp.example/v5/site/subscribe", 1, FSBaseEntity.class),
	PSI_MEDIA_SITE("http://psi.videoapp.example/v5/site/mvsites", 1, FSMediaSiteEntity.class),
	/**
	 * Although it sits among the psi constants, this one is on the po host and repeats the
	 * channelhome URL of PO_CHILD_CHANNEL_HOMEPAGE with the same entity class and retry count.
	 */
	PO_HSITE_SUBSCRIBE_PENDING("http://po.videoapp.example/v5/config/channelhome", 1, FSMediaAlbumEntity.class),
	/**
	 * The feed list reuses FSSiteVideoListEntity, the same class as PSI_SITE_VIDEOLIST.
	 */
	PSI_HSITE_SUBSCRIBE_FEEDLIST("http://psi.videoapp.example/v5/site/feedlist", 1, FSSiteVideoListEntity.class),
	PUSH_MESSAGE_CENTER("http://push.videoapp.example/service/getlastmsg", 1, FSPushMessageListEntity.class),
	
	//聚合播放器接口
	PAM_AGGRE_FILTER_CONFIG("http://pam.videoapp.example/v5/aggregate/filters", 1, FSAggregateFilterEntity.class),//聚合播放器/AppStore筛选条件
	/**
	 * Aggregate retrieval reuses FSMediaRetrievalEntity from PM_MEDIA_RETRIEVAL rather than an
	 * aggregate-specific class.
	 */
	PAM_AGGRE_RETRIEVAL("http://pam.videoapp.example/v5/aggregate/retrieval", 1, FSMediaRetrievalEntity.class),//AppStore列表
	PAM_AGGREGATE_PROFILE_V5("http://pam.videoapp.example/v5/aggregate/profile", 1, FSChannelDetailEntity.class),//聚合播放器/AppStore剧集详情
	/**
	 * Among the pam constants, only episode loading has retry count 3. The filter, retrieval,
	 * profile, play and init constants use 1.
	 */
	PAM_AGGREGATE_EPISODE_V5("http://pam.videoapp.example/v5/aggregate/episode", 3, FSAggregateEpisodeEntity.class),//聚合播放器/AppStore动态加载更多剧集信息
	PAM_AGGREGATE_PLAY_V5("http://pam.videoapp.example/v5/aggregate/play", 1, FSAggregatePlayEntity.class),//聚合播放器/AppStore剧集播放地址
	/**
	 * The V5 and V6 channel-home constants differ only in the version segment. Both use retry
	 * count 3 and FSMediaAlbumEntity.
	 */
	PO_CHANNEL_HOMEPAGE_V5("http://po.videoapp.example/v5/config/channelhome", 3, FSMediaAlbumEntity.class),//频道顶部配置信息
	PO_CHANNEL_HOMEPAGE_V6("http://po.videoapp.example/v6/config/channelhome", 3, FSMediaAlbumEntity.class),//频道顶部配置信息
	/**
	 * The v5 and v6 init constants share FSAggregateSitesEntity.
	 */
	PAM_AGGREGATE_GLOBAL_CONFIG("http://pam.videoapp.example/v5/aggregate/init", 1, FSAggregateSitesEntity.class),//聚合播放器全局配置
	PAM_AGGREGATE_GLOBAL_V6_CONFIG("http://pam.videoapp.example/v6/aggregate/init", 1, FSAggregateSitesEntity.class),//聚合播放器全局配置
	
	/**
	 * The rt and stat constants target a separate statistics domain, and all of them use
	 * FSBaseEntity with retry count 1.
	 */
	RT_OPERATION_BLK_CLICK("http://rt.videostat.example/operation/blk_click", 1, FSBaseEntity.class),//操作
	RT_OPERATION_SITE_CLICK("http://rt.videostat.example/operation/site_click", 1, FSBaseEntity.class),//操作
	
	STAT_AGGREGATE_PLAY("http://stat.videostat.example/ecom_mobile/aplay", 1, FSBaseEntity.class),//聚合播放
	STAT_AGGREGATE_DOWNLOAD("http://stat.videostat.example/ecom_mobile/adownload", 1, FSBaseEntity.class),//聚合播放下载
	STAT_RELATE_PLAY("http://stat.videostat.example/ecom_mobile/relate", 1, FSBaseEntity.class),//相关播放
	/**
	 * The semicolon ends the constant list, so new constants go before it, separated by commas.
	 */
	STAT_VIP_PLAY("http://stat.videostat.example/ecom_mobile/vip", 1, FSBaseEntity.class);//VIP播放
	
	/**
	 * Field initialisers run before the constructor body, so the null and 1 defaults are replaced
	 * by the constructor arguments for every constant.
	 */
	private String path = null;
	/**
	 * The count is stored without any check, so a value of 0 or below would pass through
	 * unchanged.
	 */
	private int maxRetryCount = 1;
	/**
	 * Class<?> leaves the type unbound, so a caller using it must cast the parsed object itself.
	 */
	private Class<?> entityClass = null;

	/**
	 * Enum constructors are implicitly private and run once per constant, in declaration order,
	 * during class initialisation.
	 */
	private FSDasReq(String path, int maxRetryCount, Class<?> entityClass) {
		this.path = path;
		this.maxRetryCount = maxRetryCount;
		this.entityClass = entityClass;
	}

	/**
	 * Returns the full absolute URL, host included. None of the paths in the table carry query
	 * parameters.
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Returns the per-endpoint value from the table, which is 1, 2 or 3 for the current constants.
	 */
	public int getMaxRetryCount() {
		return maxRetryCount;
	}

	/**
	 * Returns the response class declared alongside the URL. Constants that share a URL can still
	 * return different classes, as the stevejobs pair does.
	 */
	public Class<?> getEntityClass() {
		return entityClass;
	}
}

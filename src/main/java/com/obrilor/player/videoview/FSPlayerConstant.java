/*
 * Holds shared constants for the video view: timing values, playback state codes, event codes,
 * callback codes, control command codes and resolution labels in Chinese and English.
 */
package com.obrilor.player.videoview;

public class FSPlayerConstant {
	public static final String LOG_TAG = "FSVideoView";
	

	public final static int MAX_SLIDE_TIME = 120 * 1000;
	/**
	 * FSTouchManager passes this to Handler.sendEmptyMessageDelayed, which takes milliseconds, so
	 * 5 * 1000 hides the controls after 5 seconds.
	 */
	public final static int TOUCH_INTERVAL = 5 * 1000;
	public final static int TIME_INTERVAL = 1000;


	/**
	 * State codes run from -1 for error through 0 for idle up to 5 for completed playback.
	 */
	public static final int STATE_ERROR = -1;
	public static final int STATE_IDLE = 0;
	public static final int STATE_PREPARING = 1;
	public static final int STATE_PREPARED = 2;
	public static final int STATE_PLAYING = 3;
	public static final int STATE_PAUSED = 4;
	public static final int STATE_PLAYBACK_COMPLETED = 5;
	
	/**
	 * Event codes reuse the numbers 0 to 5 of the states, so a value only has meaning once you
	 * know whether it is a state or an event.
	 */
	public static final int EVENT_PREPAREING = 0;
	public static final int EVENT_PREPARE_COMPLETE = 1;
	public static final int EVENT_SEEK_COMPLETE = 2;
	public static final int EVENT_TOUCH = 3;
	public static final int EVENT_ENTER_FULLSCREEN_MODE = 4;
	public static final int EVENT_PLAY_COMPLETE = 5;
	
	/* 回调 */
	public static final int PLAYER_CALLBACK_ONERROR = 1;
	public static final int PLAYER_CALLBACK_SWITCH_SOFT_PLAYER = 2;
	public static final int PLAYER_CALLBACK_PREPARED = 3;
	public static final int PLAYER_CALLBACK_SEEK_COMPLETE = 4;
	public static final int PLAYER_CALLBACK_VIDEO_SIZE_CHANGE = 5;
	public static final int PLAYER_CALLBACK_COMPLETE = 6;
	
	/**
	 * Message code FSTouchManager posts to its handler to hide its views.
	 */
	public static final int TOCUH_MSG = 1;
	
	/** 选集按钮点击 */
	public static final int CONTROL_CMD_EPISODE_SHOW = 103;
	/** 选集按钮――隐藏 */
	public static final int CONTROL_CMD_EPISODE_HIDE = 104;
	/** 上一集按钮 */
	public static final int CONTROL_CMD_PRE_EPISODE_CLICK = 105;
	/** 下一集按钮 */
	public static final int CONTROL_CMD_NEXT_PEISODE_CLICK = 106;
	/** 清晰度切换按钮点击 */
	public static final int CONTROL_CMD_RESOLUTION_CHANGED = 102;
	/** 设置按钮点击 */
	public static final int CONTROL_CMD_SETTING_CLICK_DOWNLOAD = 100;
	/** 设置按钮,清晰度点击 */
	public static final int CONTROL_CMD_SETTING_CLICK_RESOLUTION = 101;


	/** 超清 */
	public static final String FS_CH_SUPER = "超清";
	/** 高清 */
	public static final String FS_CH_HIGH = "高清";
	/** 标清 */
	public static final String FS_CH_NORMAL = "标清";
	/** 流畅 */
	public static final String FS_CH_FLUENT = "流畅";
	
	/**
	 * English keys in the same order as the Chinese labels above.
	 */
	public static final String FS_EN_SUPER = "super";
	public static final String FS_EN_HIGH = "high";
	public static final String FS_EN_NORMAL = "normal";
	public static final String FS_EN_FLUENT = "fluent";


}

/*
 * Shared string constants for the player: play modes, the aggregate history type, English
 * resolution codes with their Chinese display labels, intent extra keys for position, duration and
 * episode selection, and a broadcast action for episode changes.
 */
package com.obrilor.playview.tools;

public class NPlayerConstant {
	
	public static final String PLAY_LOCAL = "local_play";
	public static final String PLAY_PLAYER = "player";
	public static final String PLAY_BROWSER = "browser";
	public static final String PLAY_CRACK = "crack";
	
	public static final String AGGREGATE = "aggregate";
	/**
	 * Each English code pairs with the Chinese label in the same order below;
	 * PlayerResolutionUtils converts between them, and FormatComparator ranks fluent lowest and
	 * super highest.
	 */
	public static final String FS_EN_FLUENT = "fluent";
	public static final String FS_EN_NORMAL = "normal";
	public static final String FS_EN_HIGH = "high";
	public static final String FS_EN_SUPER = "super";
	public static final String FS_CH_FLUENT = "流畅";
	public static final String FS_CH_NORMAL = "标清";
	public static final String FS_CH_HIGH = "高清";
	public static final String FS_CH_SUPER = "超清";
	public static final String CURRENT_POS = "current_pos";
	public static final String TOTAL_DURATION = "total_duration";
	
	public static final String SEL_EPISODE_ID = "sel_episode_id";
	public static final String EPISODE_NUM = "episode number";
	public static final String SEL_EPISODE_MODE = "sel_episode_mode";
	
	public static final String AGGREGATE_EPISODE_CHANGE_EVENT = "com.obrilor.video.mobile.aggregate.changeepisode";
}

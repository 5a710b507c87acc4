package com.obrilor.video.pad.play;

import android.text.TextUtils;

/**
 * What to play online: an episode of a media (isMedia) or a single video, with the position to
 * resume from. The setters return this, so a parameter can be built in one expression.
 */
public class VideoParam {
	public String subjectVideoId;
	public String subjectVideoName;
	public String mediaId;
	public String mediaName;
	public String channelCode;
	public String episodeNum;
	public boolean isMedia = false;
	/* 自动播放(如连播下一集) */
	public boolean isAuto = false;
	public int historyPosition = 0;

	/**
	 * An episode needs its media id, its own id and its number; a video needs its id. Missing
	 * names become "".
	 */
	public boolean isLegal() {
		if (historyPosition < 0 || TextUtils.isEmpty(subjectVideoId)) {
			return false;
		}
		if (isMedia && (TextUtils.isEmpty(mediaId) || TextUtils.isEmpty(episodeNum))) {
			return false;
		}
		if (mediaName == null) {
			mediaName = "";
		}
		if (subjectVideoName == null) {
			subjectVideoName = "";
		}
		return true;
	}

	public VideoParam setSubjectVideoId(String subjectVideoId) {
		this.subjectVideoId = subjectVideoId;
		return this;
	}

	public VideoParam setSubjectVideoName(String subjectVideoName) {
		this.subjectVideoName = subjectVideoName;
		return this;
	}

	public VideoParam setMediaId(String mediaId) {
		this.mediaId = mediaId;
		return this;
	}

	public VideoParam setMediaName(String mediaName) {
		this.mediaName = mediaName;
		return this;
	}

	public VideoParam setChannelCode(String channelCode) {
		this.channelCode = channelCode;
		return this;
	}

	public VideoParam setEpisodeNum(String episodeNum) {
		this.episodeNum = episodeNum;
		return this;
	}

	public VideoParam setMediaFlag(boolean isMedia) {
		this.isMedia = isMedia;
		return this;
	}

	public VideoParam setHistoryPosition(int historyPosition) {
		this.historyPosition = historyPosition;
		return this;
	}
}

/*
 * Builds VideoParam objects from episodes, standalone videos and saved history rows, finds list
 * positions by episode id or number, opens the system share chooser and sends play reports. Media
 * params carry the media id, media name and episode number and set the media flag, while video
 * params leave these out and clear the flag.
 */
package com.obrilor.video.pad.playcontrol;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.entity.FSBaseEntity.Video;
import com.obrilor.video.entity.FSMediaEpisodeEntity.Episode;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.play.VideoParam;
import com.obrilor.video.report.FSReporter;

import java.util.List;

public class PlayUtil {

	/**
	 * A null episode gives null, and startTime becomes the history position, so 0 plays from the
	 * beginning.
	 */
	public static VideoParam episodeToVideoParam(Episode episode, String mediaName, String mediaID, int startTime, String cCode) {
		if (episode == null) {
			return null;
		} else {
			VideoParam param = new VideoParam();
			param.setMediaId(mediaID);
			param.setMediaName(mediaName);
			param.setSubjectVideoId(episode.getId());
			param.setSubjectVideoName(episode.getName());
			param.setEpisodeNum(episode.getNum());
			param.setChannelCode(cCode);
			param.setMediaFlag(true);
			param.setHistoryPosition(startTime);
			return param;
		}
	}

	public static VideoParam videoToVideoParam(Video video, int startTime, String cCode) {
		if (video == null) {
			return null;
		} else {
			VideoParam param = new VideoParam();
			param.setSubjectVideoId(video.getId());
			param.setSubjectVideoName(video.getName());
			param.setChannelCode(cCode);
			param.setMediaFlag(false);
			param.setHistoryPosition(startTime);
			return param;
		}
	}

	public static VideoParam MediaHistoryToVideoParam(FSDbHistoryEntity history) {
		if (history == null) {
			return null;
		} else {
			VideoParam param = new VideoParam();
			param.setMediaId(history.getMediaID());
			param.setMediaName(history.getMediaName());
			param.setSubjectVideoId(history.getEpisodeID());
			param.setSubjectVideoName(history.getEpisodeName());
			param.setEpisodeNum(history.getEpisodeNum());
			param.setChannelCode(history.getChannel());
			param.setMediaFlag(true);
			// The threshold is the config's default value in seconds times 1000, and both times
			// are compared in milliseconds, as noted below. If the default were 10, the limit is
			// 10000, so media time 600000 with position 595000 leaves 5000 and restarts at 0,
			// while position 500000 resumes at 500000.
			int timerRangeMS = Integer.parseInt(FSConfig.ConfigID.LOCALIZE_HISTORY_COMPLETE_TIME_RANGE_SECONDS.getDefaultValue()) * 1000;
			if (history.getMediaTime() - history.getPlayPos() <= timerRangeMS) { // 播放到结尾，重新播放
				param.setHistoryPosition(0);
			} else {
				param.setHistoryPosition(history.getPlayPos());
			}
			return param;
		}
	}

	public static VideoParam videoHistoryToVideoParam(FSDbHistoryEntity history) {
		if (history == null) {
			return null;
		} else {
			VideoParam param = new VideoParam();
			// A video history keeps the video's id and name in its media fields, so those become
			// the subject id and name, with no episode number.
			param.setSubjectVideoId(history.getMediaID());
			param.setSubjectVideoName(history.getMediaName());
			param.setChannelCode(history.getChannel());
			param.setMediaFlag(false);
			int timerRangeMS = Integer.parseInt(FSConfig.ConfigID.LOCALIZE_HISTORY_COMPLETE_TIME_RANGE_SECONDS.getDefaultValue()) * 1000; // 毫秒
			if (history.getMediaTime() - history.getPlayPos() <= timerRangeMS) { // 播放到结尾，重新播放
				param.setHistoryPosition(0);
			} else {
				param.setHistoryPosition(history.getPlayPos());
			}
			return param;
		}

	}

	/**
	 * Returns the index of the first episode with this id, and 0 when there is no match or an
	 * input is null, which looks the same as a match on the first entry.
	 */
	public static int getPositionByEpisodes(String eId, List<Episode> episodes) {
		int position = 0;
		if (episodes == null || eId == null) {
			return position;
		}
		int size = episodes.size();
		for (int i = 0; i < size; i++) {
			if (eId.equals(episodes.get(i).getId())) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * Same as getPositionByEpisodes, but matching on the episode number string.
	 */
	public static int getPositionByNum(String num, List<Episode> episodes) {
		int position = 0;
		if (episodes == null || num == null) {
			return position;
		}
		int size = episodes.size();
		for (int i = 0; i < size; i++) {
			if (num.equals(episodes.get(i).getNum())) {
				position = i;
				break;
			}
		}
		return position;
	}

	public static void share(Activity context, String title, String content) {
		// Either argument being null aborts, while an empty string only omits its own sentence
		// from the text.
		if (title == null || content == null) {
			return;
		}

		StringBuilder sb = new StringBuilder();
		sb.append(context.getString(R.string.program_share));
		if (!TextUtils.isEmpty(title)) {
			sb.append("《").append(title).append("》").append("！");
		}
		if (!TextUtils.isEmpty(content)) {
			sb.append(context.getString(R.string.program_watch_address)).append(content).append("。");
		}
		sb.append(context.getString(R.string.app_download_address));
		// The download URL from config is appended whatever the title and content are.
		sb.append(FSConfig.getInstance().getString(FSConfig.ConfigID.APK_OBRILOR_VIDEO_PHONE_URL));

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.program_share_title));
		intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
		// Starts the chooser in a new task, titled with the calling activity's title.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, context.getTitle()));
	}

	public static void reportVideo(VideoParam param, boolean isClick) {
		if (param != null) {
			try {
				// vt 2 with empty mid and eid marks a standalone video, action is "click" for a
				// user start and "lian" otherwise, and failures are logged, not thrown.
				FSReporter.getInstance().report(FSReporter.Type.PLAY, FSHttpParams.newParams().put("mid", "").put("eid", "").put("vid", param.subjectVideoId).put("vt", "2").put("action", isClick ? "click" : "lian"));
			} catch (Exception e) {
				FSLogcat.e("PlayUtil", "reportVideo", e);
			}
		}
	}

	public static void reportMedia(VideoParam param, boolean isClick) {
		if (param != null) {
			try {
				// vt 1 marks an episode, with mid and eid filled and vid left empty.
				FSReporter.getInstance().report(FSReporter.Type.PLAY, FSHttpParams.newParams().put("mid", param.mediaId).put("eid", param.subjectVideoId).put("vid", "").put("vt", "1").put("action", isClick ? "click" : "lian"));
			} catch (Exception e) {
				FSLogcat.e("PlayUtil", "reportMedia", e);
			}
		}
	}
}

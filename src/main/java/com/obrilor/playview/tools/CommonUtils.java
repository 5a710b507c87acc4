/*
 * Static helpers for the player: formatting milliseconds as clock text, reading screen size,
 * converting between the two episode models, and building a download task or history record from
 * an AggregateInfo. The download and history builders copy fields from the info's detail media,
 * current episode and site. Display names come from getDisplayName, which createDownloadTask wraps
 * with a fallback.
 */
package com.obrilor.playview.tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.download.tasks.AggregateDownloadTask;
import com.obrilor.video.entity.AggregateInfo;
import com.obrilor.video.entity.FSAggregateEpisodeEntity;
import com.obrilor.video.entity.FSAggregatePlayEntity;
import com.obrilor.video.entity.FSChannelDetailEntity;
import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.local.FSLocal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

	/**
	 * format time,format:hour:minute:second;
	 */
	public static String convertTime(int mils) {
		// Hours are not wrapped, minutes and seconds are reduced modulo 60: 3,725,000 ms gives 1
		// h, 62 % 60 = 2 min, 3725 % 60 = 5 s, so "01:02:05".
		String totaltime = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(mils),
				TimeUnit.MILLISECONDS.toMinutes(mils) % TimeUnit.HOURS.toMinutes(1),
				TimeUnit.MILLISECONDS.toSeconds(mils) % TimeUnit.MINUTES.toSeconds(1));
		return totaltime;
	}

	/**
	 * If the episode name equals the media name, the media name is used alone. An eight-digit
	 * episode number joins all three parts with two spaces, e.g. "Show  12345678  Finale".
	 * Otherwise media and episode name are concatenated with no separator. A null media name or
	 * episode throws here, which createDownloadTask catches.
	 */
	public static String getDisplayName(AggregateInfo info) {
		String displayName;
		if (info.getMediaName().equals(info.getEpisode().getName())) {
			displayName = info.getMediaName();
		} else {
			if (checkVarietyTask(info.getEpisode().getNum())) {
				displayName = info.getMediaName() + "  " + info.getEpisode().getNum() + "  " + info.getEpisode().getName();
			} else {
				displayName = info.getMediaName() + info.getEpisode().getName();
			}
		}
		return displayName;
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics displayMetrics = getDisplayMetrics(context);
		// Returns 0 when the metrics lookup failed.
		return displayMetrics == null ? 0 : displayMetrics.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics displayMetrics = getDisplayMetrics(context);
		return displayMetrics == null ? 0 : displayMetrics.heightPixels;
	}

	@SuppressWarnings("deprecation")
	private static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics displayMetrics;
		// Only NullPointerException is caught, for example a null context or window service; the
		// width and height getters then report 0.
		try {
			displayMetrics = new DisplayMetrics();
			WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			manager.getDefaultDisplay().getMetrics(displayMetrics);
		} catch (NullPointerException e) {
			displayMetrics = null;
		}
		return displayMetrics;
	}
	
	/**
	 * Copies name, id and num into new media-episode objects, marking each as non-preview and
	 * stateless; order and count match the input, and a null list throws.
	 */
	public static List<FSMediaEpisodeEntity.Episode> convertEpisodeEntity(List<FSAggregateEpisodeEntity.Episode> episodes) {
		List<FSMediaEpisodeEntity.Episode> converts = new ArrayList<FSMediaEpisodeEntity.Episode>(episodes.size());
		for(FSAggregateEpisodeEntity.Episode aep : episodes) {
			FSMediaEpisodeEntity.Episode mep = new FSMediaEpisodeEntity.Episode();
			mep.setPreview(false);
			mep.setState(FSMediaEpisodeEntity.Episode.EpisodeDownloadState.stateless);
			mep.setName(aep.getName());
			mep.setId(aep.getId());
			mep.setNum(aep.getNum());
			converts.add(mep);
		}
		
		return converts;
	}
	
	/**
	 * Reverse conversion copies only name, id and num; preview flag and download state are not
	 * carried over.
	 */
	public static FSAggregateEpisodeEntity.Episode convertEpisodeEntity(FSMediaEpisodeEntity.Episode mep) {
		FSAggregateEpisodeEntity.Episode aep = new FSAggregateEpisodeEntity.Episode();
		aep.setName(mep.getName());
		aep.setId(mep.getId());
		aep.setNum(mep.getNum());
		return aep;
	}
	
	/**
	 * True only when the whole string is exactly eight digits; null or empty gives false. The
	 * pattern is compiled on each call.
	 */
	private static boolean checkVarietyTask(String num) {
		if(TextUtils.isEmpty(num)) {
			return false;
		}
		String check = "[0-9]{8}";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(num);
		return matcher.matches();
	}
	
	/**
	 * The info must carry detail media, episode, play entity and site, or this throws before
	 * reaching the try block; the resolution is stored as the clarity code.
	 */
	public static AggregateDownloadTask createDownloadTask(AggregateInfo info, String resolution) {
		AggregateDownloadTask task = new AggregateDownloadTask();
		AggregateDownloadTask.AggregateAttachObject obj = new AggregateDownloadTask.AggregateAttachObject();
		FSChannelDetailEntity.Media media = info.getDetailEntity().getDetail();
		obj.setActor(media.getActor());
		obj.setArea(media.getArea());
		obj.setAword(media.getAword());
		obj.setCategory(media.getCategory());
		obj.setChannel(media.getChannel());
		obj.setDescription(media.getDescription());
		obj.setDirector(media.getDirector());
		obj.setPoster(media.getPoster());
		obj.setScore(media.getScore());
		obj.setStill(media.getStill());
		obj.setUpdate(media.getUpdate());
		obj.setIsEnd(media.getIsend());
		
		FSAggregateEpisodeEntity.Episode episode = info.getEpisode();
		obj.setEpisodeId(episode.getId());
		obj.setEpisodeName(episode.getName());
		obj.setEpisodeNum(episode.getNum());
		
		FSAggregatePlayEntity play = info.getPlayEntity();
		obj.setExtra(play.getExtra());
		
		obj.setMediaId(info.getMediaId());
		obj.setName(info.getMediaName());
		
		FSChannelDetailEntity.Site site = info.getSite();
		obj.setSiteCode(site.getCode());
		obj.setSiteIcon(site.getIcon());
		obj.setSiteName(site.getName());
		obj.setSiteId(site.getId());
		
		obj.setClarityCode(resolution);
		
		task.setAttachObject(obj);
		// If the display name cannot be built, media name and episode name are joined with no
		// separator instead.
		try {
			String disPlayName = CommonUtils.getDisplayName(info);
			task.setDisPalyName(disPlayName);
		} catch (Exception e) {
			e.printStackTrace();
			task.setDisPalyName(obj.getName() + obj.getEpisodeName());
		}
		return task;
	}
	
	public static void saveAggregateHistory(AggregateInfo info, int duration, int currentPos) {
		FSDbHistoryEntity entity = new FSDbHistoryEntity();
		
		FSChannelDetailEntity.Media md = info.getDetailEntity().getDetail();
		entity.setActor(md.getActor());
		entity.setArea(md.getArea());
		entity.setAword(md.getAword());
		entity.setCategory(md.getCategory());
		entity.setChannel(md.getChannel());
		entity.setDirector(md.getDirector());
		entity.setPoster(md.getPoster());
		// Release date is always stored as an empty string.
		entity.setReleaseDate("");
		entity.setScore(md.getScore());
		entity.setStill(md.getStill());
		
		entity.setEpisodeID(info.getEpisode().getId());
		entity.setEpisodeName(info.getEpisode().getName());
		entity.setEpisodeNum(info.getEpisode().getNum());
		
		entity.setMediaID(info.getMediaId());
		entity.setMediaName(info.getMediaName());
		
		entity.setMediaTime(duration);
		entity.setPlayPos(currentPos);
		// Duration and position are stored as given, tagged with the aggregate type.
		entity.setType(NPlayerConstant.AGGREGATE);
		
		FSLocal.getInstance().addAggregateHistory(entity);
	}
}

/*
 * Keeps the download state of an episode list, held on each Episode object and changed in place.
 * markEpisodes sets each state from the download manager's jobs, markEpisode toggles one episode
 * on a click, the count and cancel helpers read or clear the selection, and startEpisodesDownload
 * hands each selected episode to the download manager. User actions move an episode only between
 * stateless and selected; it becomes downloaded through an existing job or a started download.
 */
package com.obrilor.video.pad.utils;

import com.obrilor.video.entity.FSMediaEpisodeEntity.Definition;
import com.obrilor.video.entity.FSMediaEpisodeEntity.Episode;
import com.obrilor.video.entity.FSMediaEpisodeEntity.Episode.EpisodeDownloadState;
import com.obrilor.video.pad.dld.FSDld;

import java.util.List;

/**
 * 点播下载对话框（DownloadDialog）的选集：下载管理（FSDld）里已有的剧集标为downloaded，点击的剧集
 * 在selected和stateless之间切换，选中的剧集加入FSDld的下载。
 */
public class FSDownLoadUtils {

	/**
	 * Only selected episodes fall back to stateless; downloaded ones keep their state, and a null
	 * list does nothing.
	 */
	public static void cancelSelectedEpisodes(List<Episode> episodes) {
		if (episodes == null) {
			return;
		}
		for (Episode episode : episodes) {
			if (episode.getState() == EpisodeDownloadState.selected) {
				episode.setState(EpisodeDownloadState.stateless);
			}
		}
	}

	/**
	 * A null list counts as zero selected.
	 */
	public static int getSelectedEpisodeNum(List<Episode> episodes) {
		int num = 0;
		if (episodes != null) {
			for (Episode episode : episodes) {
				if (episode.getState() == EpisodeDownloadState.selected) {
					num++;
				}
			}
		}
		return num;
	}

	/**
	 * 点击一集：未选的选中，选中的取消，已下载的不变
	 */
	public static Episode markEpisode(Episode episode) {
		if (episode.getState() == EpisodeDownloadState.selected) {
			episode.setState(EpisodeDownloadState.stateless);
		} else if (episode.getState() != EpisodeDownloadState.downloaded) {
			episode.setState(EpisodeDownloadState.selected);
		}
		return episode;
	}

	/**
	 * 下载管理（FSDld）里已有的剧集标为downloaded；playPosition（正在播放的一集，-1为没有）未下载时预先选中
	 */
	public static void markEpisodes(List<Episode> episodes, String mediaId, int playPosition) {
		if (episodes == null) {
			return;
		}
		for (Episode episode : episodes) {
			// A job for this media id and episode number overrides any selection; otherwise an
			// existing selection survives, so refreshing keeps the user's choices.
			if (FSDld.getInstance().queryDownloadJob(mediaId, episode.getNum()) != null) {
				episode.setState(EpisodeDownloadState.downloaded);
			} else if (episode.getState() != EpisodeDownloadState.selected) {
				episode.setState(EpisodeDownloadState.stateless);
			}
		}
		// The bounds check turns -1 or an out-of-range index into no change; e.g. playPosition 2
		// in five episodes, not yet downloaded, becomes selected.
		if (playPosition >= 0 && playPosition < episodes.size()
				&& episodes.get(playPosition).getState() != EpisodeDownloadState.downloaded) {
			episodes.get(playPosition).setState(EpisodeDownloadState.selected);
		}
	}

	/**
	 * 选中的剧集按所选清晰度交给下载管理（FSDld，由DownloadService下载），并标为已下载
	 */
	public static void startEpisodesDownload(Definition definition, List<Episode> episodes, String mediaId,
			String mediaName) {
		// The list must not be null here.
		for (Episode episode : episodes) {
			if (episode.getState() == EpisodeDownloadState.selected) {
				FSDld.getInstance().add(mediaId, mediaName, episode.getId(), definition.getName(),
						episode.getNum(), episode.getName(), definition.getCode());
				// Marking it downloaded right away keeps a second call from adding the same
				// episode again and drops the selected count.
				episode.setState(EpisodeDownloadState.downloaded);
			}
		}
	}
}

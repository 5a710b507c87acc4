/*
 * Converts between download database records, VideoParam and PlayDownloadData so a downloaded item
 * can be played and resumed. The check methods return a download record only when its state is 2
 * and its file exists on disk, and return null otherwise. The history methods return the saved
 * resume point, or 0 when playback already reached the end. Media (series) items and single videos
 * each have their own set of methods.
 */
package com.obrilor.video.pad.play;

import com.obrilor.video.config.FSConfig;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.db.FSDbDownloadVideoEntity;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;

import java.io.File;
import java.util.List;

public class DataSwapUtil {
	private static final String TAG = "DataSwapUtil";

	/**
	 * Builds play data for a downloaded media episode: episode, media, channel and resume fields
	 * come from param, and definition, size, hash and path come from the entity. It returns null
	 * when either input is null or when any getter throws.
	 */
	public static PlayDownloadData online2Download(FSDbDownloadEntity entity, VideoParam param) {
		if (entity == null || param == null)
			return null;
		PlayDownloadData pdData = null;
		try {
			pdData = new PlayDownloadData();
			pdData.channelCode = param.channelCode;
			pdData.channelId = param.channelCode;
			pdData.definitionCode = entity.getDefinitionCode();
			pdData.definitionName = entity.getDefinitionName();
			// Always set to 100 here, whatever state the entity holds.
			pdData.downloadProgress = 100;
			pdData.episodeId = param.subjectVideoId;
			pdData.episodeName = param.subjectVideoName;
			pdData.episodeNumber = param.episodeNum;
			pdData.fileSize = entity.getFileSize();
			pdData.infoHash = entity.getInfohash();
			pdData.localPath = entity.getPath();
			pdData.mediaId = param.mediaId;
			pdData.mediaName = param.mediaName;
			pdData.playedTime = param.historyPosition;
			pdData.isMedia = true;// 媒资
		} catch (Exception e) {
			FSLogcat.e(TAG, "online2Download() ", e);
			pdData = null;
		}
		return pdData;
	}

	/**
	 * Single-video form of online2Download: the media id and name are also taken from the video's
	 * id and name, finfoHash is copied as well, and isMedia is false.
	 */
	public static PlayDownloadData online2VideoDownload(
			FSDbDownloadVideoEntity entity, VideoParam param) {
		if (entity == null || param == null)
			return null;
		PlayDownloadData pdData = null;
		try {
			pdData = new PlayDownloadData();
			pdData.channelCode = param.channelCode;
			pdData.channelId = param.channelCode;
			pdData.definitionCode = entity.getDefinitionCode();
			pdData.definitionName = entity.getDefinitionName();
			pdData.downloadProgress = 100;
			pdData.episodeId = param.subjectVideoId;
			pdData.episodeName = param.subjectVideoName;
			pdData.episodeNumber = param.episodeNum;
			pdData.fileSize = entity.getFileSize();
			pdData.infoHash = entity.getInfohash();
			pdData.finfoHash = entity.getFInfohash();
			pdData.localPath = entity.getPath();
			pdData.mediaId = param.subjectVideoId;
			pdData.mediaName = param.subjectVideoName;
			pdData.playedTime = param.historyPosition;
			pdData.isMedia = false;// 自频道
		} catch (Exception e) {
			FSLogcat.e(TAG, "online2VideoDownload() ", e);
			pdData = null;
		}
		return pdData;
	}

	/**
	 * 判断当前播放凭借的媒资id和剧集id查询本地下载中是否已经下载过，如果MediaDownload的下载状态不是2的话，
	 * 或对应实际文件不存在的话，那么就不能采用这次下载的播放地址直接开始播放。 返回值为空表示没有可用的本地下载记录；
	 * 
	 */
	public static FSDbDownloadEntity checkMediaDownload(String mediaId, String episodeNum) {
		// Stays null unless a matching record passes both the state check and the file check.
		FSDbDownloadEntity dldEntity = null;
		try {
			// 数据处理
			FSDbDownloadEntity queryDownload = null;
			List<FSDbDownloadEntity> fsDbDownloadEntities = FSLocal.getInstance().getMediaDownloads(mediaId);
			// 找出对应剧集的下载记录
			for (FSDbDownloadEntity fsDbDownloadEntity : fsDbDownloadEntities) {
				// The first record whose episode number equals episodeNum is taken. A record with
				// a null episode number throws, and the catch below turns that into a null result.
				if (fsDbDownloadEntity.getEpisodeNum().equals(episodeNum)) {
					queryDownload = fsDbDownloadEntity;
					break;
				}
			}
			dldEntity = queryDownload;
			// A missing record and a record in any state other than 2 both end in the else branch
			// and return null.
			if (dldEntity != null && 2 == dldEntity.getDownloadState()) {
				// 本地实际文件不存在，不能播放
				File file = new File(dldEntity.getPath());
				// The database row can outlive its file, so the path is checked on disk before it
				// is offered for playback.
				if (!file.exists()) {
					FSLogcat.d(TAG, "playMediaAction() download query file do not exist or downloaded" + dldEntity);
					dldEntity = null;
				} else {
					FSLogcat.d(TAG, "checkMediaDownload() it's downloaded completely !");
				}
			} else {
				FSLogcat.d(TAG, "playMediaAction() download query file do not exist or downloaded" + dldEntity);
				dldEntity = null;
			}
		} catch (Exception e) {
			// Any failure, such as a null list or a null path, gives null, so callers see it the
			// same as "no local download".
			dldEntity = null;
			FSLogcat.d(TAG, "playMediaAction() ", e);
		}
		return dldEntity;
	}

	/**
	 * 判断当前播放凭借的视频id查询本地下载中是否已经下载过，如果下载状态不是2的话，
	 * 或对应实际文件不存在的话，那么就不能采用这次下载的播放地址直接开始播放。 返回值为空表示没有可用的本地下载记录；
	 * 
	 */
	public static FSDbDownloadVideoEntity checkVideoDownload(String videoId) {
		FSDbDownloadVideoEntity dldEntity = null;
		try {
			// A single record is looked up by video id. There is no episode search here.
			dldEntity = FSLocal.getInstance().seleteVideoDownload(videoId);
			if (dldEntity != null && 2 == dldEntity.getDownloadState()) {
				// 本地实际文件不存在，不能播放
				File file = new File(dldEntity.getPath());
				if (!file.exists()) {
					FSLogcat.d(TAG, "playVideoAction() download query file do not exist or downloaded" + dldEntity);
					dldEntity = null;
				} else {
					FSLogcat.d(TAG, "checkVideoDownload() it's downloaded completely !");
				}
			} else {
				FSLogcat.d(TAG, "playVideoAction() download query file do not exist or downloaded" + dldEntity);
				dldEntity = null;
			}
		} catch (Exception e) {
			dldEntity = null;
			FSLogcat.d(TAG, "playMediaAction() ", e);
		}
		return dldEntity;
	}

	/**
	 * Reverse of online2Download: it rebuilds a media VideoParam from play data, keeping the
	 * channel, episode and resume position, with the media flag set to true.
	 */
	public static VideoParam download2PlayData(PlayDownloadData playDownloadData) {
		return new VideoParam()
		.setChannelCode(playDownloadData.channelCode)
		.setEpisodeNum(playDownloadData.episodeNumber)
		.setHistoryPosition(playDownloadData.playedTime)
		.setMediaFlag(true)
		.setMediaId(playDownloadData.mediaId)
		.setMediaName(playDownloadData.mediaName)
		.setSubjectVideoId(playDownloadData.episodeId)
		.setSubjectVideoName(playDownloadData.episodeName);
	}

	/**
	 * Reverse of online2VideoDownload: there is no channel or episode, and both the subject and
	 * the media fields take the media id and name, matching how the forward conversion filled
	 * them.
	 */
	public static VideoParam downloadVideo2PlayData(PlayDownloadData playDownloadData) {
		return new VideoParam()
		.setHistoryPosition(playDownloadData.playedTime)
		.setMediaFlag(false)
		.setMediaId(playDownloadData.mediaId)
		.setMediaName(playDownloadData.mediaName)
		.setSubjectVideoId(playDownloadData.mediaId)
		.setSubjectVideoName(playDownloadData.mediaName);
	}

	/**
	 * 
	 * @param mediaId 媒资ID
	 * @param episodeNum 剧集编号
	 * 
	 * 获取历史播放点，超过播放时长+判断时间的话归为已播放完成，此时返回0s
	 * */
	public static int getMediaHistoryPos(String mediaId, String episodeNum) {
		// 0 is returned when there is no history and when the item counts as watched to the end.
		int historyPos = 0;
		
		FSDbHistoryEntity historyEntity = FSLocal.getInstance().getMediaHistory(mediaId, episodeNum);
		if (historyEntity != null) {
			// The configured default value, in seconds, is multiplied by 1000 to match the stored
			// times. For example, a range of 10 gives 10000; with a media time of 600000 and a
			// position of 595000, the gap of 5000 is not above the range, so 0 is returned.
			int completeRange = Integer.parseInt(FSConfig.ConfigID.LOCALIZE_HISTORY_COMPLETE_TIME_RANGE_SECONDS.getDefaultValue()) * 1000;
			if (historyEntity.getMediaTime() - historyEntity.getPlayPos() > completeRange) {
				// Only reached when the remaining time is strictly greater than the range. A gap
				// exactly equal to the range still counts as finished.
				historyPos = historyEntity.getPlayPos();
			}
		}
		
		return historyPos;
	}
	
	/**
	 * 
	 * @param videoId 视频ID
	 * 
	 * 获取历史播放点，超过播放时长+判断时间的话归为已播放完成，此时返回0s
	 * */
	public static int getVideoHistoryPos(String videoId) {
		int historyPos = 0;
		
		FSDbHistoryEntity historyEntity = FSLocal.getInstance().getVideoHistory(videoId);
		if (historyEntity != null) {
			// Same rule as the media version: with a range of 10 and a media time of 600000, a
			// position of 300000 leaves a gap of 300000 and is returned as is.
			int completeRange = Integer.parseInt(FSConfig.ConfigID.LOCALIZE_HISTORY_COMPLETE_TIME_RANGE_SECONDS.getDefaultValue()) * 1000;
			if (historyEntity.getMediaTime() - historyEntity.getPlayPos() > completeRange) {
				historyPos = historyEntity.getPlayPos();
			}
		}
		
		return historyPos;
	}
}

/*
 * Converts between AggregateInfo, the model the player uses, and
 * AggregateDownloadTask.AggregateAttachObject, the stored download record. createFromDownload and
 * createDownloadTask copy the same media, episode and site fields in opposite directions. The play
 * URL goes only from record to info, and createDownloadTask adds the chosen resolution.
 * convertDldFilesToAddress turns the downloaded file rows into player addresses.
 * playAggregateDldVideo combines these steps with a history-based resume position and launches
 * AggregatePlayerActivity.
 */
package com.obrilor.video.pad.aggregate;

import android.content.Context;

import com.obrilor.video.db.FSDbDownloadAggregateFileEntity;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.download.tasks.AggregateDownloadTask;
import com.obrilor.video.download.tasks.P2pDownloadTask;
import com.obrilor.video.entity.AggregateInfo;
import com.obrilor.video.entity.AggregateUrlListEntity;
import com.obrilor.video.entity.FSAggregateEpisodeEntity;
import com.obrilor.video.entity.FSAggregatePlayEntity;
import com.obrilor.video.entity.FSChannelDetailEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;

import java.util.ArrayList;
import java.util.List;

public class AggregateUtils {

    /**
     * playPos is the fallback position used only when no history row exists for this media id and
     * episode number.
     */
    public static void playAggregateDldVideo(Context context, AggregateDownloadTask.AggregateAttachObject obj,int playPos) {
        List<FSDbDownloadAggregateFileEntity> files = obj.getFileEntities();
        AggregateInfo info = createFromDownload(obj);
        info.setCrackType("local_play");
        AggregateUrlListEntity urls = new AggregateUrlListEntity();
        List<AggregateUrlListEntity.Address> address = convertDldFilesToAddress(files);
        urls.setAddresses(address);
        info.setJsResult(urls);
        info.setPlayPos(playPos);
        FSDbHistoryEntity hisEntity = FSLocal.getInstance().getAggregateHistory(info.getMediaId(), info.getEpisode().getNum());
        if (hisEntity != null) {
            try {
                // Uses the same 99% rule as the player activity: a media time of 0 or a ratio of
                // at least 99 restarts from 0, otherwise playback resumes from the saved position;
                // any exception also resets to 0.
                if (hisEntity.getMediaTime() == 0 || hisEntity.getPlayPos() * 100 / hisEntity.getMediaTime() >= 99) {
                    info.setPlayPos(0);
                } else {
                    info.setPlayPos(hisEntity.getPlayPos());
                }
            } catch (Exception e) {
                FSLogcat.e("AggregateUtils", e.getMessage());
                info.setPlayPos(0);
            }
        }
        else {
            info.setPlayPos(playPos);
        }
        // The info is sent as the "aggregate_info" extra, so the activity uses it as built here
        // and does not rebuild it from a download record.
        AggregatePlayerActivity.start(context, info);
    }

    /**
     * Builds a playable AggregateInfo from a download record.
     */
    public static AggregateInfo createFromDownload(AggregateDownloadTask.AggregateAttachObject obj) {
        // Only the fields stored in the record are filled, and the rest of the info keeps the
        // defaults of new objects.
        AggregateInfo info = new AggregateInfo();

        FSChannelDetailEntity detail = new FSChannelDetailEntity();
        FSChannelDetailEntity.Media media = new FSChannelDetailEntity.Media();
        media.setActor(obj.getActor());
        media.setArea(obj.getArea());
        media.setAword(obj.getAword());
        media.setCategory(obj.getCategory());
        media.setChannel(obj.getChannel());
        media.setDescription(obj.getDescription());
        media.setDirector(obj.getDirector());
        media.setPoster(obj.getPoster());
        media.setScore(obj.getScore());
        media.setStill(obj.getStill());
        media.setUpdate(obj.getUpdate());
        media.setIsend(obj.getIsEnd());
        detail.setDetail(media);
        info.setDetailEntity(detail);

        FSAggregateEpisodeEntity.Episode episode = new FSAggregateEpisodeEntity.Episode();
        episode.setId(obj.getEpisodeId());
        episode.setName(obj.getEpisodeName());
        episode.setNum(obj.getEpisodeNum());
        info.setEpisode(episode);

        FSAggregatePlayEntity play = new FSAggregatePlayEntity();
        play.setExtra(obj.getExtra());
        play.setUrl(obj.getUrl());
        // The play entity's episode text is the episode name, not its number.
        play.setEpisode(episode.getName());
        info.setPlayEntity(play);

        info.setMediaId(obj.getMediaId());
        info.setMediaName(obj.getName());



        FSChannelDetailEntity.Site site = new FSChannelDetailEntity.Site();
        site.setCode(obj.getSiteCode());
        site.setIcon(obj.getSiteIcon());
        site.setName(obj.getSiteName());
        site.setId(obj.getSiteId());
        info.setSite(site);
        return info;
    }


    /**
     * resolution is stored as the record's clarity code; the play URL is not copied, only the play
     * entity's extra.
     */
    public static AggregateDownloadTask createDownloadTask(AggregateInfo info,String resolution){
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

        // If building the display name throws, for example on a null media name, the name falls
        // back to the media name and episode name joined without a separator.
        try {
            task.setDisPalyName(getDisplayName(info));
        }catch (Exception e){
            e.printStackTrace();
            task.setDisPalyName(obj.getName()+obj.getEpisodeName());
        }
        return task;
    }

    /**
     * Produces one address per downloaded file, in the same order, with the file path as the URL
     * and the duration as a string; a null list throws.
     */
    public static List<AggregateUrlListEntity.Address> convertDldFilesToAddress(List<FSDbDownloadAggregateFileEntity> files) {
        List<AggregateUrlListEntity.Address> address = new ArrayList<AggregateUrlListEntity.Address>();
        for (FSDbDownloadAggregateFileEntity entity : files) {
            AggregateUrlListEntity.Address ad = new AggregateUrlListEntity.Address();
            ad.setUrl(entity.getPath());
            ad.setDuration(String.valueOf(entity.getDuration()));
            address.add(ad);
        }
        return address;
    }

    /**
     * Three cases: when the media name equals the episode name, only the media name is used. When
     * P2pDownloadTask.checkVarietyTask accepts the episode number, the result is name, number and
     * episode name, separated by two spaces each. Otherwise the media name and episode name are
     * joined directly, so "Show" and "Ep 3" give "ShowEp 3".
     */
    public static String getDisplayName(AggregateInfo info){
        String displayName;
        if (info.getMediaName().equals(info.getEpisode().getName())) {
            displayName = info.getMediaName();
        } else if (P2pDownloadTask.checkVarietyTask(info.getEpisode().getNum())) {
            displayName = info.getMediaName() + "  " + info.getEpisode().getNum() + "  " + info.getEpisode().getName();
        } else {
            displayName = info.getMediaName() + info.getEpisode().getName();
        }
        return displayName;
    }
}

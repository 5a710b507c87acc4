package com.obrilor.video.download.tasks;

import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.download.DownloadConstants;
import com.obrilor.video.download.DownloadDao;
import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.local.FSLocalType;

import java.util.ArrayList;
import java.util.List;

/**
 * Persists P2pDownloadTask records in the media download table (fs_download) through FSLocal. A
 * record is keyed by media id, episode number and definition code; task ids are built from its
 * row id and TASK_TYPE.
 */
public class P2pDownloadDao implements DownloadDao {
    /**
     * Ids are both built and parsed with this value, so changing it breaks the mapping for rows
     * that are already stored.
     */
    public static String TASK_TYPE = "P2p";

    /**
     * Returns null, adding nothing, when the episode is already stored in this definition.
     */
    @Override
    public String add(DownloadTask task) {
        P2pDownloadTask.P2pAttachObject attachObject = (P2pDownloadTask.P2pAttachObject) task.getAttachObject();
        if (FSLocal.getInstance().isMediaDownloadExist(attachObject.getMediaID(), attachObject.getEpisodeNum(),
                attachObject.getDefinitionCode())) {
            return null;
        }
        FSLocalType.DTask dTask = new FSLocalType.DTask();
        dTask.setMediaID(attachObject.getMediaID());
        dTask.setMediaName(attachObject.getMediaName());
        dTask.setEpisodeID(attachObject.getEpisodeID());
        dTask.setEpisodeNum(attachObject.getEpisodeNum());
        dTask.setEpisodeName(attachObject.getEpisodeName());
        dTask.setDefinitionCode(attachObject.getDefinitionCode());
        dTask.setDefinitionName(attachObject.getDefinitionName());
        FSLocal.getInstance().addMediaDownload(dTask);

        int recordId = FSLocal.getInstance().getRecordID(attachObject.getMediaID(), attachObject.getEpisodeNum(),
                attachObject.getDefinitionCode());
        String stringId = null;
        if (recordId >= 0) {
            task.setId(DownloadConstants.getStringId(recordId, TASK_TYPE));
            stringId = task.getId();
        }
        return stringId;
    }

    @Override
    public void delete(String id) {
        FSLocal.getInstance().delMediaDownloads(DownloadConstants.getDbIntId(id));
    }

    /**
     * Writes the state (1 and 2 kept, others stored as 0) and the file path.
     */
    @Override
    public void update(String id, Object obj) {
        if (obj != null && P2pDownloadTask.class.isInstance(obj)) {
            P2pDownloadTask task = (P2pDownloadTask) obj;
            int state = task.getState() == DownloadConstants.STATE_PAUSE || task.getState() == DownloadConstants.STATE_COMPLETE ? task.getState() : DownloadConstants.STATE_WAITING;
            FSLocal.getInstance().updateMediaDownload(DownloadConstants.getDbIntId(id), state, task.getFilePath());
        }
    }

    @Override
    public DownloadTask query(String id) {
        FSDbDownloadEntity entity = FSLocal.getInstance().getMediaDownload(DownloadConstants.getDbIntId(id));
        return entity == null ? null : createTask(entity);
    }

    @Override
    public List<DownloadTask> query() {
        List<DownloadTask> tasks = new ArrayList<DownloadTask>();
        List<FSDbDownloadEntity> entities = FSLocal.getInstance().getMediaDownloads();
        if (entities != null) {
            for (FSDbDownloadEntity entity : entities) {
                tasks.add(createTask(entity));
            }
        }
        return tasks;
    }

    private P2pDownloadTask createTask(FSDbDownloadEntity entity) {
        P2pDownloadTask task = new P2pDownloadTask();
        task.setId(DownloadConstants.getStringId(entity.getRecordID(), TASK_TYPE));
        task.setTotalSize(entity.getFileSize());
        task.setFilePath(entity.getPath());
        task.setState(entity.getDownloadState());
        task.setCreateTime(entity.getCreateTM());

        P2pDownloadTask.P2pAttachObject attachObject = new P2pDownloadTask.P2pAttachObject();
        attachObject.setMediaID(entity.getMediaID());
        attachObject.setMediaName(entity.getMediaName());
        attachObject.setEpisodeID(entity.getEpisodeID());
        attachObject.setEpisodeNum(entity.getEpisodeNum());
        attachObject.setEpisodeName(entity.getEpisodeName());
        attachObject.setDefinitionCode(entity.getDefinitionCode());
        attachObject.setDefinitionName(entity.getDefinitionName());
        attachObject.setPoster(entity.getPoster());
        attachObject.setStill(entity.getStill());
        attachObject.setInfohash(entity.getInfohash());
        attachObject.setFilesize(entity.getFileSize());
        task.setAttachObject(attachObject);
        task.setDisPalyName(displayName(entity.getMediaName(), entity.getEpisodeNum(), entity.getEpisodeName()));
        return task;
    }

    /**
     * The name the download windows give a media task: the media name alone when the episode has
     * the same name, "media  num  episode" for a variety episode, else both names joined.
     */
    private static String displayName(String mediaName, String episodeNum, String episodeName) {
        if (mediaName == null || mediaName.equals(episodeName)) {
            return mediaName;
        }
        if (P2pDownloadTask.checkVarietyTask(episodeNum)) {
            return mediaName + "  " + episodeNum + "  " + episodeName;
        }
        return mediaName + episodeName;
    }
}

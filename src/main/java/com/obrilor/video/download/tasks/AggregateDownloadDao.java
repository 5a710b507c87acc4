/*
 * Implements DownloadDao for aggregate downloads by converting between a DownloadTask carrying an
 * AggregateAttachObject and FSDbDownloadAggregateEntity rows, all through the FSLocal singleton.
 * add flattens the task and attach object into one entity and stores the new row id as the task's
 * string id. query and createTask reverse that and also load the segment rows. update writes the
 * task-level state, path and size, while updateProgress writes segment progress, so the two touch
 * different columns of the same row. The other methods decode the string id back to the row id
 * with DownloadConstants.getDbIntId.
 */
package com.obrilor.video.download.tasks;

import android.content.ContentValues;

import com.obrilor.video.db.FSDbDownloadAggregateEntity;
import com.obrilor.video.db.FSDbDownloadAggregateFileEntity;
import com.obrilor.video.db.FSDownloadAggregateDao;
import com.obrilor.video.download.DownloadConstants;
import com.obrilor.video.download.DownloadDao;
import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.local.FSLocal;

import java.util.ArrayList;
import java.util.List;

/**
 * Persists AggregateDownloadTask records through FSLocal: one row per episode in
 * fs_download_aggregate and one per fetched segment in fs_download_aggregate_file. Task ids are
 * built from the row id and FSDownloadAggregateDao.TASK_TYPE.
 */
public class AggregateDownloadDao implements DownloadDao {

    /**
     * Returns null when the episode is already stored (the table keeps one row per media and
     * episode number).
     */
    @Override
    public String add(DownloadTask task) {
        // The task must carry an AggregateAttachObject; any other attach object makes this cast
        // throw ClassCastException.
        AggregateDownloadTask.AggregateAttachObject obj = (AggregateDownloadTask.AggregateAttachObject) task.getAttachObject();
        FSDbDownloadAggregateEntity entity = new FSDbDownloadAggregateEntity();
        entity.setMediaId(obj.getMediaId());
        entity.setName(obj.getName());
        entity.setChannel(obj.getChannel());
        entity.setStill(obj.getStill());
        entity.setPoster(obj.getPoster());
        entity.setScore(obj.getScore());
        entity.setDirector(obj.getDirector());
        entity.setActor(obj.getActor());
        entity.setCategory(obj.getCategory());
        entity.setArea(obj.getArea());
        entity.setAword(obj.getAword());
        entity.setDescription(obj.getDescription());
        entity.setUpdate(obj.getUpdate());
        entity.setIsEnd(obj.getIsEnd());
        entity.setSiteId(obj.getSiteId());
        entity.setSiteCode(obj.getSiteCode());
        entity.setSiteName(obj.getSiteName());
        entity.setSiteIcon(obj.getSiteIcon());
        entity.setEpisodeId(obj.getEpisodeId());
        entity.setEpisodeNum(obj.getEpisodeNum());
        entity.setEpisodeName(obj.getEpisodeName());
        entity.setClarityCode(obj.getClarityCode());
        entity.setUrl(obj.getUrl());
        entity.setExtra(obj.getExtra());
        // Only state, path and creation time come from the task here; total size and progress are
        // written later by update and updateProgress.
        entity.setDownloadState(task.getState());
        entity.setPath(task.getFilePath());
        entity.setCreateTM(task.getCreateTime());
        entity.setUpdateTM(System.currentTimeMillis());
        int recordId = FSLocal.getInstance().addAggregateDownload(entity);
        // Any negative record id ends the call with null and leaves the task's id unchanged.
        if (recordId < 0) {
            return null;
        }
        // createTask uses the same formula, and getDbIntId reverses it in delete, update and
        // query.
        task.setId(DownloadConstants.getStringId(recordId, FSDownloadAggregateDao.TASK_TYPE));
        return task.getId();
    }

    @Override
    public void delete(String id) {
        int recordId = DownloadConstants.getDbIntId(id);
        // Segment rows are removed first, then the episode row, both by the same record id decoded
        // from the string id.
        FSLocal.getInstance().deleteAggregateFileByAggregateId(recordId);
        FSLocal.getInstance().deleteAggregate(recordId);
    }

    /** Writes the state (1 and 2 kept, others stored as 0), the first file and the sizes. */
    @Override
    public void update(String id, Object obj) {
        // Any object that is not an AggregateDownloadTask, null included, leaves the row
        // untouched.
        if (obj != null && AggregateDownloadTask.class.isInstance(obj)) {
            AggregateDownloadTask task = (AggregateDownloadTask) obj;
            ContentValues values = new ContentValues();
            // Any state other than pause or complete, such as a running one, is saved as waiting,
            // so update never stores an in-progress state.
            int state = task.getState() == DownloadConstants.STATE_PAUSE || task.getState() == DownloadConstants.STATE_COMPLETE ? task.getState() : DownloadConstants.STATE_WAITING;
            values.put(FSDownloadAggregateDao.COLUMN_DOWNLOAD_STATE, state);
            values.put(FSDownloadAggregateDao.COLUMN_PATH, task.getFilePath());
            values.put(FSDownloadAggregateDao.COLUMN_TOTAL_SIZE, task.getTotalSize());
            // update_tm is refreshed on each call, as add does on insert.
            values.put(FSDownloadAggregateDao.COLUMN_UPDATE_TM, System.currentTimeMillis());
            FSLocal.getInstance().updateAggregate(values, DownloadConstants.getDbIntId(id));
        }
    }

    /** Stores how far the task got: the next segment, the segment count and the bytes so far. */
    static void updateProgress(AggregateDownloadTask task) {
        // Same cast as in add; the attach object holds the segment counters.
        AggregateDownloadTask.AggregateAttachObject obj = (AggregateDownloadTask.AggregateAttachObject) task.getAttachObject();
        ContentValues values = new ContentValues();
        values.put(FSDownloadAggregateDao.COLUMN_CURRENT_PART_INDEX, obj.getCurrentPartIndex());
        values.put(FSDownloadAggregateDao.COLUMN_TOTAL_PART_NUM, obj.getTotalPartNum());
        values.put(FSDownloadAggregateDao.COLUMN_DOWNLOAD_SIZE, obj.getDownloadedSize());
        values.put(FSDownloadAggregateDao.COLUMN_URL, obj.getUrl());
        // URL and extra are rewritten along with the counters, so createTask restores their latest
        // values.
        values.put(FSDownloadAggregateDao.COLUMN_EXTRA, obj.getExtra());
        // The task must already have an id from add or createTask, since the row is found by
        // decoding it.
        FSLocal.getInstance().updateAggregate(values, getRecordId(task));
    }

    static int getRecordId(DownloadTask task) {
        return DownloadConstants.getDbIntId(task.getId());
    }

    @Override
    public DownloadTask query(String id) {
        List<FSDbDownloadAggregateEntity> entities = FSLocal.getInstance().seleteAggregateDownload(
                DownloadConstants.getDbIntId(id));
        // A null or empty result gives null; otherwise only the first entity becomes a task.
        return entities == null || entities.size() == 0 ? null : createTask(entities.get(0));
    }

    @Override
    public List<DownloadTask> query() {
        List<DownloadTask> tasks = new ArrayList<DownloadTask>();
        List<FSDbDownloadAggregateEntity> entities = FSLocal.getInstance().seleteAllAggregateDownloads();
        // A null list from FSLocal gives an empty task list, never null.
        if (entities != null) {
            for (FSDbDownloadAggregateEntity entity : entities) {
                tasks.add(createTask(entity));
            }
        }
        return tasks;
    }

    private AggregateDownloadTask createTask(FSDbDownloadAggregateEntity entity) {
        AggregateDownloadTask task = new AggregateDownloadTask();
        task.setId(DownloadConstants.getStringId(entity.getRecordId(), FSDownloadAggregateDao.TASK_TYPE));
        // The state is taken as stored, so a task last saved through update comes back as pause,
        // complete or waiting.
        task.setState(entity.getDownloadState());
        task.setTotalSize(entity.getTotalSize());
        task.setFilePath(entity.getPath());
        task.setCreateTime(entity.getCreateTM());

        AggregateDownloadTask.AggregateAttachObject obj = new AggregateDownloadTask.AggregateAttachObject();
        obj.setMediaId(entity.getMediaId());
        obj.setName(entity.getName());
        obj.setChannel(entity.getChannel());
        obj.setStill(entity.getStill());
        obj.setPoster(entity.getPoster());
        obj.setScore(entity.getScore());
        obj.setDirector(entity.getDirector());
        obj.setActor(entity.getActor());
        obj.setCategory(entity.getCategory());
        obj.setArea(entity.getArea());
        obj.setAword(entity.getAword());
        obj.setDescription(entity.getDescription());
        obj.setUpdate(entity.getUpdate());
        obj.setIsEnd(entity.getIsEnd());
        obj.setSiteId(entity.getSiteId());
        obj.setSiteCode(entity.getSiteCode());
        obj.setSiteName(entity.getSiteName());
        obj.setSiteIcon(entity.getSiteIcon());
        obj.setEpisodeId(entity.getEpisodeId());
        obj.setEpisodeNum(entity.getEpisodeNum());
        obj.setEpisodeName(entity.getEpisodeName());
        obj.setClarityCode(entity.getClarityCode());
        obj.setUrl(entity.getUrl());
        obj.setExtra(entity.getExtra());
        // These three restore what updateProgress saved.
        obj.setTotalPartNum(entity.getTotalPartNum());
        obj.setCurrentPartIndex(entity.getCurrentPartIndex());
        obj.setDownloadedSize(entity.getDownloadSize());
        // One more FSLocal query per task, so query() over 20 rows makes 21 reads.
        List<FSDbDownloadAggregateFileEntity> files = FSLocal.getInstance().selectAllAggregateFileByAggregateId(
                entity.getRecordId());
        // When FSLocal returns null, the attach object keeps its own file list.
        if (files != null) {
            obj.setFileEntities(files);
        }
        task.setAttachObject(obj);
        // Name and episode name are joined with no separator: Show and Ep 1 give ShowEp 1.
        task.setDisPalyName(obj.getName() + obj.getEpisodeName());
        return task;
    }
}

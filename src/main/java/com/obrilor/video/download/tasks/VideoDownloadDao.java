/*
 * Stores and restores video download tasks through the FSLocal video-download table. add turns a
 * VideoDownloadTask into an entity and converts the row id it gets back into the string form used
 * by the download code; update and updateInfo write chosen columns back; query rebuilds tasks and
 * attach objects from rows. Ids move between the integer row form and the string form through
 * DownloadConstants.getStringId and getDbIntId. Every state written passes through stateFilter
 * first.
 */
package com.obrilor.video.download.tasks;

import android.content.ContentValues;

import com.obrilor.video.db.FSDbDownloadVideoEntity;
import com.obrilor.video.download.DownloadConstants;
import com.obrilor.video.download.DownloadDao;
import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;

import java.util.ArrayList;
import java.util.List;

public class VideoDownloadDao implements DownloadDao {
    /**
     * Type tag combined with the row id to form this DAO's string task ids.
     */
    public static String TASK_TYPE = "Video";

    @Override
    public String add(DownloadTask task) {
        FSDbDownloadVideoEntity entity = createDownloadVideoEntity((VideoDownloadTask)task);
        int taskId = FSLocal.getInstance().addVideoDownload(entity);
        String stringId = null;
        // A negative row id means the insert failed; the task id is then left unchanged and null
        // is returned. Example: row 7 becomes getStringId(7, "Video"), which is stored on the task
        // and returned.
        if (taskId >= 0) {
            task.setId(DownloadConstants.getStringId(taskId, TASK_TYPE));
            stringId = task.getId();
        }
        return stringId;
    }

    @Override
    public void delete(String id) {
        // The string id is converted back to its row number before deleting.
        FSLocal.getInstance().deleteVideoDownload(DownloadConstants.getDbIntId(id));
    }
    /**
     * just update the info afterget.
     * @param id
     * @param task
     */
    public static void updateInfo(String id, VideoDownloadTask task) {
        if (task != null) {
            VideoDownloadTask.VideoDownloadTaskAttachObject attachObject = (VideoDownloadTask.VideoDownloadTaskAttachObject) task
                    .getAttachObject();
            if (attachObject != null) {
                ContentValues values = new ContentValues();
                values.put("file_size", task.getTotalSize());
                values.put("finfohash", attachObject.getFInfohash());
                values.put("infohash", attachObject.getInfohash());
                values.put("selected", attachObject.getSelected());
                values.put("definition_code", attachObject.getDefinitionCode());
                values.put("definition_name", attachObject.getDefinitionName());
                values.put("fileName", attachObject.getFileName());
                values.put("http", attachObject.getHttp());
                values.put("fsp", attachObject.getFsp());
                values.put("download_state", stateFilter(task.getState()));
                int result = FSLocal.getInstance().updateVideoDownload(values, DownloadConstants.getDbIntId(id));
                FSLogcat.d("FSDownload", "updateVideoDownload result" + result);
            }
        }
    }

    @Override
    public void update(String id, Object obj) {
        // Anything other than a VideoDownloadTask that has an attach object is ignored without
        // error; otherwise only state, size and path are written.
        if (obj != null && VideoDownloadTask.class.isInstance(obj)) {
            VideoDownloadTask task = (VideoDownloadTask) obj;
            VideoDownloadTask.VideoDownloadTaskAttachObject attachObject = (VideoDownloadTask.VideoDownloadTaskAttachObject) task
                    .getAttachObject();

            if (attachObject != null) {
                ContentValues values = new ContentValues();
                FSLogcat.d("FSDownload", " Insert path " + task.getFilePath());
                values.put("download_state", stateFilter(task.getState()));
                values.put("file_size", task.getTotalSize());
                values.put("path", task.getFilePath());
                FSLocal.getInstance().updateVideoDownload(values,DownloadConstants.getDbIntId(id));
            }
        }
    }

    @Override
    public DownloadTask query(String id) {
        List<FSDbDownloadVideoEntity> entities = FSLocal.getInstance().seleteVideoDownload(
                DownloadConstants.getDbIntId(id));
        if (entities != null) {
            // Returns a task built from the first row only, or null when there is no row or the
            // list is null.
            for (FSDbDownloadVideoEntity entity : entities) {
                return createTask(entity);
            }
        }
        return null;
    }

    @Override
    public List<DownloadTask> query() {
        List<DownloadTask> tasks = new ArrayList<DownloadTask>();
        // A null result from the table gives an empty list, not null.
        List<FSDbDownloadVideoEntity> entities = FSLocal.getInstance().seleteAllVideoDownloads();
        if (entities != null) {
            for (FSDbDownloadVideoEntity entity : entities) {
                tasks.add(createTask(entity));
            }
        }
        return tasks;
    }

    private VideoDownloadTask createTask(FSDbDownloadVideoEntity entity) {
        VideoDownloadTask
                task = new VideoDownloadTask();
        // The stored state is used as it is; it was filtered when it was written.
        task.setId(DownloadConstants.getStringId(entity.getRecordId(), TASK_TYPE));
        task.setTotalSize(entity.getFileSize());
        task.setDisPalyName(entity.getName());
        task.setFilePath(entity.getPath());
        task.setState(entity.getDownloadState());
        task.setCreateTime(entity.getCreateTM());

        VideoDownloadTask.VideoDownloadTaskAttachObject attachObject = new VideoDownloadTask.VideoDownloadTaskAttachObject();
        attachObject.setVideoId(entity.getVideoId());
        attachObject.setPoster(entity.getPoster());
        attachObject.setName(entity.getName());
        attachObject.setChannel(entity.getChannel());
        attachObject.setStill(entity.getStill());
        attachObject.setCategory(entity.getCategory());
        attachObject.setDuration(entity.getDuration());
        attachObject.setShare(entity.getShare());
        attachObject.setRelease(entity.getRelease());
        attachObject.setInfohash(entity.getInfohash());
        attachObject.setFInfohash(entity.getFInfohash());
        attachObject.setDefinitionCode(entity.getDefinitionCode());
        attachObject.setDefinitionName(entity.getDefinitionName());
        attachObject.setFileName(entity.getFileName());
        attachObject.setHttp(entity.getHttp());
        attachObject.setFsp(entity.getFsp());
        attachObject.setAword(entity.getAword());
        attachObject.setBrief(entity.getBrief());
        attachObject.setVv(entity.getVv());
        task.setAttachObject(attachObject);
        return task;
    }
    
    /**
     * Builds the row for a new download. Infohash, address, file name and path are not set here
     * and are written later by updateInfo and update.
     */
    private FSDbDownloadVideoEntity createDownloadVideoEntity(VideoDownloadTask task) {
        FSDbDownloadVideoEntity videoentity = new FSDbDownloadVideoEntity();
        VideoDownloadTask.VideoDownloadTaskAttachObject attachObject = (VideoDownloadTask.VideoDownloadTaskAttachObject) task
                .getAttachObject();
        videoentity.setDownloadState(stateFilter(task.getState()));
        videoentity.setVideoId(attachObject.getVideoId());
        videoentity.setPoster(attachObject.getPoster());
        videoentity.setName(attachObject.getName());
        videoentity.setChannel(attachObject.getChannel());
        videoentity.setStill(attachObject.getStill());
        videoentity.setCategory(attachObject.getCategory());
        videoentity.setDuration(attachObject.getDuration());
        videoentity.setShare(attachObject.getShare());
        videoentity.setRelease(attachObject.getRelease());
        videoentity.setDefinitionCode(attachObject.getDefinitionCode());
        videoentity.setDefinitionName(attachObject.getDefinitionName());
        videoentity.setName(attachObject.getName());
        videoentity.setAword(attachObject.getAword());
        videoentity.setBrief(attachObject.getBrief());
        videoentity.setVv(attachObject.getVv());
        return videoentity;
    }

    /**
     * Filter state
     * <p/>
     * 
     * @Description: states 1 and 2 are kept, every other state is stored as 0
     * @param state
     * @return state
     */
    private static int stateFilter(int state) {
        // Starts as waiting and keeps only pause or complete. Example: a task saved while
        // downloading is stored as waiting, so query returns it in the waiting state.
        int filtered = DownloadConstants.STATE_WAITING;
        switch (state) {
            case DownloadConstants.STATE_PAUSE: {
                filtered = DownloadConstants.STATE_PAUSE;
                break;
            }
            case DownloadConstants.STATE_COMPLETE: {
                filtered = DownloadConstants.STATE_COMPLETE;
                break;
            }
            default:
                break;
        }
        return filtered;
    }
}

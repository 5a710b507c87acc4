/*
 * Drives one video download through the Transfer P2P engine, with the video's infohash as the
 * engine's key. start() registers and starts the engine task directly when an infohash is stored.
 * When none is stored, it asks the DAS service for the video's download list instead, and
 * RemoteInfoHashCallback fills the attach object, persists it through VideoDownloadDao and then
 * starts the engine. update() copies progress, rate, sizes, state and file path from the engine
 * task, while stop() and delete() forward to the engine under the same infohash.
 */
package com.obrilor.video.download.tasks;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.download.DownloadConstants;
import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.download.utils.DownloadUtils;
import com.obrilor.video.download.utils.P2pStateConverter;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSBaseEntityDownloadVideoDecortor;
import com.obrilor.video.entity.FSVideoDownloadEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.manage.Task;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.mobile.manage.TransferConstants;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Download task of a single video, driven by the Transfer P2P engine as a video task. The video's
 * own infohash is derived from the file's infohash and name (FSBaseEntityDownloadVideoDecortor);
 * until they are known, the task fetches the video's download list first.
 */
public class VideoDownloadTask extends DownloadTask {

    public VideoDownloadTask() {

    }

    @Override
    public void onLoadedFromDb() {
        VideoDownloadTaskAttachObject attachObject = (VideoDownloadTaskAttachObject) getAttachObject();
        // Only registers a task with a known infohash with the engine; start() starts it.
        if (attachObject != null && !TextUtils.isEmpty(attachObject.getInfohash())) {
            addP2pTask(attachObject);
        }
    }

    @Override
    public void start(Context context) {
        FSLogcat.i("FSDownload", "VideoDownloadTask start " + getDisPalyName() + getId());
        VideoDownloadTaskAttachObject attachObject = (VideoDownloadTaskAttachObject) getAttachObject();
        // A missing attach object returns without changing the state.
        if (attachObject == null) {
            FSLogcat.e("FSDownload", "[VideoDownloadTask start]  attachObj is null. Can't start");
            return;
        }
        if (TextUtils.isEmpty(attachObject.getInfohash())) {
            // The engine is started from RemoteInfoHashCallback, if the state is still 3 then.
            try {
                FSDas.getInstance().get(FSDasReq.PV_VIDEO_DOWNLOAD,
                        FSHttpParams.newParams().put("id", attachObject.getVideoId()),
                        new RemoteInfoHashCallback(this));
            } catch (Exception e) {
                FSLogcat.e("FSDownload", "[VideoDownloadTask start] " + e);
                // A request that throws at once leaves the task in system pause with a network
                // error, the same outcome as a failed answer.
                setState(DownloadConstants.STATE_SYSTEM_PAUSE);
                setErrorCode(DownloadConstants.ERROR_NET_ERROR);
            }
        } else {
            // Registering before starting makes sure the engine has a task for this infohash;
            // addP2pTask skips the download call when the engine already has one.
            addP2pTask(attachObject);
            Transfer.getInstance().start(attachObject.getInfohash(), false, true);
        }
    }

    /**
     * Takes the download entry of the chosen definition (or the first one), stores its hashes and
     * file, and starts the engine if the task is still in state 3.
     */
    private static class RemoteInfoHashCallback extends FSHandler {
        /**
         * Weak, so a pending request does not keep a removed task alive; a collected task makes
         * both answers do nothing.
         */
        private WeakReference<VideoDownloadTask> taskWeakReference;

        public RemoteInfoHashCallback(VideoDownloadTask task) {
            super();
            this.taskWeakReference = new WeakReference<VideoDownloadTask>(task);
        }

        @Override
        public void onFailed(EResp eresp) {
            // A failure sets the system pause whatever the task's current state is.
            VideoDownloadTask task = taskWeakReference.get();
            if (task != null) {
                task.setState(DownloadConstants.STATE_SYSTEM_PAUSE);
                task.setErrorCode(DownloadConstants.ERROR_NET_ERROR);
            }
        }

        @Override
        public void onSuccess(SResp sresp) {
            VideoDownloadTask task = taskWeakReference.get();
            if (task == null) {
                return;
            }
            FSVideoDownloadEntity entity = (FSVideoDownloadEntity) sresp.getEntity();
            // A missing entity and an empty mp4 list both count as a network error.
            List<FSBaseEntity.Download> downloads = entity == null ? null : entity.getMp4();
            if (downloads == null || downloads.size() == 0) {
                task.setState(DownloadConstants.STATE_SYSTEM_PAUSE);
                task.setErrorCode(DownloadConstants.ERROR_NET_ERROR);
                return;
            }
            VideoDownloadTaskAttachObject attachObj = (VideoDownloadTaskAttachObject) task.getAttachObject();
            // Starts from the first entry, and the loop then keeps the last entry whose code
            // equals the stored definition code. With no match, the first entry is used.
            FSBaseEntity.Download actual = downloads.get(0);
            for (FSBaseEntity.Download down : downloads) {
                if (attachObj.getDefinitionCode().equals(down.getCode())) {
                    actual = down;
                }
            }
            // Hashes, file name, http and fsp come from the decorator of the chosen entry. The
            // definition is also overwritten from that entry, so falling back to the first entry
            // changes the stored definition as well.
            FSBaseEntityDownloadVideoDecortor video = new FSBaseEntityDownloadVideoDecortor(actual);
            attachObj.setInfohash(video.getInfohash());
            attachObj.setFInfohash(video.getfInfoHash());
            attachObj.setFileName(video.getFilename());
            attachObj.setHttp(video.getHttp());
            attachObj.setFsp(video.getFsp());
            attachObj.setDefinitionCode(video.getCode());
            attachObj.setDefinitionName(video.getName());
            task.setTotalSize(video.getFilesize());
            // Stored before starting, so a later start() finds the infohash and goes straight to
            // the engine.
            VideoDownloadDao.updateInfo(task.getId(), task);
            // If the task was stopped while the request was pending, the info is still kept but
            // the engine is not started.
            if (task.getState() == DownloadConstants.STATE_DOWNLOADING) {
                task.addP2pTask(attachObj);
                Transfer.getInstance().start(attachObj.getInfohash(), false, true);
            }
        }
    }

    /**
     * Asks the engine to download the video only when it has no task for this infohash, or has one
     * that is not a download task. The current total size is passed along, so after a list fetch
     * it is the size the callback just set.
     */
    private void addP2pTask(VideoDownloadTaskAttachObject attachObject) {
        Task task = Transfer.getInstance().get(attachObject.getInfohash());
        if (task == null || !task.isDownload()) {
            Transfer.getInstance().downloadVideo(attachObject.getInfohash(), attachObject.getFInfohash(),
                    attachObject.getVideoId(), attachObject.getName(), getTotalSize(),
                    attachObject.getDefinitionName(), attachObject.getFileName());
        }
    }

    @Override
    public void stop(int state) {
        // The state changes even without an infohash; only a task that has one can have an engine
        // task to pause.
        setState(state);
        VideoDownloadTaskAttachObject attachObject = (VideoDownloadTaskAttachObject) getAttachObject();
        if (attachObject != null && !TextUtils.isEmpty(attachObject.getInfohash())) {
            Transfer.getInstance().stop(attachObject.getInfohash(), false, TransferConstants.TaskState.PAUSE);
        }
    }

    @Override
    public void delete() {
        // The task is marked paused, and only a task with an infohash has an engine task to
        // delete.
        setState(DownloadConstants.STATE_PAUSE);
        VideoDownloadTaskAttachObject attachObject = (VideoDownloadTaskAttachObject) getAttachObject();
        if (attachObject != null && !TextUtils.isEmpty(attachObject.getInfohash())) {
            Transfer.getInstance().delete(attachObject.getInfohash(), false);
        }
    }

    @Override
    public boolean exist(SparseArray<DownloadTask> tasks) {
        // Always false, so no existing task is ever treated as the same download.
        return false;
    }

    @Override
    public void update() {
        VideoDownloadTaskAttachObject attachObject = (VideoDownloadTaskAttachObject) getAttachObject();
        // The engine task is looked up by infohash; when the engine has none, no field changes.
        Task task = Transfer.getInstance().get(attachObject.getInfohash());
        if (task != null) {
            setProgress(task.getProgress());
            setRate(task.getRate());
            setDownloadSize(task.getDownloadedSize());
            // A zero file size from the engine is skipped, so the size taken from the download
            // list is kept.
            if (task.getFileSize() != 0) {
                setTotalSize(task.getFileSize());
            }
            // The converter's -2 leaves the state as it is; a converted system pause is reported
            // as an unknown error.
            int state = P2pStateConverter.p2pState2Download(task.getStatus());
            if (state != -2) {
                setState(state);
                if (state == DownloadConstants.STATE_SYSTEM_PAUSE) {
                    setErrorCode(DownloadConstants.ERROR_UNKONW_ERROR);
                }
            }
            // The file path is copied on every poll, so it follows whatever the engine reports.
            setFilePath(task.getFilePath());
        }
    }

    @Override
    public DownloadTask cloneTask() {
        VideoDownloadTask task = null;
        try {
            // If cloning throws, the stack trace is printed and the result may be null.
            task = (VideoDownloadTask) super.clone();
            VideoDownloadTaskAttachObject obj = (VideoDownloadTaskAttachObject) getAttachObject();
            // The attach object is copied as well, so setters on the copy's object leave the
            // original's alone.
            task.setAttachObject(obj.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return task;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o) || !VideoDownloadTask.class.isInstance(o)) {
            return false;
        }
        // Equality rests entirely on the attach objects once the base class agrees.
        return getAttachObject().equals(((VideoDownloadTask) o).getAttachObject());
    }

    /**
     * VideoDownloadTask attach object: the video and the file chosen for it.
     */
    public static class VideoDownloadTaskAttachObject implements Cloneable {
        private String videoId = "";
        private String name = "";
        private String channel = "";
        private String still = "";
        private String poster = "";
        private String category = "";
        private String duration = "";
        private String share = "";
        private String release = "";
        private String aword = "";
        private String brief = "";
        private long vv;
        private String selected = "";

        private String definitionCode = "";
        private String definitionName = "";
        /** The video's task hash, and the file's own infohash it is derived from. */
        private String infohash = "";
        private String fInfohash = "";
        private String fileName = "";
        private String http = "";
        private String fsp = "";

        public String getVideoId() {
            return videoId;
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getStill() {
            return still;
        }

        public void setStill(String still) {
            this.still = still;
        }

        public String getPoster() {
            return poster;
        }

        public void setPoster(String poster) {
            this.poster = poster;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getShare() {
            return share;
        }

        public void setShare(String share) {
            this.share = share;
        }

        public String getRelease() {
            return release;
        }

        public void setRelease(String release) {
            this.release = release;
        }

        public String getAword() {
            return aword;
        }

        public void setAword(String aword) {
            this.aword = aword;
        }

        public String getBrief() {
            return brief;
        }

        public void setBrief(String brief) {
            this.brief = brief;
        }

        public long getVv() {
            return vv;
        }

        public void setVv(long vv) {
            this.vv = vv;
        }

        public String getSelected() {
            return selected;
        }

        public String getDefinitionCode() {
            return definitionCode;
        }

        public void setDefinitionCode(String definitionCode) {
            this.definitionCode = definitionCode;
        }

        public String getDefinitionName() {
            return definitionName;
        }

        public void setDefinitionName(String definitionName) {
            this.definitionName = definitionName;
        }

        public String getInfohash() {
            return infohash;
        }

        public void setInfohash(String infohash) {
            this.infohash = infohash;
        }

        public String getFInfohash() {
            return fInfohash;
        }

        public void setFInfohash(String fInfohash) {
            this.fInfohash = fInfohash;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getHttp() {
            return http;
        }

        public void setHttp(String http) {
            this.http = http;
        }

        public String getFsp() {
            return fsp;
        }

        public void setFsp(String fsp) {
            this.fsp = fsp;
        }

        @Override
        public String toString() {
            return "VideoDownloadTaskAttachObject [videoId=" + videoId + ", name=" + name
                    + ", definitionCode=" + definitionCode + ", infohash=" + infohash
                    + ", fInfohash=" + fInfohash + ", fileName=" + fileName + "]";
        }

        /** Like P2pAttachObject: the hash, the definition and the video. */
        @Override
        public boolean equals(Object o) {
            if (o == null || !VideoDownloadTaskAttachObject.class.isInstance(o)) {
                return false;
            }
            VideoDownloadTaskAttachObject other = (VideoDownloadTaskAttachObject) o;
            // Other fields, such as the name or file name, play no part in equality.
            return DownloadUtils.isEqual(other.getInfohash(), getInfohash())
                    && DownloadUtils.isEqual(other.getDefinitionName(), getDefinitionName())
                    && DownloadUtils.isEqual(other.getVideoId(), getVideoId());
        }

        /**
         * A field-by-field copy; all fields are strings or a long, so no nested object is shared
         * in a way that setters could change.
         */
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }
}

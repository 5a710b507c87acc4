/*
 * Drives a peer-to-peer download through the shared Transfer engine, with the attach object's
 * infohash as the key. When start finds no infohash, it asks FSDas for the episode's download list
 * and the media detail. The download-list callback picks the matching definition, fills the attach
 * object, writes the new address to the download table, and starts the transfer only if the task
 * is still downloading. update polls the Transfer task for progress, rate, sizes, state and path,
 * while stop and delete reach Transfer only once an infohash exists. P2pAttachObject carries the
 * media, episode, definition and address fields that all these steps share.
 */
package com.obrilor.video.download.tasks;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.db.FSDao;
import com.obrilor.video.db.FSDb;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.db.FSDownloadDao;
import com.obrilor.video.download.DownloadConstants;
import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.download.utils.DownloadUtils;
import com.obrilor.video.download.utils.P2pStateConverter;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaDownloadEntity;
import com.obrilor.video.entity.FSMediaEntity;
import com.obrilor.video.exception.FSDbException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.manage.Task;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.mobile.manage.TransferConstants;
import com.obrilor.video.report.FSReporter;
import com.obrilor.video.util.FSDevice;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class P2pDownloadTask extends DownloadTask {

	public P2pDownloadTask() {

	}

    @Override
    public void onLoadedFromDb() {
        // A task restored from the database is only registered with Transfer here, not started, so
        // it begins moving data only through a later start call.
        P2pAttachObject attachObject = (P2pAttachObject) getAttachObject();
        
        if (attachObject != null
                && TextUtils.isEmpty(attachObject.getInfohash()) == false) {
            addP2pTask((P2pAttachObject) getAttachObject());
        }
    }

    @Override
    public void start(final Context context) {
        FSLogcat.i("FSDownload","P2pDownloadTask start " + getDisPalyName() + getId());
        // Every path below goes through the attach object, so a task without one is logged and
        // left in its current state.
        P2pAttachObject attachObject = (P2pAttachObject) getAttachObject();
        if (attachObject != null) {
            if (TextUtils.isEmpty(attachObject.getInfohash())) {
                // p2p task is started only when the infohash exists
                // 1. request media detail info according to p2p attach object
                requestDetailInfo(attachObject);
            } else {
                // addTask to p2p
                addP2pTask(attachObject);
                // addP2pTask must come first so Transfer holds a download task for this infohash
                // before start is asked for it; on a repeat start addP2pTask adds nothing, because
                // a download task for the hash already exists.
                startP2pTask(attachObject.getInfohash());
            }
        } else {
            FSLogcat.e("FSDownload", "[P2pDownloadTask start]  attachObj is null. Can't start");
        }
    }
    /**
     * request media detail info,and then put it into db p2pattachobject
     * @param attachObject
     */
    private void requestDetailInfo(P2pAttachObject attachObject) {
        // Both requests are asynchronous and their replies may arrive in either order. An
        // exception thrown while sending them leaves the task in state -1 with error code 1.
        try {
            // Each callback holds this task only weakly, so a reply that arrives after the task is
            // gone is dropped instead of keeping it alive.
            FSDas.getInstance().get(FSDasReq.PM_MEDIA_MDOWNLOAD,
                    FSHttpParams.newParams()
                            .put("id", attachObject.getMediaID()).put("num", attachObject.getEpisodeNum()),
                    new RemoteInfoHashCallback(this));
            FSDas.getInstance().get(FSDasReq.PM_MEDIA,
                    FSHttpParams.newParams()
                            .put("id", attachObject.getMediaID()),
                    new RemoteInfoCallback(this));
        } catch (Exception e) {
            setState(DownloadConstants.STATE_SYSTEM_PAUSE);
            setErrorCode(DownloadConstants.ERROR_NET_ERROR);
        }
    }

    /**
     * Copies the still and poster from the media detail into the attach object and into the stored
     * download row. It writes nothing when the task has been collected.
     */
    private static class RemoteInfoCallback extends FSHandler {
        private WeakReference<P2pDownloadTask> p2pDownloadTaskWeakReference;

        public RemoteInfoCallback(P2pDownloadTask task) {
            super();
            this.p2pDownloadTaskWeakReference = new WeakReference<P2pDownloadTask>(task);

        }
        /**
         * A failed detail request is ignored, so the poster and still keep whatever values they
         * already had and the download goes on.
         */
        @Override
        public void onFailed(EResp eresp) {
        }

        @Override
        public void onSuccess(SResp sresp) {
            P2pDownloadTask downloadTask = p2pDownloadTaskWeakReference.get();
            if (downloadTask != null) {
                FSMediaEntity entity = (FSMediaEntity) sresp.getEntity();
                FSDownloadDao dao = (FSDownloadDao) FSDb.getInstance().open(
                        FSDao.Dao.DOWNLOAD);
                FSDbDownloadEntity dbEntity = new FSDbDownloadEntity(entity);
                P2pAttachObject attachObj = (P2pAttachObject) downloadTask.getAttachObject();
                attachObj.setStill(dbEntity.getStill());
                attachObj.setPoster(dbEntity.getPoster());

                try {
                    // The row is only updated, never inserted. The lookup uses the attach object's
                    // current definition code, which the download-list callback may already have
                    // replaced with the code it chose.
                    if (dao.exist(attachObj.getMediaID(),
                            attachObj.getEpisodeNum(),
                            attachObj.getDefinitionCode())) {
                        dao.update(attachObj.getMediaID(),
                                attachObj.getEpisodeNum(),
                                attachObj.getDefinitionCode(), dbEntity);
                    }
                } catch (FSDbException e) {

                    // A database error is printed and skipped; the in-memory poster and still set
                    // above stay changed.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles the episode's download list: it chooses one entry, copies its address fields into
     * the attach object, saves them and may start the transfer.
     */
    private static class RemoteInfoHashCallback extends FSHandler {
        private WeakReference<P2pDownloadTask> p2pDownloadTaskWeakReference;

        public RemoteInfoHashCallback(P2pDownloadTask task) {
            super();
            this.p2pDownloadTaskWeakReference = new WeakReference<P2pDownloadTask>(task);

        }

        @Override
        public void onFailed(EResp eresp) {
            P2pDownloadTask downloadTask = p2pDownloadTaskWeakReference.get();
            if (downloadTask != null) {
                // Without the download list there is no infohash to start from, so the task is
                // held in the system-pause state with a network error until it is started again.
                downloadTask.setState(DownloadConstants.STATE_SYSTEM_PAUSE);
                downloadTask.setErrorCode(DownloadConstants.ERROR_NET_ERROR);

            }
        }

        @Override
        public void onSuccess(SResp sresp) {
            P2pDownloadTask downloadTask = p2pDownloadTaskWeakReference.get();
            if (downloadTask != null) {
                try {
                    FSMediaDownloadEntity entity = (FSMediaDownloadEntity) sresp.getEntity();
                    List<FSBaseEntity.Download> downloadList = entity.getMp4();

                    P2pAttachObject attachObj = (P2pAttachObject) downloadTask.getAttachObject();
                    FSDownloadDao dao = (FSDownloadDao) FSDb.getInstance().open(FSDao.Dao.DOWNLOAD);
                    FSBaseEntity.Download actualDownload = null;
                    // An empty or missing list is handled like a failed request, and nothing is
                    // saved or reported.
                    if (downloadList == null || downloadList.size() == 0) {
                        downloadTask.setState(DownloadConstants.STATE_SYSTEM_PAUSE);
                        downloadTask.setErrorCode(DownloadConstants.ERROR_NET_ERROR);
                    } else {
                        // search the definition info
                        for (FSBaseEntity.Download down : downloadList) {
                            if (attachObj.getDefinitionCode().equals(
                                    down.getCode())) {
                                actualDownload = down;
                            }
                        }

                        if (actualDownload == null) {
                            actualDownload = downloadList.get(0);
                        }
                        // From here on the attach object holds the address of the chosen entry,
                        // which may differ from the requested definition.
                        attachObj.setFilename(actualDownload.getFilename());
                        attachObj.setFilesize(actualDownload.getFilesize());
                        attachObj.setHttp(actualDownload.getHttp());
                        attachObj.setFsp(actualDownload.getFsp());
                        attachObj.setInfohash(actualDownload.getInfohash());
                        // for clarity change
                        String requestedDefinitionCode = attachObj.getDefinitionCode();
                        attachObj.setDefinitionCode(actualDownload.getCode());
                        attachObj.setDefinitionName(actualDownload.getName());
                        dao.updateDownloadAddr(attachObj.getMediaID(),
                                attachObj.getEpisodeNum(),
                                requestedDefinitionCode,
                                new FSDbDownloadEntity(actualDownload));
                        // the infohash is known now; start the task if it is in state 3
                        if (downloadTask.getState() == DownloadConstants.STATE_DOWNLOADING) {
                            // addP2pTask has to run before startP2pTask here as well; a task
                            // paused or stopped while the reply was pending is not started.
                            downloadTask.addP2pTask(attachObj);
                            downloadTask.startP2pTask(attachObj.getInfohash());
                        }

                        // report the download
                        FSReporter.getInstance().report(
                                FSReporter.Type.DOWNLOAD,
                                FSHttpParams.newParams()
                                        .put("ih", attachObj.getInfohash())
                                        .put("rt",
                                                "" + System.currentTimeMillis())
                                        .put("ip",
                                                ""
                                                        + FSDevice.Network.getIPAddress())
                                        .put("cl",
                                                ""
                                                        + FSReporter
                                                                .convertClarityToReportDef(attachObj.definitionCode))
                                        .put("messageid", "")
                                        .put("mid", attachObj.getMediaID())
                                        .put("eid", attachObj.getEpisodeID())
                                        .put("vid", "").put("stype", "2")
                                        .put("apptype", "aphone_app_main")
                                        .put("rprotocol", "1"));
                    }
                } catch (Exception e) {
                    // Any exception while handling the reply is printed; the task keeps its state,
                    // and attach fields set before the exception stay set.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Registers the infohash with Transfer only when Transfer has no task for it or has one that
     * is not a download, so calling it again for a known download does nothing.
     */
    private void addP2pTask(P2pAttachObject attachObject) {
        Task task = Transfer.getInstance().get(attachObject.getInfohash());
        if (task == null || task.isDownload() == false) {
            FSLogcat.i("FSDownload","P2pDownloadTask addP2pTask with infoHash" + attachObject);
            Transfer.getInstance().download(attachObject.getInfohash(),
                    attachObject.getMediaID(), attachObject.getMediaName(),
                    attachObject.getFilesize(),
                    attachObject.getDefinitionName(),
                    attachObject.getEpisodeName());
        }
    }

    /**
     * start a task with infoHash
     * @param infoHash
     */
    private void startP2pTask(String infoHash) {
        try {
            // The notification id is the media id parsed as an integer, for example "12345" gives
            // 12345. A non-numeric or empty id throws; the exception is printed, the notify id is
            // left unchanged and the transfer still starts.
            P2pAttachObject p2pAttachObject = (P2pAttachObject) getAttachObject();
            setNotifyId(Integer.valueOf(p2pAttachObject.mediaID));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        FSLogcat.i("FSDownload","P2pDownloadTask startP2pTask with infoHash" + infoHash);
        Transfer.getInstance().start(infoHash, false, true);
    }

    @Override
    public void stop(int state) {
        // The state is set before checking the infohash, so a task still waiting for its download
        // list is also marked with the given state.
        setState(state);
        P2pAttachObject attachObject = (P2pAttachObject) getAttachObject();
        if (attachObject != null
                && TextUtils.isEmpty(attachObject.getInfohash()) == false) {
            try {
                // A failure from Transfer is printed and ignored; the local state has already been
                // changed either way.
                Transfer.getInstance().stop(attachObject.getInfohash(), false,
                        TransferConstants.TaskState.PAUSE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void delete() {
        // Only the Transfer task is removed here; with no infohash the task is just marked paused.
        FSLogcat.d("FE", "media delete" + getAttachObject());
        setState(DownloadConstants.STATE_PAUSE);
        P2pAttachObject attachObject = (P2pAttachObject) getAttachObject();
        if (attachObject != null
                && TextUtils.isEmpty(attachObject.getInfohash()) == false) {
            Transfer.getInstance().delete(attachObject.getInfohash(), false);
        }
    }

    @Override
    public boolean exist(SparseArray<DownloadTask> tasks) {
        // Always reports no duplicate, whatever tasks are passed in.
        return false;
    }

    @Override
    public void update() {
        // Copies the Transfer task's figures into this task; when Transfer has no task for the
        // infohash, nothing changes.
        P2pAttachObject attachObject = (P2pAttachObject) getAttachObject();
        Task task = Transfer.getInstance().get(attachObject.getInfohash());
        if(task != null){
            setProgress(task.getProgress());
            setRate(task.getRate());
            setDownloadSize(task.getDownloadedSize());
            // A file size of 0 is not copied, so a known total size is not overwritten by an unset
            // one.
            if (task.getFileSize() != 0) {
                setTotalSize(task.getFileSize());
            }
            int state = P2pStateConverter.p2pState2Download(task.getStatus());
            // A converted value of -2 leaves the current state unchanged, while every other value
            // replaces it.
            if (state != -2) {
                setState(state);
                // A system pause reached through Transfer status is given the unknown error code,
                // unlike the network error set by the request paths.
                if (state == DownloadConstants.STATE_SYSTEM_PAUSE) {
                    setErrorCode(DownloadConstants.ERROR_UNKONW_ERROR);
                }
            }
            setFilePath(task.getFilePath());
        }
      
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public DownloadTask cloneTask() {
        // The task itself is copied field by field, and the attach object is cloned separately so
        // the copy gets its own attach object. If cloning fails, null is returned.
        P2pDownloadTask task = null;
        try {
            task = (P2pDownloadTask) super.clone();
            P2pAttachObject obj = (P2pAttachObject) getAttachObject();
            task.setAttachObject(obj.clone());
        } catch (CloneNotSupportedException e) {
            
            e.printStackTrace();
        }
        return task;
    }

    @Override
    public boolean equals(Object o) {
        // we use rapid-mode to check equals
        boolean superCheck = super.equals(o);
        // Equality needs all three: the base class check, the other object being a
        // P2pDownloadTask, and equal attach objects; the attach objects are compared only when the
        // first two pass.
        boolean instanceCheck = P2pDownloadTask.class.isInstance(o);
        boolean attachCheck = false;
        if (superCheck && instanceCheck) {
            P2pDownloadTask downloadTask = (P2pDownloadTask) o;
            attachCheck = getAttachObject().equals(
                    downloadTask.getAttachObject());
        }
        return attachCheck;
    }

    public static boolean checkVarietyTask(String infoHash) {
        // True only when the whole infohash is exactly eight ASCII digits: "12345678" gives true,
        // while "1234567a", "123456789", empty and null give false.
        boolean result = false;
        if (TextUtils.isEmpty(infoHash)) {
            return result;
        }
        String regex = "[0-9]{8}";
        Pattern rPattern = Pattern.compile(regex);
        Matcher rMatcher = rPattern.matcher(infoHash);
        result = rMatcher.matches();
        return result;
    }

    @Override
    public String toString() {
        return "P2pDownloadTask [, getId()="
                + getId() + ", getProgress()=" + getProgress()
                + ", getTotalSize()=" + getTotalSize() + ", getDownloadSize()="
                + getDownloadSize() + ", getRate()=" + getRate()
                + ", getDisPalyName()=" + getDisPalyName() + ", getFilePath()="
                + getFilePath() + ", getState()=" + getState() + ","
                + "attachObj" + getAttachObject()
                + "]";
    }

    /**
     * P2pDownloadTask attach object
     */
    public static class P2pAttachObject implements Cloneable {

        /**
         * Text fields start as empty strings, so the getters return "" rather than null unless a
         * setter stores null; filesize starts at 0.
         */
        private String mediaID = "";
        private String mediaName = "";
        private String episodeID = "";
        private String episodeNum = "";
        private String episodeName = "";

        private String definitionCode = "";
        private String definitionName = "";
        private String poster = "";
        private String still = "";

        private String infohash = "";

        private String filename = "";

        private long filesize;

        private String fsp = "";
        private String http = "";

        public String getMediaID() {
            return mediaID;
        }

        public void setMediaID(String mediaID) {
            this.mediaID = mediaID;
        }

        public String getMediaName() {
            return mediaName;
        }

        public void setMediaName(String mediaName) {
            this.mediaName = mediaName;
        }

        public String getEpisodeID() {
            return episodeID;
        }

        public void setEpisodeID(String episodeID) {
            this.episodeID = episodeID;
        }

        public String getEpisodeNum() {
            return episodeNum;
        }

        public void setEpisodeNum(String episodeNum) {
            this.episodeNum = episodeNum;
        }

        public String getEpisodeName() {
            return episodeName;
        }

        public void setEpisodeName(String episodeName) {
            this.episodeName = episodeName;
        }

        public String getDefinitionCode() {
            return definitionCode;
        }

        public void setDefinitionCode(String definitionCode) {
            this.definitionCode = definitionCode;
        }

        /**
         * @return the definitionName
         */
        public String getDefinitionName() {
            return definitionName;
        }

        /**
         * @param definitionName
         *            the definitionName to set
         */
        public void setDefinitionName(String definitionName) {
            this.definitionName = definitionName;
        }

        /**
         * @return the infohash
         */
        public String getInfohash() {
            return infohash;
        }

        /**
         * @param infohash
         *            the infohash to set
         */
        public void setInfohash(String infohash) {
            this.infohash = infohash;
        }

        /**
         * get file name
         * 
         * @return the filename
         */
        public String getFilename() {
            return filename;
        }

        /**
         * @param filename
         *            the filename to set
         */
        public void setFilename(String filename) {
            this.filename = filename;
        }

        /**
         * @return the filesize
         */
        public long getFilesize() {
            return filesize;
        }

        /**
         * @param filesize
         *            the filesize to set
         */
        public void setFilesize(long filesize) {
            this.filesize = filesize;
        }

        /**
         * @return the fsp
         */
        public String getFsp() {
            return fsp;
        }

        /**
         * @param fsp
         *            the fsp to set
         */
        public void setFsp(String fsp) {
            this.fsp = fsp;
        }

        /**
         * @return the http
         */
        public String getHttp() {
            return http;
        }

        /**
         * @param http
         *            the http to set
         */
        public void setHttp(String http) {
            this.http = http;
        }

        /**
         * @return the poster
         */
        public String getPoster() {
            return poster;
        }

        /**
         * @param poster
         *            the poster to set
         */
        public void setPoster(String poster) {
            this.poster = poster;
        }

        /**
         * @return the still
         */
        public String getStill() {
            return still;
        }

        /**
         * @param still
         *            the still to set
         */
        public void setStill(String still) {
            this.still = still;
        }

        /**
         * fsp and http are not included in this text.
         */
        @Override
        public String toString() {
            return "P2pAttachObject [mediaID=" + mediaID + ", mediaName="
                    + mediaName + ", episodeID=" + episodeID + ", episodeNum="
                    + episodeNum + ", episodeName=" + episodeName
                    + ", definitionCode=" + definitionCode
                    + ", definitionName=" + definitionName + ", poster="
                    + poster + ", still=" + still + ", infohash=" + infohash
                    + ", filename=" + filename + ", filesize=" + filesize + "]";
        }

        @Override
        public boolean equals(Object o) {
            // Two attach objects are equal when infohash, definition name and media id match.
            // Every other field, such as poster or file size, is ignored, so objects differing
            // only in those compare equal.
            if (o == null || P2pAttachObject.class.isInstance(o) == false) {
                return false;
            }
            P2pAttachObject p2pAttachObject = (P2pAttachObject) o;

            return DownloadUtils.isEqual(p2pAttachObject.getInfohash(),
                    getInfohash())
                    && DownloadUtils.isEqual(
                            p2pAttachObject.getDefinitionName(),
                            getDefinitionName())
                    && DownloadUtils.isEqual(p2pAttachObject.getMediaID(),
                            getMediaID());
        }
        
        /**
         * A shallow copy, enough here because every field is a String or a long.
         */
        public Object clone() throws CloneNotSupportedException{
            return super.clone();
        }
    }
}

/*
 * Downloads one aggregate episode in three asynchronous steps: start() asks the DAS service for
 * the play entity, crack() hands its url and extra to the Lua parser, and fetchSegments() walks
 * the chosen segment list on its own thread, streaming each segment through fetch(). Every step
 * carries the run number taken in start() and compares it with mRun before acting. Because stop()
 * and delete() bump mRun, answers that arrive late and a loop that is still running both give up.
 * The AggregateAttachObject is the shared state: the download thread advances its segment index,
 * byte count and file records, and update() reads them to derive size, rate, progress and
 * completion.
 */
package com.obrilor.video.download.tasks;

import android.content.Context;
import android.util.SparseArray;

import com.obrilor.fslua.FSLuaParser;
import com.obrilor.fslua.ParseCallback;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.db.FSDbDownloadAggregateFileEntity;
import com.obrilor.video.download.DownloadConstants;
import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.download.utils.DownloadUtils;
import com.obrilor.video.entity.AggregateUrlListEntity;
import com.obrilor.video.entity.FSAggregatePlayEntity;
import com.obrilor.video.entity.FSCrackEntity;
import com.obrilor.video.entity.FSCrackResultEntity;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Download task of an episode of another site (aggregate). The episode's play address comes from
 * the server, the segment addresses of the chosen clarity from the crack parser; the segments are
 * then fetched one after another into the episode's folder, each one recorded as a file of the
 * task, so that a stopped task goes on with the next segment.
 */
public class AggregateDownloadTask extends DownloadTask {
    private static final String TAG = "FSDownload";

    /** Bumped on every start and stop, so that a stale segment fetch or answer is dropped. */
    private volatile int mRun;

    public AggregateDownloadTask() {

    }

    @Override
    public void onLoadedFromDb() {
        // Only an unfinished task is restored from the persisted attach object; a complete task
        // keeps its loaded values. Progress counts whole segments, so 3 done of 8 gives 3*100/8 =
        // 37. A zero total, meaning no segment list was ever known, gives 0 instead of dividing by
        // zero.
        AggregateAttachObject obj = (AggregateAttachObject) getAttachObject();
        if (obj != null && getState() != DownloadConstants.STATE_COMPLETE) {
            setDownloadSize(obj.getDownloadedSize());
            setProgress(obj.getTotalPartNum() == 0 ? 0 : obj.getCurrentPartIndex() * 100 / obj.getTotalPartNum());
        }
    }

    @Override
    public void start(Context context) {
        final AggregateAttachObject obj = (AggregateAttachObject) getAttachObject();
        // A missing attach object returns without changing the state or errors.
        if (obj == null) {
            FSLogcat.e(TAG, "[AggregateDownloadTask start]  attachObj is null. Can't start");
            return;
        }
        // Callbacks or threads left from an earlier start hold an older number, so they stop
        // acting from here on; PlayUrlCallback carries this value forward.
        final int run = ++mRun;
        try {
            FSDas.getInstance().get(FSDasReq.PAM_AGGREGATE_PLAY_V5, new FSHttpParams().put("id", obj.getEpisodeId()),
                    new PlayUrlCallback(this, run));
        } catch (Exception e) {
            // A request that throws at once ends the same way as a failed answer.
            FSLogcat.e(TAG, "[AggregateDownloadTask start] " + e);
            fail(run);
        }
    }

    /**
     * Turns a failure into a system pause with a network error, but only for the current run and
     * only while the task is still downloading. A failure arriving after stop, delete or a newer
     * start therefore cannot override the state those set.
     */
    private void fail(int run) {
        if (run == mRun && getState() == DownloadConstants.STATE_DOWNLOADING) {
            setState(DownloadConstants.STATE_SYSTEM_PAUSE);
            setErrorCode(DownloadConstants.ERROR_NET_ERROR);
        }
    }

    /**
     * Holds the task weakly, so a pending request does not keep it alive; once the task is
     * collected, both answers do nothing.
     */
    private static class PlayUrlCallback extends FSHandler {
        private final WeakReference<AggregateDownloadTask> taskRef;
        private final int run;

        PlayUrlCallback(AggregateDownloadTask task, int run) {
            this.taskRef = new WeakReference<AggregateDownloadTask>(task);
            this.run = run;
        }

        @Override
        public void onSuccess(SResp sresp) {
            AggregateDownloadTask task = taskRef.get();
            if (task != null && task.mRun == run) {
                // The run check drops a play answer that arrives after a stop or restart, so a
                // stale answer never starts a parse.
                task.crack((FSAggregatePlayEntity) sresp.getEntity(), run);
            }
        }

        @Override
        public void onFailed(EResp eresp) {
            AggregateDownloadTask task = taskRef.get();
            if (task != null) {
                // No run check here, because fail() does its own.
                task.fail(run);
            }
        }
    }

    /**
     * Stores the play url and extra on the attach object, then builds the parser request from them
     * plus the app type, site code, device id and episode id. The parser answers asynchronously:
     * success is ignored for a stale run, and failure is filtered by fail().
     */
    private void crack(FSAggregatePlayEntity play, final int run) {
        final AggregateAttachObject obj = (AggregateAttachObject) getAttachObject();
        obj.setUrl(play.getUrl());
        obj.setExtra(play.getExtra());
        FSCrackEntity entity = new FSCrackEntity();
        entity.setExtra(play.getExtra());
        entity.setOs(FSApp.getInstance().getType());
        entity.setSite(obj.getSiteCode());
        entity.setUid(FSUdid.getInstance().get());
        entity.setUrl(play.getUrl());
        entity.setVid(obj.getEpisodeId());
        FSLuaParser.getInstance().addParseTask(entity, new ParseCallback() {
            @Override
            public void parseComplete(FSCrackResultEntity result, Object reqParam) {
                if (run == mRun) {
                    fetchSegments(segments(result, obj.getClarityCode()), run);
                }
            }

            @Override
            public void parseFailed(FSCrackResultEntity result, Object reqParam) {
                fail(run);
            }
        });
    }

    /** The segments of the clarity, or of the first clarity the result has. */
    private static List<AggregateUrlListEntity.Address> segments(FSCrackResultEntity result, String clarity) {
        // A result without segment data yields null, which fetchSegments treats as a failure.
        FSCrackResultEntity.Seg seg = result.getSeg();
        if (seg == null) {
            return null;
        }
        // The stored clarity is tried first, then each format the result lists, in its order. For
        // example, clarity "super" with an empty super list and formats [high, normal] returns the
        // high list. Names other than the four known ones are skipped, and a name that is tried
        // twice does no harm.
        List<String> formats = new ArrayList<String>();
        formats.add(clarity);
        if (result.getFormat() != null) {
            formats.addAll(result.getFormat());
        }
        for (String format : formats) {
            List<AggregateUrlListEntity.Address> list = null;
            if ("super".equals(format)) {
                list = seg.getSuperRes();
            } else if ("high".equals(format)) {
                list = seg.getHigh();
            } else if ("normal".equals(format)) {
                list = seg.getNormal();
            } else if ("fluent".equals(format)) {
                list = seg.getFluent();
            }
            // An empty list counts as missing, so the next format gets its turn.
            if (list != null && list.size() > 0) {
                return list;
            }
        }
        return null;
    }

    /** Fetches the segments the task has not yet, on a thread of its own. */
    private void fetchSegments(final List<AggregateUrlListEntity.Address> segments, final int run) {
        // A null segment list, whether from parse data or from no usable clarity, becomes a
        // network-error pause.
        if (segments == null) {
            fail(run);
            return;
        }
        final AggregateAttachObject obj = (AggregateAttachObject) getAttachObject();
        // The total is taken from this run's list, so progress follows whatever the parser
        // returned most recently.
        obj.setTotalPartNum(segments.size());
        // Network and file work run off the caller's thread. The loop checks the run before each
        // segment, and fetch() checks it between reads, so a stop takes effect mid-segment.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every run of the same episode uses the same folder, media
                // dir/aggregate/<mediaId>_<episodeNum>, which is what lets a resume reuse earlier
                // segment files.
                File dir = new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.MediaDir.MEDIA),
                        "aggregate" + File.separator + obj.getMediaId() + "_" + obj.getEpisodeNum());
                dir.mkdirs();
                try {
                    // Starts at currentPartIndex, so segments finished in an earlier run are not
                    // fetched again.
                    for (int i = obj.getCurrentPartIndex(); i < segments.size() && run == mRun; i++) {
                        AggregateUrlListEntity.Address address = segments.get(i);
                        File file = new File(dir, i + ".mp4");
                        // A segment is written under a name suffixed with the run number and gets
                        // its final <index>.mp4 name only once complete. A cut-off fetch thus
                        // never leaves a partial file under the final name, and two runs never
                        // share a temporary file.
                        File part = new File(dir, i + ".mp4." + run);
                        long size;
                        try {
                            size = fetch(address.getUrl(), part, run);
                        } catch (IOException e) {
                            // The partial file is removed before the error ends the whole loop.
                            part.delete();
                            throw e;
                        }
                        // The file list is also the lock that delete() takes while removing files,
                        // so a segment is either published and recorded before delete walks the
                        // list, or discarded here.
                        synchronized (obj.getFileEntities()) {
                            // A fetch cut short by a stop returns normally with a partial file;
                            // this check discards that file instead of recording it.
                            if (run != mRun) {
                                part.delete();
                                break;
                            }
                            if (!part.renameTo(file)) {
                                throw new IOException("Can't rename " + part);
                            }
                            FSDbDownloadAggregateFileEntity fileEntity = new FSDbDownloadAggregateFileEntity();
                            fileEntity.setAggregateId(AggregateDownloadDao.getRecordId(AggregateDownloadTask.this));
                            fileEntity.setIndex(i);
                            fileEntity.setDuration((float) address.getDuration());
                            fileEntity.setPath(file.getAbsolutePath());
                            // The store assigns the record id, and the record joins the in-memory
                            // list only after it is stored.
                            fileEntity.setRecordId(FSLocal.getInstance().addAggregateFile(fileEntity));
                            obj.getFileEntities().add(fileEntity);
                        }
                        // The index and byte count advance only after the record exists, so a
                        // resumed run starts at the first segment that has no record.
                        obj.setCurrentPartIndex(i + 1);
                        obj.setDownloadedSize(obj.getDownloadedSize() + size);
                        // Progress is persisted after every segment, so a crash loses at most the
                        // segment in flight.
                        AggregateDownloadDao.updateProgress(AggregateDownloadTask.this);
                    }
                } catch (IOException e) {
                    // Any I/O error stops the whole run; the next start() resumes at the failed
                    // segment.
                    FSLogcat.e(TAG, "[AggregateDownloadTask] " + e);
                    fail(run);
                }
            }
        }, "aggregate-download").start();
    }

    /**
     * Streams one url into the given file and returns the number of bytes written. The 15-second
     * connect and read timeouts bound a stalled server, and a status other than 200 throws before
     * the file is created.
     */
    private long fetch(String url, File file, int run) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        InputStream in = null;
        OutputStream out = null;
        long size = 0;
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            // The loop also ends when mRun moves on, and the short count it returns is discarded
            // by the caller.
            while ((n = in.read(buf)) > 0 && run == mRun) {
                out.write(buf, 0, n);
                size += n;
            }
        } finally {
            // Streams and the connection are released on every path, including the status error.
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            conn.disconnect();
        }
        return size;
    }

    @Override
    public void stop(int state) {
        // Bumping mRun first stops the segment loop, the current fetch and any pending callbacks
        // of the old run; only then is the requested state set.
        mRun++;
        setState(state);
    }

    @Override
    public void delete() {
        // Ends the run the same way stop() does, then removes from disk every segment file that
        // has a record.
        mRun++;
        setState(DownloadConstants.STATE_PAUSE);
        AggregateAttachObject obj = (AggregateAttachObject) getAttachObject();
        if (obj != null) {
            synchronized (obj.getFileEntities()) {
                for (FSDbDownloadAggregateFileEntity file : obj.getFileEntities()) {
                    new File(file.getPath()).delete();
                }
            }
        }
    }

    @Override
    public boolean exist(SparseArray<DownloadTask> tasks) {
        // Always false, so no existing task is ever treated as the same download.
        return false;
    }

    /** Progress by segments; complete when every segment is there. */
    @Override
    public void update() {
        // Every value here is derived from the attach object that the download thread writes.
        // Before a segment list is known, the total is 0 and nothing changes.
        AggregateAttachObject obj = (AggregateAttachObject) getAttachObject();
        int total = obj.getTotalPartNum();
        if (total == 0) {
            return;
        }
        int done = obj.getCurrentPartIndex();
        long downloaded = obj.getDownloadedSize();
        long reported = getDownloadSize();
        // The rate is half the growth since the last reported size, and only while downloading;
        // 1,000,000 more bytes than last time gives 500,000.
        setRate(getState() == DownloadConstants.STATE_DOWNLOADING && downloaded > reported ? (int) ((downloaded - reported) / 2) : 0);
        setDownloadSize(downloaded);
        // The total is extrapolated from the average segment size: 40 MB after 4 of 10 segments
        // estimates 100 MB. It stays 0 until the first segment is done.
        setTotalSize(done == 0 ? 0 : downloaded * total / done);
        setProgress(done * 100 / total);
        // Once every segment is present, the task completes and its file path points at the file
        // of the first record.
        if (done >= total) {
            setState(DownloadConstants.STATE_COMPLETE);
            if (obj.getFileEntities().size() > 0) {
                setFilePath(obj.getFileEntities().get(0).getPath());
            }
        }
    }

    @Override
    public DownloadTask cloneTask() {
        // If cloning throws, the stack trace is printed and the method returns whatever was
        // assigned so far, possibly null.
        AggregateDownloadTask task = null;
        try {
            task = (AggregateDownloadTask) super.clone();
            // The copy gets its own attach object, with its own file list, so progress written
            // into one task does not show in the other.
            task.setAttachObject(((AggregateAttachObject) getAttachObject()).clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return task;
    }

    @Override
    public boolean equals(Object o) {
        // Tasks are equal when the base class agrees and they cover the same media and episode at
        // the same segment index. Two tasks for the same episode that are at different progress
        // are therefore unequal.
        if (!super.equals(o) || !AggregateDownloadTask.class.isInstance(o)) {
            return false;
        }
        AggregateAttachObject a = (AggregateAttachObject) getAttachObject();
        AggregateAttachObject b = (AggregateAttachObject) ((AggregateDownloadTask) o).getAttachObject();
        return DownloadUtils.isEqual(a.getMediaId(), b.getMediaId())
                && DownloadUtils.isEqual(a.getEpisodeNum(), b.getEpisodeNum())
                && a.getCurrentPartIndex() == b.getCurrentPartIndex();
    }

    /**
     * AggregateDownloadTask attach object: the media and episode, the site, and the segments
     * fetched so far. It goes into Intents (the download notification), so it is Serializable.
     */
    public static class AggregateAttachObject implements Cloneable, Serializable {
        private static final long serialVersionUID = 1L;

        private String mediaId = "";
        private String name = "";
        private String channel = "";
        private String still = "";
        private String poster = "";
        private String score = "";
        private String director = "";
        private String actor = "";
        private String category = "";
        private String area = "";
        private String aword = "";
        private String description = "";
        private String update = "";
        private String isEnd = "";
        private String siteId = "";
        private String siteCode = "";
        private String siteName = "";
        private String siteIcon = "";
        private String episodeId = "";
        private String episodeNum = "";
        private String episodeName = "";
        private String clarityCode = "";
        private String url = "";
        private String extra = "";
        /**
         * Number of segments in the latest run's list; it is 0 until a list is known.
         */
        private int totalPartNum;
        /**
         * Index of the next segment to fetch, which also equals the count of finished segments.
         */
        private int currentPartIndex;
        /**
         * Bytes of finished segments only; the segment in progress is not counted.
         */
        private long downloadedSize;
        /**
         * Records of finished segments, in index order. The download thread appends to this list
         * and delete() reads it, both while holding this list's own lock.
         */
        private ArrayList<FSDbDownloadAggregateFileEntity> fileEntities = new ArrayList<FSDbDownloadAggregateFileEntity>();

        public String getMediaId() {
            return mediaId;
        }

        public void setMediaId(String mediaId) {
            this.mediaId = mediaId;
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

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getDirector() {
            return director;
        }

        public void setDirector(String director) {
            this.director = director;
        }

        public String getActor() {
            return actor;
        }

        public void setActor(String actor) {
            this.actor = actor;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public String getAword() {
            return aword;
        }

        public void setAword(String aword) {
            this.aword = aword;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getUpdate() {
            return update;
        }

        public void setUpdate(String update) {
            this.update = update;
        }

        public String getIsEnd() {
            return isEnd;
        }

        public void setIsEnd(String isEnd) {
            this.isEnd = isEnd;
        }

        public String getSiteId() {
            return siteId;
        }

        public void setSiteId(String siteId) {
            this.siteId = siteId;
        }

        public String getSiteCode() {
            return siteCode;
        }

        public void setSiteCode(String siteCode) {
            this.siteCode = siteCode;
        }

        public String getSiteName() {
            return siteName;
        }

        public void setSiteName(String siteName) {
            this.siteName = siteName;
        }

        public String getSiteIcon() {
            return siteIcon;
        }

        public void setSiteIcon(String siteIcon) {
            this.siteIcon = siteIcon;
        }

        public String getEpisodeId() {
            return episodeId;
        }

        public void setEpisodeId(String episodeId) {
            this.episodeId = episodeId;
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

        public String getClarityCode() {
            return clarityCode;
        }

        public void setClarityCode(String clarityCode) {
            this.clarityCode = clarityCode;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public int getTotalPartNum() {
            return totalPartNum;
        }

        public void setTotalPartNum(int totalPartNum) {
            this.totalPartNum = totalPartNum;
        }

        public int getCurrentPartIndex() {
            return currentPartIndex;
        }

        public void setCurrentPartIndex(int currentPartIndex) {
            this.currentPartIndex = currentPartIndex;
        }

        public long getDownloadedSize() {
            return downloadedSize;
        }

        public void setDownloadedSize(long downloadedSize) {
            this.downloadedSize = downloadedSize;
        }

        /**
         * Returns the live list, which is also the lock object; callers iterating it should hold
         * that lock.
         */
        public List<FSDbDownloadAggregateFileEntity> getFileEntities() {
            return fileEntities;
        }

        /**
         * Copies into a new list, so later changes to the argument do not reach the task; the lock
         * object changes along with the list.
         */
        public void setFileEntities(List<FSDbDownloadAggregateFileEntity> fileEntities) {
            this.fileEntities = new ArrayList<FSDbDownloadAggregateFileEntity>(fileEntities);
        }

        @Override
        public AggregateAttachObject clone() throws CloneNotSupportedException {
            // The copy is shallow except for the file list, which becomes a new list of the same
            // records so that appending to one copy leaves the other alone.
            AggregateAttachObject obj = (AggregateAttachObject) super.clone();
            obj.fileEntities = new ArrayList<FSDbDownloadAggregateFileEntity>(fileEntities);
            return obj;
        }

        @Override
        public String toString() {
            return "AggregateAttachObject [mediaId=" + mediaId + ", name=" + name + ", episodeNum=" + episodeNum
                    + ", siteCode=" + siteCode + ", clarityCode=" + clarityCode + ", parts=" + currentPartIndex
                    + "/" + totalPartNum + "]";
        }
    }
}

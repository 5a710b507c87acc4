/*
 * Shows a popup listing a media's episodes for caching, marks each episode with the state of its
 * existing download task, and turns taps into adding or cancelling download tasks. show builds a
 * new window each time. setListener then takes the episode entity from the play callback, runs
 * setVideosState to mark episodes from the downloader's tasks, and fills the window with list or
 * grid item views. A tap on an idle episode marks it downloading and goes through download's
 * network check to startDownload, which adds a P2P task, or a video task for preview episodes.
 * cancelDownload deletes the matching tasks and resets the episode; dismiss drops the window so
 * the next show recreates it.
 */
package com.obrilor.video.pad.playcontrol;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.obrilor.fwidget.adapter.FSBaseAdapter;
import com.obrilor.fwidget.widget.FSDownLoadWindow;
import com.obrilor.video.download.DownloadConstants;
import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.download.DownloadTaskFilter;
import com.obrilor.video.download.FSDownload;
import com.obrilor.video.download.tasks.P2pDownloadTask;
import com.obrilor.video.download.tasks.P2pDownloadTask.P2pAttachObject;
import com.obrilor.video.download.tasks.VideoDownloadTask;
import com.obrilor.video.download.tasks.VideoDownloadTask.VideoDownloadTaskAttachObject;
import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.entity.FSMediaEpisodeEntity.Episode;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.FSApadApp;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.play.IPlayCallback;
import com.obrilor.video.pad.ui.FSMediaDownloadGridTemplate;
import com.obrilor.video.pad.ui.FSMediaDownloadListTemplate;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSDevice.Network.Type;

import java.util.Iterator;
import java.util.List;

/**
 * 类似综艺媒体下载页逻辑处理
 */
public class MediaDownloadWindowModule extends DownloadWindowModule {
    /**
     * Read only by the log call in cancelDownload.
     */
    private final String TAG = "MediaDownLoadWindowMoudle";
    /**
     * Created by initWindow on every show and set to null by dismiss, so hideRootLayout and
     * setBackgroundColor need show to have run and dismiss not to have cleared it yet.
     */
    private FSDownLoadWindow<Episode> mDownLoadWindow;

    public MediaDownloadWindowModule(Activity context, int width, int height, IPlayCallback playCallback,
                                     FSDownload downloader) {
        super(context, width, height, playCallback, downloader);
    }

    @Override
    public void show(View parent, int gravity, int x, int y) {
        // initWindow must come first, because setListener calls methods on the window it creates.
        initWindow();
        setListener();
        mDownLoadWindow.showAtLocation(parent, gravity, x, y);
    }

    private void initWindow() {
        // Uses the application instance as context rather than the Activity given to the
        // constructor, with the size fields held by the superclass.
        mDownLoadWindow = new FSDownLoadWindow<>(FSApadApp.getInstance(), mWidth, mHeight);
        mDownLoadWindow.setTitleAndDefinitionTextsize(16F);
    }

    private void setListener() {
        // The cast requires mPlayCallback to be a MediaPlayCallback. If the entity is null, no
        // listeners or items are set, but show still displays the empty window.
        FSMediaEpisodeEntity episodeEntity = ((MediaPlayCallback) mPlayCallback).getmFSMediaEpisodeEntity();
        if (episodeEntity != null) {
            // States are marked before init so the first rendered item views already show them.
            setVideosState(episodeEntity.getEpisodes(), episodeEntity.getMedia());
            mDownLoadWindow.setOnBlockItemClickListener(onBlockItemClickListener);
            mDownLoadWindow.setOnCreateDefinition(onCreateDefinition);
            mDownLoadWindow.init(episodeEntity.getEpisodes(), new FSBaseAdapter.OnItemLoadingView<Episode>() {
                @Override
                public View getView(View convertView, Episode t) {
                    // The template string decides the item view: exactly "list" gives list views,
                    // and any other value gives grid views.
                    return mTemplate.equals("list") ? FSMediaDownloadListTemplate.getInstance().getView
                            (convertView, t) : FSMediaDownloadGridTemplate.getInstance().getView(convertView, t);
                }
            }, episodeEntity.getTemplate());
        }
    }

    /**
     * The filter is used only for its side effects, and the list that filter returns is ignored.
     * Each task marks at most one episode, because the loop returns at the first match. Episodes
     * with no matching task keep whatever state they already had.
     */
    private void setVideosState(final List<Episode> episodes, final String mId) {
        DownloadTaskFilter downloadTaskFilter = new DownloadTaskFilter() {
            @Override
            public boolean isEqual(DownloadTask downloadTask) {

                // Null tasks are rejected before any cast.
                if (downloadTask == null) {
                    return false;
                }

                if (P2pDownloadTask.class.isInstance(downloadTask)) {
                    P2pDownloadTask task = (P2pDownloadTask) downloadTask;
                    P2pAttachObject obj = (P2pAttachObject) task.getAttachObject();

                    // Any exception from the attach object or its IDs is printed, and the task
                    // then falls through to return false, so it marks nothing.
                    try {
                        for (int i = 0; i < episodes.size(); i++) {
                            // P2P tasks match on both media ID and episode ID. For example, a task
                            // whose attach object holds mId and episode ID "e3" marks the episode
                            // whose getId() is "e3".
                            if (obj.getMediaID().equals(mId) &&
                                    obj.getEpisodeID().equals(episodes.get(i).getId())) {
                                // 找到对应选集之后，设置下载状态
                                int state = downloadTask.getState();
                                // A state of 2 maps to complete, and every other state value maps
                                // to downloading.
                                if (state == 2) {
                                    episodes.get(i).setState(Episode
                                            .EpisodeDownloadState.complete);
                                } else {
                                    episodes.get(i).setState(Episode
                                            .EpisodeDownloadState.downloading);
                                }
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (VideoDownloadTask.class.isInstance(downloadTask)) {
                    VideoDownloadTask task = (VideoDownloadTask) downloadTask;
                    VideoDownloadTaskAttachObject obj = (VideoDownloadTaskAttachObject) task.getAttachObject();

                    try {
                        for (int i = 0; i < episodes.size(); i++) {
                            // Video tasks match on the video ID, and only preview episodes can
                            // match, in line with startDownload, which adds video tasks only for
                            // previews.
                            if (obj.getVideoId().equals(episodes.get(i).getId()) && episodes.get(i).isPreview()) {
                                // 找到对应选集之后，设置下载状态
                                int state = downloadTask.getState();
                                if (state == 2) {
                                    episodes.get(i).setState(Episode
                                            .EpisodeDownloadState.complete);
                                } else {
                                    episodes.get(i).setState(Episode
                                            .EpisodeDownloadState.downloading);
                                }
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        };
        mDownloader.filter(downloadTaskFilter);
    }

    private FSDownLoadWindow.OnBlockItemClickListener<Episode> onBlockItemClickListener =
            new
                    FSDownLoadWindow.OnBlockItemClickListener<Episode>() {
                        @Override
                        public void onItemClick(Episode episode, View v) {
                            // Complete episodes only get a toast, downloading ones get the cancel
                            // prompt, and any other state starts a new download.
                            if (episode
                                    .getState()
                                    == FSMediaEpisodeEntity.Episode.EpisodeDownloadState.complete) {
                                Toast.makeText(FSApadApp.getInstance(), R.string.download_complete,
                                        Toast
                                                .LENGTH_SHORT).show();
                            } else if (episode
                                    .getState()
                                    == FSMediaEpisodeEntity.Episode.EpisodeDownloadState
                                    .downloading) {
                                showCancelPromptDialog(episode);
                            } else {
                                //立即改为缓存中状态
                                episode.setState(FSMediaEpisodeEntity.Episode
                                        .EpisodeDownloadState
                                        .downloading);
                                // The state is set and the view redrawn before the network check
                                // in download, so the item shows downloading even if a dialog
                                // comes up. cancelSelectDL, when it is called, puts it back to
                                // stateless.
                                if (mTemplate.equals("list")) {
                                    FSMediaDownloadListTemplate.getInstance().changeState(episode,
                                            v);
                                } else {
                                    FSMediaDownloadGridTemplate.getInstance().changeState(episode,
                                            v);
                                }
                                download(episode);
                            }
                        }
                    };

    /**
     * On WIFI the download starts at once. On MOBILE it starts only if is3GDownload is already
     * true, and otherwise the 3G dialog is shown. Any other network type shows the network error
     * dialog.
     */
    private void download(Episode episode) {
        Type mNetType = FSDevice.Network.getType(FSApadApp.getInstance().getApplicationContext());
        if (mNetType == Type.WIFI) {
            startDownload(episode);
        } else if (mNetType == Type.MOBILE) {
            if (!is3GDownload) {
                show3GDialog(episode);
            } else {
                startDownload(episode);
            }
        } else {
            showNetErrorDialog(episode);
        }
    }

    @Override
    protected void startDownload(Object object) {
        // A null object, a null episode entity or a null downloader returns without adding a task
        // or showing a toast.
        if (object != null) {
            FSMediaEpisodeEntity episodeEntity = ((MediaPlayCallback) mPlayCallback)
                    .getmFSMediaEpisodeEntity();
            if (episodeEntity == null) {
                return;
            }
            if (mDownloader == null) {
                return;
            }
            Episode episode = (Episode) object;
            //判断是不是预告片
            if (episode.isPreview()) {
                addVideoDownloadTask(episode);
            } else { //常规视频
                addMediaDownloadTask(episode, episodeEntity);
            }
            // The success toast follows the addTask call and does not check its outcome.
            String addok = FSApadApp.getInstance().getResources().getString(R.string.addok);
            Toast.makeText(FSApadApp.getInstance(), addok, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * mCurDefinition, held by the superclass, must be set before this runs, since its code and
     * name go into the attach object.
     */
    private void addMediaDownloadTask(Episode episode, FSMediaEpisodeEntity episodeEntity) {
        P2pAttachObject attachObj = new P2pAttachObject();
        attachObj.setMediaID(episodeEntity.getMedia());
        attachObj.setMediaName(episodeEntity.getName());
        attachObj.setEpisodeID(episode.getId());
        attachObj.setEpisodeNum(episode.getNum());
        attachObj.setEpisodeName(episode.getName());
        attachObj.setDefinitionCode(mCurDefinition.getCode());
        attachObj.setDefinitionName(mCurDefinition.getName());

        P2pDownloadTask task = new P2pDownloadTask();
        // New tasks are queued in the waiting state.
        task.setState(DownloadConstants.STATE_WAITING);
        // If the episode name equals the media name, only the media name is shown. Otherwise, when
        // checkVarietyTask accepts the episode number, the name is "Show  5  Finale" (two spaces
        // on each side), and when it does not, the names are joined with no separator, e.g. "Show"
        // + "Ep2" gives "ShowEp2".
        if (episodeEntity.getName().equals(episode.getName())) {
            task.setDisPalyName(episodeEntity.getName());
        } else {
            if (P2pDownloadTask.checkVarietyTask(episode.getNum())) {
                // 综艺节目。
                task.setDisPalyName(episodeEntity.getName() + "  "
                        + episode.getNum() + "  "
                        + episode.getName());
            } else {
                // 连续剧。
                task.setDisPalyName(episodeEntity.getName() + episode.getName());
            }
        }
        task.setAttachObject(attachObj);
        mDownloader.addTask(task);
    }

    /**
     * The attach object here holds no media ID, which is why matching for these tasks uses the
     * video ID alone.
     */
    private void addVideoDownloadTask(Episode episode) {
        VideoDownloadTaskAttachObject obj = new VideoDownloadTaskAttachObject();
        obj.setDefinitionCode(mCurDefinition.getCode());
        obj.setDefinitionName(mCurDefinition.getName());
        obj.setName(episode.getName());
        obj.setVideoId(episode.getId());
        VideoDownloadTask task = new VideoDownloadTask();
        task.setState(DownloadConstants.STATE_WAITING);
        task.setDisPalyName(episode.getName());
        task.setAttachObject(obj);
        mDownloader.addTask(task);
    }

    @Override
    protected void cancelSelectDL(Object object) {
        // Clearing is3GDownload makes the next mobile-network download ask again. The cast
        // requires an Episode.
        is3GDownload = false;
        Episode episode = (Episode) object;
        episode.setState(
                FSMediaEpisodeEntity.Episode.EpisodeDownloadState.stateless);
        if (mDownLoadWindow != null && mDownLoadWindow.isShowing()) {
            mDownLoadWindow.notifyDataSetChanged();
        }
    }

    @Override
    protected void cancelDownload(Object object) {
        if (object != null) {
            if (mDownloader == null) {
                return;
            }
            final Episode episode = (Episode) object;
            final FSMediaEpisodeEntity episodeEntity = ((MediaPlayCallback) mPlayCallback).getmFSMediaEpisodeEntity();
            if (episodeEntity != null) {
                // Matches on the same keys as setVideosState, except that video tasks match by
                // video ID without the preview check.
                DownloadTaskFilter downloadTaskFilter = new DownloadTaskFilter() {
                    @Override
                    public boolean isEqual(DownloadTask task) {

                        if (P2pDownloadTask.class.isInstance(task)) {
                            P2pDownloadTask p2pDownloadTask = (P2pDownloadTask) task;
                            P2pAttachObject obj = (P2pAttachObject) p2pDownloadTask
                                    .getAttachObject();

                            try {
                                if (obj.getMediaID().equals(episodeEntity.getMedia()) &&
                                        obj.getEpisodeID().equals(episode.getId())) {
                                    return true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (VideoDownloadTask.class.isInstance(task)) {
                            VideoDownloadTask task1 = (VideoDownloadTask) task;
                            VideoDownloadTaskAttachObject obj = (VideoDownloadTaskAttachObject) task1.getAttachObject();

                            try {
                                if (obj.getVideoId().equals(episode.getId())) {
                                    return true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return false;
                    }
                };
                // Unlike in setVideosState, the filtered list is used here, and each matching task
                // is deleted by its ID.
                List<DownloadTask> tasks = mDownloader.filter(downloadTaskFilter);
                if (tasks != null) {
                    Iterator<DownloadTask> iterator = tasks.iterator();
                    while (iterator.hasNext()) {
                        DownloadTask task = iterator.next();
                        String id = task.getId();
                        mDownloader.deleteTask(id);
                    }
                }
                FSLogcat.i(TAG, " 媒体页->缓存取消");
                // The episode is reset even when no task matched, and the list is refreshed only
                // while the window is showing.
                episode.setState(FSMediaEpisodeEntity.Episode.EpisodeDownloadState.stateless);
                if (mDownLoadWindow != null && mDownLoadWindow.isShowing()) {
                    mDownLoadWindow.notifyDataSetChanged();
                }
            }
        }
    }

    public void hideRootLayout() {
        // Throws if show has not run or dismiss has cleared the window.
        mDownLoadWindow.hideRootLayout();
    }

    public void setBackgroundColor(int color) {
        // Has the same precondition as hideRootLayout.
        mDownLoadWindow.setBackgroundColor(color);
    }

    @Override
    public void dismiss() {
        // The reference is cleared only when the window was showing. A window that exists but is
        // hidden stays referenced.
        if (mDownLoadWindow != null && mDownLoadWindow.isShowing()) {
            mDownLoadWindow.dismiss();
            mDownLoadWindow = null;
        }
    }

    @Override
    public void onDestroy() {
        // Both template singletons are destroyed whichever one was used.
        if (FSMediaDownloadListTemplate.getInstance() != null) {
            FSMediaDownloadListTemplate.getInstance().destroy();
        }
        if (FSMediaDownloadGridTemplate.getInstance() != null) {
            FSMediaDownloadGridTemplate.getInstance().destroy();
        }
        // The window is released here, but the field is not set to null.
        if (mDownLoadWindow != null) {
            mDownLoadWindow.onDestroy();
        }
    }
}

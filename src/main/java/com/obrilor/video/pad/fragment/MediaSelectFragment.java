/*
 * Drives the episode-selection panel of a media page: a list or grid of episodes, with preview
 * clips appended, and a second list of related clips. setmPlayCallback hands mPlayCallback the
 * same two entity objects the adapters read and the mPlayedHandler it reports playback to, so all
 * of them share one set of lists. initData either plays from episodes already loaded or requests
 * them; longMediaEpisodeHandler fills the shared entity in place, shows it, starts default
 * playback and only then requests related clips through longMediaMarkHandler. refreshFragment
 * empties the shared lists so that initData loads again.
 */
package com.obrilor.video.pad.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.fwidget.widget.FSGridView;
import com.obrilor.fwidget.widget.FSListView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.entity.FSMediaVideoEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.MediaEpisodeAdapter;
import com.obrilor.video.pad.adapter.MediaMarkAdapter;
import com.obrilor.video.pad.play.IPlayCallback;
import com.obrilor.video.pad.play.VideoParam;
import com.obrilor.video.pad.playcontrol.MediaPlayCallback;
import com.obrilor.video.pad.playcontrol.PlayUtil;
import com.obrilor.video.pad.utils.FSListUtils;
import com.obrilor.video.pad.utils.FSMediaConstant;

import java.util.List;

public class MediaSelectFragment extends MediaVideoBaseFragment {
    private static final String TAG = "MediaSelectFragment";

    private FSListView mEpisodeListView;
    private FSGridView mEpisodeGridView;
    private FSListView mMarkListView;
    private MediaEpisodeAdapter mEpisodeAdapter;
    private MediaMarkAdapter mMarkAdapter;
    private TextView mRelatedVideoTitle;
    private LinearLayout mLinearLayout;

    /**
     * Neither entity is reassigned anywhere here; they are filled and cleared in place, so the
     * references given to the adapters and to mPlayCallback stay valid across reloads.
     */
    private FSMediaEpisodeEntity mFsMediaEpisodeEntity = new FSMediaEpisodeEntity();
    private FSMediaVideoEntity mFsVideoRelateEntity = new FSMediaVideoEntity();

    private MediaPlayCallback mPlayCallback;

    /**
     * Must be called before initData reaches playDefault and before any click, because those paths
     * dereference mPlayCallback.
     */
    public void setmPlayCallback(MediaPlayCallback mMediaPlayCallback) {
        this.mPlayCallback = mMediaPlayCallback;
        mMediaPlayCallback.setmFSMediaEpisodeEntity(mFsMediaEpisodeEntity);
        mMediaPlayCallback.setmVideoEntity(mFsVideoRelateEntity);
        mMediaPlayCallback.setmPlayedHandler(mPlayedHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.mediaplayerinfo_select_fragment, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        // getView() is only non-null after onCreateView, so this must run after it; the no-data,
        // error and progress fields filled here are declared in the base class.
        mEpisodeListView = (FSListView) getView().findViewById(R.id.mediaplayer_lv_episode);
        mEpisodeGridView = (FSGridView) getView().findViewById(R.id.mediaplayer_gv_episode);
        mMarkListView = (FSListView) getView().findViewById(R.id.mediaplayer_lv_related_video);
        mRelatedVideoTitle = (TextView) getView().findViewById(R.id.mediaplayer_tv_related_video_title);
        mFSNoDataView = (FrameLayout) getView().findViewById(R.id.no_data_layout);
        mFSErrorView = (FSErrorView) getView().findViewById(R.id.no_data_errorview);
        mProgressBar = (ProgressBar) getView().findViewById(R.id.no_data_progressBar);
        mLinearLayout = (LinearLayout) getView().findViewById(R.id.mediaplayer_select_linearlayout);
        // Must follow the lookups above, since setViewDimens uses mRelatedVideoTitle and
        // mMarkListView.
        setViewDimens();
        initNoDataView();
    }

    /**
     * Scales spacing from 20/30/3 design units by the window ratios; for example a width ratio of
     * 1.5 gives 30 px of padding on every side.
     */
    private void setViewDimens() {
        // 边距
        int padding = (int) (FSMediaConstant.windowWidthRatio * 20);
        LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.mediaplayer_select_linearlayout);
        linearLayout.setPadding(padding, padding, padding, padding);

        // setTextSize(float) takes sp, so dividing the scaled pixel size by the scaled density
        // converts it; a height ratio of 1.5 and density of 2 give 15 sp, which renders as 30 px.
        float titleFontSize = FSMediaConstant.windowHeightRatio * 20 / FSMediaConstant.windowScaledDensity;
        mRelatedVideoTitle.setTextSize(titleFontSize);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRelatedVideoTitle.getLayoutParams();
        layoutParams.setMargins(0, (int) (FSMediaConstant.windowHeightRatio * 30), 0, 0);
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) mMarkListView.getLayoutParams();
        layoutParams1.setMargins(0, (int) (FSMediaConstant.windowHeightRatio * 3), 0, 0);

    }

    @Override
    public void setListener() {
        // The list and the grid share one listener because only one of them gets the adapter and
        // is shown, so the position always indexes mFsMediaEpisodeEntity's episodes.
        mEpisodeListView.setOnItemClickListener(epOnItemClickListener);
        mEpisodeGridView.setOnItemClickListener(epOnItemClickListener);
        mMarkListView.setOnItemClickListener(markOnItemClickListener);
        mFSErrorView.setOnRetryClick(onRetryClick);
    }

    @Override
    public void initData() {
        if (mActivity == null) {
            return;
        }
        // Adapters are rebuilt on every call, including the one made by refreshFragment, but
        // always wrap the same shared entities.
        mEpisodeAdapter = new MediaEpisodeAdapter(mFsMediaEpisodeEntity, mActivity.getApplicationContext());
        mMarkAdapter = new MediaMarkAdapter(mFsVideoRelateEntity, mActivity.getApplicationContext());
        mMarkListView.setAdapter(mMarkAdapter);
        // The request branch runs only when the episode list exists and is empty, that is on first
        // load or after refreshFragment cleared it; a non-empty list skips the network and goes
        // straight to default playback.
        if (mFsMediaEpisodeEntity == null || mFsMediaEpisodeEntity.getEpisodes() == null || mFsMediaEpisodeEntity.getEpisodes().size() != 0) {
            removeNoDataView();
            hideProgressView();
            playDefault();
        } else {
            try {
                if (mEnterEntity == null || TextUtils.isEmpty(mEnterEntity.getId())) {
                    return;
                }
                requestHttpData(FSDasReq.PM_MEDIA_EPISODE, FSHttpParams.newParams().put("id", mEnterEntity.getId()), longMediaEpisodeHandler);
            } catch (FSDasException e) {
                FSLogcat.e(TAG, e.getMessage());
            }
        }
    }

    FSErrorView.OnRetryClick onRetryClick = new FSErrorView.OnRetryClick() {
        @Override
        public void retry(FSErrorView errorView) {
            // A visible progress bar means a request is already running, so repeated taps do not
            // issue duplicate requests.
            if (mProgressBar != null && mProgressBar.isShown()) {
                return;
            }
            showProgressView();
            try {
                if (mEnterEntity == null || TextUtils.isEmpty(mEnterEntity.getId())) {
                    // The progress view is hidden on each early exit and on the exception path so
                    // the spinner does not stay up without a request.
                    hideProgressView();
                    return;
                }
                requestHttpData(FSDasReq.PM_MEDIA_EPISODE, FSHttpParams.newParams().put("id", mEnterEntity.getId()), longMediaEpisodeHandler);
            } catch (FSDasException e) {
                hideProgressView();
                FSLogcat.e(TAG, e.getMessage());
            }
        }
    };

    private AdapterView.OnItemClickListener epOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, "媒体页->选集->剧集");
                // Replays only when the play type or position differs, so tapping the episode that
                // is already playing does nothing; any exception, including an unset
                // mPlayCallback, is just logged.
                if (mPlayCallback.getmCurPlayType() != MediaPlayCallback.PlayType.MEDIA || mPlayCallback.getmCurPosition() != position) {
                    mPlayCallback.play(true, MediaPlayCallback.PlayType.MEDIA, position);
                }
            } catch (Exception e) {
                FSLogcat.e(TAG, e.getMessage());
            }
        }
    };

    private AdapterView.OnItemClickListener markOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, "媒体页->选集->花絮");
                // Same check as the episode listener but for VIDEO play type, with position
                // indexing the related-clip list.
                if (mPlayCallback.getmCurPlayType() != MediaPlayCallback.PlayType.VIDEO || mPlayCallback.getmCurPosition() != position) {
                    mPlayCallback.play(true, MediaPlayCallback.PlayType.VIDEO, position);
                }
            } catch (Exception e) {
                FSLogcat.e(TAG, e.getMessage());
            }
        }
    };

    /**
     * 将花絮加到选集中去
     */
    private void addPreviewToEpisode(List<FSBaseEntity.Video> list, FSMediaEpisodeEntity mediaEpisodeEntity) {
        // Each clip becomes an Episode flagged as preview and is appended after the regular
        // episodes, so preview positions follow the last real episode; the target's episode list
        // must be non-null.
        if (list == null || mediaEpisodeEntity == null) {
            return;
        }
        for (FSBaseEntity.Video video : list) {
            FSMediaEpisodeEntity.Episode episode = new FSMediaEpisodeEntity.Episode();
            episode.setId(video.getId());
            episode.setName(video.getName());
            episode.setNum(video.getNum());
            episode.setPreview(true);
            mediaEpisodeEntity.getEpisodes().add(episode);
        }
    }

    private FSHandler longMediaEpisodeHandler = new FSHandler() {
        @Override
        public void onSuccess(SResp sresp) {
            try {
                removeNoDataView();
                // Fields are copied into the existing entity rather than replacing it, so adapters
                // and mPlayCallback keep seeing the same object.
                FSMediaEpisodeEntity mEpisodeEntityTemp = (FSMediaEpisodeEntity) sresp.getEntity();
                mFsMediaEpisodeEntity.setMedia(mEpisodeEntityTemp.getMedia());
                mFsMediaEpisodeEntity.setTotal(mEpisodeEntityTemp.getTotal());
                mFsMediaEpisodeEntity.setTemplate(mEpisodeEntityTemp.getTemplate());
                mFsMediaEpisodeEntity.setName(mEpisodeEntityTemp.getName());
                mFsMediaEpisodeEntity.getEpisodes().clear();
                // Prevues are cleared and not refilled here; the response's prevues are merged
                // into the episode list below instead.
                mFsMediaEpisodeEntity.getPrevues().clear();
                mFsMediaEpisodeEntity.getDefinition().clear();
                FSListUtils.addList(mFsMediaEpisodeEntity.getEpisodes(), mEpisodeEntityTemp.getEpisodes());
                FSListUtils.addList(mFsMediaEpisodeEntity.getDefinition(), mEpisodeEntityTemp.getDefinition());
                if (mEpisodeEntityTemp.getPrevues() != null) {
                    addPreviewToEpisode(mEpisodeEntityTemp.getPrevues(), mFsMediaEpisodeEntity);
                }
                if (!mPlayCallback.isEpisodesNull()) {
                    // Only "list" and "grid" switch views; any other template leaves both views as
                    // they were, while notifyDataSetChanged and default playback still run.
                    if (mFsMediaEpisodeEntity.getTemplate().equals("list")) {
                        mEpisodeListView.setAdapter(mEpisodeAdapter);
                        mEpisodeListView.setVisibility(View.VISIBLE);
                        mEpisodeGridView.setAdapter(null);
                        mEpisodeGridView.setVisibility(View.GONE);
                    } else if (mFsMediaEpisodeEntity.getTemplate().equals("grid")) {
                        mEpisodeGridView.setAdapter(mEpisodeAdapter);
                        mEpisodeGridView.setVisibility(View.VISIBLE);
                        mEpisodeListView.setAdapter(null);
                        mEpisodeListView.setVisibility(View.GONE);
                    }
                    mEpisodeAdapter.notifyDataSetChanged();
                    // 播放默认剧集
                    playDefault();
                    // The player may not exist yet; failures here are caught separately so the
                    // related-clip request below still runs.
                    try {
                        if (mPlayCallback.getmPlayer() != null) {
                            mPlayCallback.getmPlayer().setParentViewVisible(IPlayCallback.ParentType.TYPE_EPISODE, true);
                            // 是否显示横屏下载入口
                            mPlayCallback.getmPlayer().setParentViewVisible(IPlayCallback.ParentType.TYPE_DOWNLOAD, true);
                            mPlayCallback.getmInnerEpisode().notifyDataChanged(null);
                        }
                    } catch (Exception e) {
                        FSLogcat.e(TAG, "loaddata", e);
                    }

                    try {
                        if (mEnterEntity != null && !TextUtils.isEmpty(mEnterEntity.getId())) {
                            // Related clips are requested only after episodes arrive successfully,
                            // so an episode failure also means no related list.
                            requestHttpData(FSDasReq.PV_MEDIA_VIDEO, FSHttpParams.newParams().put("id", mEnterEntity.getId()), longMediaMarkHandler);
                        }
                    } catch (FSDasException e) {
                        FSLogcat.e(TAG, e.getMessage());
                    }
                } else {
                    sayNoData();
                }
            } catch (Exception e) {
                FSLogcat.e(TAG, e.getMessage());
            }
        }

        @Override
        public void onFailed(EResp eresp) {
            try {
                if (mEnterEntity == null || TextUtils.isEmpty(mEnterEntity.getId())) {
                    return;
                }
                // On failure, playback still starts from local watch history when there is an
                // entry for this media, before the error view is shown.
                FSDbHistoryEntity mediaHis = FSLocal.getInstance().getMediaHistory(mEnterEntity.getId(), null);
                if (mediaHis != null) {
                    VideoParam videoParam = PlayUtil.MediaHistoryToVideoParam(mediaHis);
                    mPlayCallback.play(true, videoParam);
                }
                hideProgressView();
                // Error code 100 selects error view 0; every other code selects view 1.
                if (eresp.getErrCode() == 100) {
                    showErrorView(0);
                } else {
                    showErrorView(1);
                }
            } catch (Exception e) {
                FSLogcat.e(TAG, e.getMessage());
            }
        }
    };

    /**
     * Picks the starting episode in priority order: local history by episode id, then the entry's
     * eNum, then its eId, else position 0; for example with no history and an eNum set, the
     * position comes from PlayUtil.getPositionByNum over the current episodes.
     */
    private void playDefault() {
        if (mEnterEntity == null || TextUtils.isEmpty(mEnterEntity.getId())) {
            return;
        }
        FSDbHistoryEntity mediaHis = FSLocal.getInstance().getMediaHistory(mEnterEntity.getId(), null);
        if (mediaHis != null) {
            VideoParam videoParam = PlayUtil.MediaHistoryToVideoParam(mediaHis);
            int pos = PlayUtil.getPositionByEpisodes(mediaHis.getEpisodeID(), mFsMediaEpisodeEntity.getEpisodes());
            // The history case also passes the VideoParam built from history, which the other
            // cases do not have.
            mPlayCallback.play(true, MediaPlayCallback.PlayType.MEDIA, pos, videoParam);
        } else if (!TextUtils.isEmpty(mEnterEntity.geteNum())) {
            int pos = PlayUtil.getPositionByNum(mEnterEntity.geteNum(), mFsMediaEpisodeEntity.getEpisodes());
            mPlayCallback.play(true, MediaPlayCallback.PlayType.MEDIA, pos);
        } else if (!TextUtils.isEmpty(mEnterEntity.geteId())) {
            int pos = PlayUtil.getPositionByEpisodes(mEnterEntity.geteId(), mFsMediaEpisodeEntity.getEpisodes());
            mPlayCallback.play(true, MediaPlayCallback.PlayType.MEDIA, pos);
        } else {
            mPlayCallback.play(true, MediaPlayCallback.PlayType.MEDIA, 0);
        }
    }

    private FSHandler longMediaMarkHandler = new FSHandler() {

        @Override
        public void onSuccess(SResp sresp) {
            try {
                FSMediaVideoEntity mRelateEntity = (FSMediaVideoEntity) sresp.getEntity();
                mFsVideoRelateEntity.setMedia(mRelateEntity.getMedia());
                mFsVideoRelateEntity.setTotal(mRelateEntity.getTotal());
                // Results are appended, not replacing what is there; refreshFragment clears the
                // videos before reloading, so a forced reload does not duplicate them.
                FSListUtils.addList(mFsVideoRelateEntity.getVideos(), mRelateEntity.getVideos());
                if (mFsVideoRelateEntity != null && mFsVideoRelateEntity.getVideos().size() > 0) {
                    try {
                        if (mPlayCallback.getmPlayer() != null) {
                            mPlayCallback.getmPlayer().setParentViewVisible(IPlayCallback.ParentType.TYPE_RELATION, true);
                            mPlayCallback.getmInnerInterralate().notifyDataChanged(null);
                        }
                    } catch (Exception e) {
                        FSLogcat.e(TAG, "loaddata", e);
                    }
                }
                // The list and its title are only ever made visible here, and only when at least
                // one clip came back.
                if (mFsVideoRelateEntity.getVideos() != null && mFsVideoRelateEntity.getVideos().size() > 0) {
                    mMarkListView.setVisibility(View.VISIBLE);
                    mRelatedVideoTitle.setVisibility(View.VISIBLE);
                }
                mMarkAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                FSLogcat.e(TAG, e.getMessage());
            }
        }

        @Override
        public void onFailed(EResp eresp) {
            FSLogcat.e(TAG, eresp.getErrMsg());
        }
    };

    @Override
    public void refreshFragment() {
        // Focus goes to the container each time the fragment is refreshed, whether or not data
        // reloads.
        if (mLinearLayout != null) {
            mLinearLayout.requestFocus();
        }
        // mIsForceRequest is declared in the base class and is reset below on every call, so one
        // forced reload happens per request.
        if (mIsForceRequest) {
            // 强制刷新时，重新加载数据
            try {
                if (mPlayCallback.getmPlayer() != null) {
                    // Hides the player's episode, download and related panels until the new data
                    // arrives and longMediaEpisodeHandler and longMediaMarkHandler show them
                    // again.
                    mPlayCallback.getmPlayer().setParentViewVisible(IPlayCallback.ParentType.TYPE_EPISODE, false);
                    // 是否显示横屏下载入口
                    mPlayCallback.getmPlayer().setParentViewVisible(IPlayCallback.ParentType.TYPE_DOWNLOAD, false);
                    // 相关视频
                    mPlayCallback.getmPlayer().setParentViewVisible(IPlayCallback.ParentType.TYPE_RELATION, false);
                }
            } catch (Exception e) {
                FSLogcat.e(TAG, "loadData", e);
            }
            // Emptying the episodes makes initData below take its network branch instead of
            // replaying the old list.
            if (mFsMediaEpisodeEntity != null) {
                mFsMediaEpisodeEntity.getDefinition().clear();
                mFsMediaEpisodeEntity.getEpisodes().clear();
                if (mEpisodeAdapter != null) {
                    mEpisodeAdapter.notifyDataSetChanged();
                }
            }
            if (mFsVideoRelateEntity != null) {
                mFsVideoRelateEntity.getVideos().clear();
                if (mMarkAdapter != null) {
                    mMarkAdapter.notifyDataSetChanged();
                }
            }
            // Reset the no-data view before initData so the old state does not show while the new
            // request runs.
            initNoDataView();
            initData();
        }
        mIsForceRequest = false;
    }

    /**
     * Receives playback updates from mPlayCallback: what 1 carries an episode position in arg1,
     * what 2 a related-clip position; the other adapter gets -1. The no-argument Handler binds to
     * the Looper of the thread that constructs the fragment.
     */
    @SuppressLint("HandlerLeak")
    private Handler mPlayedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) { // 正片
                notifyPlaySelection(msg.arg1, -1);
            } else if (msg.what == 2) { // 花絮
                notifyPlaySelection(-1, msg.arg1);
            }
        }

    };

    /**
     * Both adapters are null-checked because a message can arrive before initData has created
     * them.
     */
    private void notifyPlaySelection(int eposodeID, int previewID) {
        if (mEpisodeAdapter != null) {
            mEpisodeAdapter.setCurrentPosition(eposodeID);
        }
        if (mMarkAdapter != null) {
            mMarkAdapter.setCurrentPosition(previewID);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Builds and drives a side panel over the video view that lists episodes, either to switch
 * playback or to pick episodes for download. The constructor picks a grid or list layout, and init
 * inflates the views and creates the adapter; the other public setters all go through that adapter
 * or those views, so init must run before them. handleMessage shows the panel in episode or
 * download mode, hides it, or steps to a neighbouring episode, and it ignores everything except
 * messages 0 and 1 until message 1 has arrived. Item taps are reported through
 * EpisodeClickListener together with the current mode.
 */
package com.obrilor.player.videoview.controllerView;

import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.fwidget.widget.FSGridView;
import com.obrilor.player.videoview.FSVideoView;
import com.obrilor.player.videoview.R;
import com.obrilor.player.videoview.controllerView.FSPlayerDldWindow.DldResolutionChange;
import com.obrilor.player.videoview.controllerView.FSPlayerEpisodeAdapter.EpisodeType;
import com.obrilor.player.videoview.utils.CommonUtils;
import com.obrilor.video.entity.FSAggregateEpisodeEntity.Episode;

import java.util.List;

/**
 * 选集面板控制模块
 */
public class FSPlayerEpisodePanel implements FSControllerBase, OnClickListener,
        OnItemClickListener, DldResolutionChange {
    private Context mContext;
    private View mRootView;
    private FSPlayerEpisodeAdapter mAdapter;
    private List<Episode> mEpisodes;
    /**
     * Mode shared by the header, the adapter and onItemClick; only showDownloadHeader changes it,
     * and it always passes the new value on to the adapter.
     */
    private EpisodeMode mCurrentMode = EpisodeMode.EPISODE;
    private FSVideoView mVideoView;
    /**
     * Set by message 1 and cleared by message 0; while it is false, handleMessage drops every
     * other message.
     */
    private boolean mIsPrepared = false;
    /**
     * Resolution drop-down; it stays null until setDownloadSource runs, and changeDldResolution
     * does nothing while it is null.
     */
    private FSPlayerDldWindow mPopup;

    private TextView mDownloadSource;
    private TextView mDownloadResolution;
    private ImageView mResolutionSelector;
    private LinearLayout mDldResRoot;
    private FSGridView mGrid;

    private EpisodeClickListener mCallback;

    private EpisodeType mType;

    /**
     * template must not be null; the string "grid" selects GRID and any other string selects LIST.
     * epiList is handed to the adapter later, in init.
     */
    public FSPlayerEpisodePanel(String template, List<Episode> epiList,
            EpisodeClickListener callback) {
        mCallback = callback;
        mEpisodes = epiList;

        if (template.equals("grid")) {
            mType = EpisodeType.GRID;
        } else {
            mType = EpisodeType.LIST;
        }
    }

    /**
     * 设置当前正在播放的视频
     * 
     * @param episode
     */
    public void setSelEpisode(Episode episode) {
        // mAdapter exists only after init, so this setter and the adapter setters below must not
        // be called before init.
        mAdapter.setCurrentEpisode(episode);
    }

    public void setDownloadedEpisode(Episode episode) {
        mAdapter.setDownloadedEpisode(episode);
    }

    public void setDownloadedEpisode(List<Episode> episodes) {
        mAdapter.setDownloadedEpisode(episodes);
    }

    public void cancelDownloadedEpisode(Episode episode) {
        mAdapter.cancelDownloaded(episode);
    }

    public void setDownloadSource(String name, List<String> resolutions) {
        // Also needs init to have run, because it uses mContext and the header views; the
        // resolution label holds the Chinese form of the resolution CommonUtils picks from the
        // list.
        mDownloadSource.setText(mContext.getResources().getString(
                R.string.fp_download_source, name));

        String selRes = CommonUtils.getSelResolutions(resolutions);
        selRes = CommonUtils.converFormatEnToCH(selRes);
        mDownloadResolution.setText(selRes);
        // Each call builds a new popup for the given list, with this panel as the callback that
        // receives the chosen resolution.
        mPopup = new FSPlayerDldWindow(mContext, resolutions, this);
        mPopup.setTouchable(true);
        mPopup.setOutsideTouchable(true);
    }

    @Override
    public void init(Context context, FSVideoView videoView, boolean isFullScreen) {
        mVideoView = videoView;
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent; the layout params from createViewLayout are applied when it
        // is added to the video view below.
        mRootView = inflater.inflate(R.layout.fp_view_episode_panel, null);
        mDownloadSource = (TextView) mRootView
                .findViewById(R.id.fp_download_source);

        mDldResRoot = (LinearLayout) mRootView.findViewById(R.id.fp_dld_res_root);
        mDldResRoot.setOnClickListener(this);

        mDownloadResolution = (TextView) mRootView
                .findViewById(R.id.fp_download_resolution);
        mResolutionSelector = (ImageView) mRootView
                .findViewById(R.id.fp_download_resolution_selector);
        mGrid = (FSGridView) mRootView.findViewById(R.id.fp_agg_episode);
        mGrid.setOnItemClickListener(this);

        int height = mContext.getResources().getDimensionPixelSize(
                R.dimen.fp_aggregate_top_bar_height);
        FrameLayout.LayoutParams lp = createViewLayout(height);
        mVideoView.addView(mRootView, lp);
        // Starts hidden; messages 103 and 100 make it visible.
        mRootView.setVisibility(View.GONE);

        // The adapter must exist before showDownloadHeader below, which passes the mode to it.
        mAdapter = new FSPlayerEpisodeAdapter(mContext, mType, mCurrentMode, mEpisodes);
        // Types with one column keep the grid's own column setting.
        if (mType.getColumns() > 1) {
            mGrid.setNumColumns(mType.getColumns());
        }
        mGrid.setAdapter(mAdapter);
        showDownloadHeader(false);
    }

    /**
     * The width is half the screen plus the gaps between columns and a margin on each side, and
     * the panel is anchored right, filling the screen below a top offset. Example: a 1920 px wide
     * screen, 5 columns, gap 10 and margin 20 give 960 + 4*10 + 2*20 = 1040 px; height 100 on a
     * 1080 px screen gives 980 px tall with a 100 px top margin.
     */
    private FrameLayout.LayoutParams createViewLayout(int height) {
        int width = (CommonUtils.getScreenWidth(mContext) / 2);

        int h_space = mContext.getResources().getDimensionPixelSize(
                R.dimen.fp_episode_item_hor_space);
        int cov_margine = mContext.getResources().getDimensionPixelSize(
                R.dimen.fp_episode_panel_margin);
        width += (mType.getColumns() - 1) * h_space + cov_margine * 2;

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,
                CommonUtils.getScreenHeight(mContext) - height, Gravity.RIGHT);
        lp.topMargin = height;
        return lp;
    }

    /**
     * 显示下载的头部消息
     * 
     * @param show
     *            是否显示下载的相关信息
     */
    public void showDownloadHeader(boolean show) {
        if (show) {
            mCurrentMode = EpisodeMode.DOWNLOAD;
            mDldResRoot.setVisibility(View.VISIBLE);
            mDownloadSource.setVisibility(View.VISIBLE);
            mDownloadResolution.setVisibility(View.VISIBLE);
            mResolutionSelector.setVisibility(View.VISIBLE);
        } else {
            mDldResRoot.setVisibility(View.GONE);
            mCurrentMode = EpisodeMode.EPISODE;
            mDownloadSource.setVisibility(View.GONE);
            mDownloadResolution.setVisibility(View.GONE);
            mResolutionSelector.setVisibility(View.GONE);
        }
        mAdapter.setMode(mCurrentMode);
    }

    /**
     * 获取当前选定的下载的分辨率
     */
    public String getDownloadResolution() {
        // The label holds the Chinese form written by setDownloadSource, message 102 or the popup
        // callback, and it is converted back to the English format here.
        String selRes = mDownloadResolution.getText().toString();
        return CommonUtils.convertFormatCHToEn(selRes);
    }

    @Override
    public void reset(boolean isFullScreen) {
        mRootView.setVisibility(View.GONE);
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public void schedule() {

    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        // 除准备状态消息外，其余消息仅在准备完成后处理
        if (what != 0 && what != 1 && !mIsPrepared) {
            return;
        }
        switch (what) {
            case 0:
                mIsPrepared = false;
                break;
            case 1:
                mIsPrepared = true;
                break;
            // Recomputes the layout from the current screen size, places the panel below the top
            // bar and shows it in episode mode.
            case 103: {
                int height = mContext.getResources().getDimensionPixelSize(
                        R.dimen.fp_aggregate_top_bar_height);
                mRootView.setLayoutParams(createViewLayout(height));
                mRootView.setVisibility(View.VISIBLE);
                showDownloadHeader(false);
            }
                break;
            // Hides the panel and lets the video view's auto touch manager resume.
            case 104: {
                mRootView.setVisibility(View.GONE);
                mVideoView.setPauseAutoTouchManager(false);
            }
                break;
            // Closes any open resolution popup before hiding, then reports event 104 to the video
            // view.
            case 3: {
                if (mPopup != null && mPopup.isShowing()) {
                    mPopup.dismiss();
                }
                mRootView.setVisibility(View.GONE);
                mVideoView.setPauseAutoTouchManager(false);
                mVideoView.notifyControllerViewEvent(104, null);
            }
                break;
            // Download mode uses a top offset of 0 and shows the download header.
            case 100: {
                mRootView.setLayoutParams(createViewLayout(0));
                mRootView.setVisibility(View.VISIBLE);
                showDownloadHeader(true);

            }
                break;
            case 105: {
                // 选择上一集
                showDownloadHeader(false);
                // A negative index means no episode is current, so nothing is selected or
                // reported.
                int selIndex = mAdapter.getSelEpisodeIndex();
                if (selIndex < 0) {
                    break;
                }
                Episode ep = mAdapter.getItem(selIndex - 1);
                mAdapter.setCurrentEpisode(ep);
                if (mCallback != null) {
                    // The callback gets the episode the adapter reports as selected after
                    // setCurrentEpisode, always in EPISODE mode.
                    mCallback.onEpisodeClick(mAdapter.getSelEpisode(mAdapter.getSelEpisodeIndex()),
                            EpisodeMode.EPISODE);
                }
            }
                break;
            case 106: {
                // 选择下一集
                showDownloadHeader(false);
                int selIndex = mAdapter.getSelEpisodeIndex();
                Episode ep = mAdapter.getItem(selIndex + 1);
                mAdapter.setCurrentEpisode(ep);
                if (mCallback != null) {
                    mCallback.onEpisodeClick(mAdapter.getSelEpisode(mAdapter.getSelEpisodeIndex()),
                            EpisodeMode.EPISODE);
                }
            }
                break;

            case 102: {
                // msg.obj must be a resolution string in the English format; the label shows its
                // Chinese form.
                String val = (String) msg.obj;
                String selRes = CommonUtils.converFormatEnToCH(val);
                mDownloadResolution.setText(selRes);
            }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.fp_dld_res_root) {
            changeDldResolution();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // In episode mode a tap hides the panel and sends event 104 before the callback runs.
        if (mCurrentMode == EpisodeMode.EPISODE) {
            mRootView.setVisibility(View.GONE);
            mVideoView.notifyControllerViewEvent(104, null);
        } else if (mCurrentMode == EpisodeMode.DOWNLOAD) {
            // An episode that is already marked downloaded only shows a toast and is never passed
            // to the callback. Any other episode is marked right away, so a second tap on it
            // reaches the toast.
            if (mAdapter.isEpisodeDownloaded(mAdapter.getItem(position))) {
                Toast toast = Toast.makeText(mContext, "任务已下载", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            } else {
                mAdapter.setDownloadedEpisode(mAdapter.getItem(position));
            }
        }

        Episode ep = mAdapter.getItem(position);
        if (mCallback != null) {
            mCallback.onEpisodeClick(ep, mCurrentMode);
        }
    }

    /**
     * Toggles the popup under the resolution label.
     */
    private void changeDldResolution() {
        if (mPopup != null) {
            if (mPopup.isShowing()) {
                mPopup.dismiss();
            } else {
                mPopup.showAsDropDown(mDownloadResolution);
            }
        }
    }

    @Override
    public void changeDldResolution(String resolution) {
        String selRes = CommonUtils.converFormatEnToCH(resolution);
        mDownloadResolution.setText(selRes);
    }

    /**
     * 选集的点击事件回调
     */
    public interface EpisodeClickListener {
        /**
         * 选集点击事件回调
         * 
         * @param mode
         *            状态：选集模式和下载模式
         * @param episode
         *            当前视频
         */
        void onEpisodeClick(Episode episode, EpisodeMode mode);
    }

    /**
     * EPISODE taps switch playback; DOWNLOAD taps mark episodes as downloaded and come with the
     * source and resolution header.
     */
    public enum EpisodeMode {
        EPISODE,
        DOWNLOAD
    }
}

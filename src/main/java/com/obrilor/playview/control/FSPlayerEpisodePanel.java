/*
 * Episode picker shown inside a given root, in two modes. In EPISODE mode a grid click reports the
 * chosen episode to the listener. In DOWNLOAD mode the header shows a source title and a
 * definition; tapping an already-downloaded item raises a toast, and a new item is marked
 * downloaded before the listener is told. setDownloadResolution builds the DefinitionWindow that
 * the definition header opens, and the user's pick returns through changedDefinition. mCurrentMode
 * is shared with the adapter and is switched only by showDownloadHeader.
 */
package com.obrilor.playview.control;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.fwidget.widget.FSGridView;
import com.obrilor.playview.R;
import com.obrilor.playview.adapter.FSPlayerEpisodeAdapter;
import com.obrilor.playview.tools.CommonUtils;
import com.obrilor.playview.tools.DefinitionWindow;
import com.obrilor.video.entity.FSMediaEpisodeEntity;

import java.util.List;

public class FSPlayerEpisodePanel implements AdapterView.OnItemClickListener,
        View.OnClickListener, DefinitionWindow.IDefinitionChanged {

    private static final String TAG = "FSPlayerEpisodePanel";
    public enum EpisodeMode {
        EPISODE,
        DOWNLOAD
    }

    public interface EpisodeClickListener {
        void onEpisodeClick(FSMediaEpisodeEntity.Episode info, EpisodeMode mode);
    }

    private FSPlayerEpisodeAdapter mAdapter;
    private EpisodeClickListener mCallback;
    private View mEpisodeRoot;
    private TextView mEpisodeTitle;
    private LinearLayout mDldDefinitionRoot;
    private TextView mDownloadResolution;
    private String mSelectDefinition;
    private Context mContext;
    private FSGridView mGrid;
    private EpisodeMode mCurrentMode = EpisodeMode.EPISODE;
    private String mTemplate;
    private List<FSMediaEpisodeEntity.Episode> mEpisodes;
    private ImageView mResolutionSelector;
    private DefinitionWindow mPopup;


    /**
     * template must not be null, because adjustPanelPos and initView call equals on it; only
     * "grid" and "list" are matched.
     */
    public FSPlayerEpisodePanel(Context context, View root, String template,
            List<FSMediaEpisodeEntity.Episode> infos,
            EpisodeClickListener callback) {
        mContext = context;
        mCallback = callback;
        mEpisodes = infos;
        mTemplate = template;
        initView(root);
    }

    @Override
    public void changedDefinition(String key) {
        // Invoked by the DefinitionWindow created with this panel as its listener; the stored key
        // and the header text change together.
        mSelectDefinition = key;
        mDownloadResolution.setText(mContext.getResources().getString(
                R.string.fp_download_definition, mSelectDefinition));
    }

    public void show (boolean flag) {
        if(flag) {
            mEpisodeRoot.setVisibility(View.VISIBLE);
        } else {
            mEpisodeRoot.setVisibility(View.GONE);
        }
    }

    public boolean isShowing(){
        return (mEpisodeRoot != null && mEpisodeRoot.getVisibility() == View.VISIBLE);
    }

    public void adjustPanelPos() {
        // The width is half the screen plus the gaps between columns and a margin on each side.
        // For example, a 1080 px screen with 10 px gaps and 8 px margins gives 540 + 4*10 + 16 =
        // 596 px for a grid and 540 + 0 + 16 = 556 px for a list.
        int width = CommonUtils.getScreenWidth(mContext) / 2;
        int horSpace = mContext.getResources().getDimensionPixelSize(
                R.dimen.fp_episode_item_hor_space);
        int margin = mContext.getResources().getDimensionPixelSize(
                R.dimen.fp_episode_panel_margin);
        int numColum = 1;
        if (mTemplate.equals("grid")) {
            numColum = 5;
        }
        width = width + (numColum - 1) * horSpace + 2 * margin;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                mEpisodeRoot.getLayoutParams();
        // Writes into the existing params; mEpisodeRoot must sit in a RelativeLayout or the cast
        // fails.
        lp.width = width;
    }

    public void setSelEpisode(String selEpisode) {
        mAdapter.setCurrentEpisode(selEpisode);
    }

    public void setDownloadedEpisode(String downloadEpisode) {
        mAdapter.setDownloadedEpisode(downloadEpisode);
    }

    public void setDownloadedEpisode(List<String> ids) {
        mAdapter.setDownloadedEpisode(ids);
    }


    public void cancelDownloadedEpisode(String episodeId) {
        mAdapter.cancelDownloaded(episodeId);
    }

    public void setEpisodePanelTitle(String downloadSource) {
        mEpisodeTitle.setText(mContext.getResources().getString(
                R.string.fp_download_source, downloadSource));
    }

    /**
     * This is the only place mPopup is created, so it must run before the definition header can
     * open a popup; each call builds a new window.
     */
    public void setDownloadResolution(List<String> definitions, String downloadDef) {
        mSelectDefinition = downloadDef;
        mDownloadResolution.setText(mContext.getResources().getString(
                R.string.fp_download_definition, mSelectDefinition));
        mPopup = new DefinitionWindow(mContext, definitions, this);
        mPopup.setSelection(mSelectDefinition);
    }

    public String getDownloadResolution() {
        return mSelectDefinition;
    }

    private void initView(View view) {
        mEpisodeRoot = view.findViewById(R.id.episode_panel);
        // mEpisodeRoot must be found first, because adjustPanelPos sets its width.
        adjustPanelPos();
        mEpisodeTitle = (TextView) view.findViewById(R.id.episode_title);
        mDldDefinitionRoot = (LinearLayout) view.findViewById(R.id.download_definition_root);
        mDldDefinitionRoot.setOnClickListener(this);
        mDownloadResolution = (TextView) view.findViewById(R.id.episode_resolution_text);
        mResolutionSelector = (ImageView) view.findViewById(R.id.fp_download_resolution_selector);
        mGrid = (FSGridView) view.findViewById(R.id.fp_episode);
        mGrid.setOnItemClickListener(this);
        mAdapter = new FSPlayerEpisodeAdapter(mContext, mTemplate, mCurrentMode, mEpisodes);
        // Any other template keeps the grid's own column count, while adjustPanelPos sizes the
        // panel for one column.
        if (mTemplate.equals("grid")) {
            mGrid.setNumColumns(5);
        } else if (mTemplate.equals("list")) {
            mGrid.setNumColumns(1);
        }
        mGrid.setAdapter(mAdapter);
        // The panel starts in EPISODE mode with the download header hidden.
        showDownloadHeader(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (mCurrentMode == EpisodeMode.DOWNLOAD) {
            // In DOWNLOAD mode a tap on a downloaded item shows a short centered toast and stops.
            // Otherwise the item is marked downloaded before the listener runs, so an immediate
            // second tap gets the toast.
            if(mAdapter.isEpisodeDownloaded(mAdapter.getItem(position).getId())) {
                Toast toast = Toast.makeText(mContext, "任务已下载", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            mAdapter.setDownloadedEpisode(mAdapter.getItem(position).getId());
        }
        FSMediaEpisodeEntity.Episode sel = mAdapter.getItem(position);
        if (mCallback != null) {
            mCallback.onEpisodeClick(sel, mCurrentMode);
        }
    }

    public void showDownloadHeader(boolean show) {
        if (show) {
            mCurrentMode = EpisodeMode.DOWNLOAD;
            mEpisodeTitle.setVisibility(View.VISIBLE);
            mDownloadResolution.setVisibility(View.VISIBLE);
            mResolutionSelector.setVisibility(View.VISIBLE);
        } else {
            mCurrentMode = EpisodeMode.EPISODE;
            mEpisodeTitle.setVisibility(View.GONE);
            mDownloadResolution.setVisibility(View.GONE);
            mResolutionSelector.setVisibility(View.GONE);
        }
        mAdapter.setMode(mCurrentMode);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.download_definition_root) {
            changeDldResolution();
        }

    }

    private void changeDldResolution() {
        // With no popup built the tap does nothing; a tap while the popup is open dismisses it.
        if (mPopup != null) {
            if(mPopup.isShowing()) {
                mPopup.dismiss();
            } else {
                int[] location = new int[2];
                mDownloadResolution.getLocationOnScreen(location);
                // Places the popup at the bottom center of the resolution text, in screen
                // coordinates.
                mPopup.showAtLocation(mEpisodeRoot,
                        Gravity.NO_GRAVITY, location[0] + mDownloadResolution.getWidth()/2,
                        location[1] + mDownloadResolution.getHeight()
                );
            }
        }
    }
}

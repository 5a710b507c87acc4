/*
 * Hosts two panels on the right edge of the player: an options panel built in initView and an
 * episode panel built only when createEpisodePanel is called. Both panels share one root view, and
 * each show method resets that view's layout params, so the panel shown last decides the
 * placement. initView starts the options panel hidden, with its favorite, collect, download and
 * share entries off. hide closes both panels before the bar itself.
 */
package com.obrilor.playview.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrilor.playview.BasePlayView;
import com.obrilor.playview.R;
import com.obrilor.video.entity.FSMediaEpisodeEntity;

import java.util.List;

public class RightbarControl extends BaseViewControl {
    @SuppressWarnings("unused")
    private static final String TAG = "RightbarControl";
    
    /**
     * Built in initView, so getOptionsPanel, showOptions and hide need initView first.
     */
    private FSPlayerOptionsPanel mOptionsPanel;
    /**
     * Null until createEpisodePanel runs.
     */
    private FSPlayerEpisodePanel mEpisodePanel;
    
    private ImageView mDownload;
    
    private Context mContext;
    public RightbarControl(BasePlayView.ControlCallBack callBack, Context context) {
        mControlCallBack = callBack;
        mContext = context;
    }

    @Override
    public void initView(LayoutInflater inflater, RelativeLayout parent) {
        View root = inflater.inflate(R.layout.common_rightbar_control_layout, parent);
        mView = root.findViewById(R.id.right_bar_root);
        mOptionsPanel = new FSPlayerOptionsPanel(mContext, mView, mControlCallBack);
        // Starts hidden; showOptions turns it on later.
        mOptionsPanel.show(false);
        mOptionsPanel.showFavorite(false);
        mOptionsPanel.showCollect(false);
        mOptionsPanel.showDownload(false);
        mOptionsPanel.showShare(false);
    }
    
    public FSPlayerOptionsPanel getOptionsPanel() {
        return mOptionsPanel;
    }
    
    public void showOptions(boolean show) {
        mOptionsPanel.show(show);
        if (show && mView != null){
            // The options panel sits right-aligned and vertically centred, sized to its content.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            mView.setLayoutParams(params);
        }
    }
    
    public void showEpisodePanel(boolean show, boolean isLocalPlay) {
        // Dereferences mEpisodePanel directly, so createEpisodePanel must have run first.
        mEpisodePanel.show(show);
        if (show && mView != null) {
            // Local playback gives the panel the full height and shows the download header.
            // Otherwise it is sized to its content and pushed below the top bar.
            if (isLocalPlay) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mView.setLayoutParams(params);
                
                mEpisodePanel.showDownloadHeader(true);
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // The margin equals the top bar height in pixels, so the panel starts just under
                // the top bar.
                int marginTop = mContext.getResources().getDimensionPixelSize(R.dimen.fp_top_bar_height);
                params.topMargin = marginTop;

                mView.setLayoutParams(params);
                mEpisodePanel.showDownloadHeader(false);
            }
        }
    }
    
    public void createEpisodePanel(List<FSMediaEpisodeEntity.Episode> episodes, String playingId, FSPlayerEpisodePanel.EpisodeClickListener listener) {
        // Each call replaces the previous panel, built on the same root view, and starts it
        // hidden.
        mEpisodePanel = new FSPlayerEpisodePanel(mContext, mView, playingId, episodes, listener);
        mEpisodePanel.show(false);
    }
    
    public FSPlayerEpisodePanel getEpisodePanel() {
        return mEpisodePanel;
    }
    
    @Override
    public void onEventMonitor(EventType event) {
        //We will do nothing for now.
    }
    
    @Override
    public void hide() {
        // Both panels are hidden before the bar itself. The episode panel is skipped if
        // createEpisodePanel has not run.
        if (mEpisodePanel != null) {
            mEpisodePanel.show(false);
        }
        mOptionsPanel.show(false);;
        super.hide();
    }
}

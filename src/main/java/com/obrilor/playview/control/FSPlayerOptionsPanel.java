/*
 * Row of option buttons (favorite, collect, download, share) inside a given root. Each button can
 * be shown or hidden on its own. Only the download button acts on a click, passing code 19 with no
 * data to the control callback.
 */
package com.obrilor.playview.control;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.obrilor.playview.BasePlayView;
import com.obrilor.playview.R;

public class FSPlayerOptionsPanel implements View.OnClickListener{
    private static final String TAG = "FSPlayerOptionsPanel";
    private Context mContext;
    private BasePlayView.ControlCallBack mCallback;
    private View mRootView;
    private ImageView mFavorite;
    private ImageView mCollect;
    private ImageView mDownload;
    private ImageView mShare;

    public FSPlayerOptionsPanel(Context context, View root, BasePlayView.ControlCallBack callBack) {
        mContext = context;
        mCallback = callBack;
        initView(root);
    }

    /**
     * Reports showing only for VISIBLE; INVISIBLE and GONE both give false.
     */
    public boolean isShowing() {
        return mRootView.getVisibility() == View.VISIBLE;
    }

    private void initView(View root) {
        // All five views are looked up under the given root, and the four buttons use this panel
        // as their click listener.
        mRootView = root.findViewById(R.id.options_panel);
        mFavorite = (ImageView)root.findViewById(R.id.favorite);
        mFavorite.setOnClickListener(this);
        mCollect = (ImageView)root.findViewById(R.id.collect);
        mCollect.setOnClickListener(this);
        mDownload = (ImageView)root.findViewById(R.id.download);
        mDownload.setOnClickListener(this);
        mShare = (ImageView)root.findViewById(R.id.share);
        mShare.setOnClickListener(this);
    }

    public void show(boolean bShow) {
        showComponent(mRootView, bShow);
    }

    public void showFavorite(boolean show) {
        showComponent(mFavorite, show);
    }

    public void showCollect(boolean show) {
        showComponent(mCollect, show);
    }

    public void showDownload(boolean show) {
        showComponent(mDownload, show);
    }

    public void showShare(boolean show) {
        showComponent(mShare, show);
    }

    /**
     * Hiding uses GONE, so a hidden button takes no space in the layout.
     */
    private void showComponent(View view, boolean show) {
        if (show) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Favorite, collect and share clicks reach this method but have no effect.
        if (id == R.id.download) {
            // A panel built with a null callback ignores the download tap.
            if (mCallback != null) {
                // opens the download episode panel
                mCallback.callBack(19, null);
            }
        }
    }
}

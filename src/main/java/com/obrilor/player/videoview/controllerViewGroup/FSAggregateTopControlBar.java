/*
 * Builds and drives the top bar of the aggregate player. init stores the context and video view,
 * then inflates the bar, adds it to the video view at full width and a fixed height, wires the
 * back and episode controls, and leaves the bar hidden. Setters fill in the title, the source
 * label and the page address. Clicks reach the video view either as a goBack call or as numbered
 * controller events. handleMessage acts on numbered messages only after message 1 has marked the
 * player prepared; message 0 clears that state.
 */
package com.obrilor.player.videoview.controllerViewGroup;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.player.videoview.FSVideoView;
import com.obrilor.player.videoview.R;
import com.obrilor.player.videoview.controllerView.FSControllerBase;
import com.obrilor.video.logger.FSLogcat;

import java.util.List;

public class FSAggregateTopControlBar implements
		FSControllerBase, View.OnClickListener {

	private static final String TAG = "FSAggregateTopControlBar";
    private View mRootView;
    private FSVideoView mVideoView;
    private ImageView mBackButton;
    private TextView mMediaTitleView;
    private TextView mSourceTextView;
    private ImageView mSourceSelector;
    private TextView mSelectEpisode;
    private TextView mUrlTextView;
    private Context mContext;
    private List<String> mSourceList;
    private int mCurrentSouce = 0;
    private boolean mEpisodeShow = false;
    private boolean mIsPrepared = false;

    /**
     * The bar is inflated without a parent, so its size comes from the addView call. The source
     * selector is always hidden, and the bar starts hidden until something makes it visible.
     */
    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = mInflater.inflate(R.layout.aggregation_top_bar, null);
        mVideoView.addView(mRootView, LayoutParams.MATCH_PARENT, mContext
                .getResources().getDimensionPixelSize(R.dimen.fp_aggregate_top_bar_height));
        mBackButton = (ImageView) mRootView.findViewById(R.id.fp_player_goback);
        mBackButton.setOnClickListener(this);
        mMediaTitleView = (TextView) mRootView.findViewById(R.id.fp_media_title);
        mSourceTextView = (TextView) mRootView.findViewById(R.id.fp_media_source);
        mSourceSelector = (ImageView) mRootView.findViewById(R.id.fp_source_selector);
        mSelectEpisode = (TextView) mRootView
                .findViewById(R.id.fp_select_episode);
        mSelectEpisode.setOnClickListener(this);
        mSourceSelector.setVisibility(View.GONE);
        mUrlTextView = (TextView) mRootView.findViewById(R.id.fp_media_url);
        mRootView.setVisibility(View.GONE);
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fp_player_goback) {
            mVideoView.goBack();
        } else if (v.getId() == R.id.fp_select_episode) {
            // mEpisodeShow is cleared only by message 104 in handleMessage, not here. A second
            // click hides the bar and sends event 104, but the flag stays set until handleMessage
            // sees that message.
            if (mEpisodeShow) {
                mRootView.setVisibility(View.GONE);
                mVideoView.notifyControllerViewEvent(104, null);
            } else {
                // On opening, the auto touch manager is hidden and paused before the bar is shown
                // and event 103 is sent. The episode label takes the selected colour, which
                // message 104 later turns back to white.
                mEpisodeShow = true;
                mVideoView.getAutoTouchManger().setVisible(false);
                mVideoView.setPauseAutoTouchManager(true);
                mRootView.setVisibility(View.VISIBLE);
                mVideoView.notifyControllerViewEvent(103, null);
                mSelectEpisode.setTextColor(mContext.getResources().getColor(
                        R.color.agg_select_episode_select_color));
            }
        }
    }

    public void setTitle(final String title) {
    	if(mMediaTitleView != null) {
    		mMediaTitleView.setText(title);
    	}
    }

    /**
     * Must run after init, because mSelectEpisode is only assigned in initView.
     */
    public void setEnableSelEpisode(final boolean enable) {
        if (enable) {
            mSelectEpisode.setVisibility(View.VISIBLE);
        } else {
            mSelectEpisode.setVisibility(View.GONE);
        }
    }
    
    public void setSource(final String source) {
    	// Null or empty hides the label. A non-empty value sets the text and shows the
    	// label.
    	if (TextUtils.isEmpty(source)) {
    		mSourceTextView.setVisibility(View.GONE);
    	} else {
    		mSourceTextView.setVisibility(View.VISIBLE);
    		String sc = mContext.getResources().getString(R.string.source);
        	mSourceTextView.setText(sc + source);
    	}
    }

    /**
     * Does nothing before init. An empty list, or an index at or past the end, hides the label.
     * Otherwise the list is kept in mSourceList and the label shows the source prefix plus
     * sources.get(selected).
     */
    public void setSources(final List<String> sources, final int selected) {
        if (mContext == null || mSourceTextView == null) {
            return;
        }

        if (sources == null || sources.size() == 0 || selected >= sources.size()) {
            mSourceTextView.setVisibility(View.GONE);
            return;
        }

        mSourceList = sources;
        mSourceTextView.setVisibility(View.VISIBLE);
        // Any NullPointerException raised while building the label is logged, and the label is
        // hidden instead of the exception propagating.
        try {
        	String sc = mContext.getResources().getString(R.string.source);
        	mSourceTextView.setText(sc + sources.get(selected));
        } catch (NullPointerException e) {
        	FSLogcat.e(TAG, e.getMessage());
        	mSourceTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void init(final Context context, final FSVideoView videoView, final boolean isFullScreen) {
        mVideoView = videoView;
        mContext = context;
        initView();
    }

    @Override
    public void reset(final boolean resetView) {
        if (mRootView != null) {
            mRootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void schedule() {
    }

    @Override
    public void handleMessage(final Message msg) {
        int what = msg.what;
        if (what == 0) {
            mIsPrepared = false;
        } else if (what == 1) {
            mIsPrepared = true;
        }
        // Until message 1 arrives, every other message is dropped, including 104, so mEpisodeShow
        // and the paused touch manager stay as onClick left them.
        if (!mIsPrepared) {
            return;
        }

        if (what == 104) {
            mEpisodeShow = false;
            mVideoView.setPauseAutoTouchManager(false);
            mSelectEpisode.setTextColor(mContext.getResources().getColor(
                    android.R.color.white));
        } else if (what == 100) {
        	mRootView.setVisibility(View.GONE);
        }
    }

	/**
	 * Null or empty input leaves the previous text in place.
	 */
	public void setUrl(String url) {
		if (url == null || url.equals("")) {
			return;
		}
		if(mUrlTextView != null) {
			// Cut off the query string after "html"
			if (url.contains("html?")) {
				// For "page.html?id=7", indexOf returns 5. Adding the 4 characters of "html" gives
				// 9, and substring(0, 9) keeps "page.html".
				int index = url.indexOf("html?");
				url = url.substring(0, index + "html".length());
			}
			mUrlTextView.setText(mContext.getResources().getString(R.string.fp_url_pre_word) + url);
		}
	}

}

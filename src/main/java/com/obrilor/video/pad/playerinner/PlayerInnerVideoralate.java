/*
 * Shows a related-video list for a player driven by VideoPlayCallback and hands a picked row to a
 * fragment. It mirrors PlayerInner's cycle without extending it. notifyDataChanged resets state,
 * arms the panel and stores the fragment. addViewToParend builds the list from the callback's
 * related videos on the first attach and reuses it later. Picking a row forwards to the outer
 * listener, closes the relation panel and passes the click to the fragment rather than calling
 * play.
 */
package com.obrilor.video.pad.playerinner;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.obrilor.video.entity.FSBaseEntity.Video;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.PlayerInnerBaseAdapter;
import com.obrilor.video.pad.adapter.PlayerInnerRelatedAdapter;
import com.obrilor.video.pad.fragment.MediaVideoBaseFragment;
import com.obrilor.video.pad.play.IPlayCallback.ParentType;
import com.obrilor.video.pad.playcontrol.VideoPlayCallback;
import com.obrilor.video.pad.utils.FSMediaScreen;

import java.util.List;

public class PlayerInnerVideoralate {

	private Activity mContext;
	/**
	 * Set only by notifyDataChanged and cleared by reset; the click handler calls it without a
	 * null check, so notifyDataChanged must have run before any click reaches the list.
	 */
	private MediaVideoBaseFragment mFragment;
	private VideoPlayCallback mPlayCallback;
	private View mView;
	private PlayerInnerBaseAdapter mAdapter;
	private OnItemClickListener mItemClickListener;
	private boolean mIsShow = false;
	private boolean mIsForceCreateView = true;

	public PlayerInnerVideoralate(Activity context, VideoPlayCallback playCallback) {
		this.mContext = context;
		this.mPlayCallback = playCallback;
	}

	public View addViewToParend(ViewGroup viewGroup) {
		if (viewGroup != null) {
			// Nothing is attached until notifyDataChanged has armed the panel and the callback
			// reports that videos exist.
			if (mIsShow && !mPlayCallback.isVideosNull()) {
				if (mIsForceCreateView || mAdapter == null || mView == null) {
					List<Video> list = mPlayCallback.getmRelatedVideos();
					if (list.size() > 0) {
						mAdapter = new PlayerInnerRelatedAdapter(list, mContext.getApplicationContext());
						ListView listView = createListView();
						listView.setOnItemClickListener(mRalateItemClickListener);
						listView.setAdapter(mAdapter);
						mView = listView;
						mIsForceCreateView = false;
					}
				}
				if (mView != null) {
					viewGroup.removeAllViews();
					viewGroup.addView(mView, new LayoutParams(FSMediaScreen.mInnerWidth, LayoutParams.MATCH_PARENT));
					mView.requestFocus();
					// With no play-type check here, the current position is marked on every
					// attach.
					notifyAdapterByPosition(mPlayCallback.getmCurPosition());
				}
			}
		}
		return viewGroup;
	}

	public void notifyDataChanged(OnItemClickListener itemClickListener, MediaVideoBaseFragment fragment) {
		reset();
		this.mIsShow = true;
		this.mIsForceCreateView = true;
		this.mItemClickListener = itemClickListener;
		this.mFragment = fragment;
	}

	public void notifyAdapter() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	public void notifyAdapterByPosition(int positon) {
		if (mAdapter != null) {
			mAdapter.setCurrentPosition(positon);
		}
	}

	OnItemClickListener mRalateItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only a change of position triggers anything; clicking the current row is ignored.
			if (mPlayCallback.getmCurPosition() != position) {
				if (mItemClickListener != null)
					mItemClickListener.onItemClick(parent, view, position, id);
				if (mPlayCallback.getmPlayer() != null)
					mPlayCallback.getmPlayer().dismissParentView(ParentType.TYPE_RELATION);
				mFragment.onListItemClick(parent, view, position, id);
			}
		}
	};

	/**
	 * Builds the list with the same look as the base factory, except for a visible 1 pixel
	 * mp_ralative_line divider. Padding is 18 scaled by mInnerWidthRatio, for example 36 for a
	 * ratio of 2.
	 */
	private ListView createListView() {
		int padding = (int) ((float) 18 * (FSMediaScreen.mInnerWidthRatio));
		ListView listView = new ListView(mContext);
		listView.setVerticalScrollBarEnabled(false);
		listView.setScrollbarFadingEnabled(true);
		listView.setSelector(android.R.color.transparent);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setPadding(padding, padding, padding, padding);
		listView.setDivider(mContext.getResources().getDrawable(R.color.mp_ralative_line));
		listView.setDividerHeight(1);
		listView.setBackgroundColor(mContext.getResources().getColor(R.color.mp_inner_bg));
		return listView;
	}

	/**
	 * Besides what the base reset clears, this also drops the fragment; callers set mIsShow back
	 * to true afterwards, as notifyDataChanged does.
	 */
	protected void reset() {
		this.mIsShow = false;
		this.mIsForceCreateView = true;
		this.mView = null;
		this.mAdapter = null;
		this.mItemClickListener = null;
		this.mFragment = null;
	}
}

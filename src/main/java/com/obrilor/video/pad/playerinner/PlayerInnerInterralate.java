/*
 * Shows the related videos of the current media as a list and plays the one the user picks. It
 * follows the same arm, lazy build and reuse cycle as the episode panel, but it reads the
 * callback's video entity. It marks the playing row only under the VIDEO play type, and a click
 * closes the relation panel.
 */
package com.obrilor.video.pad.playerinner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.obrilor.video.entity.FSBaseEntity.Video;
import com.obrilor.video.entity.FSMediaVideoEntity;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.PlayerInnerRelatedAdapter;
import com.obrilor.video.pad.play.IPlayCallback.ParentType;
import com.obrilor.video.pad.playcontrol.MediaPlayCallback;
import com.obrilor.video.pad.playcontrol.MediaPlayCallback.PlayType;
import com.obrilor.video.pad.utils.FSMediaScreen;

import java.util.List;

public class PlayerInnerInterralate extends PlayerInner {

	public PlayerInnerInterralate(Activity context, MediaPlayCallback playCallback) {
		super(context, playCallback);
	}

	@Override
	public View addViewToParend(ViewGroup viewGroup) {
		if (viewGroup != null) {
			// Requires both an armed panel and the callback reporting that videos exist.
			if (mIsShow && !mPlayCallback.isVideosNull()) {
				if (mIsForceCreateView || mAdapter == null || mView == null) {
					FSMediaVideoEntity entity = mPlayCallback.getmVideoEntity();
					List<Video> list = entity.getVideos();
					// An empty video list builds nothing and keeps the force flag set, so the next
					// attach retries.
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
					// A row is marked only while a related video is playing; otherwise -1 is
					// passed, which is not a valid row index.
					if (mPlayCallback.getmCurPlayType() == PlayType.VIDEO) {
						notifyAdapterByPosition(mPlayCallback.getmCurPosition());
					} else {
						notifyAdapterByPosition(-1);
					}
				}
			}
		}
		return viewGroup;
	}

	@Override
	public void notifyDataChanged(OnItemClickListener itemClickListener) {
		reset();
		this.mIsShow = true;
		this.mIsForceCreateView = true;
		this.mItemClickListener = itemClickListener;
	}

	@Override
	public void notifyAdapter() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void notifyAdapterByPosition(int positon) {
		if (mAdapter != null) {
			mAdapter.setCurrentPosition(positon);
		}
	}

	OnItemClickListener mRalateItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Re-clicking the video already playing is ignored. Otherwise the outer listener runs
			// before the panel is closed and playback of position as VIDEO begins.
			if (mPlayCallback.getmCurPlayType() != PlayType.VIDEO || mPlayCallback.getmCurPosition() != position) {
				if (mItemClickListener != null)
					mItemClickListener.onItemClick(parent, view, position, id);
				if (mPlayCallback.getmPlayer() != null)
					mPlayCallback.getmPlayer().dismissParentView(ParentType.TYPE_RELATION);
				mPlayCallback.play(true, PlayType.VIDEO, position);
			}
		}
	};

	private ListView createListView() {
		int padding = (int) ((float) 18 * (FSMediaScreen.mInnerWidthRatio));
		// The base list is built with a 1 pixel gap. Its transparent divider is then replaced by
		// the mp_ralative_line color, so rows are separated by a visible line.
		ListView lisView = createListView(1, padding);
		lisView.setDivider(mContext.getResources().getDrawable(R.color.mp_ralative_line));
		lisView.setDividerHeight(1);
		return lisView;
	}
}

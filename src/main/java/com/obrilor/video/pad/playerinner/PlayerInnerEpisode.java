/*
 * Shows the current media's episodes as a grid or list and starts playback of the one the user
 * picks. notifyDataChanged arms the panel. The first addViewToParend after that builds the widget
 * from the callback's episode entity, and later calls reuse it, marking the playing row each time.
 * A click on a different episode forwards to the outer listener, closes the episode panel and
 * plays that index as media.
 */
package com.obrilor.video.pad.playerinner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListView;

import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.pad.adapter.PlayerInnerEpisodeAdapter;
import com.obrilor.video.pad.play.IPlayCallback.ParentType;
import com.obrilor.video.pad.playcontrol.MediaPlayCallback;
import com.obrilor.video.pad.playcontrol.MediaPlayCallback.PlayType;
import com.obrilor.video.pad.utils.FSMediaScreen;

public class PlayerInnerEpisode extends PlayerInner {
	public PlayerInnerEpisode(Activity context, MediaPlayCallback playCallback) {
		super(context, playCallback);
	}

	@Override
	public View addViewToParend(ViewGroup viewGroup) {
		if (viewGroup != null) {
			// Nothing is attached until notifyDataChanged has set mIsShow and the callback reports
			// that episodes exist.
			if (mIsShow && !mPlayCallback.isEpisodesNull()) {
				if (mIsForceCreateView || mAdapter == null || mView == null) {
					FSMediaEpisodeEntity entity = mPlayCallback.getmFSMediaEpisodeEntity();
					// With no episodes nothing is built and the force flag stays set, so a later
					// attach tries again.
					if (entity.getEpisodes().size() > 0) {
						createView(entity);
						mIsForceCreateView = false;
					}
				}
				if (mView != null) {
					// The host holds one panel at a time, so its current children are removed
					// before this view is added.
					viewGroup.removeAllViews();
					viewGroup.addView(mView, new LayoutParams(FSMediaScreen.mInnerWidth, LayoutParams.MATCH_PARENT));
					mView.requestFocus();
					// A row is marked only while media is playing; otherwise -1, which is not a
					// valid row index, is passed.
					if (mPlayCallback.getmCurPlayType() == PlayType.MEDIA) {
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

	OnItemClickListener mEpisodeItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clicking the episode already playing as media is ignored; any other click, including
			// any click while another play type is active, goes ahead.
			if (mPlayCallback.getmCurPlayType() != PlayType.MEDIA || mPlayCallback.getmCurPosition() != position) {
				if (mItemClickListener != null)
					mItemClickListener.onItemClick(parent, view, position, id);
				if (mPlayCallback.getmPlayer() != null)
					mPlayCallback.getmPlayer().dismissParentView(ParentType.TYPE_EPISODE);
				mPlayCallback.play(true, PlayType.MEDIA, position);
			}
		}
	};

	private View createView(FSMediaEpisodeEntity entity) {
		mAdapter = new PlayerInnerEpisodeAdapter(entity, mContext.getApplicationContext());
		// Only the template value "grid" selects the five-column grid; any other value gives a
		// list.
		if (entity.getTemplate().equals("grid")) {
			GridView gridView = createGridView();
			gridView.setOnItemClickListener(mEpisodeItemClickListener);
			gridView.setAdapter(mAdapter);
			mView = gridView;
		} else {
			ListView listView = createListView();
			listView.setOnItemClickListener(mEpisodeItemClickListener);
			listView.setAdapter(mAdapter);
			mView = listView;
		}

		return mView;
	}

	private GridView createGridView() {
		// Values are scaled by mInnerWidthRatio and truncated to int; a ratio of 1.5 gives
		// spacings 22 and 18 and padding 27.
		int vSpacing = (int) ((float) 15 * (FSMediaScreen.mInnerWidthRatio));
		int hSpacing = (int) ((float) 12 * (FSMediaScreen.mInnerWidthRatio));
		int padding = (int) ((float) 18 * (FSMediaScreen.mInnerWidthRatio));
		return createGridView(vSpacing, hSpacing, padding);
	}

	private ListView createListView() {
		int padding = (int) ((float) 18 * (FSMediaScreen.mInnerWidthRatio));
		int dHeight = (int) ((float) 15 * (FSMediaScreen.mInnerWidthRatio));
		return createListView(dHeight, padding);
	}
}

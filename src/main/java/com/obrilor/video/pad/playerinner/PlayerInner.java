/*
 * Shared base for side panels that build a list or grid lazily and place it in a host container. A
 * subclass receives the outer click listener in notifyDataChanged, which calls reset and then
 * re-arms the show and rebuild flags. Later calls to addViewToParend build or reuse its view. Both
 * factory methods give their widget the same look: no scroll bar, a transparent selector and the
 * mp_inner_bg background.
 */
package com.obrilor.video.pad.playerinner;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListView;

import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.PlayerInnerBaseAdapter;
import com.obrilor.video.pad.playcontrol.MediaPlayCallback;

public abstract class PlayerInner {
	protected Activity mContext;
	protected MediaPlayCallback mPlayCallback;
	protected View mView;
	protected PlayerInnerBaseAdapter mAdapter;
	protected OnItemClickListener mItemClickListener;
	protected boolean mIsShow = false;
	/**
	 * When true, the next attach rebuilds the adapter and view even if both already exist.
	 */
	protected boolean mIsForceCreateView = true;

	public PlayerInner(Activity context, MediaPlayCallback playCallback) {
		this.mContext = context;
		this.mPlayCallback = playCallback;
	}

	/**
	 * This also hides the panel, so callers must set mIsShow to true again afterwards, as
	 * notifyDataChanged does.
	 */
	protected void reset() {
		this.mIsShow = false;
		this.mIsForceCreateView = true;
		this.mView = null;
		this.mAdapter = null;
		this.mItemClickListener = null;
	}

	public abstract View addViewToParend(ViewGroup viewGroup);

	public abstract void notifyDataChanged(OnItemClickListener itemClickListener);

	public abstract void notifyAdapter();

	public abstract void notifyAdapterByPosition(int positon);

	/**
	 * Spacing and padding are in pixels; the column count is fixed at 5 and columns stretch to
	 * fill the width.
	 */
	public GridView createGridView(int vS, int hS, int padding) {
		GridView gridView = new GridView(mContext);
		gridView.setVerticalSpacing(vS);
		gridView.setHorizontalSpacing(hS);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setScrollbarFadingEnabled(true);
		gridView.setGravity(Gravity.CENTER);
		gridView.setNumColumns(5);
		gridView.setSelector(android.R.color.transparent);
		gridView.setCacheColorHint(Color.TRANSPARENT);
		gridView.setPadding(padding, padding, padding, padding);
		gridView.setBackgroundColor(mContext.getResources().getColor(R.color.mp_inner_bg));
		return gridView;
	}

	/**
	 * The divider is transparent, so dHeight acts as blank spacing between rows.
	 */
	public ListView createListView(int dHeight, int padding) {
		ListView listView = new ListView(mContext);
		listView.setVerticalScrollBarEnabled(false);
		listView.setScrollbarFadingEnabled(true);
		listView.setSelector(android.R.color.transparent);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setPadding(padding, padding, padding, padding);
		listView.setDivider(mContext.getResources().getDrawable(android.R.color.transparent));
		listView.setDividerHeight(dHeight);
		listView.setBackgroundColor(mContext.getResources().getColor(R.color.mp_inner_bg));
		return listView;
	}
}

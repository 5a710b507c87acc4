/*
 * Base list adapter that keeps a data list, a layout inflater and the shared DeleteViewItem
 * instance for subclasses. Counts and item lookups come from the list here, while subclasses build
 * the row views by overriding getView.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrilor.video.pad.manager.DeleteViewItem;

import java.util.List;

public class PersonalBaseAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected LayoutInflater mInflater;
	private List<T> mItemDatas;
	protected DeleteViewItem mFsDeleteItem;

	public PersonalBaseAdapter(Context context, List<T> itemDatas) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mItemDatas = itemDatas;
		mFsDeleteItem = DeleteViewItem.getInstance();
		getDefaultPoster(context);
	}

	@Override
	public int getCount() {
		return mItemDatas != null ? mItemDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Null for a null list or for a position at or past its size.
		return mItemDatas != null && position < mItemDatas.size() ? mItemDatas
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Hands back the view it was given unchanged; rows are only built in subclass overrides.
		return convertView;
	}

	private void getDefaultPoster(Context context) {
	}

	public List<T> getmItemDatas() {
		return mItemDatas;
	}

	public void setmItemDatas(List<T> mItemDatas) {
		this.mItemDatas = mItemDatas;
	}

	/**
	 * Empties the very list object the caller passed in, then drops both references, so getCount
	 * reports 0 afterwards.
	 */
	public void recycleData() {
		if (mItemDatas != null) {
			mItemDatas.clear();
			mItemDatas = null;
		}
		if (mInflater != null) {
			mInflater = null;
		}
	}
}

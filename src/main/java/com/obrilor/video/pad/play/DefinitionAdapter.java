/*
 * List adapter that shows resolution names and colours the selected one orange and the rest white.
 * A row counts as selected when its code equals the selected resolution's code, ignoring case.
 * setSelected only stores the value, so visible rows keep their old colours until the list is
 * redrawn, for example after notifyDataSetChanged.
 */
package com.obrilor.video.pad.play;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;

import java.util.List;

public class DefinitionAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<FSResolution> mData; // 清晰度列表
	private FSResolution mSelectedDefinition;

	public DefinitionAdapter(Context ctx, List<FSResolution> data) {
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mData = data;
	}

	public void setSelected(FSResolution definition) {
		this.mSelectedDefinition = definition;
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty list rather than throwing.
		return (mData == null) ? 0 : mData.size();
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Recycled rows keep their Holder in the view tag, which avoids calling findViewById again
		// for each bind.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(
					R.layout.view_player_defin_list_item, null);
			holder.defNameView = (TextView) convertView
					.findViewById(R.id.player_defin_name_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		TextView defNameView = holder.defNameView;
		defNameView.setText(mData.get(position).name);
		// 选中判断
		boolean isEqual = false;
		// When a code is null the comparison throws, the catch logs it, and isEqual stays false,
		// so the row is drawn white.
		try {
			if (mSelectedDefinition != null
					&& mSelectedDefinition.code.equalsIgnoreCase(mData.get(
							position).code))
				isEqual = true;
			else
				isEqual = false;
		} catch (Exception e) {
			FSLogcat.d("DefinitionAdapter", "getView() ", e);
		}
		// The colour is set on every bind, so a recycled row never keeps the highlight from an
		// earlier position.
		if (isEqual)
			defNameView.setTextColor(Color.parseColor("#f76300"));
		else
			defNameView.setTextColor(Color.WHITE);

		return convertView;
	}

	static class Holder {
		public TextView defNameView;
	}
}

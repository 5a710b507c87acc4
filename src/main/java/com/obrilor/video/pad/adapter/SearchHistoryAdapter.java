/*
 * Shows search history strings as single-line rows: each row is inflated once and its TextView is
 * then reused through the view tag.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrilor.video.pad.R;

import java.util.List;

/**
 * 搜索历史的Adapter
 */
public class SearchHistoryAdapter extends SearchBaseAdapter<String> {

	public SearchHistoryAdapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.search_history_item, null);

			holder.searchText = (TextView) convertView
					.findViewById(R.id.search_history_text);

			// Stores the holder on the view so that a recycled row reaches its TextView through
			// getTag instead of findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.searchText.setText(mItemDatas.get(position));
		holder.searchText.setSingleLine(true);
		holder.searchText.setEllipsize(TextUtils.TruncateAt.END);
		// The scaled size has a floor of 16, so a computed 10 becomes 16 while a computed 24 stays
		// 24.
		holder.searchText.setTextSize(Math.max(setTextSize(20), 16.0F));
		return convertView;
	}

}

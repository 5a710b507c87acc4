package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrilor.video.pad.R;

import java.util.List;

/**
 * 搜索提示词的Adapter：每行一个提示词，行布局由调用方给出
 */
public class SearchAdapter extends SearchBaseAdapter<String> {

	private int mItemLayout;

	public SearchAdapter(Context context, List<String> list, int itemLayout) {
		super(context, list);
		this.mItemLayout = itemLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(mItemLayout, parent, false);
			holder.searchText = (TextView) convertView.findViewById(R.id.search_prompt_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.searchText.setText(mItemDatas.get(position));
		holder.searchText.setTextSize(Math.max(setTextSize(20), 16.0F));
		return convertView;
	}
}

/*
 * Shows hot search words as rows: each row is inflated once, and on every bind its text is resized
 * and padded for the current screen width before the word is set.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSMediaConstant;

import java.util.List;

/**
 * 搜索热词adapter
 */
public class SearchHotWordAdapter extends SearchBaseAdapter<String> {

	public SearchHotWordAdapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.search_hotword_item, null);
			viewHolder.searchText = (TextView) convertView.findViewById(R.id.search_hotword_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Sizing runs on every bind, recycled rows included, so each row matches the current
		// window values before its word is set.
		ajustView(viewHolder, position);
		viewHolder.searchText.setText(mItemDatas.get(position));
		return convertView;
	}

	
	/**
	 * 需要动态调整一些模块布局，比例尺以1280*800为参考
	 * @param vh
	 * @param position
	 */
	private void ajustView(ViewHolder vh, int position){
		
		// Same floor of 16 as the history rows; for example, a scaled size of 12 is raised to 16.
		vh.searchText.setTextSize(Math.max(setTextSize(20), 16.0F));
		
		// 间隔按屏幕宽度相对1280的比例计算
		int w = (FSMediaConstant.windowWidth * 30) / FSMediaConstant.DEFAULTWIDTH;
		// w is 30 scaled by windowWidth / DEFAULTWIDTH in integer arithmetic: at a width equal to
		// DEFAULTWIDTH it is 30, at twice that width 60, and any fraction is dropped.
		vh.searchText.setPadding(w, 0, w, 0);
		vh.searchText.setPadding(0, 0, w, 0);
	}

}

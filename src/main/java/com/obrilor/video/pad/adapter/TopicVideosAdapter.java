/*
 * Lists a topic's videos by name and highlights one row, chosen through setmCurPosition, with a
 * red text color and a selected background. The other rows get grey text and the default
 * background. The adapter keeps its own copy of the videos; setItems copies a new list in and
 * refreshes. setmCurPosition does not notify, so the highlight moves only when rows are next
 * bound, for example after notifyDataSetChanged or setItems.
 */
package com.obrilor.video.pad.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSBaseEntity.Video;
import com.obrilor.video.pad.FSApadApp;
import com.obrilor.video.pad.R;

import java.util.ArrayList;
import java.util.List;

public class TopicVideosAdapter extends BaseAdapter {

	private List<Video> mTopicVideos;
	/**
	 * Starts at 0, so the first video is highlighted until another position is set.
	 */
	private int mCurPosition;
	private int mSelColor;
	private int mNormalColor;
	private Boolean mIsInner;

	public TopicVideosAdapter(List<Video> list) {
		mTopicVideos = new ArrayList<FSBaseEntity.Video>();
		mCurPosition = 0;
		mIsInner = false;
		mTopicVideos.addAll(list);
		// Both colors are resolved once here, so getView does no resource lookups.
		mSelColor = FSApadApp.getInstance().getResources().getColor(
				R.color.obrilor_textcolor_fire_red);
		mNormalColor = FSApadApp.getInstance().getResources().getColor(
				R.color.mp_878787);
	}

	/**
	 * [替换当前视频数据并刷新]
	 * 
	 * @param arrayList
	 */
	public void setItems(List<Video> arrayList) {

		// Skips the update when given the adapter's own list, which clear() would otherwise empty
		// before the copy.
		if (mTopicVideos != arrayList) {
			mTopicVideos.clear();
			mTopicVideos.addAll(arrayList);
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		return mTopicVideos != null ? mTopicVideos.size() : 0;
	}

	public Object getItem(int position) {
		// Returns null instead of throwing for positions at or past the end.
		return mTopicVideos != null && mTopicVideos.size() > position ? mTopicVideos
				.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public void setmIsInner(Boolean mIsInner) {
		this.mIsInner = mIsInner;
	}

	public void setmCurPosition(int position) {
		this.mCurPosition = position;
	}

	/*
	 * 当前选中位置的条目使用高亮颜色和选中背景。
	 * 
	 * @param position
	 *            当前条目的位置
	 * 
	 * @param convertView
	 *            当前条目的view
	 * 
	 * @param parent
	 *            父容器
	 * 
	 * @return 当前条目 convertView
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh;
		if (convertView != null && convertView.getTag() != null) {
			vh = (ViewHolder) convertView.getTag();
		} else {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(FSApadApp.getInstance()).inflate(
					R.layout.topic_videos_layout, null);
			vh.videoNameTextView = (TextView) convertView
					.findViewById(R.id.topic_video_name);
			convertView.setTag(vh);
		}

		if (mTopicVideos != null && mTopicVideos.size() > position) {
			vh.videoNameTextView.setText(mTopicVideos.get(position).getName());
			// Both branches set the color and the background, because a recycled row would
			// otherwise keep the highlight from the position it showed before.
			if (position == mCurPosition) {
				vh.videoNameTextView.setTextColor(mSelColor);
				convertView.setBackgroundResource(R.drawable.mp_select_selected_icon);
			}else{
				vh.videoNameTextView.setTextColor(mNormalColor);
				convertView.setBackgroundResource(R.drawable.mp_select_default_icon);
			}
		}

		return convertView;
	}

	private class ViewHolder {
		TextView videoNameTextView;
	}

}

/*
 * Shows related topics as rows with a poster image and a topic name, reading from the adapter's
 * own copy of the topics. The constructor and setItems both copy elements in, so later changes to
 * the caller's list are not seen. setItems does not call notifyDataSetChanged itself. getItem
 * always returns null, so rows are bound by indexing the list directly in getView.
 */
package com.obrilor.video.pad.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity.Topic;
import com.obrilor.video.pad.FSApadApp;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.widget.FSImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TopicRelateAdapter extends BaseAdapter {

	/**
	 * Owned by the adapter and filled only by copying, so it never aliases a caller's list.
	 */
	private List<Topic> mTopics;
	
	public TopicRelateAdapter(List<Topic> list){
		mTopics = new ArrayList<Topic>();
		mTopics.addAll(list);
	}
	
	/**
	 * [替换当前专题数据]
	 * 
	 * @param arrayList
	 */
	public void setItems(List<Topic> arrayList){
		// The identity check matters because clearing the list and then copying from that same
		// object would leave it empty.
		if (mTopics != arrayList) {
			mTopics.clear();
			mTopics.addAll(arrayList);
		}
	}
	
	@Override
	public int getCount() {
		return mTopics != null ? mTopics.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * @param position	当前条目的位置
	 * 
	 * @param convertView 当前条目的view
	 * 
	 * @param parent   父容器
	 * 
	 * @return 当前条目 convertView
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view that has no holder in its tag is treated like a missing view and is
		// inflated again.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			// Inflated through the application instance with no parent, so it does not depend on
			// any activity context.
			convertView = LayoutInflater.from(FSApadApp.getInstance()).inflate(R.layout.topic_relate_item_layout, null);
			holder.postImageView = (ImageView) convertView.findViewById(R.id.topic_related_item_image);
			holder.topicNameTextView = (TextView) convertView.findViewById(R.id.topic_related_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Positions past the end leave the row unbound instead of throwing.
		if (mTopics != null && mTopics.size() > position) {
			holder.topicNameTextView.setText(mTopics.get(position).getName());
			FSImageLoader.displayPoster(mTopics.get(position).getStill(), holder.postImageView);
		}
		
		return convertView;
	}
	
	private class ViewHolder{
		ImageView postImageView;
		TextView topicNameTextView;
	}

}

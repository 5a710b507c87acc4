/*
 * Adapts a list of short-video search results to list rows, each showing a still image, name,
 * duration and a play count shortened to 万 or 亿 units. The constructor stores the caller's list
 * itself rather than a copy, so addAll appends to that same list before notifying observers.
 * getView caches a ViewHolder in each row's tag and attaches a fresh click listener per bind. The
 * listener logs the chosen video and builds an FSEnterMediaEntity from its id and name.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity.Video;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.widget.FSImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 *  [短视频搜索结果数据适配器]
 */
public class SearchShortVideoResultAdapter extends BaseAdapter {
	
	/**
	 * Used by the constructor to obtain the inflater and later by getVv to read the play-count
	 * format string.
	 */
	Context mContext;
	
	List<Video> mData = new ArrayList<Video>();
	
	LayoutInflater inflater;

	public SearchShortVideoResultAdapter(Context context, List<Video> data) {
		mContext = context;
		// The initial empty ArrayList is replaced by the caller's list, so the adapter and the
		// caller share one list object.
		mData=data;
		inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Only a non-empty list is appended and only then are observers notified, so a null or empty
	 * argument causes no refresh.
	 */
	public void addAll(List<Video> data){
		if (data != null && data.size() > 0) {
			mData.addAll(data);
			notifyDataSetChanged();
		}
	}
	
	/*
	 * 复用或创建条目View，并绑定当前位置的视频数据。
	 * 
	 * @param position	当前条目的位置
	 * 
	 * @param convertView  可复用的条目view
	 * 
	 * @param parent   父容器
	 * 
	 * @return 当前条目 convertView
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are inflated only when no recycled view is offered; the holder kept in the tag lets
		// reused rows skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.search_shortvideo_item, null);
			holder.stillImageView = (ImageView) convertView.findViewById(R.id.short_video_item_img);
			holder.filmNameTextView = (TextView) convertView.findViewById(R.id.short_video_item_fileName);
			holder.playTimesTextView = (TextView) convertView.findViewById(R.id.short_video_item_playTimes);
			holder.durationTextView = (TextView) convertView.findViewById(R.id.short_video_item_duration);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Video mVideo = mData.get(position);
		// For a null entry nothing is rebound, so the row keeps whatever text, image and listener
		// it showed before.
		if (mVideo != null) {
			String mStill = mVideo.getStill();
			FSImageLoader.displayStill(mStill, holder.stillImageView);
			String durationTime = mVideo.getDuration();
			holder.durationTextView.setText(durationTime);
			String filmName = mVideo.getName();
			holder.filmNameTextView.setText(filmName);
			//播放次数 转换为x万/亿
			String playTimes = String.valueOf(mVideo.getVv());
			holder.playTimesTextView.setText(getVv(playTimes));
			
			// A new listener is set on every bind, so a recycled row opens the video it currently
			// shows, not the one it was created for.
			convertView.setOnClickListener(new VideoPlayClickListener(mVideo));
		}
		return convertView;
	}
	/*
	 * [取消注册数据观察者]
	 * 
	 * <p>忽略为null的观察者</p>
	 * 
	 * @param observer	要取消注册的观察者
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is ignored instead of being passed to the superclass.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
	/**
	 * Captures the video bound to a row when getView runs, so a click acts on that exact video.
	 */
	public class VideoPlayClickListener implements View.OnClickListener{
		
		private Video mVideo;
		
		public VideoPlayClickListener(Video video){
			mVideo = video;
		}
		
		
		/*
		 * 记录点击日志，并构造进入媒体页的参数实体。
		 * 
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			if (mVideo != null) {
				FSLogger.getInstance().logi(FSLogger.LT.ACTION,"搜索结果页->item点击->video name = "+mVideo.getName()+"->mVideo Id = "+mVideo.getId());
				// Built from the video id, three empty strings and the video name.
				new FSEnterMediaEntity(mVideo.getId(),  "", "", "", mVideo.getName());
			}
		}

	
		
		
	}
	//===============================================================Holder===========================================================
	static class ViewHolder{
		ImageView stillImageView;
		TextView filmNameTextView;
		TextView playTimesTextView;
		TextView durationTextView;
	}
	

	
	
	//==========================================================根据播放量显示成x万/亿=============================================
	/**
	 * 
	 * [获取短视频播放量]
	 * 
	 * <p>示例：</p>
	 * 		6562321 → 656.23万 <br>
	 *      656223732 → 6.56亿<br>
	 *      6562 → 6562
	 * @param vv 源数据
	 * @return 视频数量字符串
	 */
	private String getVv(String vv){
		// The resource string is used as a format taking one argument, which receives the count
		// text in every branch.
		String formatStr = mContext.getResources().getString(R.string.scroll_play_time);
		if (TextUtils.isEmpty(vv)) {
			return String.format(formatStr, "0");
		}
		// Long.valueOf throws NumberFormatException for text that is not a whole number.
		Long playTimes = Long.valueOf(vv);
		// Counts below 10000 keep the original text, for example 6562 becomes "6562".
		if (playTimes < 10000) {
			return String.format(formatStr, vv);
		}else if (10000 <= playTimes && playTimes < 100000000) {
			// The "###.00" pattern always gives two decimals: 6562321 / 10000.0 = 656.2321, which
			// becomes "656.23万", and 10000 becomes "1.00万".
			DecimalFormat df = new DecimalFormat("###.00");
			String mFormatStr = df.format(playTimes/10000.0)+"万";
			return String.format(formatStr, mFormatStr);
		}else if (playTimes >= 100000000) {
			DecimalFormat df = new DecimalFormat("###.00");
			// Divides by one hundred million, so 656223732 gives 6.56223732, which becomes
			// "6.56亿".
			String mFormatStr = df.format(playTimes/(10000 * 10000.0))+"亿";
			return String.format(formatStr, mFormatStr);
		}
		return String.format(formatStr, "0");
	}



}

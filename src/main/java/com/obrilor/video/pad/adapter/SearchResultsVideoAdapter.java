/*
 * Shows short-video search results as rows with a still image, a duration badge, a name and a view
 * count. Each part is sized from the window size against DEFAULTWIDTH and DEFAULTHEIGHT. getView
 * inflates a row once and then always calls ajustView before setHoderData. Name highlighting is
 * passed to SearchResultsMediaAdapter.setMatchName with the search text given to the constructor.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSMediaConstant;
import com.obrilor.video.pad.widget.FSImageLoader;

import java.util.ArrayList;

public class SearchResultsVideoAdapter extends BaseAdapter {
	
	private static final String TAG = "SearchResultsVideoAdapter";
	private ArrayList<FSBaseEntity.Video> mItems;
	private String mSearchText;
	private Context mContext;
	private LayoutInflater mInflater;
	
	
	public SearchResultsVideoAdapter(Context context, ArrayList<FSBaseEntity.Video> videos, String searchText) {
		super();
		this.mContext = context;
		this.mItems = videos;
		this.mInflater = LayoutInflater.from(mContext);
		this.mSearchText = searchText;
	}



	@Override
	public int getCount() {
		return mItems != null ? mItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null or empty list returns null for any position.
		return (mItems != null && mItems.size() > 0) ? mItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		
		if (convertView != null){
			viewHolder = (ViewHolder) convertView.getTag();
		}else {
			convertView = mInflater.inflate(R.layout.search_results_video_item, null);
			viewHolder = new ViewHolder();
			viewHolder.videoTextLayout = (LinearLayout) convertView.findViewById(R.id.search_result_video_text_body);
			viewHolder.videoImage = (ImageView) convertView.findViewById(R.id.search_result_video_image);
			viewHolder.timeLength = (TextView) convertView.findViewById(R.id.search_result_video_timelength);
			viewHolder.videoName = (TextView) convertView.findViewById(R.id.search_result_video_name);
			viewHolder.videoDescr = (TextView) convertView.findViewById(R.id.search_result_video_description);
			convertView.setTag(viewHolder);
		}
		
		// Sizing runs on every bind, so recycled rows are resized before their data is set.
		ajustView(position, viewHolder);
		
		setHoderData(position, viewHolder);
		
		return convertView;
	}
	
	private void setHoderData(int position, ViewHolder viewHolder){
		
		if (mItems != null && mItems.size() > 0){
			FSBaseEntity.Video video = mItems.get(position);
			FSImageLoader.displayStill(video.getStill(), viewHolder.videoImage);
			setTextViewData(viewHolder.timeLength, video.getDuration());
			// setTextViewData sets visibility from the name, then setMatchName replaces the plain
			// text with the highlighted one. An empty name leaves the view invisible, and
			// setMatchName then does nothing.
			setTextViewData(viewHolder.videoName, video.getName());
			SearchResultsMediaAdapter.setMatchName(viewHolder.videoName, video.getName(), mSearchText);
			// The label and the count are joined, so this string is never empty and the line is
			// always visible.
			setTextViewData(viewHolder.videoDescr, mContext.getString(R.string.video_views) + String.valueOf(video.getVv()));
		}
	}
	
	private void setTextViewData(TextView targetTextView, String str){
		
		if (!TextUtils.isEmpty(str)){
			targetTextView.setVisibility(View.VISIBLE);
			targetTextView.setText(str);
		}else {
			// INVISIBLE, unlike GONE, keeps the view's space, so a row lacking a duration or name
			// keeps its layout.
			targetTextView.setVisibility(View.INVISIBLE);
		}
	}
	
	private void ajustView(int position, ViewHolder viewHolder){
		// 需要平板幅度适配
		ViewGroup.LayoutParams lp = viewHolder.videoImage.getLayoutParams();
		// At the reference window size the image is 232 by 130; the duration badge below is 48 by
		// 26, and integer division drops any fraction.
		lp.width = (FSMediaConstant.windowWidth * 232)/FSMediaConstant.DEFAULTWIDTH;
		lp.height = (FSMediaConstant.windowHeight * 130)/FSMediaConstant.DEFAULTHEIGHT;
		
		ViewGroup.LayoutParams lp2 = viewHolder.timeLength.getLayoutParams();
		lp2.width = (FSMediaConstant.windowWidth * 48)/FSMediaConstant.DEFAULTWIDTH;
		lp2.height = (FSMediaConstant.windowHeight * 26)/FSMediaConstant.DEFAULTHEIGHT;
		viewHolder.timeLength.setTextSize(setTextSize(16));

		// The text body's padding scales with width, while the description's top margin below
		// scales with height, 12 and 10 at the reference size.
		int padding = (FSMediaConstant.windowWidth * 12)/FSMediaConstant.DEFAULTWIDTH;
		viewHolder.videoTextLayout.setPadding(padding, padding, padding, padding);
		
		viewHolder.videoName.setTextSize(setTextSize(18));

		padding = (FSMediaConstant.windowHeight * 10)/FSMediaConstant.DEFAULTHEIGHT;
		LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) viewHolder.videoDescr.getLayoutParams();
		layoutParam.setMargins(0, padding,0, 0);
		viewHolder.videoDescr.setLayoutParams(layoutParam);
		viewHolder.videoDescr.setTextSize(setTextSize(18));
	}

	/**
	 * Same formula as the search base adapter: for example, 18 with a height ratio of 1.5 and a
	 * scaled density of 3 gives 9.
	 */
	private float setTextSize(int textSize){
		return textSize * FSMediaConstant.windowHeightRatio / FSMediaConstant.windowScaledDensity;
	}
	private class ViewHolder{
		LinearLayout videoTextLayout;
		ImageView videoImage;
		TextView timeLength;
		TextView videoName;
		TextView videoDescr;
	}

}

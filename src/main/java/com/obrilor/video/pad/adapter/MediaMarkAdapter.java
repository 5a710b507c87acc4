/*
 * Lists the videos of a video entity as single-layout rows showing each video's name, with at most
 * one row highlighted. getView inflates and sizes a row only when no recycled view is given,
 * keeping its two text views in a ViewHolder tag. It then sets the name and picks the pressed or
 * normal color from mCurrentPosition, which setCurrentPosition changes before redrawing.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaVideoEntity;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSMediaConstant;

public class MediaMarkAdapter extends BaseAdapter {

	private Context mContext;
	private FSMediaVideoEntity mEntity;
	private int mCurrentPosition = -1;
	LayoutInflater mInflater;
	private float mTextSize18;

	public MediaMarkAdapter(FSMediaVideoEntity entity, Context context) {
		mEntity = entity;
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 18 units scaled by window height over DEFAULTHEIGHT, then divided by scaled density to
		// give scaled pixels. For example, height 1200, default 800 and density 1.5 give 18.
		mTextSize18 = (18 * FSMediaConstant.windowHeight / FSMediaConstant.DEFAULTHEIGHT / FSMediaConstant.windowScaledDensity);

	}

	@Override
	public int getCount() {

		if (mEntity == null || mEntity.getVideos() == null
				|| mEntity.getVideos().size() <= 0)
			return 0;
		return mEntity.getVideos().size();
	}

	@Override
	public Object getItem(int position) {
		if (mEntity == null || mEntity.getVideos() == null
				|| mEntity.getVideos().size() <= 0
				|| mEntity.getVideos().size() <= position)
			return null;
		return mEntity.getVideos().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.mediaplayerinfo_select_mark_item, parent, false);
			holder = new ViewHolder();
			holder.mainTitle = (TextView) convertView
					.findViewById(R.id.mp_mark_text1);
			holder.secondaryTitle = (TextView) convertView
					.findViewById(R.id.mp_mark_text2);
			convertView.setPadding(0,
					(int) (7 * FSMediaConstant.windowHeightRatio), 0,
					(int) (7 * FSMediaConstant.windowHeightRatio));
			RelativeLayout.LayoutParams mPlayItemParams = (RelativeLayout.LayoutParams) convertView
					.findViewById(R.id.mp_select_mark_item_lt)
					.getLayoutParams();
			// Rows are 53 units tall, scaled by the height ratio.
			mPlayItemParams.height = (int) (53 * FSMediaConstant.windowHeightRatio);
			LinearLayout.LayoutParams mainTitleParams = (LinearLayout.LayoutParams) holder.mainTitle
					.getLayoutParams();
			mainTitleParams.setMargins(
					(int) (12 * FSMediaConstant.windowWidthRatio), 0, 0, 0);
			holder.mainTitle.setTextSize(mTextSize18);			
			holder.secondaryTitle.setTextSize(mTextSize18);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FSBaseEntity.Video video = (FSBaseEntity.Video) getItem(position);
		// A null item leaves the row's previous name in place.
		if (video != null) {
			holder.mainTitle.setText(video.getName());
		}
		// Both colors are reset for rows that are not highlighted, because recycled rows may still
		// carry the pressed color. secondaryTitle is colored although no text is set for it here.
		if (position == mCurrentPosition) {
			holder.mainTitle.setTextColor(mContext.getResources().getColor(
					R.color.mediaplayer_tab_textcolor_press));
			holder.secondaryTitle.setTextColor(mContext.getResources()
					.getColor(R.color.mediaplayer_tab_textcolor_press));
		} else {
			holder.mainTitle.setTextColor(mContext.getResources().getColor(
					R.color.mediaplayer_tab_textcolor));
			holder.secondaryTitle.setTextColor(mContext.getResources()
					.getColor(R.color.mediaplayer_tab_textcolor));
		}
		return convertView;
	}

	private class ViewHolder {
		TextView mainTitle;
		TextView secondaryTitle;
	}

	/**
	 * Any int is stored; a value outside 0 to count-1 highlights no row.
	 */
	public void setCurrentPosition(int cPosition) {
		mCurrentPosition = cPosition;
		notifyDataSetChanged();
	}
}

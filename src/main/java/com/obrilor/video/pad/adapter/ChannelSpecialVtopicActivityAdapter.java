/*
 * Shows short videos one per cell on a topic activity page, each as a 16:9 still with title,
 * duration and play count. getView inflates the cell once, keeps its views in a GridHolder tag and
 * rebinds them on every call at the same list position. The play label is read from resources once
 * in the constructor and reused for every cell.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.widget.FSImageLoader;

import java.util.List;

public class ChannelSpecialVtopicActivityAdapter extends ChannelActivityBaseAdapter<FSBaseEntity.Video> {

	private static final String TAG = "ChannelSpecialVtopicActivityAdapter";

	/**
	 * Prefix for the play count, loaded once from R.string.channel_play.
	 */
	private String mPlayhint;

	public ChannelSpecialVtopicActivityAdapter(Context mContext, List<FSBaseEntity.Video> mList, int num) {
		super(mContext, num, mList);
		mPlayhint = mContext.getResources().getString(R.string.channel_play);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			GridHolder holder = null;
			if (convertView == null) {
				holder = new GridHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_channel_video_adapter, null);

				holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.short_video_image_layout);
				holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.short_video_title_layout);
				holder.videoImage = (ImageView) convertView.findViewById(R.id.short_video_imageview);
				holder.videoTitle = (TextView) convertView.findViewById(R.id.short_video_name);
				// The holder's videoScore view shows the duration, and videoDescription shows the
				// play count.
				holder.videoScore = (TextView) convertView.findViewById(R.id.short_video_type);
				holder.videoDescription = (TextView) convertView.findViewById(R.id.short_video_grade);
				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}
			if (getItemWidth() != 0) {
				holder.videoImage.getLayoutParams().width = getItemWidth();
				holder.videoImage.getLayoutParams().height = getItemHeight();
			}

			// With IS_ADJUST set, FSChannelDimens spacing and text sizes are applied on every
			// bind, not only on inflation.
			if (FSChannelDimens.IS_ADJUST) {
				holder.titleLayout.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE,
						FSChannelDimens.ITEM_TEXT_LAYOU_TOP_SPACE, FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE,
						FSChannelDimens.ITEM_TEXT_LAYOU_BOTTOM_SPACE);
				holder.imageLayout.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0,
						FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0);
				holder.videoTitle.setTextSize(FSChannelDimens.TEXT_SIZE_NORMAL);
				holder.videoScore.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
				holder.videoDescription.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
				holder.videoDescription.setPadding(0, FSChannelDimens.ITEM_PADDING_SPACE2,0, 0);
			}
			if (getItems() != null && getItems().size() > 0) {
				FSBaseEntity.Video data = getItems().get(position);
				String title = data.getName();
				long playNum = data.getVv();
				String img = data.getStill();
				String time = data.getDuration();

				// A missing title shows as empty and a missing duration as "00".
				holder.videoTitle.setText(TextUtils.isEmpty(title) ? "" : title);
				holder.videoScore.setText(TextUtils.isEmpty(time) ? "00" : time);
				// The count is appended straight after the label with no separator, so a count of
				// 1200 shows as the label text followed by 1200.
				holder.videoDescription.setText(mPlayhint + playNum);

				displayImage(img, holder.videoImage);

			}
		} catch (Exception e) {
			// The cell is still returned, bound only up to the failing step.
			FSLogcat.e(TAG, "getView:erro==>" + e.getMessage());
		}
		return convertView;
	}

	@Override
	public void displayImage(String path, ImageView imageView) {
		// The 16:9 images are video stills, loaded with the still options.
		FSImageLoader.displayStill(path, imageView);
	}

	@Override
	public int getImageWidthRatio() {
		// Fixed 16:9 ratio, matching the still images loaded in displayImage.
		return 16;
	}

	@Override
	public int getImageHeightRatio() {
		return 9;
	}

}

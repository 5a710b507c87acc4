/*
 * Binds media items (FSBaseEntity.Media) into grid cells of a ChannelBaseAdapter, which supplies
 * the item list, the inflater and the cell size through inherited getters. getView inflates
 * item_channel_media_all once for each new cell and keeps its views in a GridHolder tag. On every
 * bind it then resizes the image and applies the adjusted paddings and text sizes when
 * FSChannelDimens.IS_ADJUST is set. It also fills the title, update note, score, description and
 * still image. Stills load through FSImageLoader.displayStill, and the ratio hooks report 16 and
 * 9.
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

/**
 * 节目Item
 * 
 */
public class ChannelVarietyAdapter extends
		ChannelBaseAdapter<FSBaseEntity.Media> {

	private static final String TAG = "ChannelVarietyAdapter";	

	public ChannelVarietyAdapter(Context context, List<FSBaseEntity.Media> list,
			int columnNum) {
		// The base constructor takes the column count before the list, the reverse of this
		// constructor's order.
		super(context, columnNum, list);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			GridHolder viewHolder = null;

			if (convertView == null) {
				viewHolder = new GridHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.item_channel_media_all, null);
				viewHolder.imageLayout = (RelativeLayout) convertView
						.findViewById(R.id.display_all_image_layout);

				viewHolder.titleLayout = (RelativeLayout) convertView
						.findViewById(R.id.display_all_title_layout);

				viewHolder.videoImage = (ImageView) convertView
						.findViewById(R.id.display_all_imageview);
				viewHolder.videoTitle = (TextView) convertView
						.findViewById(R.id.display_all_name);
				viewHolder.videoUpdata = (TextView) convertView
						.findViewById(R.id.display_all_type);
				viewHolder.videoScore = (TextView) convertView
						.findViewById(R.id.display_all_grade);
				viewHolder.videoDescription = (TextView) convertView
						.findViewById(R.id.display_all_description);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (GridHolder) convertView.getTag();
			}

			// The size is applied on every bind, not only at inflation. A width of 0 keeps the
			// layout's own image size.
			if (getItemWidth() != 0) {
				viewHolder.videoImage.getLayoutParams().width = getItemWidth();
				viewHolder.videoImage.getLayoutParams().height = getItemHeight();
			}

			// These paddings and text sizes are reapplied on each bind. When IS_ADJUST is false,
			// the values from the layout stay in place.
			if (FSChannelDimens.IS_ADJUST) {
				viewHolder.titleLayout
						.setPadding(
								FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE,
								FSChannelDimens.ITEM_TEXT_LAYOU_TOP_SPACE,
								FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE,
								FSChannelDimens.ITEM_TEXT_LAYOU_BOTTOM_SPACE);
				viewHolder.imageLayout
						.setPadding(
								FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE,
								0,
								FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE,
								0);
				viewHolder.videoTitle
						.setTextSize(FSChannelDimens.TEXT_SIZE_NORMAL);
				viewHolder.videoScore
						.setTextSize(FSChannelDimens.TEXT_SIZE_NORMAL);
				viewHolder.videoUpdata
						.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
				viewHolder.videoDescription
						.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
				viewHolder.videoDescription.setPadding(0,
						FSChannelDimens.ITEM_PADDING_SPACE2, 0, 0);
			}

			// No binding happens for an empty or null list, so a recycled cell keeps showing its
			// previous content.
			if (getItems() != null && getItems().size() > 0) {
				viewHolder.videoDescription.setVisibility(View.VISIBLE);
				FSBaseEntity.Media item = getItems().get(position);

				String name = item.getName();
				String upinfo = item.getUpdate();
				String uri = item.getStill();
				String score = item.getScore();
				String aword = item.getAword();

				// A null or empty tagline shows as blank text.
				viewHolder.videoDescription
						.setText(TextUtils.isEmpty(aword) ? "" : aword);
				viewHolder.videoTitle.setText(name);
				// Both branches are needed. GONE removes the label from the layout when the note
				// is empty, and a recycled cell that was hidden must be made visible again before
				// its text is set.
				if (TextUtils.isEmpty(upinfo)) {
					viewHolder.videoUpdata.setVisibility(View.GONE);
				} else {
					viewHolder.videoUpdata.setVisibility(View.VISIBLE);
					viewHolder.videoUpdata.setText(upinfo);
				}
				// Same rule as the update note: an empty score hides the label entirely.
				if (TextUtils.isEmpty(score)) {
					viewHolder.videoScore.setVisibility(View.GONE);
				} else {
					viewHolder.videoScore.setVisibility(View.VISIBLE);
					viewHolder.videoScore.setText(score);
				}
				displayImage(uri, viewHolder.videoImage);
			}
		} catch (Exception e) {
			// Only the exception message is logged, and the cell is returned as far as it was
			// bound.
			FSLogcat.e(TAG, "getView:erro==>"+e.getMessage());
		}
		return convertView;
	}

	@Override
	public void displayImage(String uri, ImageView imageView) {
		FSImageLoader.displayStill(uri, imageView);
	}

	/**
	 * Width part of the 16:9 image ratio reported to the base class.
	 */
	@Override
	public int getImageWidthRatio() {
		return 16;
	}

	@Override
	public int getImageHeightRatio() {
		return 9;
	}

}

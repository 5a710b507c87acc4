/*
 * Binds short videos (FSBaseEntity.Video) into grid cells of a ChannelBaseAdapter, one video per
 * cell. Each cell is inflated once from item_channel_video_adapter, with its views kept in a
 * GridHolder tag. On every bind the cell is resized, restyled when FSChannelDimens.IS_ADJUST is
 * set, and filled with a title, a duration, play-count text and a poster image loaded through
 * FSImageLoader.displayPoster. The play-count label joins a hint string, read once in the
 * constructor, with the base class's getVvString formatting.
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
 * 短视频频Item
 * 
 */
public class ChannelVideoAdapter extends
		ChannelBaseAdapter<FSBaseEntity.Video> {

	private static final String TAG = "ChannelVideoAdapter";
	private String mPlayhint;

	public ChannelVideoAdapter(Context context, List<FSBaseEntity.Video> list,
			int columnNum) {
		super(context, columnNum, list);
		// Read once here, so each bind only has to concatenate strings.
		mPlayhint = context.getResources().getString(R.string.channel_play); 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			GridHolder holder = null;
			if (convertView == null) {
				holder = new GridHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.item_channel_video_adapter, null);

				holder.imageLayout = (RelativeLayout) convertView
						.findViewById(R.id.short_video_image_layout);

				holder.titleLayout = (RelativeLayout) convertView
						.findViewById(R.id.short_video_title_layout);

				holder.videoImage = (ImageView) convertView
						.findViewById(R.id.short_video_imageview);
				holder.videoTitle = (TextView) convertView
						.findViewById(R.id.short_video_name);
				// The videoScore field holds the short_video_type view and shows the duration. The
				// videoDescription field holds short_video_grade and shows the play count.
				holder.videoScore = (TextView) convertView
						.findViewById(R.id.short_video_type);
				holder.videoDescription = (TextView) convertView
						.findViewById(R.id.short_video_grade);

				convertView.setTag(holder);

			} else {
				holder = (GridHolder) convertView.getTag();
			}

			// Resized on every bind. A width of 0 keeps the layout's size.
			if (getItemWidth() != 0) {
				holder.videoImage.getLayoutParams().width = getItemWidth();
				holder.videoImage.getLayoutParams().height = getItemHeight();
			}

			if (FSChannelDimens.IS_ADJUST) {
				holder.titleLayout
						.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE,
								FSChannelDimens.ITEM_TEXT_LAYOU_TOP_SPACE,
								FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE,
								FSChannelDimens.ITEM_TEXT_LAYOU_BOTTOM_SPACE);
				holder.imageLayout
						.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE,
								0, FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE,
								0);
				holder.videoTitle
						.setTextSize(FSChannelDimens.TEXT_SIZE_NORMAL);
				holder.videoScore
						.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
				holder.videoDescription
						.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
				holder.videoDescription.setPadding(0,
						FSChannelDimens.ITEM_PADDING_SPACE2, 0, 0);
			}

			// Nothing is bound for an empty or null list, so a recycled cell then keeps its old
			// content.
			if (getItems() != null && getItems().size() > 0) {

				FSBaseEntity.Video item = getItems().get(position);
				String name = item.getName();
				long play = item.getVv();
				String uri = item.getStill();
				String dur = item.getDuration();
				
				// A null or empty name shows as blank text.
				holder.videoTitle.setText(TextUtils.isEmpty(name) ? ""
						: name);
				// A missing duration shows as "00".
				holder.videoScore.setText(TextUtils.isEmpty(dur) ? "00" : dur);
				
				// The label is the hint followed by whatever getVvString returns for the play
				// count, such as 12000. The formatting of the count lives in the base class.
				holder.videoDescription.setText(mPlayhint+getVvString(play));
				displayImage(uri, holder.videoImage);
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, "getView:erro==>"+e.getMessage());
		}
		
		return convertView;
	}

	@Override
	public void displayImage(String uri, ImageView imageView) {
		FSImageLoader.displayPoster(uri, imageView);
	}

	@Override
	public int getImageWidthRatio() {
		return 16;
	}

	@Override
	public int getImageHeightRatio() {
		return 9;
	}

}

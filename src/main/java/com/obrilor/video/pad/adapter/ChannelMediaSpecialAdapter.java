/*
 * Shows topics one per cell as a 16:9 still with a name. getView inflates the cell once and keeps
 * its views in a GridHolder tag. On each call it resizes the image from the base class item size,
 * applies FSChannelDimens spacing when IS_ADJUST is set, and binds the topic at the same position.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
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

public class ChannelMediaSpecialAdapter extends ChannelBaseAdapter<FSBaseEntity.Topic> {

	private static final String TAG = "ChannelMediaSpecialAdapter";

	public ChannelMediaSpecialAdapter(Context mContext, List<FSBaseEntity.Topic> mList, int num) {
		// No template is passed, so the image choice below never depends on one.
		super(mContext, num, mList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			GridHolder holder = null;
			if (convertView == null) {
				holder = new GridHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_channel_media_special, null);

				holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.display_special_image_layout);
				holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.display_special_title_layout);
				holder.videoImage = (ImageView) convertView.findViewById(R.id.display_special_imageview);
				holder.videoTitle = (TextView) convertView.findViewById(R.id.display_special_name);
				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}
			// A zero item width leaves the image at the layout's own size.
			if (getItemWidth() != 0) {
				holder.videoImage.getLayoutParams().width = getItemWidth();
				holder.videoImage.getLayoutParams().height = getItemHeight();
			}

			if (FSChannelDimens.IS_ADJUST) {
				holder.titleLayout.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE,
						FSChannelDimens.ITEM_TEXT_LAYOU_TOP_SPACE, FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE,
						FSChannelDimens.ITEM_TEXT_LAYOU_BOTTOM_SPACE);

				holder.imageLayout.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0,
						FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0);

				holder.videoTitle.setTextSize(FSChannelDimens.TEXT_SIZE_NORMAL);
			}
			// Only the name and still URL are read. With a null or empty list the cell is returned
			// without rebinding.
			if (getItems() != null && getItems().size() > 0) {
				FSBaseEntity.Topic data = getItems().get(position);
				String title = data.getName();
				String img = data.getStill();
				holder.videoTitle.setText(title);
				displayImage(img, holder.videoImage);

			}
		} catch (Exception e) {
			FSLogcat.e(TAG, "getView:erro==>" + e.getMessage());
		}
		return convertView;
	}

	@Override
	public void displayImage(String path, ImageView imageView) {
		// Topics always load with the still options, matching the fixed 16:9 ratio below.
		FSImageLoader.displayStill(path, imageView);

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

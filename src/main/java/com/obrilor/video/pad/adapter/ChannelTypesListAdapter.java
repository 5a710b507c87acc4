/*
 * Supplies rows for a channel category list, each showing a channel's icon and name. The
 * constructor copies the caller's list and works out one square icon size from the screen width,
 * and getView binds a channel into each row through a ViewHolder kept in the row's tag. One
 * selected index is shared between setSelection and getView: the row at that index gets getIcon3
 * and the app_color text, and every other row gets getIcon2 and the normal text color.
 * getSelChannel maps a channel back to its index, whose result can be passed to setSelection, and
 * releaseData empties the adapter.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.video.entity.FSChannelsEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.widget.FSImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 类别Item
 * 
 */

public class ChannelTypesListAdapter extends BaseAdapter {

	/**
	 * Icon side is half of one column's share of the screen width.
	 */
	private static final float IMAGE_WIDTH_FACTOR = 0.5f;
	// 数据
	private List<FSChannelsEntity.Channel> mChannelList;
	private LayoutInflater mLayoutInflater;
	/**
	 * Index of the highlighted row. It starts at the first row and is never checked against the
	 * list size, so a value such as -1 highlights nothing.
	 */
	private int mSelection = 0;
	private int mTextViewPressedColor = 0;
	private int mTextViewNormalColor = 0;
	private int mItemImageWidth;
	private int mWidthFactor = 0;

	public ChannelTypesListAdapter(Context context, List<FSChannelsEntity.Channel> mGridList,
			int widthFactor) {
		// Because the list is copied, later changes to the caller's list do not reach this
		// adapter.
		mChannelList = new ArrayList<FSChannelsEntity.Channel>(mGridList);
		mWidthFactor = widthFactor;
		init(context);
	}

	private void init(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		mTextViewPressedColor = context.getResources().getColor(
				R.color.app_color);
		mTextViewNormalColor = context.getResources().getColor(
				R.color.app_text_normal_color);
		// Must run after mWidthFactor is assigned in the constructor, since the icon size divides
		// by it.
		initItemImageWidth(context);
	}

	@Override
	public int getCount() {
		return mChannelList == null ? 0 : mChannelList.size();
	}

	@Override
	public FSChannelsEntity.Channel getItem(int position) {
		// Out-of-range positions, including any position after releaseData, return null instead of
		// throwing.
		if (mChannelList != null && position <= (mChannelList.size() - 1)
				&& position >= 0) {
			return mChannelList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getSelection() {
		return mSelection;
	}

	/**
	 * Linear search that matches both name and id with equals. It returns the first matching
	 * index, or -1 when nothing matches.
	 */
	public int getSelChannel(FSChannelsEntity.Channel channel) {
		for (int i = 0; i < mChannelList.size(); i++) {
			FSChannelsEntity.Channel obj = mChannelList.get(i);
			if (obj.getName().equals(channel.getName())
					&& obj.getId().equals(channel.getId())) {
				return i;
			}
		}
		return -1;
	}

	public void setSelection(int selection) {
		this.mSelection = selection;
		// Redraws the visible rows so the old row loses the selected icon and color and the new
		// row gains them.
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		try {

			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mLayoutInflater.inflate(
						R.layout.item_channel_types_list_adapter, null);

				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.channel_types_list_adapter_icon);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.channel_types_list_adapter_name);
				// Sizing happens only when a row is first inflated, since every row shares one
				// fixed size. A computed size of 0 keeps the layout's own icon size.
				if (mItemImageWidth != 0) {
					viewHolder.icon.getLayoutParams().width = mItemImageWidth;
					viewHolder.icon.getLayoutParams().height = mItemImageWidth;
				}

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			boolean isSelected = false;
			if (position == mSelection) {
				isSelected = true;
			}

			if (mChannelList != null && mChannelList.size() > 0) {
				FSChannelsEntity.Channel mChannelType = mChannelList
						.get(position);

				if (FSChannelDimens.IS_ADJUST) {
					viewHolder.name
							.setTextSize(FSChannelDimens.TEXT_SIZE_NORMAL);
				}
				viewHolder.name.setText(mChannelType.getName());
				String iconTmp;
				int textColor;
				if (isSelected) {
					iconTmp = mChannelType.getIcon3();
					textColor = mTextViewPressedColor;
				} else {
					iconTmp = mChannelType.getIcon2();
					textColor = mTextViewNormalColor;
				}
				displayImage(iconTmp, viewHolder.icon);
				viewHolder.name.setTextColor(textColor);
			}
		} catch (Exception e) {
			// Any failure while binding is logged, and the row view is returned as it stands.
			FSLogcat.e("ChannelTypesListAdapter", "getView", e);
		}
		return convertView;
	}
	
	public void displayImage(String uri, ImageView imageView){
		FSImageLoader.displayChannel(uri, imageView);
	}
	

	/**
	 * Example: a screen width of 1280 and a width factor of 4 give 1280 / 4 * 0.5 = 160 pixels per
	 * side. widthFactor must be non-zero.
	 */
	private void initItemImageWidth(Context context) { 
		// 图标宽度和高度一致
		mItemImageWidth = (int) (FSChannelDimens.SCREEN_WIDTH / mWidthFactor * IMAGE_WIDTH_FACTOR);
	}

	/**
	 * After this, getCount returns 0. The inflater is dropped too, so getView can no longer
	 * inflate new rows.
	 */
	public void releaseData() {
		if (mChannelList != null) {
			mChannelList.clear();
		}

		if (mLayoutInflater != null) {
			mLayoutInflater = null;
		}
	}

	private static class ViewHolder {
		ImageView icon;
		TextView name;
	}

}

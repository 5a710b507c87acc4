/*
 * Lays a flat list of media items out as rows of num cells for a list view. getCount reports rows,
 * not items. getView builds each row once as a horizontal LinearLayout of num inflated cells, then
 * on every call binds cell i of row r to item r*num+i. Empty or null cells are hidden and lose
 * their click handlers, while filled cells pass clicks to the list's own item click listener with
 * the item index. The template sets the image ratio and loader, and mIsStill carries the
 * still-or-poster choice from getImageWidthRatio to initItem.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.utils.FSOpen;
import com.obrilor.video.pad.widget.FSImageLoader;

import java.util.List;

public class ChannelMediaRecommendAdapter extends ChannelBaseAdapter<FSBaseEntity.Media> {

	private static final String TAG = "ChannelMediaRecommendAdapter";

	/**
	 * Cells per row. The constructor overwrites the default of 6 and also passes the same value to
	 * the base class. It must be above zero, since getCount divides by it and getView sizes the
	 * cell array with it.
	 */
	public int num = 6;

	/**
	 * After getView binds a row, this holds the number of filled cells for a short row and 0 for a
	 * full one; reSetData overwrites it directly.
	 */
	private int lastCol = 0;

	/**
	 * Set to true only inside getImageWidthRatio under the CSTILL template, and never reset.
	 * initItem reads it, so the poster URL is used until that method has run.
	 */
	private boolean mIsStill;

	/**
	 * Tag of a row view, with one cell holder per slot in slot order, so a recycled row is rebound
	 * without inflating again.
	 */
	private static class ViewHolder {
		private GridHolder[] items;
	}

	public ChannelMediaRecommendAdapter(Context mContext, List<FSBaseEntity.Media> mList,
			int num, String template) {
		super(mContext, num, mList, template);
		this.num = num;
	}

	/**
	 * Item count divided by num, rounded up: 13 items with num 6 give 13/6 = 2, plus 1 for the
	 * remainder, so 3 rows. A null list gives 0.
	 */
	@Override
	public int getCount() {
		if (getItems() == null) {
			return 0;
		} else {
			int size = getItems().size();
			int temp = 0;
			if (size % num == 0) {
				temp = size / num;
			} else {
				temp = size / num + 1;
			}

			return temp;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder viewHolder;
			// The slot count of a row is fixed when it is created; a recycled row brings its
			// holder back through the tag.
			if (convertView == null) {
				convertView = new LinearLayout(parent.getContext());

				viewHolder = new ViewHolder();
				viewHolder.items = new GridHolder[num];

				for (int i = 0; i < num; i++) {
					viewHolder.items[i] = getViewItem();
					((ViewGroup) convertView).addView(viewHolder.items[i].rootView);
				}

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			boolean isRecorded = false;
			// Binding covers every slot of the row, so no slot keeps what the recycled row last
			// showed. Slot i of row position shows item position*num+i;
			// with num 6, row 2 slot 1 is item 13.
			for (int i = 0; i < num; i++) {
				// Passed as both position and id to all three listeners below, so a click on
				// image, title or cell reports the item index, not the row index.
				final int cur = position * num + i;
				if (cur < getItems().size()) {
					FSBaseEntity.Media data = getItems().get(cur);
					if (data != null) {
						viewHolder.items[i].rootView.setVisibility(View.VISIBLE);
						initItem(viewHolder.items[i], data);

						viewHolder.items[i].clickImage
								.setOnClickListener(new OnItemViewClickListener((AdapterView<?>) parent, convertView,
												cur, cur));
						viewHolder.items[i].videoTitle
								.setOnClickListener(new OnItemViewClickListener((AdapterView<?>) parent, convertView,
										cur, cur));

						viewHolder.items[i].rootView
								.setOnClickListener(new OnItemViewClickListener((AdapterView<?>) parent, convertView,
										cur, cur));
					} else {
						// A null entry inside the list is treated like a slot past the end:
						// INVISIBLE keeps its space in the row, and all handlers are removed.
						viewHolder.items[i].rootView.setVisibility(View.INVISIBLE);
						viewHolder.items[i].rootView.setOnClickListener(null);
						viewHolder.items[i].clickImage.setOnClickListener(null);
						viewHolder.items[i].videoTitle.setOnClickListener(null);
					}
					// In a full row the last slot, i = num-1, leaves 0 here.
					lastCol = num - i - 1;
				} else {
					viewHolder.items[i].rootView.setVisibility(View.INVISIBLE);
					viewHolder.items[i].rootView.setOnClickListener(null);
					viewHolder.items[i].clickImage.setOnClickListener(null);
					viewHolder.items[i].videoTitle.setOnClickListener(null);
					// Only the first empty slot is recorded, so lastCol ends as the filled count:
					// with num 6 and 16 items, row 2 holds items 12 to 15, slot 4 is the first
					// empty one, and lastCol becomes 4.
					if (!isRecorded) {
						lastCol = i;
						isRecorded = true;
					}
				}
			}
		} catch (Exception e) {
			// The row is still returned, bound only up to the failing step.
			FSLogcat.e(TAG, "getView:erro==>" + e.getMessage());
		}
		return convertView;
	}

	public void reSetData(int cols) {
		lastCol = cols;
	}

	@Override
	public void displayImage(String path, ImageView imageView) {
		if (mTemplate != null && mTemplate.equals(FSOpen.OpenChannel.Template.CSTILL.name)) {
			FSImageLoader.displayStill(path, imageView);
		} else {
			FSImageLoader.displayPoster(path, imageView);
		}
	}

	@Override
	public int getImageWidthRatio() {
		if (mTemplate != null && mTemplate.equals(FSOpen.OpenChannel.Template.CSTILL.name)) {
			mIsStill = true;
			return 16;
		} else {
			return 5;
		}	
	}

	@Override
	public int getImageHeightRatio() {
		if (mTemplate != null && mTemplate.equals(FSOpen.OpenChannel.Template.CSTILL.name)) {
			return 9;
		} else {
			return 7;
		}
	}

	/**
	 * Sizes the image from the base class item size when that is non-zero and applies the
	 * FSChannelDimens sizes when IS_ADJUST is set. It then fills the labels and starts the image
	 * load.
	 */
	private void initItem(GridHolder holoder, final FSBaseEntity.Media mData) {

		if (getItemWidth() != 0) {
			holoder.videoImage.getLayoutParams().width = getItemWidth();
			holoder.videoImage.getLayoutParams().height = getItemHeight();
		}
		if (FSChannelDimens.IS_ADJUST) {
			holoder.videoTitle.setTextSize(FSChannelDimens.TEXT_SIZE_NORMAL);
			holoder.videoTitle.setPadding(0, FSChannelDimens.ITEM_TEXT_LAYOU_TOP_SPACE, 0, 0);
			holoder.videoScore.setTextSize(FSChannelDimens.TEXT_SIZE_NORMAL);
			holoder.videoScore.setPadding(0, FSChannelDimens.ITEM_TEXT_LAYOU_TOP_SPACE, 0, 0);
			holoder.videoUpdata.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
			holoder.videoDescription.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
			holoder.videoDescription.setPadding(0, FSChannelDimens.ITEM_PADDING_SPACE2, 0,
					FSChannelDimens.ITEM_TEXT_LAYOU_BOTTOM_SPACE);
		}

		if (getItems() != null && getItems().size() > 0) {
			holoder.videoDescription.setVisibility(View.VISIBLE);
			String title = mData.getName();
			String updata = mData.getUpdate();
			String img;
			if (mIsStill) {
				img = mData.getStill();
			} else {
				img = mData.getPoster();
			}
			String score = mData.getScore();
			String description = mData.getAword();

			// An empty description keeps its view and shows an empty string, while an empty update
			// or score below is hidden with GONE.
			holoder.videoDescription.setText(TextUtils.isEmpty(description) ? "" : description);
			holoder.videoTitle.setText(title);
			if (TextUtils.isEmpty(updata)) {
				holoder.videoUpdata.setVisibility(View.GONE);
			} else {
				holoder.videoUpdata.setVisibility(View.VISIBLE);
				holoder.videoUpdata.setText(updata);
			}
			if (TextUtils.isEmpty(score)) {
				holoder.videoScore.setVisibility(View.GONE);
			} else {
				holoder.videoScore.setVisibility(View.VISIBLE);
				holoder.videoScore.setText(score);
			}
			displayImage(img, holoder.videoImage);
		}
	}

	/**
	 * The image frame is the item width plus one space wide. It gets half the space as left and
	 * right padding and a full space on top, so neighbouring cells sit one space apart. For
	 * example, width 200 and space 20 give a 220-wide frame padded 10, 20, 10, 0. The int cast
	 * comes before halving, so an odd space loses its remainder.
	 */
	private GridHolder getViewItem() {
		GridHolder holder = new GridHolder();
		View view = getLayoutInflater().inflate(R.layout.item_channel_media_recommend, null);
		holder.rootView = view;
		holder.imageLayout = (RelativeLayout) view.findViewById(R.id.display_recommend_image_layout);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				(int) (getItemWidth() + getmSpace()), AbsListView.LayoutParams.WRAP_CONTENT);
		holder.imageLayout.setLayoutParams(params);
		holder.imageLayout.setPadding((int) getmSpace() / 2, (int) getmSpace(), (int) getmSpace() / 2, 0);
		holder.clickImage = (ImageView) view.findViewById(R.id.display_recommend_click_imageview);
		holder.videoImage = (ImageView) view.findViewById(R.id.display_recommend_imageview);
		holder.videoTitle = (TextView) view.findViewById(R.id.display_recommend_name);
		holder.videoScore = (TextView) view.findViewById(R.id.display_recommend_grade);
		holder.videoUpdata = (TextView) view.findViewById(R.id.display_recommend_type);
		holder.videoDescription = (TextView) view.findViewById(R.id.display_recommend_description);

		return holder;
	}

	/**
	 * Looks up the list's OnItemClickListener at click time, so a listener set after binding still
	 * receives clicks, and nothing is called when the list has none.
	 */
	private class OnItemViewClickListener implements View.OnClickListener {

		private AdapterView<?> mAdapterView;

		private View mParent;

		private int mPosition;

		private int mId;

		public OnItemViewClickListener(AdapterView<?> parent, View view, int position, int id) {
			mPosition = position;
			mAdapterView = parent;
			mParent = view;
			mId = id;
		}

		@Override
		public void onClick(View v) {

			final AdapterView.OnItemClickListener listener = mAdapterView.getOnItemClickListener();
			if (listener != null) {
				listener.onItemClick(mAdapterView, mParent, mPosition, mId);
			}

		}

	}

}

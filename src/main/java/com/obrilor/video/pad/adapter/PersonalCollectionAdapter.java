/*
 * Binds favourite-media entries to rows laid out five items per row. getView inflates or reuses a
 * row and caches its child views in a holder. It then lets viewAdaptation set poster size and
 * column spacing, attaches a delete listener and fills in the entry's text, badges and poster.
 * Poster size is fixed once in the constructor from the screen width, while spacing is recomputed
 * on every bind from the current window size. Delete-mode visibility and checked states are read
 * from the shared DeleteViewItem singleton, so they follow its state rather than this adapter's.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrilor.video.db.FSDbFavoriteEntity;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.manager.DeleteViewItem;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.utils.FSMediaConstant;
import com.obrilor.video.pad.utils.FSStringUtils;
import com.obrilor.video.pad.widget.FSImageLoader;

import java.util.List;

public class PersonalCollectionAdapter extends PersonalBaseAdapter<FSDbFavoriteEntity> {
	/**
	 * Holds poster dimensions and spacing for this adapter; the poster size is set by the
	 * constructor call below.
	 */
	private viewAdaptation mViewAdaptation = new viewAdaptation();

	public PersonalCollectionAdapter(Context context,
			List<FSDbFavoriteEntity> medias) {
		super(context, medias);
		// Computes the poster size once for five items per row, before any getView call applies it
		// in adjustView.
		mViewAdaptation.initImageSize(context, viewAdaptation.mItemNum);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CollectionHodler collectionHodler = null;
		// A null convertView means a fresh row: inflate it and store a holder of its child views
		// as the tag, which recycled rows then reuse.
		if (convertView == null) {
			collectionHodler = new CollectionHodler();
			convertView = mInflater.inflate(R.layout.item_personal_collection,
					null);
			collectionHodler.videoImageRL = (RelativeLayout) convertView
					.findViewById(R.id.personal_collection_image_layout);
			collectionHodler.videoTextRL = (RelativeLayout) convertView
					.findViewById(R.id.personal_collection_description_layout);
			collectionHodler.videoImage = (ImageView) convertView
					.findViewById(R.id.personal_collection_poster);
			collectionHodler.videoTitle = (TextView) convertView
					.findViewById(R.id.personal_collection_media_name);
			collectionHodler.videoUpdata = (TextView) convertView
					.findViewById(R.id.personal_collection_poster_text);
			collectionHodler.videoScore = (TextView) convertView
					.findViewById(R.id.personal_collection_score);
			collectionHodler.videoDescription = (TextView) convertView
					.findViewById(R.id.personal_collection_description);
			collectionHodler.deleteBtton = (ToggleButton) convertView
					.findViewById(R.id.personal_collection_delete_button);
			collectionHodler.updateNewIamge = (ImageView) convertView
					.findViewById(R.id.personal_collection_update_new);
			convertView.setTag(collectionHodler);
		} else {
			collectionHodler = (CollectionHodler) convertView.getTag();
		}
		// Sizes and paddings are reapplied on every bind because a recycled row may last have been
		// placed in a different column.
		mViewAdaptation.adjustView(position, collectionHodler);
		// A new listener is built on each bind so the toggle carries this row's current position
		// rather than the one it had before being recycled.
		collectionHodler.deleteBtton.setOnClickListener(DeleteViewItem
				.getInstance().new DeleteListener(position));
		setHolderData(position, collectionHodler);
		return convertView;
	}

	private void setHolderData(int position, CollectionHodler collectionHodler) {
		// Nothing is filled when the list is null or empty, so the row keeps whatever it last
		// showed.
		if (getmItemDatas() != null && getmItemDatas().size() > 0) {
			FSDbFavoriteEntity media = getmItemDatas().get(position);
			collectionHodler.videoTitle.setText(media.getMediaName());

			String updata = media.getUpdate();
			String score = media.getScore();
			String description = media.getAword();
			String posterUrl = media.getPoster();
			// 判断是否更新
			String checkFlag = media.getCheckFlag();

			collectionHodler.videoDescription.setText(TextUtils
					.isEmpty(description) ? "" : description);
			if (!FSStringUtils.isEmpty(updata)) {
				collectionHodler.videoUpdata.setVisibility(View.VISIBLE);
				collectionHodler.videoUpdata.setText(updata);
			} else {
				collectionHodler.videoUpdata.setVisibility(View.GONE);
			}
			// Score is hidden only when null, so an empty score keeps the view visible with no
			// text.
			if (score != null) {
				collectionHodler.videoScore.setVisibility(View.VISIBLE);
				collectionHodler.videoScore.setText(score);
			} else {
				collectionHodler.videoScore.setVisibility(View.GONE);
			}
			// 判断是否更新
			if (!FSStringUtils.isEmpty(checkFlag) && checkFlag.equals("1")) {
				// The new-update badge shows only for a checkFlag equal to "1"; any other value
				// hides it.
				collectionHodler.updateNewIamge.setVisibility(View.VISIBLE);
			} else {
				collectionHodler.updateNewIamge.setVisibility(View.GONE);
			}

			FSImageLoader.displayPoster(posterUrl, collectionHodler.videoImage);

			// Delete mode is global state on the DeleteViewItem singleton, so each row reflects it
			// at bind time; outside delete mode the toggle is hidden.
			if (DeleteViewItem.getInstance().isDeleteState()) {
				collectionHodler.deleteBtton.setVisibility(View.VISIBLE);
				// The checked list can be shorter than the data. Past its end, the toggle is
				// shown unchecked.
				if (position < DeleteViewItem.getInstance().getmCheckedList()
						.size()) {
					collectionHodler.deleteBtton.setChecked(DeleteViewItem
							.getInstance().getmCheckedList().get(position));
				} else {
					collectionHodler.deleteBtton.setChecked(false);
				}
			} else {
				collectionHodler.deleteBtton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Caches a row's child views; the two RelativeLayouts receive column padding and the rest
	 * receive the entry's data.
	 */
	private class CollectionHodler {
		RelativeLayout videoImageRL;
		RelativeLayout videoTextRL;
		ImageView videoImage;
		TextView videoTitle;
		TextView videoUpdata;
		TextView videoScore;
		TextView videoDescription;
		ToggleButton deleteBtton;
		ImageView updateNewIamge;
	}

	/**
	 * Works out poster size and column-dependent spacing for rows of mItemNum items.
	 */
	private class viewAdaptation {
		private static final float mHeightWidthRatio = (float) 4 / 3;// 竖屏海报宽高比
		private static final float leftRigthLayoutRatio = (float) 231 / 256;// 左右两侧布局宽度
		private static final int mItemNum = 5;// 每行放置条目数
		/**
		 * Set by initImageSize and applied to every poster in adjustView.
		 */
		private int mImageWidth;
		private int mImageHeight;
		/**
		 * These starting values are overwritten on each adjustView call from the window size.
		 */
		private int mItemSpaceTwelve = 12;
		private int mItemSpaceTen = 10;

		private void initImageSize(Context context, int num) {

			float space = context.getResources().getDimension(
					R.dimen.personal_item_space);
			// The usable width is windowWidth times 231/256, minus num+1 gaps, split over num
			// items. With windowWidth 1280, space 10 and num 5, this gives 1155 - 60 = 1095, which
			// divided by 5 is 219 wide, and 219 * 4/3 = 292 tall.
			mImageWidth = (int) ((FSMediaConstant.windowWidth
					* leftRigthLayoutRatio - (num + 1) * space) / num);

			mImageHeight = (int) (mImageWidth * mHeightWidthRatio);
		}

		private void adjustView(int position,
				CollectionHodler collectionHodler) {
			collectionHodler.videoImage.getLayoutParams().width = mImageWidth;
			collectionHodler.videoImage.getLayoutParams().height = mImageHeight;

			// Spacing scales with the window against FSMediaConstant's default size, multiplying
			// before the integer division; a window twice DEFAULTWIDTH wide gives a horizontal gap
			// of 20.
			mItemSpaceTen = FSMediaConstant.windowWidth * 10 / FSMediaConstant.DEFAULTWIDTH;
			mItemSpaceTwelve = FSMediaConstant.windowHeight * 12 / FSMediaConstant.DEFAULTHEIGHT;

			// 每行第一个条目，左边不留间距
			if (position % mItemNum == 0) {
				collectionHodler.videoImageRL.setPadding(0, 0, mItemSpaceTen,
						0);
				// The text block also gets a top gap from the width scale and a bottom gap from
				// the height scale.
				collectionHodler.videoTextRL.setPadding(0, mItemSpaceTen,
						mItemSpaceTen, mItemSpaceTwelve);
			} else if (position % mItemNum == (mItemNum - 1)) {// 每行最后一个条目，右边不留间距

				collectionHodler.videoImageRL.setPadding(mItemSpaceTen, 0, 0,
						0);
				collectionHodler.videoTextRL.setPadding(mItemSpaceTen,
						mItemSpaceTen, 0, mItemSpaceTwelve);

			} else {
				// Middle columns, positions 1 to 3 of each row of five, get gaps on both sides.
				collectionHodler.videoImageRL.setPadding(mItemSpaceTen, 0,
						mItemSpaceTen, 0);

				collectionHodler.videoTextRL.setPadding(mItemSpaceTen,
						mItemSpaceTen, mItemSpaceTen, mItemSpaceTwelve);

			}

			// 调整文字大小
			collectionHodler.videoTitle.setTextSize(FSChannelDimens.TEXT_SIZE_NORMAL);
			collectionHodler.videoDescription.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
			collectionHodler.videoScore.setTextSize(FSChannelDimens.TEXT_SIZE_NORMAL);
			collectionHodler.videoUpdata.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
			
		}
	}
}

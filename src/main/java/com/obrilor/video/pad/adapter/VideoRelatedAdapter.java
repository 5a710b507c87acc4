/*
 * Lists related videos from an FSVideoRelateEntity, showing a still, duration badge, name, release
 * date and play count. When a row is first inflated, its padding, sizes and font sizes are scaled
 * by the FSMediaConstant window ratios. getView reuses rows through a holder in the tag and fills
 * their content through getItem. It then colors the texts: the row at mPosition gets the select
 * color and the others get the two default colors. The video list is read from the entity on every
 * call rather than copied, and setPosition moves the highlight and refreshes.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSVideoRelateEntity;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSMediaConstant;
import com.obrilor.video.pad.utils.FSStringUtils;
import com.obrilor.video.pad.widget.FSImageLoader;

public class VideoRelatedAdapter extends BaseAdapter {
	/**
	 * -1 matches no row, so nothing is highlighted until setPosition is called.
	 */
	private int mPosition = -1;// 记录当前选中的Item
	private FSVideoRelateEntity mVideoEntity;
	private Context mContext;
	private LayoutInflater mInflater;
	private int mSelectColor;
	/**
	 * Name text color for rows that are not selected.
	 */
	private int mDefaultColor;
	/**
	 * Date and play-count text color for rows that are not selected.
	 */
	private int mDefaultColor2;

	public VideoRelatedAdapter(FSVideoRelateEntity videoEntity, Context context) {
		mVideoEntity = videoEntity;
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSelectColor = mContext.getResources().getColor(R.color.mp_cfff86400);
		mDefaultColor = mContext.getResources().getColor(R.color.mp_cff555555);
		mDefaultColor2 = mContext.getResources()
				.getColor(R.color.mp_cff999999);
	}

	@Override
	public int getCount() {
		// A null entity, a null list and an empty list all count as zero rows.
		if (mVideoEntity != null && mVideoEntity.getVideos() != null
				&& mVideoEntity.getVideos().size() > 0) {
			return mVideoEntity.getVideos().size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (mVideoEntity != null && mVideoEntity.getVideos() != null
				&& mVideoEntity.getVideos().size() > 0
				&& mVideoEntity.getVideos().size() > position) {
			return mVideoEntity.getVideos().get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new views go through inflateView and fillHolder, so the scaling runs once per row
		// view and not on every reuse.
		if (convertView == null) {
			convertView = inflateView(parent);
			holder = new ViewHolder();
			fillHolder(holder, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setViewContent(holder, position);

		// Both branches reset all three colors, because a recycled row would otherwise keep the
		// colors of its previous position.
		if (position == mPosition) {
			holder.nameTextView.setTextColor(mSelectColor);
			holder.dateTextView.setTextColor(mSelectColor);
			holder.playTimesTextView.setTextColor(mSelectColor);
		} else {
			holder.nameTextView.setTextColor(mDefaultColor);
			holder.dateTextView.setTextColor(mDefaultColor2);
			holder.playTimesTextView.setTextColor(mDefaultColor2);
		}
		return convertView;
	}

	private View inflateView(ViewGroup parent) {
		View view;
		// Passing the parent with attachToRoot false gives the row layout params suited to the
		// parent without adding it; the list adds the row itself.
		view = mInflater.inflate(R.layout.mediaplayerinfo_video_related_item,
				parent, false);
		return view;
	}

	private void fillHolder(ViewHolder holder, View view) {
		holder.mediaImageView = (ImageView) view
				.findViewById(R.id.mp_select_related_image);
		holder.upTextView = (TextView) view
				.findViewById(R.id.mp_select_related_update_text);
		holder.nameTextView = (TextView) view
				.findViewById(R.id.mp_select_related_name_text);
		holder.dateTextView = (TextView) view
				.findViewById(R.id.mp_select_related_date_text);
		holder.playTimesTextView = (TextView) view
				.findViewById(R.id.mp_select_related_times_text);

		// --------修改元素间距和字体大小--------
		LinearLayout ll0 = (LinearLayout) view
				.findViewById(R.id.mp_video_related_item);
		// Vertical padding is 15 scaled by the height ratio, for example 22 px at a ratio of 1.5.
		ll0.setPadding(0, (int) (15 * FSMediaConstant.windowHeightRatio), 0,
				(int) (15 * FSMediaConstant.windowHeightRatio));

		RelativeLayout rl1 = (RelativeLayout) view
				.findViewById(R.id.mp_video_related_rl1);
		LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) rl1
				.getLayoutParams();
		// Width and height both use the width ratio, which keeps the 153:86 thumbnail shape; a
		// ratio of 2 gives 306 × 172.
		layoutParams1.width = (int) (153 * FSMediaConstant.windowWidthRatio);
		layoutParams1.height = (int) (86 * FSMediaConstant.windowWidthRatio);

		// ---修改dip单位的字号大小
		float text_size_14 = 14 * FSMediaConstant.windowHeightRatio
				/ FSMediaConstant.windowScaledDensity;
		float text_size_16 = 16 * FSMediaConstant.windowHeightRatio
				/ FSMediaConstant.windowScaledDensity;

		holder.upTextView.setTextSize(text_size_14);
		RelativeLayout.LayoutParams childLayout = (RelativeLayout.LayoutParams) holder.upTextView
				.getLayoutParams();
		// The duration badge is sized and inset from the thumbnail's bottom-right corner using the
		// height ratio.
		childLayout.width = (int) (50 * FSMediaConstant.windowHeightRatio);
		childLayout.height = (int) (26 * FSMediaConstant.windowHeightRatio);
		childLayout.setMargins(
				0,
				0,
				(int) (2 * FSMediaConstant.windowHeightRatio),
				(int) (2 * FSMediaConstant.windowHeightRatio));

		LinearLayout ll2 = (LinearLayout) view
				.findViewById(R.id.mp_video_related_rl2);
		LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) ll2
				.getLayoutParams();
		// The text column's height matches the scaled thumbnail height, with an 8-unit left gap
		// scaled by the width ratio.
		layoutParams2.height = (int) (86 * FSMediaConstant.windowWidthRatio);
		layoutParams2.setMargins((int) (8 * FSMediaConstant.windowWidthRatio),
				0, 0, 0);

		holder.nameTextView.setTextSize(text_size_16);
		holder.dateTextView.setTextSize(text_size_14);
		holder.playTimesTextView.setTextSize(text_size_14);
		// --------修改元素间距和字体大小END--------

		view.setTag(holder);
	}

	private void setViewContent(ViewHolder holder, int position) {
		// The cast relies on position lying within getCount, because getItem returns null past the
		// end.
		FSBaseEntity.Video video = (FSBaseEntity.Video) getItem(position);
		FSImageLoader.displayStill(video.getStill(),
				holder.mediaImageView);
		holder.upTextView
				.setText(FSStringUtils.flagStrNull(video.getDuration()));
		holder.nameTextView
				.setText(FSStringUtils.flagStrNull(video.getName()));
		holder.dateTextView.setText("发布: "
				+ FSStringUtils.flagStrNull(video.getRelease()));
		// Appending "" turns the numeric count into text before it is checked.
		holder.playTimesTextView.setText("播放: "
				+ FSStringUtils.flagStrNull(video.getVv() + ""));
	}

	private class ViewHolder {
		ImageView mediaImageView;
		TextView upTextView;
		TextView nameTextView;
		TextView dateTextView;
		TextView playTimesTextView;
	}

	/**
	 * Refreshes right away so every visible row is recolored against the new selection.
	 */
	public void setPosition(int pos) {
		mPosition = pos;
		notifyDataSetChanged();
	}
}

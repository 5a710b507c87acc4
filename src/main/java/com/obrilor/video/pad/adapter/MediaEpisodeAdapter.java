/*
 * Feeds episode cells to a list widget from an episode entity, choosing the cell layout by the
 * entity's template string, "list" or "grid". getView inflates a cell only once through
 * setViewHolder, which sizes it from FSMediaConstant screen ratios and keeps its child views in a
 * ViewHolder stored as the view's tag. setViewText then fills the text, and setItemState colors
 * the cell. The highlighted row is the single index in mCurrentPosition, which setCurrentPosition
 * changes before redrawing. Recycled cells keep their inflated layout, so getItemViewType keeps
 * list cells numbered above 100 apart from the others.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSCount;
import com.obrilor.video.pad.utils.FSMediaConstant;

public class MediaEpisodeAdapter extends BaseAdapter {
	public static final String TAG = "MediaEpisodeAdapter";
	private Context mContext;
	private FSMediaEpisodeEntity mEntity;
	/**
	 * Width of one grid cell: the right panel width, less a 40-unit margin scaled by the window
	 * width ratio, fitted over MEDIARIGHTTVNUM columns. Grid cells are mW wide and 8/10 of mW
	 * high.
	 */
	private int mW;
	/**
	 * Index of the highlighted episode. The starting value of -1 highlights nothing, since no
	 * position is negative.
	 */
	private int mCurrentPosition = -1;
	private LayoutInflater mInflater;
	/**
	 * 18 units scaled by the window height ratio, then divided by scaled density because
	 * setTextSize takes scaled pixels. For example, ratio 1.5 and density 2 give 13.5.
	 */
	private float mTextSize18;

	public MediaEpisodeAdapter(FSMediaEpisodeEntity entity, Context context) {
		mEntity = entity;
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mW = FSCount.getFitWidth(FSCount.getMediaRightWidth((int) (40 * FSMediaConstant.windowWidthRatio)),
				FSMediaConstant.MEDIARIGHTTVNUM);
		mTextSize18 = (18 * FSMediaConstant.windowHeightRatio / FSMediaConstant.windowScaledDensity);
	}

	@Override
	public int getCount() {
		// A missing entity, a missing list and an empty list all report zero rows.
		if (mEntity == null || mEntity.getEpisodes() == null
				|| mEntity.getEpisodes().size() <= 0)
			return 0;
		return mEntity.getEpisodes().size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the list size give null rather than throwing.
		if (mEntity == null || mEntity.getEpisodes() == null
				|| mEntity.getEpisodes().size() <= 0
				|| mEntity.getEpisodes().size() <= position)
			return null;
		return mEntity.getEpisodes().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two cell shapes: type 1 for list cells whose number is above 100, and type 0 for all
		// other list cells and every grid cell.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Must agree with the test in setViewHolder, or a recycled cell of one layout could be
		// handed to a row of the other. For example, a list episode numbered "120" is type 1,
		// while "12" or "EP5" is type 0.
		return mEntity.getTemplate().equals("list")
				&& isVarietyNum((FSMediaEpisodeEntity.Episode) getItem(position)) ? 1 : 0;
	}

	private boolean isVarietyNum(FSMediaEpisodeEntity.Episode episode) {
		// Null, blank or non-numeric numbers count as ordinary, so the parse failure never reaches
		// the caller. Only the blank test trims, so a number with surrounding spaces fails to
		// parse and also counts as ordinary.
		if (episode == null || episode.getNum() == null || episode.getNum().trim().equals("")) {
			return false;
		}
		try {
			return Integer.parseInt(episode.getNum()) > 100;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new cell is inflated and sized; a recycled one reuses the holder stored in its
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = setViewHolder(holder, convertView, parent, position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FSMediaEpisodeEntity.Episode episode = (FSMediaEpisodeEntity.Episode) getItem(position);
		if (episode != null) {
			// Visibility is set in both directions because a recycled cell may still show the icon
			// from the episode it last held.
			if (episode.isPreview()) {
				holder.previewIcon.setVisibility(View.VISIBLE);
			} else {
				holder.previewIcon.setVisibility(View.GONE);
			}
			setViewText(episode, holder);
		}

		// Runs even when the episode is null, so a cell's colors always follow the current
		// highlight.
		setItemState(position, holder, convertView);
		return convertView;
	}

	private void setItemState(int position, ViewHolder holder, View convertView) {
		// A highlighted list row shows the play icon and orange text; a highlighted grid cell gets
		// an orange background and white text. The other branch restores each value changed here,
		// since recycled cells carry their old state.
		if (position == mCurrentPosition) {
			if (mEntity.getTemplate().equals("list")) {
				holder.playIcon.setVisibility(View.VISIBLE);
				holder.mainTitle.setTextColor(mContext.getResources().getColor(
						R.color.mp_cfff86400));
				holder.secondaryTitle.setTextColor(mContext.getResources()
						.getColor(R.color.mp_cfff86400));

			} else if (mEntity.getTemplate().equals("grid")) {
				convertView.setBackgroundColor(mContext.getResources().getColor(
						R.color.mp_cfff86400));
				holder.mainTitle.setTextColor(mContext.getResources().getColor(
						R.color.mp_cffffffff));
			}

		} else {
			if (mEntity.getTemplate().equals("list")) {
				// INVISIBLE rather than GONE keeps the icon's space, so titles do not shift when
				// the highlight moves.
				holder.playIcon.setVisibility(View.INVISIBLE);
				holder.mainTitle.setTextColor(mContext.getResources().getColor(
						R.color.mp_cff555555));
				holder.secondaryTitle.setTextColor(mContext.getResources()
						.getColor(R.color.mp_cff999999));
			} else if (mEntity.getTemplate().equals("grid")) {
				convertView
						.setBackgroundResource(R.drawable.serials_griditem_selector);
				holder.mainTitle.setTextColor(mContext.getResources().getColor(
						R.color.mp_cff777777));
			}
		}
	}

	/**
	 * Inflates the layout matching the template and position, fills the holder and returns the new
	 * view. A template other than list or grid inflates nothing and returns the view passed in.
	 */
	private View setViewHolder(ViewHolder holder, View convertView,
			ViewGroup parent, int position) {
		if (mEntity.getTemplate().equals("list")) {
			try {
				// Episode numbers above 100 get the variety layout, which shows the number and the
				// name on separate lines. setViewText applies the same test, so the two must
				// change together. A number that is not an integer gets the other layout.
				if (isVarietyNum((FSMediaEpisodeEntity.Episode) getItem(position))) {
					convertView = mInflater
							.inflate(
									R.layout.mediaplayerinfo_select_variety_episode_item,
									parent, false);
					holder.playIcon = (ImageView) convertView
							.findViewById(R.id.mp_variety_episode_image);
					holder.mainTitle = (TextView) convertView
							.findViewById(R.id.mp_variety_episode_text1);
					holder.secondaryTitle = (TextView) convertView
							.findViewById(R.id.mp_variety_episode_text2);
					convertView.setPadding(0,
							(int) (7 * FSMediaConstant.windowHeightRatio), 0,
							(int) (7 * FSMediaConstant.windowHeightRatio));
					RelativeLayout.LayoutParams mPlayItemParams = (RelativeLayout.LayoutParams) convertView
							.findViewById(R.id.mp_select_variety_itme_rl)
							.getLayoutParams();
					// Fixed row height of 67 units scaled by the height ratio. For example, ratio
					// 1.5 gives 100.5, truncated to 100 pixels.
					mPlayItemParams.height = (int) (67 * FSMediaConstant.windowHeightRatio);
					RelativeLayout.LayoutParams textRLParams = (RelativeLayout.LayoutParams) convertView
							.findViewById(R.id.mp_select_variety_itme_text_rl)
							.getLayoutParams();
					textRLParams.setMargins(
							(int) (5 * FSMediaConstant.windowWidthRatio), 0, 0,
							0);
					RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) holder.playIcon
							.getLayoutParams();
					iconParams
							.setMargins(
									(int) (12 * FSMediaConstant.windowWidthRatio),
									0, 0, 0);
					holder.mainTitle.setTextSize(mTextSize18);
					holder.secondaryTitle.setTextSize(mTextSize18);
				} else {
					convertView = mInflater.inflate(
							R.layout.mediaplayerinfo_select_episode_item,
							parent, false);
					holder.playIcon = (ImageView) convertView
							.findViewById(R.id.mp_episode_image);
					holder.mainTitle = (TextView) convertView
							.findViewById(R.id.mp_episode_text1);
					holder.secondaryTitle = (TextView) convertView
							.findViewById(R.id.mp_episode_text2);
					convertView.setPadding(0,
							(int) (7 * FSMediaConstant.windowHeightRatio), 0,
							(int) (7 * FSMediaConstant.windowHeightRatio));
					RelativeLayout.LayoutParams mPlayItemParams = (RelativeLayout.LayoutParams) convertView
							.findViewById(R.id.mp_select_episode_item_rl)
							.getLayoutParams();
					mPlayItemParams.height = (int) (67 * FSMediaConstant.windowHeightRatio);
					RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) holder.playIcon
							.getLayoutParams();
					iconParams
							.setMargins(
									(int) (12 * FSMediaConstant.windowWidthRatio),
									0, 0, 0);
					holder.mainTitle.setTextSize(mTextSize18);
					holder.secondaryTitle.setTextSize(mTextSize18);
					RelativeLayout.LayoutParams mainTitleParams = (RelativeLayout.LayoutParams) holder.mainTitle
							.getLayoutParams();
					mainTitleParams
							.setMargins(
									(int) (5 * FSMediaConstant.windowWidthRatio),
									0, 0, 0);
					RelativeLayout.LayoutParams secondaryTitleParams = (RelativeLayout.LayoutParams) holder.secondaryTitle
							.getLayoutParams();
					secondaryTitleParams
							.setMargins(
									(int) (5 * FSMediaConstant.windowWidthRatio),
									0, 0, 0);
				}
			} catch (Exception e) {
				// Exceptions raised while inflating or casting layout parameters are logged here
				// and not rethrown.
				FSLogcat.e("MediaEpisodeAdapter", e.getMessage());
			}
		} else if (mEntity.getTemplate().equals("grid")) {
			convertView = mInflater.inflate(
					R.layout.mediaplayerinfo_select_tv_episode_item, parent,
					false);
			ViewGroup.LayoutParams params = convertView.getLayoutParams();
			params.width = mW;
			// Grid cells are four fifths as tall as they are wide, with integer truncation. For
			// example, mW 133 gives a height of 106.
			params.height = mW * 8 / 10;
			convertView.setLayoutParams(params);
			// Grid cells have only a main title, so playIcon and secondaryTitle stay null; the
			// grid branches of setItemState and setViewText touch only mainTitle.
			holder.mainTitle = (TextView) convertView
					.findViewById(R.id.mp_tv_episode_text1);
			holder.mainTitle.setTextSize(mTextSize18);
		}
		if (holder != null && convertView != null) {
			// All three layouts are searched for the same preview icon id.
			holder.previewIcon = (ImageView) convertView
					.findViewById(R.id.mp_episode_preview_icon);
		}
		return convertView;
	}

	private void setViewText(FSMediaEpisodeEntity.Episode episode, ViewHolder holder) {
		if (mEntity.getTemplate().equals("list")) {
			try {
				// Variety rows put the number on the first line and the name on the second; other
				// list rows show only the name.
				if (isVarietyNum(episode)) {
					holder.mainTitle.setText(episode.getNum());
					holder.secondaryTitle.setText(episode.getName());
				} else {
					holder.mainTitle.setText(episode.getName());
				}
			} catch (Exception e) {
				FSLogcat.e(TAG, e.getMessage());
			}
		} else if (mEntity.getTemplate().equals("grid")) {
			// Grid cells show the episode number alone.
			holder.mainTitle.setText(episode.getNum());
		}
	}

	private class ViewHolder {
		ImageView previewIcon;
		ImageView playIcon;
		TextView mainTitle;
		TextView secondaryTitle;
	}

	/**
	 * Stores the highlighted index, then asks the widget to rebind its visible cells so the old
	 * and new rows repaint.
	 */
	public void setCurrentPosition(int cPosition) {
		mCurrentPosition = cPosition;
		notifyDataSetChanged();
	}
}

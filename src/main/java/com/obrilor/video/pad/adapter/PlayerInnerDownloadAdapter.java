/*
 * Shows the non-preview episodes of one media entity as download choices, laid out by the entity's
 * "grid" or "list" template. getCount and getItem both skip preview episodes, so adapter positions
 * index that filtered sequence. On first use of a row, getView builds it with setViewHolder, sized
 * from the FSMediaScreen ratios, and caches its views in a ViewHolder tag. It then fills the text
 * with setViewText and sets background, icon and text color with setItemState from the episode's
 * download state.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.entity.FSMediaEpisodeEntity.Episode;
import com.obrilor.video.entity.FSMediaEpisodeEntity.Episode.EpisodeDownloadState;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSMediaScreen;

import java.util.List;

public class PlayerInnerDownloadAdapter extends PlayerInnerBaseAdapter {

	private static final String TAG = "PlayerInnerDownloadAdapter";

	private FSMediaEpisodeEntity mEntity;
	private Context mContext;
	private LayoutInflater mInflater;

	/** default item text color  */
	private int mTextColor;

	/** selected item text color  */
	private int mSelectTextColor;

	/** template grid text size */
	private float mGTextSize;

	/** template grid item width */
	private int mGWidth;

	/** template grid item height */
	private int mGHeight;

	/** template list text size */
	private float mLTextSize;

	/** template list item height */
	private int mLHeight;

	public PlayerInnerDownloadAdapter(FSMediaEpisodeEntity entity,
			Context context) {
		super();
		this.mEntity = entity;
		this.mContext = context;

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Both colors are read once here and reused on every bind, so the per-row state switch
		// needs no resource lookup.
		mTextColor = mContext.getResources().getColor(
				R.color.mp_default_text);
		mSelectTextColor = mContext.getResources().getColor(
				R.color.mp_selected);
		
		// Base sizes are multiplied by the screen width ratio, so a ratio of 1.5 gives grid cells
		// of 108x90 px and list rows 90 px high.
		mGWidth = (int) (72 * FSMediaScreen.mInnerWidthRatio);
		mGHeight = (int) (60 * FSMediaScreen.mInnerWidthRatio);
		mLHeight = (int) (60 * FSMediaScreen.mInnerWidthRatio);
		
		// TextView.setTextSize(float) takes sp, so the scaled pixel value is divided by the scaled
		// density to end at that pixel size. A ratio of 1.5 and a density of 1.5 give 21 sp, which
		// draws at 31.5 px.
		mLTextSize = ((21 * FSMediaScreen.mInnerWidthRatio) / FSMediaScreen.mScaledDensity);
		mGTextSize = ((24 * FSMediaScreen.mInnerWidthRatio) / FSMediaScreen.mScaledDensity);
	}

	@Override
	public int getCount() {
		// A null entity, a null episode list or an empty list gives 0. Otherwise each episode not
		// flagged as preview adds one.
		int nCount = 0;

		if (mEntity != null && mEntity.getEpisodes() != null
				&& mEntity.getEpisodes().size() > 0) {

			List<Episode> episodes = mEntity.getEpisodes();

			for (Episode item : episodes) {
				if (!item.isPreview()) {
					nCount++;
				}
			}
		}

		return nCount;
	}

	@Override
	public Object getItem(int position) {
		Object object = null;

		if (mEntity != null && mEntity.getEpisodes() != null
				&& mEntity.getEpisodes().size() > 0) {

			// Positions index the non-preview episodes; positions past their end return null.
			int index = 0;
			for (Episode episode : mEntity.getEpisodes()) {
				if (!episode.isPreview()) {
					if (index == position) {
						object = episode;
						break;
					}
					index++;
				}
			}
		}

		return object;
	}

	@Override
	public long getItemId(int id) {
		// The id is the position itself, which is an index into the filtered episodes.
		return id;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View item = view;

		ViewHolder holder = null;

		// A null convertView means a fresh row is built and its holder attached. A recycled row
		// reuses the holder stored in its tag, so lookups and sizing run only once per row.
		if (item == null) {
			holder = new ViewHolder();

			item = setViewHolder(holder, item, parent, position);
			item.setTag(holder);
		}

		else {
			holder = (ViewHolder) item.getTag();
		}

		Episode episode = (Episode) getItem(position);

		if (episode != null) {
			setViewText(episode, holder);
		}

		// The state is reapplied on every bind, because recycled rows still carry the previous
		// episode's background, icon and color.
		setItemState(item, episode, holder);

		return item;
	}

	private View setViewHolder(ViewHolder holder, View item,
			ViewGroup parent, int position) {
		
		// Inflating against the parent with attachToRoot false gives the root layout params from
		// that parent, which is why getLayoutParams can be edited below. Grid cells get a fixed
		// width and height, while list rows only get a height.
		if (mEntity.getTemplate().equals("grid")) {
			item = mInflater.inflate(R.layout.media_dl_tv_episode_item, parent,
					false);
			
			LayoutParams params = item.getLayoutParams();
			
			params.width = mGWidth;
			params.height = mGHeight;
			
			item.setLayoutParams(params);
		}

		else if (mEntity.getTemplate().equals("list")) {
			item = mInflater.inflate(R.layout.media_dl_episode_item, parent,
					false);
			
			LayoutParams params = item.getLayoutParams();
			params.height = mLHeight;
			
			item.setLayoutParams(params);
		}
		
		if (item != null) {
			holder.mainTitle = (TextView) item
					.findViewById(R.id.mp_dl_episode_text);
			holder.playIcon = (ImageView) item
					.findViewById(R.id.mp_dl_episode_icon);
		}
		
		// Text size is set only when the holder is built. Recycled rows keep the size from their
		// first inflation under the same template.
		if(mEntity.getTemplate().equals("grid")) {
			holder.mainTitle.setTextSize(mGTextSize);
		}
		
		else if (mEntity.getTemplate().equals("list")) {
			holder.mainTitle.setTextSize(mLTextSize);
			
			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) holder.mainTitle.getLayoutParams();
			
			//此处注意父布局是relativeLayout布局
	        params2.setMargins((int) (9 * FSMediaScreen.mInnerWidthRatio), 0, 0, 0);
	        
	        holder.mainTitle.setLayoutParams(params2);
		}

		return item;
	}

	private void setItemState(View item, Episode episode, ViewHolder holder) {

		// A downloaded episode shows the download-yes icon in default colors. A selected one gets
		// the selected background, icon and text color. Any other state hides the icon with
		// INVISIBLE, which keeps its space in the layout.
		if (episode.getState() == EpisodeDownloadState.downloaded) {
			item.setBackgroundResource(R.drawable.bg_mp_episode);
			holder.playIcon.setImageResource(R.drawable.icon_mp_download_yes);
			holder.playIcon.setVisibility(View.VISIBLE);
			
			holder.mainTitle.setTextColor(mTextColor);
		}

		else if (episode.getState() == EpisodeDownloadState.selected) {
			item.setBackgroundResource(R.drawable.bg_mp_episode_selected);
			holder.playIcon
					.setImageResource(R.drawable.icon_mp_download_selected);
			holder.playIcon.setVisibility(View.VISIBLE);
			
			holder.mainTitle.setTextColor(mSelectTextColor);
		}

		else {
			item.setBackgroundResource(R.drawable.bg_mp_episode);
			holder.playIcon.setVisibility(View.INVISIBLE);
			
			holder.mainTitle.setTextColor(mTextColor);
		}
		
		
	}

	private void setViewText(Episode episode, ViewHolder holder) {
		
		// List rows show the name, with the number in front only when it parses as an integer
		// above 100; for example "120" gives "120  Name". Grid cells show the number alone.
		if (mEntity.getTemplate().equals("list")) {
			try {
				// The number prefix appears only when the number parses above 100. A non-numeric
				// number makes parseInt throw, and the catch below logs it and shows the name only.
				if (episode.getNum() != null && !episode.getNum().trim().equals("") && Integer.parseInt(episode.getNum()) > 100) {
					holder.mainTitle.setText(episode.getNum() + "  " + episode.getName());
				}
				else {
					holder.mainTitle.setText(episode.getName());
				}
		        
	        }
			catch (Exception e) {
	        	FSLogcat.e(TAG, e.getMessage());
	        	holder.mainTitle.setText(episode.getName());
	        }
		}
		
		else if (mEntity.getTemplate().equals("grid")) {
			holder.mainTitle.setText(episode.getNum());
		}
	}

	/**
	 * Caches the title and icon views found in a row, so rebinding a recycled row skips
	 * findViewById.
	 */
	private class ViewHolder {
		TextView mainTitle;
		ImageView playIcon;
	}

}

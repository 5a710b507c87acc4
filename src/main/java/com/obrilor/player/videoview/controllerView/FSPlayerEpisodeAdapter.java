/*
 * Adapter that renders episodes as square grid cells or as list rows, chosen by EpisodeType, with
 * highlighting chosen by EpisodeMode. It keeps its own copy of the episode list, a list of
 * downloaded episodes and one selected episode. Each mutator refreshes the view with
 * notifyDataSetChanged. In DOWNLOAD mode, downloaded entries are highlighted and show a download
 * icon. In EPISODE mode, the row whose id matches the selected episode is highlighted and the icon
 * is hidden. Membership checks use the episodes' equals through indexOf and contains, while
 * selection highlighting compares ids.
 */
package com.obrilor.player.videoview.controllerView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.player.videoview.R;
import com.obrilor.player.videoview.controllerView.FSPlayerEpisodePanel.EpisodeMode;
import com.obrilor.player.videoview.utils.CommonUtils;
import com.obrilor.video.entity.FSAggregateEpisodeEntity;

import java.util.ArrayList;
import java.util.List;

public class FSPlayerEpisodeAdapter extends BaseAdapter {

	/**
	 * Only GRID's column count is read here, to size grid cells, and NONE produces empty
	 * placeholder views.
	 */
	public enum EpisodeType {
		NONE("none", 0),
		GRID("grid", 5),
		LIST("list", 1);
		
		private String name;
		private int column_num;
		
		private EpisodeType(String name, int num) {
			this.name = name;
			this.column_num = num;
		}
		
		public String getEpisodeName() {
			return name;
		}
		
		public int getColumns() {
			return column_num;
		}
	}
	
	private List<FSAggregateEpisodeEntity.Episode> mData;
	/**
	 * Kept as a list but treated as a set: the add methods skip entries it already contains.
	 */
	private List<FSAggregateEpisodeEntity.Episode> mDownloadedEpisode;
	private FSAggregateEpisodeEntity.Episode mSelectedEpisode;
	private EpisodeType mType;
	private Context mContext;
	private EpisodeMode mMode;

	public FSPlayerEpisodeAdapter(Context context, EpisodeType type, EpisodeMode mode, List<FSAggregateEpisodeEntity.Episode> data) {
		mType = type;
		mContext = context;
		mMode = mode;
		// Copying means later changes to the caller's list do not appear until resetData. A null
		// list throws NullPointerException from the ArrayList constructor.
		mData = new ArrayList<FSAggregateEpisodeEntity.Episode>(data);
		mDownloadedEpisode = new ArrayList<FSAggregateEpisodeEntity.Episode>();
	}
	
	public void setMode(EpisodeMode mode) {
		// Only changes which highlighting updateItemUI applies, and the stored selected and
		// downloaded entries stay as they are.
		mMode = mode;
		this.notifyDataSetChanged();
	}

	public void resetData(List<FSAggregateEpisodeEntity.Episode> data) {
		// The selected and downloaded entries are kept, so ones missing from the new data simply
		// stop matching any row.
		mData = new ArrayList<FSAggregateEpisodeEntity.Episode>(data);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public FSAggregateEpisodeEntity.Episode getItem(int position) {
		return mData != null && position >= 0 && position < mData.size() ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getViewByType(convertView, position);
	}
	
	/**
	 * Ignored unless the episode is in the current data. It is stored in any mode, and the list
	 * refreshes in any mode.
	 */
	public void setCurrentEpisode(FSAggregateEpisodeEntity.Episode epi) {
		if (epi != null && mData.indexOf(epi) != -1) {
			mSelectedEpisode = epi;
			this.notifyDataSetChanged();
		}
	}
	
	public void setDownloadedEpisode(FSAggregateEpisodeEntity.Episode epi) {
		// This single-episode form does not check mData, and a duplicate is ignored without a
		// refresh.
		if (epi != null && !mDownloadedEpisode.contains(epi)) {
			mDownloadedEpisode.add(epi);
			this.notifyDataSetChanged();
		}
	}
	
	public boolean isEpisodeDownloaded(FSAggregateEpisodeEntity.Episode epi) {
		return mDownloadedEpisode.contains(epi);
	}
	
	public void setDownloadedEpisode(List<FSAggregateEpisodeEntity.Episode> epis) {
		// A null or empty list does nothing. Entries missing from mData or already recorded are
		// skipped, and the view refreshes once after the loop.
		if (epis != null && epis.size() != 0) {
			for(FSAggregateEpisodeEntity.Episode epi : epis) {
				if (mData.indexOf(epi) != -1 && !mDownloadedEpisode.contains(epi)) {
					mDownloadedEpisode.add(epi);
				}
			}
			this.notifyDataSetChanged();
		}
	}
	
	public void cancelDownloaded(FSAggregateEpisodeEntity.Episode epi) {
		// Removes only if the episode is in the current data, and refreshes even when it was not
		// in the downloaded list.
		if (epi != null && mData.indexOf(epi) != -1) {
			mDownloadedEpisode.remove(epi);
			this.notifyDataSetChanged();
		}
	}
	
	public FSAggregateEpisodeEntity.Episode getSelEpisode(int position) {
		// Like getItem, but it does not guard against mData being null.
		return position >= 0 && position < mData.size() ? mData.get(position) : null;
	}
	
	public int getSelEpisodeIndex() {
		// Matches by equals, so it returns -1 when the selection is absent from the current data,
		// for example after resetData removed it.
		return mData.indexOf(mSelectedEpisode);
	}
	
	private View getViewByType(View convertView, int position) {
		// NONE ignores convertView and returns a new blank View for every position.
		return mType == EpisodeType.GRID ? getGridView(convertView, position) :
			(mType == EpisodeType.LIST ? getListView(convertView, position) : new View(mContext));
	}
	
	private View getGridView(View convertView, int position) {
		View view;
		FSAggregateEpisodeEntity.Episode episode = mData.get(position);
		EpisodeViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fp_view_episode_grid_item, null);
			holder = new EpisodeViewHolder();
			holder.mEpisode = (TextView) convertView.findViewById(R.id.fp_episode_num);
			// Example: a 1080-pixel screen gives w = 540, so each cell is 540 / 5 = 108 pixels
			// square. Sizing happens only on inflate, and recycled cells keep it.
			int w = CommonUtils.getScreenWidth(mContext)/2;
			holder.mEpisode.getLayoutParams().width = w/mType.getColumns();
			holder.mEpisode.getLayoutParams().height = w/mType.getColumns();
			holder.mDownload = (ImageView) convertView.findViewById(R.id.fp_episode_dld);
			convertView.setTag(holder);
			view = convertView;
		} else {
			holder = (EpisodeViewHolder)convertView.getTag();
			view = convertView;
		}
		holder.mEpisode.setText(episode.getNum());
		updateItemUI(convertView, holder, position);
		return view;
	}
	
	private View getListView(View convertView, int position) {
		View view;
		FSAggregateEpisodeEntity.Episode episode = mData.get(position);
		EpisodeViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fp_view_episode_list_item, null);
			holder = new EpisodeViewHolder();
			holder.mEpisode = (TextView) convertView.findViewById(R.id.fp_episode_name);
			holder.mDownload = (ImageView) convertView.findViewById(R.id.fp_episode_list_dld);
			convertView.setTag(holder);
			view = convertView;
		} else {
			holder = (EpisodeViewHolder)convertView.getTag();
			view = convertView;
		}
		// 序号大于1000（或无法解析）时同时显示序号和名称
		long episodeIndex = 1001;
		try {
			episodeIndex = Long.parseLong(episode.getNum());
		} catch(Exception e) {
			episodeIndex = 1001;
		}
		// Example: "12" shows only the name, while "1001" or the unparsable "SP1" shows the
		// number, a space and the name.
		if (episodeIndex > 1000) {
			holder.mEpisode.setText(episode.getNum() + " " + episode.getName());
		} else {
			holder.mEpisode.setText(episode.getName());
		}
		updateItemUI(convertView, holder, position);
		return view;
	}
	
	/**
	 * Cached on the row with setTag, so findViewById runs only when a row is first inflated.
	 */
	static class EpisodeViewHolder {
		public TextView mEpisode;
		public ImageView mDownload;
	}
	
	private void updateItemUI(View convertView, EpisodeViewHolder holder, int position) {
		// In any other mode the cell keeps whatever styling it already had, which for a recycled
		// cell is the last row it displayed.
		if (mMode == EpisodeMode.DOWNLOAD) {
			FSAggregateEpisodeEntity.Episode dldEpi = mData.get(position);
			// Uses equals, so an equal episode from refreshed data still counts as downloaded.
			if (mDownloadedEpisode.contains(dldEpi)) {
				holder.mDownload.setVisibility(View.VISIBLE);
				convertView.setBackgroundResource(R.drawable.fp_episode_selected);
				holder.mEpisode.setTextColor(mContext.getResources().getColor(R.color.fp_episode_item_select));
			}
			else {
				convertView.setBackgroundResource(R.drawable.fp_episode);
				holder.mDownload.setVisibility(View.GONE);
				holder.mEpisode.setTextColor(mContext.getResources().getColor(R.color.fp_episode_item_default));
			}
		}
		else if (mMode == EpisodeMode.EPISODE) {
			FSAggregateEpisodeEntity.Episode epi = mData.get(position);
			// Matches by id, not identity, so an equal episode from refreshed data stays
			// highlighted. No row is marked until a selected episode is set.
			if (mSelectedEpisode != null && mSelectedEpisode.getId().equals(epi.getId())) {
				convertView.setBackgroundResource(R.drawable.fp_episode_selected);
				holder.mEpisode.setTextColor(mContext.getResources().getColor(R.color.fp_episode_item_select));
			}
			else {
				convertView.setBackgroundResource(R.drawable.fp_episode);
				holder.mEpisode.setTextColor(mContext.getResources().getColor(R.color.fp_episode_item_default));
			}
			// The download icon is hidden in this mode whether or not the episode is downloaded.
			holder.mDownload.setVisibility(View.GONE);
		}
	}
}

/*
 * List adapter for an episode panel that draws each episode either as a square grid cell or as a
 * list row, chosen by the template string. It keeps its own copy of the episode list plus one
 * selected episode. Selection and download-state calls change that state, and setMode switches
 * between highlighting the current episode and highlighting episodes that have a download state.
 * Each change ends with notifyDataSetChanged. getView then runs updateItemUI, which repaints every
 * row from mMode, mSelectedEpisode and the episode's state.
 */
package com.obrilor.playview.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.playview.R;
import com.obrilor.playview.control.FSPlayerEpisodePanel;
import com.obrilor.playview.tools.CommonUtils;
import com.obrilor.video.entity.FSMediaEpisodeEntity;

import java.util.ArrayList;
import java.util.List;

public class FSPlayerEpisodeAdapter extends BaseAdapter {

    private FSMediaEpisodeEntity.Episode mSelectedEpisode;

    private Context mContext;
    private List<FSMediaEpisodeEntity.Episode> mData;
    private String mTemplate;
    private FSPlayerEpisodePanel.EpisodeMode mMode;

    public FSPlayerEpisodeAdapter(Context ctx, String template, FSPlayerEpisodePanel.EpisodeMode mode, List<FSMediaEpisodeEntity.Episode> data) {
        mTemplate = template;
        mContext = ctx;
        mMode = mode;
        // The list is copied, so later changes to the caller's list do not appear here. The
        // Episode objects are still shared, and the state setters below change them in place. A
        // null list throws NullPointerException.
        mData = new ArrayList<>(data);
    }

    public void setMode(FSPlayerEpisodePanel.EpisodeMode mode) {
        mMode = mode;
        notifyDataSetChanged();
    }

    public void resetData(List<FSMediaEpisodeEntity.Episode> data) {
        mData = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    public FSMediaEpisodeEntity.Episode getItem(int position) {
        return mData == null || position < 0 || position >= mData.size() ? null : mData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public void setCurrentEpisode(String videoId) {

        // Selection is recorded only in EPISODE mode. In other modes, or with an empty id, the
        // call returns without a refresh. If no id matches, the previous selection stays, but the
        // list is still refreshed.
        if (TextUtils.isEmpty(videoId) || mMode != FSPlayerEpisodePanel.EpisodeMode.EPISODE) {
            return;
        }

        for (FSMediaEpisodeEntity.Episode ep : mData) {
            if (ep.getId().equals(videoId)) {
                mSelectedEpisode = ep;
                break;
            }
        }

        notifyDataSetChanged();
    }

    public void setDownloadedEpisode(String videoId) {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }

        // Unlike the other lookups, this loop does not break, so every episode with that id is set
        // to downloading.
        for (FSMediaEpisodeEntity.Episode ep : mData) {
            if (ep.getId().equals(videoId)) {
                ep.setState(FSMediaEpisodeEntity.Episode.EpisodeDownloadState.downloading);
            }
        }

        notifyDataSetChanged();
    }

    public boolean isEpisodeDownloaded(String videoId) {
        boolean result = false;

        for (FSMediaEpisodeEntity.Episode ep : mData) {
            if (ep.getId().equals(videoId)) {
                // Any state other than stateless counts, so an episode only marked downloading
                // returns true. Only the first id match is checked, and an unknown or null id
                // returns false.
                if (ep.getState() != FSMediaEpisodeEntity.Episode.EpisodeDownloadState.stateless) {
                    result = true;
                }
                break;
            }
        }

        return result;
    }

    public void setDownloadedEpisode(List<String> arr) {
        if (arr == null || arr.size() == 0) {
            return;
        }

        // For each episode, the inner loop stops at its first matching id; the cost is the number
        // of episodes times the number of ids.
        for (FSMediaEpisodeEntity.Episode ep : mData) {
            for (String id : arr) {
                if (ep.getId().equals(id)) {
                    ep.setState(FSMediaEpisodeEntity.Episode.EpisodeDownloadState.downloading);
                    break;
                }
            }
        }

        notifyDataSetChanged();
    }

    public void cancelDownloaded(String videoId) {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }

        // Only the first episode with that id is reset to stateless.
        for (FSMediaEpisodeEntity.Episode ep : mData) {
            if (ep.getId().equals(videoId)) {
                ep.setState(FSMediaEpisodeEntity.Episode.EpisodeDownloadState.stateless);
                break;
            }
        }

        notifyDataSetChanged();
    }

    public FSMediaEpisodeEntity.Episode getSelEpisode(int pos) {
        return pos < 0 || pos >= mData.size() ? null : mData.get(pos);
    }

    /**
     * indexOf uses equals, so this is -1 when nothing is selected or when resetData supplied a
     * list with no element equal to the selected episode.
     */
    public int getSelEpisodeIndex() {
        return mData.indexOf(mSelectedEpisode);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewByType(convertView, position);
    }

    private View getViewByType(View convertView, int position) {
        // Only the exact string "grid" gives grid cells; any other template gives list rows, and a
        // null template throws NullPointerException.
        return mTemplate.equals("grid") ? getGridView(convertView, position) : getListView(convertView, position);
    }

    private View getGridView(View convertView, int position) {
        final FSMediaEpisodeEntity.Episode episode = mData.get(position);
        EpisodeViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fp_view_episode_item, null);
            holder = new EpisodeViewHolder();
            holder.mEpisode = (TextView) convertView.findViewById(R.id.fp_episode_num);
            // The cell side is a fifth of half the screen width: a 1080 px screen gives 540 / 5 =
            // 108 px square. It is set only when a row is inflated, so recycled cells keep their
            // size.
            int width = CommonUtils.getScreenWidth(mContext) / 2;
            holder.mEpisode.getLayoutParams().width = (width / 5);
            holder.mEpisode.getLayoutParams().height = (width / 5);
            holder.mDownload = (ImageView) convertView.findViewById(R.id.fp_episode_dld);
            holder.mPreview = (ImageView) convertView.findViewById(R.id.preview);
            convertView.setTag(holder);
        } else {
            holder = (EpisodeViewHolder) convertView.getTag();
        }

        holder.mEpisode.setText(episode.getNum());

        updateItemUI(convertView, holder, position);

        return convertView;
    }

    private View getListView(View convertView, int position) {
        final FSMediaEpisodeEntity.Episode episode = mData.get(position);
        EpisodeViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fp_view_episode_item, null);
            holder = new EpisodeViewHolder();
            holder.mEpisode = (TextView) convertView.findViewById(R.id.fp_episode_num);
            // List rows replace the item's layout params with vertically centred wrap-content
            // params and a left margin from dimens, again only when the row is inflated.
            RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layParam.addRule(RelativeLayout.CENTER_VERTICAL);
            int leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.fp_episode_panel_list_left_margin);
            layParam.setMargins(leftMargin, 0, 0, 0);
            holder.mEpisode.setLayoutParams(layParam);
            holder.mDownload = (ImageView) convertView.findViewById(R.id.fp_episode_dld);
            holder.mPreview = (ImageView) convertView.findViewById(R.id.preview);
            convertView.setTag(holder);
        } else {
            holder = (EpisodeViewHolder) convertView.getTag();
        }

        // episode numbers that are not numeric or above 1000 are shown with their name
        long e;
        // For example, "12" parses to 12 and shows only the name, while "1500" shows "1500 "
        // followed by the name. A non-numeric value such as "SP" fails to parse, becomes 1001, and
        // is also shown in front of the name.
        try {
            e = Long.parseLong(episode.getNum());
        } catch (Exception ex) {
            e = 1001;
        }
        if (e > 1000) {
            holder.mEpisode.setText(episode.getNum() + " " + episode.getName());
        } else {
            holder.mEpisode.setText(episode.getName());
        }

        updateItemUI(convertView, holder, position);

        return convertView;
    }

    private void updateItemUI(View convertView, EpisodeViewHolder holder, int position) {
        // Every branch sets both background and colour, because recycled views keep the previous
        // row's look. In EPISODE mode no row is marked until setCurrentEpisode sets a selection.
        FSMediaEpisodeEntity.Episode epi = mData.get(position);
        // In DOWNLOAD mode any state other than stateless is highlighted and shows the download
        // icon. If mMode is neither DOWNLOAD nor EPISODE, only the preview marker below is set.
        if (mMode == FSPlayerEpisodePanel.EpisodeMode.DOWNLOAD) {
            if (epi.getState() != FSMediaEpisodeEntity.Episode.EpisodeDownloadState.stateless) {
                holder.mDownload.setVisibility(View.VISIBLE);
                convertView.setBackgroundResource(R.drawable.fp_episode_selected);
                holder.mEpisode.setTextColor(mContext.getResources().getColor(R.color.fp_episode_item_select));
            } else {
                convertView.setBackgroundResource(R.drawable.fp_episode);
                holder.mDownload.setVisibility(View.GONE);
                holder.mEpisode.setTextColor(mContext.getResources().getColor(R.color.fp_episode_item_default));
            }
        } else if (mMode == FSPlayerEpisodePanel.EpisodeMode.EPISODE) {
            if (mSelectedEpisode != null && mSelectedEpisode.getId().equals(epi.getId())) {
                convertView.setBackgroundResource(R.drawable.fp_episode_selected);
                holder.mEpisode.setTextColor(mContext.getResources().getColor(R.color.fp_episode_item_select));
            } else {
                convertView.setBackgroundResource(R.drawable.fp_episode);
                holder.mEpisode.setTextColor(mContext.getResources().getColor(R.color.fp_episode_item_default));
            }
            holder.mDownload.setVisibility(View.GONE);
        }

        // The preview marker is set in every mode and is visible only for preview episodes.
        if (epi.isPreview()) {
            holder.mPreview.setVisibility(View.VISIBLE);
        } else {
            holder.mPreview.setVisibility(View.GONE);
        }
    }

    /**
     * Caches a row's views in its tag, so findViewById runs once per inflated row.
     */
    static class EpisodeViewHolder {
        public TextView mEpisode;
        public ImageView mDownload;
        public ImageView mPreview;
    }
}

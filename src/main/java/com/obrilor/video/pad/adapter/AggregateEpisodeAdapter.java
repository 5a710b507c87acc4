/*
 * Binds a list of episodes to either square grid cells or underlined list rows, chosen once by the
 * EpisodeType given to the constructor. Rows are reused through holder objects stored as view
 * tags. setCurrentSelectPos records the selection in two forms and redraws. List mode highlights a
 * row by its position. Grid mode highlights a cell whose parsed episode number equals the
 * divider's current minimum episode plus that position.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrilor.video.entity.FSAggregateEpisodeEntity.Episode;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.aggregate.AggregateEpisodeFragment;
import com.obrilor.video.pad.widget.FSEpisodeDividerView;
import com.obrilor.video.util.FSScreen;

import java.util.List;

public class AggregateEpisodeAdapter extends BaseAdapter {

    /**
     * May be null, in which case getCount reports 0 and getItem returns null; resetData replaces
     * it by reference.
     */
    private List<Episode> mData;

    private AggregateEpisodeFragment.EpisodeType mType;

    private Context mContext;

    private FSEpisodeDividerView mDivider;

    // 当前选择的位置
    private int mSelectedPos = -1;

    /**
     * Absolute episode number used only by grid mode; -1 means no cell is highlighted, because
     * getGridView refuses to match -1.
     */
    private int mCurrentEpisodeNum = -1;

    public AggregateEpisodeAdapter(Context ctx, AggregateEpisodeFragment.EpisodeType type,
                                   List<Episode> data, FSEpisodeDividerView divider) {
        mContext = ctx;
        mType = type;
        mData = data;
        mDivider = divider;

    }

    /**
     * Only the list is swapped; the selected position and episode number carry over to the new
     * data.
     */
    public void resetData(List<Episode> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Episode getItem(int i) {
        return mData == null ? null : mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across resetData.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return getViewByType(view, i);
    }

    /**
     * pos is relative to the divider's current range: with a minimum episode of 21 and pos 3, grid
     * mode highlights the cell whose number parses to 24. mDivider must be non-null here.
     */
    public void setCurrentSelectPos(int pos) {
        this.mSelectedPos = pos;
        this.mCurrentEpisodeNum = mDivider.getCurrentMinEpisode() + pos;
        notifyDataSetChanged();
    }

    public int getCurrentSelectPos() {
        return mSelectedPos;
    }

    private View getViewByType(View view, int i) {
        if (mType == AggregateEpisodeFragment.EpisodeType.GRID) {
            return getGridView(view, i);
        } else if (mType == AggregateEpisodeFragment.EpisodeType.LIST) {
            return getListView(view, i);
        }
        // Reached only when the type is neither GRID nor LIST; an empty placeholder view is
        // returned.
        return new View(mContext);
    }

    private View getGridView(View view, int pos) {
        Episode episode = mData.get(pos);
        GridViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_agg_grid_item, null);
            holder = new GridViewHolder();
            holder.mEpisode = (TextView)view.findViewById(R.id.episode);

            int margin = mContext.getResources().getDimensionPixelSize(R.dimen.agg_detail_large_margin);
            // Integer math multiplies before dividing, so a 1280 px wide screen gives 10240 / 14 =
            // 731 px for the whole grid.
            int gridWidth = FSScreen.getScreenWidth(mContext) * 8/14 ;
            // Width and height use the same value, so cells are square; with the 731 px grid and 5
            // columns each cell is 146 px.
            holder.mEpisode.getLayoutParams().width = gridWidth / mType.getColumns();
            holder.mEpisode.getLayoutParams().height = gridWidth / mType.getColumns();
            view.setTag(holder);
        } else {
            holder = (GridViewHolder)view.getTag();
        }

        holder.mEpisode.setText(episode.getNum());

        // A number that does not parse is logged and left at -1, so that cell can never show the
        // pressed background.
        int episodeNum = -1;
        try {
            episodeNum = Integer.parseInt(episode.getNum());
        } catch (Exception e) {
            FSLogcat.e("AggregateEpisodeAdapter", e.getMessage());
        }
        // Both branches set a background, because a recycled cell may still carry the pressed
        // background from another episode.
        if (episodeNum != -1 && mCurrentEpisodeNum == episodeNum) {
            view.setBackgroundResource(R.drawable.serials_griditem_press);
        } else {

            view.setBackgroundResource(R.drawable.serials_griditem_normal);
        }

        return view;
    }

    private View getListView(View view, int pos) {
        Episode episode = mData.get(pos);
        GridListViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.agg_grid_list_item, null);

            holder = new GridListViewHolder();
            holder.mEpisode = (TextView)view.findViewById(R.id.episode_text);
            holder.mBottomLine = view.findViewById(R.id.agg_episode_bottom_line);
            view.setTag(holder);
        } else {
            holder = (GridListViewHolder)view.getTag();
        }
        holder.mEpisode.setText(episode.getName());
        // The colours are reset in the else branch as well, so a reused row drops the highlight it
        // had at a previous position.
        if (mSelectedPos == pos) {
            holder.mEpisode.setTextColor(mContext.getResources().getColor(R.color.score_text_color));
            holder.mBottomLine.setBackgroundColor(mContext.getResources().getColor(R.color.score_text_color));
        } else {
            holder.mEpisode.setTextColor(mContext.getResources().getColor(R.color.app_text_normal_color));
            holder.mBottomLine.setBackgroundColor(mContext.getResources().getColor(R.color.agg_episode_list_underline_text_color));
        }

        return view;
    }

    /**
     * Cached by getGridView in the grid view's tag so findViewById runs only when a cell is first
     * inflated.
     */
    static class GridViewHolder {
        public TextView mEpisode;
    }

    /**
     * Cached by getListView; holds the episode text and the underline that is recoloured together
     * with it.
     */
    static class GridListViewHolder {

        public TextView mEpisode;

        public View mBottomLine;
    }
}

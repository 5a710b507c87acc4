/*
 * Shows the episodes of one FSMediaEpisodeEntity using either a "list" or a "grid" template. The
 * template picks the row layout, the size and the label. Sizes and colours are worked out once in
 * the constructor from FSMediaScreen. Each bind sets the preview icon, the label, and the
 * background and colour for the selected episode at mPosition.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSMediaScreen;

public class PlayerInnerEpisodeAdapter extends PlayerInnerBaseAdapter {
    public static final String TAG = "MediaEpisodeAdapter";

    private FSMediaEpisodeEntity mEntity;
    private Context mContext;
    private LayoutInflater mInflater;

    private int mtextColor; // text color
    private int mSelectTextColor;
    private int mGWidth;
    private int mGHeight;
    private int mLHeight;
    private float mLTextSize;
    private float mGTextSize;

    public PlayerInnerEpisodeAdapter(FSMediaEpisodeEntity entity, Context context) {
        mEntity = entity;
        mContext = context;
        // The inflater comes from the context's system service and is used for every new row.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mtextColor = mContext.getResources().getColor(R.color.mp_default_text);
        mSelectTextColor = mContext.getResources().getColor(R.color.mp_selected);

        // Row sizes are fixed at construction, so later changes to FSMediaScreen are not picked
        // up. For example, a ratio of 1.5 gives grid cells of 108 by 90 and list rows 90 high.
        mGWidth = (int) (72 * FSMediaScreen.mInnerWidthRatio);
        mGHeight = (int) (60 * FSMediaScreen.mInnerWidthRatio);

        mLHeight = (int) (60 * FSMediaScreen.mInnerWidthRatio);

        // 设置文字大小
        mLTextSize = 21 * FSMediaScreen.mInnerWidthRatio / FSMediaScreen.mScaledDensity;
        // Both text sizes are divided by scaled density because setTextSize takes sp.
        mGTextSize = 24 * FSMediaScreen.mInnerWidthRatio / FSMediaScreen.mScaledDensity;

    }

    @Override
    public int getCount() {
        // A null entity, a null episode list or an empty one all give zero rows.
        return mEntity != null && mEntity.getEpisodes() != null && mEntity.getEpisodes().size() > 0 ? mEntity
                .getEpisodes().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null past the end of the episodes, which getView treats as "leave the row's
        // content as is".
        return mEntity != null && mEntity.getEpisodes() != null && mEntity.getEpisodes().size() > 0
                && mEntity.getEpisodes().size() > position ? mEntity.getEpisodes().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 创建一个UI容器
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The template is read only when inflating, so every recycled row was built for the
            // same template.
            convertView = setViewHolder(holder, convertView, parent, position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 剧集数据
        FSMediaEpisodeEntity.Episode entity = (FSMediaEpisodeEntity.Episode) getItem(position);
        if (entity != null) {
            // The preview icon is set on every bind so a recycled row doesn't keep another
            // episode's icon.
            if (entity.isPreview()) {
                holder.previewIcon.setVisibility(View.VISIBLE);
            } else {
                holder.previewIcon.setVisibility(View.GONE);
            }
            setViewText(entity, holder);
        }

        // Background and text colour are reset on every bind, since recycled rows may carry the
        // selected style.
        setItemState(position, holder, convertView);

        return convertView;
    }

    /**
     * 定义背景颜色样式
     * 
     * @param convertView
     */
    private void setItemState(int position, ViewHolder holder, View convertView) {
        if (position == mPosition) {// 如果是选中的剧集
            convertView.setBackgroundResource(R.drawable.bg_mp_episode_selected);
            holder.mainTitle.setTextColor(mSelectTextColor);
        } else {// 没有选中的剧集恢复成初始的样式
            convertView.setBackgroundResource(R.drawable.bg_mp_episode);
            holder.mainTitle.setTextColor(mtextColor);
        }
    }

    private View setViewHolder(ViewHolder holder, View convertView, ViewGroup parent, int position) {
        // Templates are compared exactly and case-sensitively; getTemplate must not return null
        // here.
        if (mEntity.getTemplate().equals("list")) {
            convertView = mInflater.inflate(R.layout.media_episode_item, parent, false);
            // 设置布局的参数--高
            ViewGroup.LayoutParams params2 = convertView.getLayoutParams();
            params2.height = mLHeight;
            convertView.setLayoutParams(params2);
            // 控件
            holder.mainTitle = (TextView) convertView.findViewById(R.id.mp_episode_text1);
            holder.mainTitle.setTextSize(mLTextSize);
            // 设置布局参数
            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) holder.mainTitle.getLayoutParams();
            // List rows indent the title by 9 scaled units from the left.
            params3.setMargins((int) (9 * FSMediaScreen.mInnerWidthRatio), 0, 0, 0);
            holder.mainTitle.setLayoutParams(params3);

        } else if (mEntity.getTemplate().equals("grid")) {
            convertView = mInflater.inflate(R.layout.media_tv_episode_item, parent, false);
            // 设置布局的参数--宽和高
            ViewGroup.LayoutParams params2 = convertView.getLayoutParams();
            params2.width = mGWidth;
            params2.height = mGHeight;
            convertView.setLayoutParams(params2);
            // 控件
            holder.mainTitle = (TextView) convertView.findViewById(R.id.mp_tv_episode_text1);
            holder.mainTitle.setTextSize(mGTextSize);
        }
        if (holder != null && convertView != null) {
            // Both layouts must contain a view with id mp_episode_preview_icon, which getView
            // toggles on every bind.
            holder.previewIcon = (ImageView) convertView.findViewById(R.id.mp_episode_preview_icon);
        }

        return convertView;
    }

    private void setViewText(FSMediaEpisodeEntity.Episode episode, ViewHolder holder) {
        if (mEntity.getTemplate().equals("list")) {
            try {
                // In the list template the number is prefixed only when it parses as an integer
                // above 100. "120" gives "120  name", while "12" shows just the name.
                if (episode.getNum() != null && !episode.getNum().trim().equals("")
                        && Integer.parseInt(episode.getNum()) > 100) {
                    holder.mainTitle.setText(episode.getNum() + "  " + episode.getName());
                } else {
                    holder.mainTitle.setText(episode.getName());
                }
            } catch (Exception e) {
                // A number that fails to parse, such as one with letters, is logged and the plain
                // name is shown instead.
                FSLogcat.e(TAG, e.getMessage());
                holder.mainTitle.setText(episode.getName());
            }

        } else if (mEntity.getTemplate().equals("grid")) {
            // The grid template shows only the episode number.
            holder.mainTitle.setText(episode.getNum());
        }
    }

    /**
     * View Holder
     * 
     */
    private class ViewHolder {
        TextView mainTitle;// 主标题
        ImageView previewIcon;
    }
}

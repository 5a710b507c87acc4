/*
 * Lists the available definitions by name and draws the row at mPosition, set through
 * setCurrentPosition, in the selected colour. New rows get a height and text size scaled by
 * FSMediaScreen.mInnerWidthRatio when inflated; recycled rows keep those sizes and are only
 * re-texted and recoloured.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSMediaScreen;

import java.util.List;

public class PlayerInnerDifinitionAdapter extends PlayerInnerBaseAdapter {
    private List<FSMediaEpisodeEntity.Definition> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    private int mTextColor; // text color
    private int mSelectedColor;

    public PlayerInnerDifinitionAdapter(List<FSMediaEpisodeEntity.Definition> defList, Context context) {
        mList = defList;
        mContext = context;
        // The inflater and both colours are resolved once here and reused on every bind.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTextColor = mContext.getResources().getColor(R.color.mp_ralative_time_text);
        mSelectedColor = mContext.getResources().getColor(R.color.mp_selected);
    }

    @Override
    public int getCount() {
        // A null or empty list yields no rows.
        return mList != null && mList.size() > 0 ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a missing list or an index past the end, which getView then skips.
        return mList != null && mList.size() > 0 && mList.size() > position ? mList.get(position) : null;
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
            // Sizing happens only for newly inflated rows; its result is stored as the tag so the
            // recycled branch can read the holder back.
            convertView = setViewHolder(holder, convertView, parent, position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 清晰度数据
        FSMediaEpisodeEntity.Definition entity = (FSMediaEpisodeEntity.Definition) getItem(position);
        // With a null entity the row keeps whatever text the recycled view last showed.
        if (entity != null) {
            setViewText(entity, holder);
        }

        // The colour is set on every bind, because a recycled row may still carry the selected
        // colour from another position.
        setItemState(position, holder, convertView);

        return convertView;
    }

    /**
     * 定义文字颜色样式
     * 
     * @param convertView
     */
    private void setItemState(int position, ViewHolder holder, View convertView) {
        if (position == mPosition) {// 如果是选中的清晰度
            holder.mainTitle.setTextColor(mSelectedColor);
        } else {// 没有选中的恢复成初始的样式
            holder.mainTitle.setTextColor(mTextColor);
        }
    }

    private View setViewHolder(ViewHolder holder, View convertView, ViewGroup parent, int position) {
        convertView = mInflater.inflate(R.layout.media_download_definition_item, parent, false);
        // 设置布局的参数--高
        ViewGroup.LayoutParams params2 = convertView.getLayoutParams();
        // Height is 55 units scaled by the inner width ratio and truncated; for example, a ratio
        // of 1.5 gives (int) 82.5 = 82.
        params2.height = (int) ((FSMediaScreen.mInnerWidthRatio) * 55);
        convertView.setLayoutParams(params2);
        // 控件
        holder.mainTitle = (TextView) convertView.findViewById(R.id.mp_dl_definition_text);
        // Dividing by scaled density turns the pixel-scaled size into sp, the unit setTextSize
        // expects.
        holder.mainTitle.setTextSize(21 * FSMediaScreen.mInnerWidthRatio / FSMediaScreen.mScaledDensity);
        return convertView;
    }

    private void setViewText(FSMediaEpisodeEntity.Definition definition, ViewHolder holder) {
        holder.mainTitle.setText(definition.getName());
    }

    /**
     * View Holder
     * 
     */
    private class ViewHolder {
        TextView mainTitle;// 主标题
    }

}

/*
 * Lists clarity definitions in the player's download settings dialog. It sizes each row and icon
 * in proportion to a dialog derived from the window size and highlights the row at
 * mCurrentPosition. setCurrentPosition moves the highlight and redraws the list.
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
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSMediaConstant;

import java.util.List;

/**
 * 播放器内播放设置中下载对应的清晰度适配器
 */
public class MediaClarityAdapter extends BaseAdapter {

    /**
     * 布局导出器
     */
    private LayoutInflater mInflater;

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 数据单元列表
     */
    private List<FSMediaEpisodeEntity.Definition> mList;

    /**
     * 当前选中的表项
     */
    private int mCurrentPosition = 0;

    /**
     * 当前视窗宽度
     */
    private int mWidth;

    /**
     * 当前视窗高度
     */
    private int mHeight;

    /**
     * 字体大小
     */
    private float mTextSize20;

    /**
     * The dialog size is the window size times the ratio constants. The text size scales 20 by the
     * dialog height relative to DIALOGHEIGHT, then divides by the scaled density, since
     * setTextSize(float) takes sp. For example, when mHeight equals DIALOGHEIGHT the size is 20
     * divided by the density.
     */
    public MediaClarityAdapter(List<FSMediaEpisodeEntity.Definition> list, Context context) {
        mList = list;
        mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mWidth = (int) (FSMediaConstant.windowWidth * FSMediaConstant.DIALOGWIDTHRATIO);
        mHeight = (int) (FSMediaConstant.windowHeight * FSMediaConstant.DIALOGHEIGHTRATIO);
        mTextSize20 = mHeight * 20 / FSMediaConstant.DIALOGHEIGHT
                / FSMediaConstant.windowScaledDensity;
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero rows.
        return (mList != null && mList.size() > 0) ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null, not throwing, for a null list or a position at or past its end.
        return mList != null && mList.size() > 0 && mList.size() > position ? mList
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * New rows are inflated and sized once. Recycled rows reuse their holder. The text is set only
     * when an item exists, and the selection state is applied on every call, because a recycled
     * row may carry the other state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = setViewHolder(holder, convertView, parent, position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FSMediaEpisodeEntity.Definition info = (FSMediaEpisodeEntity.Definition) getItem(position);
        if (info != null) {
            setViewText(info, holder);
        }
        setItemState(position, holder, convertView);
        return convertView;
    }

    /**
     * @Title: setItemState
     * @Description: 设置表项的状态
     * @param position
     * @param holder
     * @param convertView
     * @return: void
     */
    private void setItemState(int position, ViewHolder holder, View convertView) {
        // The selected row shows the icon with highlight colours on a flat background. Other rows
        // keep the icon's space (INVISIBLE), so the text does not shift, and fall back to the
        // selector background.
        if (position == mCurrentPosition) {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.mainTitle.setTextColor(mContext.getResources().getColor(
                    R.color.mp_cfff86400));
            convertView.setBackgroundColor(mContext.getResources().getColor(
                    R.color.mp_cffeaeaea));
        } else {
            holder.playIcon.setVisibility(View.INVISIBLE);
            holder.mainTitle.setTextColor(mContext.getResources().getColor(
                    R.color.mp_cff999999));
            convertView.setBackgroundResource(R.drawable.clarity_item_selector);
        }
    }

    /**
     * @Title: setViewHolder
     * @Description: 设置ViewHolder
     * @param holder
     * @param convertView
     * @param parent
     * @param position
     * @return: View
     */
    private View setViewHolder(ViewHolder holder, View convertView,
                               ViewGroup parent, int position) {
        // Inflating against parent without attaching gives the root layout params that the next
        // lines resize. Each size is a design value over DIALOGWIDTH or DIALOGHEIGHT scaled to the
        // real dialog, e.g. width 118 out of DIALOGWIDTH.
        convertView = mInflater.inflate(
                R.layout.mediaplayerinfo_download_clarity_item, parent, false);
        holder.playIcon = (ImageView) convertView
                .findViewById(R.id.mp_dl_clarity_image);
        holder.mainTitle = (TextView) convertView
                .findViewById(R.id.mp_dl_clarity_text1);
        ViewGroup.LayoutParams viewParams = convertView.getLayoutParams();
        viewParams.width = mWidth * 118 / FSMediaConstant.DIALOGWIDTH;
        viewParams.height = mHeight * 60 / FSMediaConstant.DIALOGHEIGHT;
        holder.mainTitle.setTextSize(mTextSize20);
        holder.mainTitle.setPadding(0, 0, mWidth * 20 / FSMediaConstant.DIALOGWIDTH, 0);

        // The cast requires the icon's parent in the item layout to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.playIcon
                .getLayoutParams();
        params.width = mWidth * 22 / FSMediaConstant.DIALOGWIDTH;
        params.height = mHeight * 17 / FSMediaConstant.DIALOGHEIGHT;
        params.setMargins(0, 0, mWidth * 10 / FSMediaConstant.DIALOGWIDTH, 0);
        return convertView;
    }

    /**
     * @Title: setViewText
     * @Description: 设置文本内容
     * @param info
     * @param holder
     * @return: void
     */
    private void setViewText(FSMediaEpisodeEntity.Definition info, ViewHolder holder) {
        holder.mainTitle.setText(info.getName());
    }

    /**
     * @Title: setCurrentPosition
     * @Description: 设置当前表项的位置
     * @param cPosition
     * @return: void
     */
    public void setCurrentPosition(int cPosition) {
        // Any int is accepted; a value that matches no row leaves every row unselected.
        mCurrentPosition = cPosition;
        notifyDataSetChanged();
    }

    /**
     * 视窗元素
     */
    private class ViewHolder {
        ImageView playIcon;// 播放图标
        TextView mainTitle;// 主标题
    }
}

/*
 * Shows the user's booked live programmes as list rows, each with its start time and name, its
 * channel, and a status badge worked out from the current clock. In delete mode, each row swaps
 * the status badge for a toggle. The toggles update two pieces of shared state: the per-position
 * flags in mChecked and the running total in mSelectCount. selectAll, deselectAll and
 * revertCheckList set both of these in bulk. After each toggle is stored, the optional
 * ToggleOnClick callback is told, so the host can read the new count. setDelete only flips the
 * mode, so the host must refresh the list for rows to redraw.
 */
package com.obrilor.video.pad.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSChannelDimens;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ChannelLiveBookAdapter extends ListBaseAdapter<FSDbLiveOrderEntity> {

    private static final String TAG = "ChannelLiveBookAdapter";

    /**
     * Running total kept by the toggle clicks and the bulk methods; it is never recounted from
     * mChecked, so the two stay in step only through those paths.
     */
    private int mSelectCount;           // 选中的数量
    private boolean isDelete;               // 是否在删除状态
    /**
     * Holds one flag per row position and starts with one false for each entity passed in. It
     * grows in deleteStateHandler when a row past its end is drawn in delete mode.
     */
    public ArrayList<Boolean> mChecked = new ArrayList<Boolean>();

    public ChannelLiveBookAdapter(Context context, List<FSDbLiveOrderEntity> lives) {
        super(context, lives);
        for (int i = 0; i < lives.size(); i++) {
            mChecked.add(false);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder = null;
            // Views are inflated only for a new row; a recycled row reuses the holder stored in
            // its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_channel_live_book, null);
                holder.rootView = (RelativeLayout) convertView
                        .findViewById(R.id.item_live_book_root);
                holder.bookName = (TextView) convertView.findViewById(R.id.book_item_name);
                holder.bookTv = (TextView) convertView.findViewById(R.id.book_item_tv);
                holder.status = (TextView) convertView.findViewById(R.id.status);
                holder.btnDelete = (ToggleButton) convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The resolution overrides are reapplied on every bind, recycled rows included.
            if (FSChannelDimens.IS_ADJUST) {      // 适应各种分辨率
                holder.rootView.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE,
                        FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE,
                        FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE,
                        FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE);
                holder.bookName.setTextSize(FSChannelDimens.TEXT_SIZE_BIG);
                holder.status.setTextSize(FSChannelDimens.TEXT_SIZE_BIG);
                holder.status.setPadding(0, FSChannelDimens.RADIOBUTTON_TOP_PADDING2, 0,
                        FSChannelDimens.RADIOBUTTON_TOP_PADDING2);
                holder.bookTv.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
                holder.bookTv.setPadding(0, FSChannelDimens.ITEM_PADDING_SPACE2, 0, 0);
            }

            if (getItems() != null) {
                FSDbLiveOrderEntity epg = getItems().get(position);
                // The title joins the formatted start time, two spaces and the programme name.
                holder.bookName.setText(getDateTime(epg) + "  " + epg.getName());   // 设置预约节目名称

                holder.bookTv.setVisibility(View.VISIBLE);
                holder.bookTv.setText(epg.getTv());                                 // 设置所在频道

                setStatus(holder.status, epg);                                      // 设置播放状态


                // Each bind gives the toggle a fresh listener for this position, so a recycled
                // view reports the row it now shows.
                deleteStateHandler(holder, position);
                // 为删除按钮添加监听事件
                holder.btnDelete.setOnClickListener(new DeleteListener(position));
            }
        } catch (Exception e) {
            // Any failure while binding is logged, and the view is returned as it stands.
            FSLogcat.e(TAG, "getView", e);
        }
        return convertView;
    }

    /**
     * The stored timestamp is in seconds and is scaled to milliseconds. A new formatter is built
     * on each call and uses the device's default locale and time zone.
     */
    @SuppressLint("SimpleDateFormat") private String getDateTime(FSDbLiveOrderEntity epg) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd HH:mm");
        return formatter.format(epg.getTimestamp() * 1000L);
    }

    private void deleteStateHandler(ViewHolder holder, int position) {
        if (isDelete) {
            holder.btnDelete.setVisibility(View.VISIBLE);

            // 选中状态列表不够长时补齐到当前位置
            if (position >= mChecked.size()) {
                // This pads the list up to position + 1 entries. With 3 flags and position 5, i
                // runs from 2 to 4, adding three false flags so that index 5 exists.
                for (int i = mChecked.size() - 1; i < position; i++) {
                    mChecked.add(false);
                }
            }
            if (position < mChecked.size()) {
                holder.btnDelete.setChecked(mChecked.get(position));
            }
            // In delete mode the toggle takes the status badge's place; otherwise the badge shows
            // and the toggle is removed.
            holder.status.setVisibility(View.GONE);
        } else {
            holder.btnDelete.setVisibility(View.GONE);
            holder.status.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置此预约节目的状态（未开播、正在直播、已结束）
     */
    private void setStatus(TextView view, FSDbLiveOrderEntity epg) {
        // Both stored times are in seconds. Equal bounds count as live: with start 100 and end
        // 200, a clock of 200000 ms is not past 200000, so the row shows as live.
        long startTime = epg.getTimestamp() * 1000L;
        long endTime = epg.getEndtimestamp() * 1000L;
        long cur = System.currentTimeMillis();

        if (cur < startTime) {
            view.setText("未开播");
            view.setTextColor(mContext.getResources().getColor(R.color.app_text_gray_color));
            view.setBackgroundResource(R.drawable.channel_radiogroup_narmol_shape);
        } else if (cur > endTime) {
            view.setText("已结束");
            view.setTextColor(mContext.getResources().getColor(R.color.app_text_gray_color));
            view.setBackgroundResource(R.drawable.channel_radiogroup_narmol_shape);
        } else {
            view.setText("正在直播");
            view.setTextColor(mContext.getResources().getColor(R.color.white));
            view.setBackgroundResource(R.drawable.channel_filter_button_pressed_shape);
        }
    }

    /**
     * 返回选定的数量
     */
    public int getSelectCount() {
        // Returns the tracked total, not a fresh count of the true flags in mChecked.
        return mSelectCount;
    }

    public void setDelete(boolean isDelete) {
        // The list is not refreshed here; rows switch mode only on their next getView.
        this.isDelete = isDelete;
    }

    /**
     * 全选
     */
    public void selectAll() {
        // A flag is set only when it is within both mChecked and getCount(). The total is then set
        // to getCount() whatever the loop changed.
        for (int i = 0; i < mChecked.size(); i++) {
            if (i < getCount())
                mChecked.set(i, true);
        }
        mSelectCount = getCount();
        notifyDataSetChanged();
    }

    /**
     * 取消全选
     */
    public void deselectAll() {
        for (int i = 0; i < mChecked.size(); i++)
            mChecked.set(i, false);

        // Every flag is cleared, and the redraw unticks any visible toggles.
        mSelectCount = 0;
        notifyDataSetChanged();
    }

    /**
     * 恢复复选框
     */
    public void revertCheckList() {
        // Does the same reset as deselectAll but without notifyDataSetChanged, so visible toggles
        // keep their look until the list redraws.
        mSelectCount = 0;
        for (int i = 0; i < mChecked.size(); i++) {
            mChecked.set(i, false);
        }
    }

    private class ViewHolder {
        RelativeLayout rootView;
        TextView bookName; // 预约节目名称
        TextView bookTv;  // 预约节目所在的频道
        TextView status; // 预约节目的播放状态
        ToggleButton btnDelete;// 删除按钮
    }

    /**
     * 删除按钮的监听事件
     */
    private class DeleteListener implements View.OnClickListener {
        /**
         * Set once when the row is bound; this is the index written into mChecked.
         */
        public int mPosition;

        public DeleteListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // A ToggleButton has already flipped its state before onClick runs, so isChecked()
            // gives the new state, and the total moves by one in that direction.
            ToggleButton deleteBtn = (ToggleButton) v;
            if (deleteBtn.isChecked()) {
                mSelectCount++;
            } else {
                mSelectCount--;
            }
            mChecked.set(mPosition, deleteBtn.isChecked());
            FSLogcat.d(TAG, "mToggleOnClick");
            // The callback runs after both the total and the flag are updated, so reading
            // getSelectCount() inside it gives the new value.
            if (mToggleOnClick != null) {
                FSLogcat.d(TAG, "mToggleOnClick!=null");
                mToggleOnClick.notityButtonClick();
            }
        }
    }

    /**
     * Implemented by the host to hear about each toggle click in delete mode.
     */
    public interface ToggleOnClick { // 定义接口
        void notityButtonClick();
    }

    /**
     * Stays null until setToggleOnClick is called; clicks before then only update the state.
     */
    protected ToggleOnClick mToggleOnClick;

    // 定义获取接口的实例方法，把该adapter与此接口相关联
    public void setToggleOnClick(ToggleOnClick toggleOnClick) {
        FSLogcat.d(TAG, "setToggleOnClick");
        this.mToggleOnClick = toggleOnClick;
    }
}

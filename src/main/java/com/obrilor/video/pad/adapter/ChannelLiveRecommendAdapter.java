/*
 * Shows recommended live channels as a grid built from list rows, each row holding num cells laid
 * out side by side. getCount turns the flat item list into rows, and getView maps each row and
 * column back to an item index. Empty or null slots are made invisible, and their click listeners
 * are cleared. A click on a cell's image, title or background is forwarded to the parent
 * AdapterView's item-click listener, using the flat item index. Cell sizes are worked out once at
 * construction from the content width and spacing.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.video.entity.FSLiveListEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.widget.FSImageLoader;

import java.util.List;

/**
 * 直播频道推荐适配器
 */
public class ChannelLiveRecommendAdapter extends ChannelBaseAdapter<FSLiveListEntity.Recommend> {
    private static final String TAG = "ChannelLiveRecommendAdapter";

    /**
     * Number of columns per row, replaced in the constructor by the smalls argument. Every row's
     * cell array is sized from it when the row is first built.
     */
    public int num = 2; // 默认是两列

    /**
     * getView中开始遍历的列，由上一次getView的结果决定
     */
    private int lastCol = 0;
    /**
     * 图片宽度
     */
    private int imageWidth = 0;
    /**
     * 图片高度
     */
    private int imageHeight = 0;

    private int layoutWidth = 0;
    private int layoutHeight = 0;

    public ChannelLiveRecommendAdapter(Context context, List<FSLiveListEntity.Recommend> liveRecommend, int smalls) {
        super(context, smalls, liveRecommend);
        this.num = smalls;
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // For example, a content width of 1420 and a spacing of 20 give a cell width of 700 and a
        // cell height of 700*2/7 = 200. The image height is then 200 - 40 = 160, and its width is
        // 160*16/9 = 284 after integer division.
        layoutWidth = (int) ((FSChannelDimens.CHANNEL_CONTENT_WIDTH - getmSpace()) / 2.0F);
        if (getImageWidthRatio() != 0) {
            layoutHeight = layoutWidth * getImageHeightRatio() / getImageWidthRatio();
        }
        // 设置图片的宽度和高度
        imageHeight = (int) (layoutHeight - getmSpace() * 2.0F);
        imageWidth = imageHeight * 16 / 9;
    }

    @Override
    public int getCount() {
        // Rows are the item count divided by num, rounded up: 5 items in 2 columns give 3 rows,
        // the last holding one item.
        int count = 0;
        if (getItems() == null) {
            count = 0;
        } else if (getItems() != null) {
            int itemCount = getItems().size();
            if (itemCount % num == 0) {
                count = itemCount / num;
            } else {
                count = (itemCount / num) + 1;
            }
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder = null;
            if (convertView == null) {
                // A new row is a LinearLayout holding num inflated cells, with their holders kept
                // in the row's tag.
                convertView = new LinearLayout(parent.getContext());
                holder = new ViewHolder();
                holder.items = new GridHolder[num];
                for (int i = 0; i < num; i++) {
                    holder.items[i] = getViewItem();
                    ((ViewGroup) convertView).addView(holder.items[i].rootView);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            boolean isRecorded = false;// 用于记录是否赋值lastCol
            // The loop starts at column 0, so every column of a recycled row is rebound in this
            // call. A filled cell sets lastCol to num - i - 1, and the first
            // empty cell sets it to i. With num 2 and 3 items, binding row 1 leaves lastCol at 1.
            // reSetData restores it.
            for (int i = 0; i < num; i++) {// 每次从第一列开始遍历
                // This maps a row and column back to the flat list: in row 1 with 2 columns,
                // column 1 is item 3.
                int index = num * position + i;
                if (index < getItems().size()) {
                    FSLiveListEntity.Recommend recommend = getItems().get(index);
                    if (recommend != null) {
                        holder.items[i].rootView.setVisibility(View.VISIBLE);
                        initItem(holder.items[i], recommend);
                        // All three clickable parts get a listener with the same flat index, so a
                        // tap on any of them reports the same item. The parent must be an
                        // AdapterView for the cast to hold.
                        holder.items[i].clickImage.setOnClickListener(new OnItemViewClickListener(
                                (AdapterView<?>) parent, convertView, index, index));
                        holder.items[i].videoTitle.setOnClickListener(new OnItemViewClickListener(
                                (AdapterView<?>) parent, convertView, index, index));
                        holder.items[i].rootView.setOnClickListener(new OnItemViewClickListener(
                                (AdapterView<?>) parent, convertView, index, index));
                    } else {
                        // A null entry still takes its slot but is hidden and made unclickable.
                        holder.items[i].rootView.setVisibility(View.INVISIBLE);
                        holder.items[i].rootView.setOnClickListener(null);
                        holder.items[i].clickImage.setOnClickListener(null);
                        holder.items[i].videoTitle.setOnClickListener(null);
                    }
                    lastCol = num - i - 1;
                } else {
                    // INVISIBLE rather than GONE keeps the empty slot's space, so the cells in a
                    // short last row stay the same width as those above. The listeners are cleared
                    // so that a recycled cell does not report its old item.
                    holder.items[i].rootView.setVisibility(View.INVISIBLE);
                    holder.items[i].rootView.setOnClickListener(null);
                    holder.items[i].clickImage.setOnClickListener(null);
                    holder.items[i].videoTitle.setOnClickListener(null);
                    if (!isRecorded) {
                        lastCol = i;
                        isRecorded = true;
                    }
                }
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, "getView:erro==>", e);
        }
        return convertView;
    }

    /**
     * 重置开始遍历的列
     */
    public void reSetData(int data) {
        // Lets callers set the starting column that getView otherwise records.
        lastCol = data;
    }

    /**
     * 显示图片
     *
     * @param url       图片地址
     * @param imageView 显示图片的imageView
     */
    @Override
    public void displayImage(String url, ImageView imageView) {
        FSImageLoader.displayStill(url, imageView);
    }

    /**
     * 每一项的宽高比
     *
     * @return 宽度比例值
     */
    @Override
    public int getImageWidthRatio() {
        // This 7:2 ratio sets the cell height; the image inside uses a fixed 16:9 ratio instead.
        return 7;
    }

    @Override
    public int getImageHeightRatio() {
        return 2;
    }

    /**
     * 初始化点栏的尺寸和内容
     */
    private void initItem(GridHolder item, FSLiveListEntity.Recommend recommend) {
        // Sizes and padding are reapplied on every bind, so a recycled cell always takes the
        // current dimensions.
        item.imageLayout.getLayoutParams().width = layoutWidth;
        item.imageLayout.getLayoutParams().height = layoutHeight;
        item.videoImage.getLayoutParams().width = imageWidth;
        item.videoImage.getLayoutParams().height = imageHeight;
        item.imageLayout.setPadding((int) getmSpace() / 2, (int) getmSpace(),
                (int) getmSpace() / 2, (int) getmSpace());
        if (FSChannelDimens.IS_ADJUST) {
            item.videoTitle.setTextSize(FSChannelDimens.TEXT_SIZE_NORMAL);
            item.videoTitle.setPadding((int) FSChannelDimens.mSpacing,
                    (int) FSChannelDimens.mSpacing, 0, 0);
            item.videoUpdata.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
            item.videoDescription.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
            item.videoDescription.setPadding((int) FSChannelDimens.mSpacing,
                    FSChannelDimens.ITEM_PADDING_SPACE2, 0,
                    FSChannelDimens.ITEM_TEXT_LAYOU_BOTTOM_SPACE);
        }

        if (getItems() != null && getItems().size() > 0) {
            item.videoDescription.setVisibility(View.VISIBLE);
            // The playing programme becomes the bold title line and the channel name the tag line,
            // which is removed when empty. The next programme becomes the description, shown as
            // blank text when empty.
            String title = recommend.getName();
            String iconUrl = recommend.getStill();
            String description = recommend.getPlaying();
            String nextTime = recommend.getNext();
            item.videoDescription.setText(TextUtils.isEmpty(nextTime) ? "" : nextTime);
            item.videoTitle.setText(description);
            if (TextUtils.isEmpty(title)) {
                item.videoUpdata.setVisibility(View.GONE);
            } else {
                item.videoUpdata.setVisibility(View.VISIBLE);
                item.videoUpdata.setText(title);
            }
            displayImage(iconUrl, item.videoImage); // 显示图片
        }
    }

    /**
     * 创建一个点栏的视图
     */
    private GridHolder getViewItem() {
        ChannelBaseAdapter.GridHolder item = new GridHolder();
        // Each cell is inflated alone, without a parent, then added to the row by getView.
        View convertView = getLayoutInflater().inflate(R.layout.item_channel_live_recommend, null);
        item.rootView = convertView;
        item.imageLayout = (RelativeLayout) convertView
                .findViewById(R.id.display_recommend_image_layout);
        item.clickImage = (ImageView) convertView
                .findViewById(R.id.display_recommend_click_imageview);
        item.videoImage = (ImageView) convertView.findViewById(R.id.display_recommend_imageview);
        item.videoTitle = (TextView) convertView.findViewById(R.id.display_recommend_name);
        item.videoUpdata = (TextView) convertView.findViewById(R.id.display_recommend_type);
        item.videoDescription = (TextView) convertView
                .findViewById(R.id.display_recommend_description);
        return item;
    }

    private static class ViewHolder {
        /**
         * One holder per column, in left-to-right order matching the row's child views.
         */
        private GridHolder[] items;
    }

    /**
     * 每个点栏的点击事件
     */
    private class OnItemViewClickListener implements View.OnClickListener {
        private int mPosition;
        private AdapterView<?> mAdapterView;
        private View mParent;
        private int mId;

        /**
         * The position and id both carry the flat item index, and the view is the whole row.
         */
        public OnItemViewClickListener(AdapterView<?> adapterView, View view, int position, int id) {
            mPosition = position;
            mAdapterView = adapterView;
            mParent = view;
            mId = id;
        }

        @Override
        public void onClick(View v) {
            // The item-click listener is looked up at click time, so a listener set on the list
            // after binding is still used.
            AdapterView.OnItemClickListener lister = mAdapterView.getOnItemClickListener();
            if (lister != null) {
                lister.onItemClick(mAdapterView, mParent, mPosition, mId);
            }
        }

    }
}

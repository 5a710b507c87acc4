/*
 * Binds focus entries, each an image with a title, into row views of one size fitted to the
 * screen. The image size is worked out once in the constructor from the screen height and a 16:9
 * ratio. getView then applies that size and pads each cell by its place in the sequence. The first
 * and last cells lose their outer gap, so neighbouring cells share one full spacing between them.
 * Images are loaded through FSImageLoader.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.widget.FSImageLoader;

import java.util.List;

public class ChannelLiveFocusAdapter extends ChannelBaseAdapter<FSBaseEntity.Content> {

    /**
     * Worked out once by initData, so a later change to the screen dimensions is not picked up by
     * this adapter.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;

    private int mSpacing = 0;
    private int mhalfmSpacing = 0;
    private static final String TAG = "ChannelLiveFocusAdapter";

    public ChannelLiveFocusAdapter(Context context, List<FSBaseEntity.Content> mcontnetEntities, int smalls) {
        super(context, smalls, mcontnetEntities);

        initData();
    }

    private void initData() {
        // Height is a third of the screen height less one spacing, and width follows the 16:9
        // ratio. For example, a screen height of 1080 and a spacing of 20 give a height of 340 and
        // a width of 340*16/9 = 604 after integer division.
        imageHeight = (int) (FSChannelDimens.SCREEN_HEIGHT / 3 - (FSChannelDimens.mSpacing));
        if (getImageHeightRatio() != 0) {
            imageWidth = imageHeight * getImageWidthRatio() / getImageHeightRatio();
        }
        mSpacing = (int) FSChannelDimens.mSpacing;
        // Two neighbouring cells each give half the spacing, so the gap between them adds up to
        // one full spacing.
        mhalfmSpacing = mSpacing / 2;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        try {
            GridHolder item = null;
            if (convertView == null) {
                item = new GridHolder();

                convertView = getLayoutInflater().inflate(R.layout.item_channel_live_focus, null);
                item.imageLayout = (RelativeLayout) convertView
                        .findViewById(R.id.display_focus_image_layout);
                item.videoImage = (ImageView) convertView
                        .findViewById(R.id.display_focus_imageview);
                item.videoTitle = (TextView) convertView.findViewById(R.id.display_focus_type);
                convertView.setTag(item);
            } else {
                item = (GridHolder) convertView.getTag();
            }

            // 设置图片的宽高
            if (getItemWidth() != 0) {
                // The computed size is applied only when the base class reports a non-zero item
                // width.
                item.videoImage.getLayoutParams().width = imageWidth;
                item.videoImage.getLayoutParams().height = imageHeight;
            }

            if (FSChannelDimens.IS_ADJUST) {
                item.videoTitle.setTextSize(FSChannelDimens.TEXT_SIZE_BIG);
            }

            if (getItems() != null && getItems().size() > 0) {
                // Index 0 gets no left padding, the last index gets no right padding, and cells in
                // between get half on each side. A list of one item takes the first branch, and
                // every cell keeps a full spacing below it.
                if (index == 0) {
                    item.imageLayout.setPadding(0, 0, mhalfmSpacing, mSpacing);
                } else if (index != 0 && index == getItems().size() - 1) {
                    item.imageLayout.setPadding(mhalfmSpacing, 0, 0, mSpacing);
                } else {
                    item.imageLayout.setPadding(mhalfmSpacing, 0, mhalfmSpacing, mSpacing);
                }
                FSBaseEntity.Content mcontent = getItems().get(index);
                String title = mcontent.getName();
                // The image comes from the entry's focus URL and the title from its name.
                String iconUrl = mcontent.getFocus();
                item.videoTitle.setText(title);
                displayImage(iconUrl, item.videoImage);  //显示图片
            }

        } catch (Exception e) {
            FSLogcat.e(TAG, "getView:erro==>", e);
        }
        return convertView;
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
        // These two values drive the width calculation in initData, which runs from the
        // constructor.
        return 16;
    }

    @Override
    public int getImageHeightRatio() {
        return 9;
    }
}

/*
 * Binds live channel recommendations into grid rows, each showing a still image, the channel name,
 * the item now playing and the one that follows. getView inflates or reuses a row holder and hands
 * it to initItem. initItem sizes the image, applies the adjusted spacing from FSChannelDimens when
 * enabled, fills the text and highlights the row whose position matches mSelectPos. setSelect
 * changes that shared position and makes every visible row rebind. Item data and spacing come from
 * the base adapter through getItems and getmSpace.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.video.entity.FSLiveListEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.utils.FSMediaConstant;
import com.obrilor.video.pad.widget.FSImageLoader;

import java.util.List;

public class LiveInfoListAdapter extends ChannelBaseAdapter<FSLiveListEntity.Recommend> {
    private static final String TAG = "LiveInfoListAdapter";
    /**
     * Public copy of pNum; the same value is also passed to the base constructor.
     */
    public int num = 2;
    /**
     * -1 matches no adapter position, so no row is highlighted until setSelect is called with a
     * real position.
     */
    private int mSelectPos = -1;
    public LiveInfoListAdapter(Context context, List<FSLiveListEntity.Recommend> pLiveInfos, int pNum) {
        super(context, pNum,pLiveInfos);
        num = pNum;
    }

    @Override
    public int getCount() {

        return getItems() == null ? 0 : getItems().size();

    }

    public void setSelect(int pos){

        mSelectPos = pos;
        // Without this refresh, rows already on screen would keep their old highlight until they
        // are rebound by scrolling.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            GridHolder item;

            if (convertView == null) {

                item = new GridHolder();

                convertView = getLayoutInflater().inflate(R.layout.item_live_info_list, null);
                item.rootView = convertView;
                item.imageLayout = (RelativeLayout) convertView.findViewById(R.id.display_image_layout);
                item.clickImage = (ImageView) convertView.findViewById(R.id.display_hint_image);
                item.videoImage = (ImageView) convertView.findViewById(R.id.display_imageview);
                item.videoTitle = (TextView) convertView.findViewById(R.id.display_name);
                item.videoUpdata = (TextView) convertView.findViewById(R.id.display_type);
                item.videoDescription = (TextView) convertView.findViewById(R.id.display_description);
                // Storing the holder in the tag lets the reuse branch skip the findViewById
                // lookups.
                convertView.setTag(item);

            } else {
                item = (GridHolder) convertView.getTag();
            }

            initItem(item, position);

        } catch (Exception e) {

            // Any failure while inflating or binding is only logged; the method still returns
            // convertView, which may then be null or only partly bound.
            FSLogcat.e(TAG, "getView:erro==>", e);
        }

        return convertView;
    }

    @Override
    public void displayImage(String url,
                             ImageView imageView) {

        FSImageLoader.displayStill(url, imageView);
    }

    @Override
    public int getImageWidthRatio() {
        return 7;
    }

    @Override
    public int getImageHeightRatio() {
        return 2;
    }

    private void initItem(GridHolder item, int position) {

        // The image size is recomputed from the window ratio on every bind; a ratio of 1.5 gives
        // 153 × 1.5 = 229.5, cast to 229 px wide, and 86 × 1.5 = 129 px high.
        item.videoImage.getLayoutParams().width = (int)(153.0F*FSMediaConstant.windowWidthRatio);
        item.videoImage.getLayoutParams().height = (int)(86.0F*FSMediaConstant.windowWidthRatio);

        if (FSChannelDimens.IS_ADJUST) {

            // The left padding is half the base spacing while the other sides get the full value;
            // with a spacing of 10 this gives 5, 10, 10, 10.
            item.imageLayout.setPadding((int) getmSpace() / 2, (int) getmSpace(), (int) getmSpace(), (int) getmSpace());

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) item.clickImage.getLayoutParams();

            params.rightMargin = (int) getmSpace() / 2;
            item.clickImage.setLayoutParams(params);
            item.videoTitle.setTextSize(FSChannelDimens.TEXT_SIZE_NORMAL);
            item.videoTitle.setPadding((int) getmSpace() / 2, FSChannelDimens.ITEM_TEXT_LAYOU_TOP_SPACE, 0, 0);
            item.videoUpdata.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
            item.videoDescription.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
            item.videoDescription.setPadding((int) getmSpace() / 2, FSChannelDimens.ITEM_PADDING_SPACE2, 0, FSChannelDimens.ITEM_TEXT_LAYOU_BOTTOM_SPACE);
        }
        if (getItems() != null && getItems().size() > 0) {

            FSLiveListEntity.Recommend item_rc = getItems().get(position);

            String title = item_rc.getName();
            String imageUrl = item_rc.getStill();
            String playingTitle = item_rc.getPlaying();
            String nextTitle = item_rc.getNext();

            // Null or empty playing and next titles are set as empty text, so a recycled row never
            // keeps the previous item's text.
            item.videoTitle.setText(TextUtils.isEmpty(playingTitle) ? "" : playingTitle);
            item.videoDescription.setText(TextUtils.isEmpty(nextTitle) ? "" : nextTitle);


            // An empty name hides the label with GONE so it takes no space; both branches set
            // visibility because a reused view may carry state from an earlier item.
            if (TextUtils.isEmpty(title)) {

                item.videoUpdata.setVisibility(View.GONE);

            } else {

                item.videoUpdata.setText(title);
                item.videoUpdata.setVisibility(View.VISIBLE);
            }

            displayImage(imageUrl, item.videoImage);

            // Both branches set the background and the hint visibility, so a reused row is reset
            // as well as highlighted. The hint uses INVISIBLE, so the layout keeps the same space
            // whether or not the row is selected.
            if (position == mSelectPos){

                item.imageLayout.setBackgroundResource(R.color.bg_channal_types_list);
                item.clickImage.setVisibility(View.VISIBLE);

            }else{

                item.clickImage.setVisibility(View.INVISIBLE);
                item.imageLayout.setBackgroundResource(R.color.white);
            }
        }
    }
}

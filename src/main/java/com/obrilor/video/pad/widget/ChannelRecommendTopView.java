/*
 * Fills a five-slot recommendation block. initView gathers the picture, click overlay, type, time
 * and name views of one left slot and four right slots into recommedViews. setViewData (media
 * entries) or setViewVideoData (video entries) then binds list entries to slots by index. Each
 * binder first calls setRecommedView to size and place the slot, where slots 1 to 4 depend on the
 * name height measured at slot 0, and then attaches a click listener that logs the action and
 * opens a detail screen. initView must run before either binder, or the first get on the empty
 * list throws and the catch swallows it.
 */
package com.obrilor.video.pad.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.MediaInfoActivity;
import com.obrilor.video.pad.activity.VideoInfoActivity;
import com.obrilor.video.pad.utils.FSChannelDimens;

import java.util.ArrayList;
import java.util.List;

public class ChannelRecommendTopView {

    private Context mContext;

    /**
     * Slots in fixed order: index 0 is the large left picture and 1 to 4 are the right-hand
     * pictures; data index i always goes to slot i.
     */
    private List<RecommedView> recommedViews = new ArrayList<ChannelRecommendTopView.RecommedView>();

    /**
     * Height of the slot-0 name text, measured in setRecommedView and reused to size slots 1 to 4;
     * it stays 0 until a slot 0 has been bound.
     */
    private int nameHeight = 0;

    /**
     * Gap between pictures in px, taken from FSChannelDimens when IS_ADJUST is set and from the
     * dimension resource otherwise.
     */
    private float mSpace;
    
    private String mChannelName;

    public ChannelRecommendTopView(Context context) {
        super();
        mContext = context;
        init(mContext);
    }

    public void init(Context context) {
        if (FSChannelDimens.IS_ADJUST) {
            mSpace = FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE;
        } else {
            // getDimension returns a px value already scaled for screen density.
            mSpace = mContext.getResources().getDimension(R.dimen.channel_long_video_display_space);
        }
    }

    public void initView(View v) {
        ImageView pic1 = (ImageView) v.findViewById(R.id.recommend_top_left_pic);
        ImageView picClick1 = (ImageView) v.findViewById(R.id.recommend_top_left_click_pic);
        TextView type1 = (TextView) v.findViewById(R.id.recommend_top_left_type);
        TextView time1 = (TextView) v.findViewById(R.id.recommend_top_left_time);
        TextView name1 = (TextView) v.findViewById(R.id.recommend_top_left_name);

        ImageView pic2 = (ImageView) v.findViewById(R.id.recommend_top_right_pic1);
        ImageView picClick2 = (ImageView) v.findViewById(R.id.recommend_top_right_click_pic1);
        TextView type2 = (TextView) v.findViewById(R.id.recommend_top_right_type1);
        TextView time2 = (TextView) v.findViewById(R.id.recommend_top_right_time1);
        TextView name2 = (TextView) v.findViewById(R.id.recommend_top_right_name1);

        ImageView pic3 = (ImageView) v.findViewById(R.id.recommend_top_right_pic2);
        ImageView picClick3 = (ImageView) v.findViewById(R.id.recommend_top_right_click_pic2);
        TextView type3 = (TextView) v.findViewById(R.id.recommend_top_right_type2);
        TextView time3 = (TextView) v.findViewById(R.id.recommend_top_right_time2);
        TextView name3 = (TextView) v.findViewById(R.id.recommend_top_right_name2);

        ImageView pic4 = (ImageView) v.findViewById(R.id.recommend_top_right_pic3);
        ImageView picClick4 = (ImageView) v.findViewById(R.id.recommend_top_right_click_pic3);
        TextView type4 = (TextView) v.findViewById(R.id.recommend_top_right_type3);
        TextView time4 = (TextView) v.findViewById(R.id.recommend_top_right_time3);
        TextView name4 = (TextView) v.findViewById(R.id.recommend_top_right_name3);

        ImageView pic5 = (ImageView) v.findViewById(R.id.recommend_top_right_pic4);
        ImageView picClick5 = (ImageView) v.findViewById(R.id.recommend_top_right_click_pic4);
        TextView type5 = (TextView) v.findViewById(R.id.recommend_top_right_type4);
        TextView time5= (TextView) v.findViewById(R.id.recommend_top_right_time4);
        TextView name5 = (TextView) v.findViewById(R.id.recommend_top_right_name4);
        // The left picture takes half of the content width left after three gaps; e.g. width 1000
        // and mSpace 20 give (1000 - 60) / 2 = 470 px.
        pic1.getLayoutParams().width = (int) ((FSChannelDimens.CHANNEL_CONTENT_WIDTH - mSpace * 3.0f) / 2.0f);
        
        // Arguments are passed as (pic, click, type, name, time) into the constructor's (icon,
        // clickBtm, updata, name, time), so getUpdata returns the type view.
        recommedViews.add(new RecommedView(pic1, picClick1, type1, name1,time1));
        recommedViews.add(new RecommedView(pic2, picClick2, type2, name2,time2));
        recommedViews.add(new RecommedView(pic3, picClick3, type3, name3,time3));
        recommedViews.add(new RecommedView(pic4, picClick4, type4, name4,time4));
        recommedViews.add(new RecommedView(pic5, picClick5, type5, name5,time5));
    }

    /**
     * Binds media entries to slots. With more than five entries, recommedViews.get throws at index
     * 5 and the catch ends binding with slots 0 to 4 already filled.
     */
    public void setViewData(List<FSBaseEntity.Media> data) {
      try {
          if (data == null || data.isEmpty()) {
              return;
          }
          int size = data.size();
          for (int i = 0; i < size; i++) {
              final FSBaseEntity.Media model = data.get(i);
              final RecommedView recommedView = recommedViews.get(i);
              // A null entry leaves its slot unchanged, and a null entry at index 0 also leaves
              // nameHeight at its earlier value.
              if (model != null && recommedView != null) {
                  setRecommedView(recommedView, i);
                  if (model.getName() == null) {
                      recommedView.getName().setText("");
                  } else {
                      recommedView.getName().setText(model.getName());
                  }
                  recommedView.getIcon().setVisibility(View.VISIBLE);
                  FSImageLoader.displayStill(model.getStill(), recommedView.getIcon());
                  // The update text goes into the type view, and the time view is always hidden
                  // for media entries.
                  if (TextUtils.isEmpty(model.getUpdate())) {
                      recommedView.getUpdata().setVisibility(View.GONE);
                  } else {
                      recommedView.getUpdata().setVisibility(View.VISIBLE);
                      recommedView.getUpdata().setText(model.getUpdate());
                  }
                  recommedView.getTime().setVisibility(View.GONE);
                  setListener(recommedView.getClickBtm(), model);
              }
          }
        } catch (Exception e) {

        }
    }
    
    
    

    /**
     * Same flow as setViewData, but for video entries: it shows the duration in the time view,
     * hides the type view and opens the video screen on click.
     */
    public void setViewVideoData(List<FSBaseEntity.Content> data) {
      try {
          if (data == null || data.isEmpty()) {
              return;
          }
          int size = data.size();
          for (int i = 0; i < size; i++) {
              final FSBaseEntity.Content model = data.get(i);
              final RecommedView recommedView = recommedViews.get(i);
              if (model != null && recommedView != null) {
                  setRecommedView(recommedView, i);
                  if (model.getName() == null) {
                      recommedView.getName().setText("");
                  } else {
                      recommedView.getName().setText(model.getName());
                  }
                  recommedView.getIcon().setVisibility(View.VISIBLE);
                  FSImageLoader.displayStill(model.getStill(), recommedView.getIcon());
                  if (TextUtils.isEmpty(model.getDuration())) {
                      recommedView.getTime().setVisibility(View.GONE);
                  } else {
                      recommedView.getTime().setVisibility(View.VISIBLE);
                      recommedView.getTime().setText(model.getDuration());
                  }
                  recommedView.getUpdata().setVisibility(View.GONE);
                  setVideoListener(recommedView.getClickBtm(), model);
              }
          }
        } catch (Exception e) {

        }
    }

    /**
     * Applies the adjusted text sizes and padding when IS_ADJUST is set, measures the name at slot
     * 0, and gives slots 1 to 4 equal pictures in a two-by-two grid to the right of the left
     * picture.
     */
    private void setRecommedView(RecommedView recommedView, int position) {
        recommedView.getName().setVisibility(View.VISIBLE);
        if (FSChannelDimens.IS_ADJUST) {
            recommedView.getName().setPadding(0, FSChannelDimens.ITEM_TEXT_LAYOU_TOP_SPACE, 0,
                    FSChannelDimens.ITEM_TEXT_LAYOU_TOP_SPACE);
            recommedView.getName().setTextSize(FSChannelDimens.TEXT_SIZE_NORMAL);
            recommedView.getUpdata().setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
            recommedView.getTime().setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
            
            recommedView.getTime().setPadding(0,FSChannelDimens.ITEM_PADDING_SPACE2, 0, 0);
        }
        if (position == 0) {
            // measure(0, 0) passes UNSPECIFIED for both sides, so the result is the text's natural
            // height before layout; it must come after the padding and text size set above.
            recommedView.getName().measure(0, 0);
            nameHeight = recommedView.getName().getMeasuredHeight();
        }
        if (position != 0) {
            // The cast wraps the half width minus one gap, and integer division then halves it;
            // e.g. width 1000 and mSpace 20 give (470 - 20) / 2 = 225 px.
            int imageWidth = (int) ((FSChannelDimens.CHANNEL_CONTENT_WIDTH - mSpace * 3.0f) / 2.0f-mSpace)/2;
            // Two pictures and two name rows share the top view's height; e.g. height 400 and
            // nameHeight 30 give (400 - 60) / 2 = 170 px.
            int imageHeight = (FSChannelDimens.CHANNEL_TOP_VIEW_HEIGHT - nameHeight * 2) / 2;
            // For slots 1 to 3, fresh params replace the layout's own rules, so each branch
            // re-adds the rules it needs.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
            if (position == 1) {
                params.addRule(RelativeLayout.RIGHT_OF, R.id.recommend_top_left_pic);
                params.setMargins((int) mSpace, 0, 0, 0);
                recommedView.getIcon().setLayoutParams(params);
            } else if (position == 2) {
                params.addRule(RelativeLayout.RIGHT_OF, R.id.recommend_top_right_pic1);
                params.setMargins((int) mSpace, 0, 0, 0);
                recommedView.getIcon().setLayoutParams(params);
            } else if (position == 3) {
                // Slot 3 starts the lower row: left-aligned with slot 1, below slot 1's name, and
                // bottom-aligned with the left picture.
                params.addRule(RelativeLayout.ALIGN_LEFT, R.id.recommend_top_right_pic1);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.recommend_top_left_pic);
                params.addRule(RelativeLayout.BELOW, R.id.recommend_top_right_name1);
                recommedView.getIcon().setLayoutParams(params);
            } else {
                // Slot 4 keeps its existing params and layout rules and changes only their size;
                // the new params object is not used for it.
                recommedView.getIcon().getLayoutParams().width = imageWidth;
                recommedView.getIcon().getLayoutParams().height = imageHeight;
            }

        }
    }

    /**
     * The listener goes on the click overlay rather than the picture and captures this entry, so a
     * later bind replaces it.
     */
    private void setListener(ImageView model, final FSBaseEntity.Media media) {
        model.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mChannelName is read at click time, so a setChannelName call made after binding
                // still appears in the log.
                FSLogger.getInstance().logi(FSLogger.LT.ACTION,"频道页->" + mChannelName + "->推荐->焦点推荐->" + media.getName() + "|" + media.getId());
                FSEnterMediaEntity enterMediaEntity = new FSEnterMediaEntity(media.getId(), null, null, 0, null,null,null);
                MediaInfoActivity.start(mContext, enterMediaEntity);
            }
        });

    }
    
    private void setVideoListener(ImageView model, final FSBaseEntity.Content media) {
        model.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses getMid both for the log and for the entity that opens the video screen.
                FSLogger.getInstance().logi(FSLogger.LT.ACTION,"频道页->" + mChannelName + "->推荐->焦点推荐->" + media.getName() + "|" + media.getMid());
                FSEnterMediaEntity enterVideoEntity = new FSEnterMediaEntity(media.getMid(), null, null, 0, null, null, null);
                VideoInfoActivity.start(mContext, enterVideoEntity);
            }
        });

    }
    

    public String getChannelName() {
        return mChannelName;
    }

    public void setChannelName(String channelName) {
        this.mChannelName = channelName;
    }

    /**
     * Holds the five views of one slot; the binders in this class read them only through the
     * getters.
     */
    public static class RecommedView {
        private ImageView icon;

        private ImageView clickBtm;

        private TextView updata;

        private TextView time;
        
        private TextView name;

        public RecommedView(ImageView icon, ImageView clickBtm, TextView updata, TextView name,TextView time) {
            super();
            this.icon = icon;
            this.clickBtm = clickBtm;
            this.updata = updata;
            this.name = name;
            this.time = time;
        }

        public ImageView getIcon() {
            return icon;
        }

        public void setIcon(ImageView icon) {
            this.icon = icon;
        }

        public TextView getUpdata() {
            return updata;
        }

        public void setUpdata(TextView updata) {
            this.updata = updata;
        }

        public TextView getName() {
            return name;
        }

        public void setName(TextView name) {
            this.name = name;
        }

        public ImageView getClickBtm() {
            return clickBtm;
        }

        public void setClickBtm(ImageView clickBtm) {
            this.clickBtm = clickBtm;
        }

        public TextView getTime() {
            return time;
        }

        public void setTime(TextView time) {
            this.time = time;
        }

    }

}

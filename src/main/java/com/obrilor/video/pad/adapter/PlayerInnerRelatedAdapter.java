/*
 * Supplies rows for the related-video list. A new row is inflated and sized once: the row height
 * and padding in getView, then the still, the duration label, the name margins and the text sizes
 * in fillHolder. Its holder is then saved as the view's tag. Every bind, recycled or new, reloads
 * the still through FSImageLoader, sets the name and duration and recolours the name for the
 * selection. All sizes scale with FSMediaScreen.mInnerWidthRatio.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSMediaScreen;
import com.obrilor.video.pad.utils.FSStringUtils;
import com.obrilor.video.pad.widget.FSImageLoader;

import java.util.List;

/**
 * Lists related videos with a still, a name and a duration. The name of the item at mPosition is
 * drawn in the selected colour.
 */
public class PlayerInnerRelatedAdapter extends PlayerInnerBaseAdapter {
    private List<FSBaseEntity.Video> mVideos;
    private Context mContext;
    private LayoutInflater mInflater;
    private int mSelectColor;
    private int mDefaultColor;

    public PlayerInnerRelatedAdapter(List<FSBaseEntity.Video> videos, Context context) {
        mVideos = videos;
        mContext = context;
        // Inflater and colours are fetched once and reused for every row.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSelectColor = mContext.getResources().getColor(R.color.mp_selected);
        mDefaultColor = mContext.getResources().getColor(R.color.mp_default_text);
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows.
        return mVideos != null && mVideos.size() > 0 ? mVideos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null past the end of the list, which setViewContent skips.
        return mVideos != null && mVideos.size() > 0 && mVideos.size() > position ? mVideos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflateView(parent);
            //设置布局的参数--高
            ViewGroup.LayoutParams params2 = convertView.getLayoutParams();
            // Row height is 121 scaled units, truncated; with a ratio of 1 the row is 121 high
            // with 9 units of padding above and below.
            params2.height =(int)(FSMediaScreen.mInnerWidthRatio * 121);
            convertView.setLayoutParams(params2);
            //视图内嵌边距
            convertView.setPadding(0, (int) (9.0f * FSMediaScreen.mInnerWidthRatio), 0, (int) (9.0f * FSMediaScreen.mInnerWidthRatio));
            
            holder = new ViewHolder();
            // fillHolder sets the tag last, which the recycled branch below relies on to read the
            // holder back.
            fillHolder(holder, convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 视频数据
        setViewContent(holder, position);

        // 是否是选中的视频
        if (position == mPosition) {
            // The colour is set both ways on each bind so recycled rows drop a stale selected
            // colour.
            holder.nameTextView.setTextColor(mSelectColor);
        } else {
            holder.nameTextView.setTextColor(mDefaultColor);
        }
        return convertView;
    }

    private View inflateView(ViewGroup parent) {
        return mInflater.inflate(R.layout.media_video_related_item, parent, false);
    }

    private void fillHolder(ViewHolder holder, View convertView) {
        holder.mediaImageView = (ImageView) convertView.findViewById(R.id.mp_select_related_image);
        holder.nameTextView = (TextView) convertView.findViewById(R.id.mp_select_related_name_text);
        holder.dateTextView = (TextView) convertView.findViewById(R.id.mp_select_related_update_text);
        
        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) holder.mediaImageView.getLayoutParams();
        // The still is 186 scaled units wide.
        textParams.width = (int) (FSMediaScreen.mInnerWidthRatio * 186);
        // The still keeps a 0.56 height-to-width ratio. With a ratio of 1 it is 186 wide and
        // (int)(104.16) = 104 high.
        textParams.height = (int) (FSMediaScreen.mInnerWidthRatio * 186 * 0.56);
        holder.mediaImageView.setLayoutParams(textParams);
        
        RelativeLayout.LayoutParams durationParams = (RelativeLayout.LayoutParams) holder.dateTextView.getLayoutParams();
        // Keeps the duration label 3 units off the still's right and bottom edges, with 4.5 units
        // of horizontal padding.
        durationParams.setMargins(0, 0, (int) (3.0f * FSMediaScreen.mInnerWidthRatio), (int) (3.0f * FSMediaScreen.mInnerWidthRatio));
        holder.dateTextView.setLayoutParams(durationParams);
        holder.dateTextView.setPadding((int) (4.5 * FSMediaScreen.mInnerWidthRatio), 0, (int) (4.5 * FSMediaScreen.mInnerWidthRatio), 0);
        // Text sizes are divided by scaled density because setTextSize takes sp.
        holder.dateTextView.setTextSize(15 * FSMediaScreen.mInnerWidthRatio / FSMediaScreen.mScaledDensity);
        
        RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) holder.nameTextView.getLayoutParams();
        // The name sits 15 units right of its anchor and 4.5 units down, both scaled.
        nameParams.setMargins((int) (15 * FSMediaScreen.mInnerWidthRatio), (int) (4.5 * FSMediaScreen.mInnerWidthRatio), 0, 0);
        holder.nameTextView.setLayoutParams(nameParams);
        holder.nameTextView.setTextSize(18 * FSMediaScreen.mInnerWidthRatio / FSMediaScreen.mScaledDensity);
        // Extra line spacing is 4.5 scaled units truncated to whole pixels, with a multiplier of
        // 1; a ratio of 1 gives 4.
        holder.nameTextView.setLineSpacing((int)(4.5 * FSMediaScreen.mInnerWidthRatio), 1f);
        convertView.setTag(holder);
    }

    private void setViewContent(ViewHolder holder, int position) {
        FSBaseEntity.Video video = (FSBaseEntity.Video) getItem(position);
        // A null item leaves the still and text the recycled view already showed.
        if (video != null) {
            // The still is requested again on every bind, so a recycled row's image is replaced by
            // this video's still.
            FSImageLoader.displayStill(video.getStill(), holder.mediaImageView);
            holder.nameTextView.setText(FSStringUtils.flagStrNull(video.getName()));
            // dateTextView is filled with the video's duration.
            holder.dateTextView.setText(FSStringUtils.flagStrNull(video.getDuration()));
        }
    }

    private class ViewHolder {
        ImageView mediaImageView;
        TextView nameTextView;
        TextView dateTextView;
    }
}

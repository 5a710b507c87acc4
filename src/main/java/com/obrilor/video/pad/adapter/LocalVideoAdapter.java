/*
 * Shows local video files in a list, one row per FSDbLocalVideoEntity with thumbnail, name without
 * extension, path, duration as minutes and seconds, and size in megabytes. Delete mode is owned by
 * the shared DeleteViewItem singleton. That singleton decides whether each row's toggle is shown,
 * supplies the checked state by position and receives clicks through its DeleteListener. The
 * nested ViewAdaptation computes a screen-scaled thumbnail size once in the constructor and
 * reapplies it, with text sizes, on every bind. The private format helpers catch their own
 * exceptions and then return the value built so far, an empty string when they fail before
 * assigning it.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrilor.video.db.FSDbLocalVideoEntity;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.manager.DeleteViewItem;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.utils.FSMediaConstant;
import com.obrilor.video.pad.utils.PersonalDimens;
import com.obrilor.video.pad.widget.FSImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class LocalVideoAdapter extends BaseAdapter {
    private static final String TAG = "LocalVideoAdapter";

    private List<FSDbLocalVideoEntity> mFileItemList;
    private LayoutInflater mInflater;
    private Context mContext;
    private DeleteViewItem mFsDeleteItem;
    private ViewAdaptation mViewAdaptation;

    public LocalVideoAdapter(Context context, List<FSDbLocalVideoEntity> fileItemList) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mFileItemList = fileItemList;
        // The delete selection lives in this process-wide instance rather than in the adapter, so
        // its checked list has to be indexed the same way as mFileItemList.
        mFsDeleteItem = DeleteViewItem.getInstance();
        mViewAdaptation = new ViewAdaptation();
        // Sizes are computed once here from the screen dimensions known at construction.
        mViewAdaptation.initImageSize();
    }

    public void setmLocalVideos(ArrayList<FSDbLocalVideoEntity> mLocalVideos) {
        // Only the reference is swapped; the caller has to call notifyDataSetChanged for the rows
        // to be redrawn.
        this.mFileItemList = mLocalVideos;
    }

    public List<FSDbLocalVideoEntity> getmLocalVideos() {
        return mFileItemList;
    }

    @Override
    public int getCount() {
        return mFileItemList == null ? 0 : mFileItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list yields null; a position outside a non-null list still throws from get.
        return mFileItemList == null ? null : mFileItemList.get(position);

    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id refers to a different file once the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FSDbLocalVideoEntity fileListItem;
        try {
            // The item is read inside the try, so a bad position or a null list is printed and the
            // method returns convertView as it was passed in.
            fileListItem =  mFileItemList.get(position);
            LocalVideoHolder localVideoHolder;

            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.localvideo_listview_model, null);
                localVideoHolder = new LocalVideoHolder();

                localVideoHolder.localVideoIcon = (ImageView) convertView.findViewById(R.id.listviewmodeliv);
                localVideoHolder.localVideoName = (TextView) convertView.findViewById(R.id.localvideo_name);
                localVideoHolder.localVideoPath = (TextView) convertView.findViewById(R.id.localvideo_path);
                localVideoHolder.localVideoSize = (TextView) convertView.findViewById(R.id.localvideo_size);
                localVideoHolder.localVideoTimeLength = (TextView) convertView.findViewById(R.id.timelength);
                localVideoHolder.toggleButton = (ToggleButton) convertView.findViewById(R.id.localvideo_delete_check);
                convertView.setTag(localVideoHolder);

            } else {

                localVideoHolder = (LocalVideoHolder) convertView.getTag();
            }

            // Runs for reused rows too; the values come from fields fixed at construction.
            mViewAdaptation.adjustView(position,localVideoHolder);

            // A new listener is made on each bind so a recycled toggle reports the row's current
            // position rather than the one it was first inflated for.
            localVideoHolder.toggleButton.setOnClickListener(mFsDeleteItem.new DeleteListener(
                    position));

            if (null != localVideoHolder.toggleButton) {

                if (mFsDeleteItem.isDeleteState()) {

                    localVideoHolder.toggleButton.setVisibility(View.VISIBLE);
                    // The checked flag is read by position from the singleton's list, which needs
                    // at least getCount entries; otherwise get throws and the rest of the row is
                    // left unbound.
                    localVideoHolder.toggleButton.setChecked(DeleteViewItem.getInstance().getmCheckedList().get(position));

                } else {
                    // GONE removes the toggle from the layout entirely outside delete mode.
                    localVideoHolder.toggleButton.setVisibility(View.GONE);
                }
            }

            FSImageLoader.displayStill("file://" + fileListItem.getThumbnail(), localVideoHolder.localVideoIcon);
            localVideoHolder.localVideoName.setText(handleVideoName(fileListItem.getName()));
            localVideoHolder.localVideoPath.setText(fileListItem.getPath());
            localVideoHolder.localVideoTimeLength.setText(countTimeLenght(fileListItem.getDuration()));
            localVideoHolder.localVideoSize.setText(getLocalVideoSize(fileListItem.getSize())+"MB");

        } catch (Exception e) {

            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * 处理本地视频名称，名称可能带有'.'（.mp3 .avi .mod），故做此处理
     */
    private String handleVideoName(String str) {

        String temp = "";

        try {

            // Only the last dot is removed: "movie.part1.mp4" gives "movie.part1". A name without
            // a dot is kept whole, and a null name gives "".
            int lastIndex = str.lastIndexOf(".");
            if (-1 != lastIndex) {

                temp = str.substring(0, lastIndex);
            } else {

                temp = str;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return temp;
    }

    /**
     * 根据本地视频时间长度计算出的时间长度
     *
     * @param str : 毫秒值
     */
    private String countTimeLenght(long str) {

        String temp = "";

        try {

            long millision = str;
            // 分秒的转换
            long minuteInt = millision / (60 * 1000);
            // Subtracting the whole minutes leaves the remainder in milliseconds: for 125,000 ms
            // minuteInt is 2 and secondFloat is (125000 − 120000) / 1000 = 5, giving "2:05".
            // Minutes are not folded into hours, so 3,725,000 ms prints as "62:05".
            long secondFloat = (millision - minuteInt * 60 * 1000) / 1000;
            // Single-digit seconds get a leading zero so the seconds part always has two digits,
            // as in "10:00" for 600,000 ms.
            if (secondFloat >= 0 && secondFloat < 10) {

                temp = minuteInt + ":" + "0" + secondFloat;

            } else {

                temp = minuteInt + ":" + secondFloat;
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        return temp;
    }

    private String getLocalVideoSize(long size) {

        String localVideoSize = "";
        String[] temp;

        try {
            DecimalFormat df = new DecimalFormat("0.0");// 格式化小数
            df.setMinimumFractionDigits(1);
            df.setMaximumFractionDigits(1);
            // Bytes are divided by 1,048,576 and formatted with exactly one decimal: 1,572,864
            // bytes gives "1.5" and 2,097,152 bytes gives "2.0".
            localVideoSize = df.format(size / (1024 * 1024.0));
            // The separator comes from the formatter's locale and is quoted because split takes a
            // regular expression, in which "." would match any character.
            temp = localVideoSize.split(Pattern.quote(String.valueOf(
                    df.getDecimalFormatSymbols().getDecimalSeparator())));
            // A zero after the separator is dropped, so "2.0" becomes "2" and 0 bytes shows as
            // "0"; getView appends "MB".
            if (temp[temp.length - 1].equals("0")) {

                localVideoSize = temp[0];

            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return localVideoSize;
    }


    /**
     * Holds the thumbnail size scaled from the default design size to the current screen.
     */
    private class ViewAdaptation {
        private int mImageWidth, mImageHeight;

        private void initImageSize() {
            // Multiplying before dividing keeps integer precision: if SCREEN_WIDTH were 1920 and
            // DEFAULTWIDTH 1280, the width would be 1920 × 126 / 1280 = 189. Width and height
            // scale separately, so the thumbnail's aspect follows the screen's.
            mImageWidth = PersonalDimens.SCREEN_WIDTH * 126 / FSMediaConstant.DEFAULTWIDTH;
            mImageHeight = PersonalDimens.SCREEN_HEIGHT * 176 / FSMediaConstant.DEFAULTHEIGHT;

        }
        private void adjustView(int position,LocalVideoAdapter.LocalVideoHolder view){
            // The layout params are changed in place on every bind, so rows inflated at any time
            // end up the same size.
            view.localVideoIcon.getLayoutParams().width = mImageWidth;
            view.localVideoIcon.getLayoutParams().height = mImageHeight;

            view.localVideoName.setTextSize(FSChannelDimens.TEXT_SIZE_BIG);
            view.localVideoPath.setTextSize(FSChannelDimens.TEXT_SIZE_NORMAL);
            view.localVideoSize.setTextSize(FSChannelDimens.TEXT_SIZE_NORMAL);

        }

    }

    private class LocalVideoHolder {

        ImageView localVideoIcon;
        TextView localVideoName;
        TextView localVideoPath;
        TextView localVideoTimeLength;
        TextView localVideoSize;
        ToggleButton toggleButton;

    }

}

/*
 * Lists local video files for DownloadSideActivity and keeps a multi-select for deletion inside
 * the adapter itself. mCheckedList holds one flag per item in mFileItemList, and deletedNum counts
 * the checked ones. Each toggle click updates both through MyOnClickListener, then tells the
 * activity to restore its normal view when the count reaches zero or to show its delete view with
 * the current count. deleteState, set from outside, decides whether getView shows the toggles.
 * Rows show thumbnail, name without extension, path, duration and size.
 */
package com.obrilor.video.pad.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrilor.video.db.FSDbLocalVideoEntity;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.download.DownloadSideActivity;
import com.obrilor.video.pad.widget.FSImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class LocalVideoSideAdapter extends ArrayListAdapter<FSDbLocalVideoEntity> {
    private ArrayList<FSDbLocalVideoEntity> mFileItemList;
    private LayoutInflater mInflater;
    private DownloadSideActivity mContext;

    /**
     * Parallel to mFileItemList: index i holds whether item i is checked.
     */
    public ArrayList<Boolean> mCheckedList;

    private boolean deleteState;
    /**
     * Changed only by toggle clicks and setDeleteNum; initChecked clears the flags but leaves this
     * count as it is.
     */
    public int deletedNum;

    public static String TAG = "LocalVideoSideAdapter";

    public LocalVideoSideAdapter(ArrayList<FSDbLocalVideoEntity> fileItemList,
                                 DownloadSideActivity context) {

        super(fileItemList, context);
        mInflater = context.getLayoutInflater();
        this.mFileItemList = fileItemList;
        this.mContext = context;
        initChecked();
    }

    /**
     * Rebuilds the flags with one false per item, clearing any selection; it has to run again
     * after the list changes size, or mCheckedList.get(position) in getView can go out of range. A
     * null or empty list gives an empty flag list.
     */
    public void initChecked() {

        mCheckedList = new ArrayList<>();
        if (mFileItemList != null) {

            final int SIZE = mFileItemList.size();

            if (SIZE > 0) {
                for (int i = 0; i < SIZE; i++) {

                    mCheckedList.add(false);
                }
            }
        }
    }

    public ArrayList<Boolean> getmCheckedList() {

        return mCheckedList;
    }

    public int getDeletedNum() {

        return deletedNum;
    }

    /**
     * Lets the caller set the counter directly, for instance back to 0 alongside initChecked.
     */
    public void setDeleteNum(int deletedNum) {

        this.deletedNum = deletedNum;
    }

    public boolean isDeleteState() {

        return deleteState;
    }

    public void setDeleteState(boolean deleteState) {

        this.deleteState = deleteState;
    }

    /**
     * Forwards the current checked count to the activity's deleteView.
     */
    public void showUserSelecedItem(){

        mContext.deleteView(deletedNum);

    }

    /**
     * Captures the row position at bind time; getView attaches a fresh instance on each bind so a
     * recycled toggle always targets its current item.
     */
    public class MyOnClickListener implements View.OnClickListener{

        public int mPosition;

        public MyOnClickListener(int position){
            mPosition = position;
        }
        @Override
        public void onClick(View v) {

            ToggleButton userCheck = (ToggleButton)v;
            // ToggleButton flips its own checked state before onClick runs, so isChecked is
            // already the new value that is stored and counted.
            mCheckedList.set(mPosition, userCheck.isChecked());
            if(userCheck.isChecked()){
                deletedNum ++;
            }else {
                deletedNum --;
            }
            // Reaching zero after an uncheck hands control back to the activity's normal view; any
            // positive count refreshes the delete view, and a negative count triggers neither
            // call.
            if(deletedNum == 0){

                mContext.restoreDeleteView();


            }else if(deletedNum >0){

                showUserSelecedItem();
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // This read is outside the try, so a bad position throws to the caller instead of being
        // printed.
        FSDbLocalVideoEntity fileListItem = mFileItemList.get(position);
        try {
            LocalVideoHolder localVideoHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.localvideo_side_row, null);
                localVideoHolder = new LocalVideoHolder();

                localVideoHolder.localVideoIcon = (ImageView) convertView.findViewById(R.id.listviewmodeliv);
                localVideoHolder.localVideoName = (TextView) convertView.findViewById(R.id.localvideo_name);
                localVideoHolder.localVideoPath = (TextView) convertView.findViewById(R.id.localvideo_path);
                localVideoHolder.locaVideoSize = (TextView) convertView.findViewById(R.id.localvideo_size);
                localVideoHolder.localVideoTimeLength = (TextView) convertView.findViewById(R.id.timelength);
                localVideoHolder.toggleButton = (ToggleButton) convertView.findViewById(R.id.localvideo_delete_check);
                convertView.setTag(localVideoHolder);
            } else {
                localVideoHolder = (LocalVideoHolder) convertView.getTag();
            }
            localVideoHolder.toggleButton.setOnClickListener(new MyOnClickListener(position));

            if (null != localVideoHolder.toggleButton) {
                if (deleteState) {

                    localVideoHolder.toggleButton.setVisibility(View.VISIBLE);
                    localVideoHolder.toggleButton.setChecked(mCheckedList.get(position));

                } else {
                    // INVISIBLE keeps the toggle's space, so the row layout stays the same in and
                    // out of delete mode.
                    localVideoHolder.toggleButton.setVisibility(View.INVISIBLE);
                }
            }
            FSImageLoader.displayStill("file://"+fileListItem.getThumbnail(),localVideoHolder.localVideoIcon);

            localVideoHolder.localVideoName.setText(handleVideoName(fileListItem.getName()));
            localVideoHolder.localVideoPath.setText(fileListItem.getPath());
            localVideoHolder.localVideoTimeLength.setText(countTimeLenght(fileListItem.getDuration()));
            localVideoHolder.locaVideoSize.setText(getLocalVideoSize(fileListItem.getSize())+"MB");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private String handleVideoName(String str) {

        String temp = "";

        try {
            // Cutting at the last dot keeps earlier dots, so "a.b.avi" becomes "a.b"; a null name
            // throws inside the try and the method returns "".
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
            // Seconds are truncated, not rounded: 59,999 ms gives 0 minutes and 59 seconds,
            // "0:59", and 60,000 ms gives "1:00".
            long secondFloat = (millision - minuteInt * 60 * 1000) / 1000;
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
        try{
            DecimalFormat df = new DecimalFormat("0.0");// 格式化小数
            df.setMinimumFractionDigits(1);   // 设置小数点后1位
            df.setMaximumFractionDigits(1);   // 设置小数点后1位
            // For example 5,347,738 bytes is about 5.1 MiB and prints "5.1", while 10,485,760
            // bytes prints "10.0" and is trimmed below to "10".
            localVideoSize = df.format(size / (1024 * 1024.0));    //###.0 MB
            // Quoting is needed because split takes a regular expression and the locale's
            // separator may be ".", which would otherwise match any character.
            temp = localVideoSize.split(Pattern.quote(String.valueOf(
                    df.getDecimalFormatSymbols().getDecimalSeparator())));  //###
            if(temp[temp.length-1].equals("0")){  //###.0
                localVideoSize = temp[0];   //###
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return localVideoSize;
    }

    private class LocalVideoHolder {

        ImageView localVideoIcon;
        TextView locaVideoSize;
        TextView localVideoName;
        TextView localVideoPath;
        TextView localVideoTimeLength;
        ToggleButton toggleButton;

    }
}

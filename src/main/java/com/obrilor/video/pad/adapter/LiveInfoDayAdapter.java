/*
 * Lists a live channel's programme guide for one day and lets the user book or cancel a reminder
 * per programme. Each row shows time and name, colours live entries, and shows a status button
 * whose look comes from Status. Entries in the book state are shown as booked when the order
 * snapshot in list holds their id. A click flips the button at once, then posts a message to
 * mHandler. The handler stores or deletes the order in FSLocal and sets or cancels an AlarmManager
 * broadcast to FSAlarmReceiver, also cancelling the shown notification on cancel.
 */
package com.obrilor.video.pad.adapter;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.entity.FSLiveEpgEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.broadcast.FSAlarmReceiver;
import com.obrilor.video.pad.utils.FSChannelDimens;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/*
 * 直播节目单适配器
 * */
@SuppressLint("HandlerLeak")
public class LiveInfoDayAdapter extends ListBaseAdapter<FSLiveEpgEntity.Epg> {

    /**
     * Orders are read from the local database in the constructor and again after a cancellation.
     * isBooked checks only this snapshot, not bookings made later.
     */
    private List<FSDbLiveOrderEntity> list;
    /**
     * Lead time in milliseconds: 180000 ms is 3 minutes, subtracted from the programme start when
     * the alarm is set.
     */
    private static final long GAP = 180000;
    /**
     * Message codes read by mHandler to choose between booking and cancelling.
     */
    private final int SET_ALARM = 0;
    private final int CANCAL_ALARM = 1;
    /**
     * These channel values are copied into every order created by a booking click.
     */
    private String mId;
    private String mTv;

    public LiveInfoDayAdapter(Context context, List<FSLiveEpgEntity.Epg> list,String tv,String id) {
        super(context, list);
        mTv = tv;
        mId = id;
        this.list = getBookFromDb();
    }

    private List<FSDbLiveOrderEntity> getBookFromDb() {
        return FSLocal.getInstance().getAllLiveOrder();
    }

    /**
     * Cached row views, kept in the row's tag.
     */
    private class ViewHolder {
        RelativeLayout rootView;
        TextView bookName;
        TextView bookTv;
        TextView status;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_live_info_day, null);
                holder.rootView = (RelativeLayout) convertView.findViewById(R.id.item_live_book_root);
                holder.bookName = (TextView) convertView.findViewById(R.id.book_item_name);
                holder.bookTv = (TextView) convertView.findViewById(R.id.book_item_tv);
                holder.status = (TextView) convertView.findViewById(R.id.status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Runs before the empty-data check, so even rows with no data get the adjusted sizes.
            if (FSChannelDimens.IS_ADJUST) {
                holder.rootView.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE,
                        FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE,
                        FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE,
                        FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE);
                holder.bookName.setTextSize(FSChannelDimens.TEXT_SIZE_BIG);
                holder.status.setTextSize(FSChannelDimens.TEXT_SIZE_BIG);
                holder.status.setEms(5);
                holder.status.setPadding(0, FSChannelDimens.RADIOBUTTON_TOP_PADDING2,
                        0,FSChannelDimens.RADIOBUTTON_TOP_PADDING2);
            }

            if (getItems() == null || getItems().isEmpty()) {
                return convertView;
            }

            FSLiveEpgEntity.Epg epg = getItems().get(position);
            holder.bookName.setText(epg.getTimeshow() + "   " + epg.getName());

            // The channel line is always hidden in this list.
            holder.bookTv.setVisibility(View.GONE);
            // Only the book code "4" is checked against stored orders; a match sets the entity's
            // own status to booked "5", so the change stays in the list data beyond this row.
            if (Status.book.status.equals(epg.getStatus())) {
                if (isBooked(epg)) {
                    epg.setStatus(Status.booked.status);
                }
            }

            // Only live programmes get the app colour; every other status uses the normal text
            // colour.
            if (Status.live.status.equals(epg.getStatus())) {
                holder.bookName.setTextColor(mContext.getResources().getColor(R.color.app_color));
            } else {
                holder.bookName.setTextColor(mContext.getResources().getColor(R.color.app_text_normal_color));
            }

            setStatus(holder.status, epg.getStatus());
            // A fresh listener is attached on every bind so the recycled button acts on the epg
            // now shown.
            holder.status.setOnClickListener(new OnClickBookListener(holder.status, epg));

        } catch (Exception e) {
            FSLogcat.e("LiveInfoDayAdapter", "getView()", e);
        }
        return convertView;
    }

    private class OnClickBookListener implements View.OnClickListener {

        private TextView view;
        private FSLiveEpgEntity.Epg epg;

        public OnClickBookListener(TextView view, FSLiveEpgEntity.Epg epg) {
            this.view = view;
            this.epg = epg;
        }

        @Override
        public void onClick(View view) {
            // The button's current text, not the epg status, decides the action: the book label
            // books, the booked label cancels, any other label does nothing.
            if (Status.book.name.equals(this.view.getText().toString())) {
                FSLogger.getInstance().logi(
                        FSLogger.LT.ACTION,
                        "直播媒体页->节目单->预约->" + epg.getName() + "|"
                                + epg.getId());
                // The UI and entity change right away; database and alarm work run later through
                // mHandler.
                this.view.setText(Status.booked.name);
                epg.setStatus(Status.booked.status);
                this.view.setBackgroundResource(Status.booked.drawableId);
                this.view.setTextColor(mContext.getResources().getColor(Status.booked.textColorId));
                // The order is built from the epg and tagged with this adapter's channel values.
                FSDbLiveOrderEntity liveOrder = new FSDbLiveOrderEntity(epg);
                liveOrder.setTv(mTv);
                liveOrder.setId(mId);
                
                Message msg = mHandler.obtainMessage();
                msg.what = SET_ALARM;
                msg.obj = liveOrder;
                mHandler.sendMessage(msg);

            } else if (Status.booked.name.equals(this.view.getText().toString())) {
                FSLogger.getInstance().logi(
                        FSLogger.LT.ACTION,
                        "直播媒体页->节目单->取消预约->" + epg.getName()
                                + "|" + epg.getId());
                this.view.setText(Status.book.name);
                epg.setStatus(Status.book.status);
                this.view.setBackgroundResource(Status.book.drawableId);
                this.view.setTextColor(mContext.getResources().getColor(Status.book.textColorId));

                Message msg = mHandler.obtainMessage();
                msg.what = CANCAL_ALARM;
                msg.obj = epg;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Maps each status code to its label, text colour and button background.
     */
    public enum Status {

        nonsupport("暂不支持", "1", R.color.app_text_gray_color, R.drawable.channel_radiogroup_narmol_shape),
        end("已结束", "2", R.color.app_text_gray_color, R.drawable.channel_radiogroup_narmol_shape),
        live("正在直播", "3", R.color.white, R.drawable.channel_filter_button_pressed_shape),
        book("预约", "4", R.color.app_color, R.drawable.channel_radiogroup_pressed_shape),
        booked("已预约", "5", R.color.app_text_gray_color, R.drawable.channel_radiogroup_narmol_shape);

        public String name;
        public String status;
        public int textColorId;
        public int drawableId;

        /**
         * Static, so it is shared by every adapter and filled once.
         */
        private static HashMap<String, Status> map = new HashMap<String, Status>();

        Status(String name, String status, int colorId, int drawableId) {
            this.name = name;
            this.status = status;
            this.textColorId = colorId;
            this.drawableId = drawableId;
        }

        /**
         * 获取直播状态类型
         * 
         * @param status
         * @return
         */
        public static Status getStatus(String status) {
            // The map is filled from values() on the first call; codes not in it, including null,
            // fall back to nonsupport.
            initStatus();

            if (map.containsKey(status)) {
                return map.get(status);
            }
            return nonsupport;
        }

        private static void initStatus() {
            if (map.size() <= 0) {
                for (Status o : Status.values()) {
                    map.put(o.status, o);
                }
            }
        }
    }

    /**
     * Scans the order snapshot, comparing each stored epg id with this epg's id; a null list means
     * nothing is booked.
     */
    private boolean isBooked(FSLiveEpgEntity.Epg epg) {
        boolean isBooked = false;
        if (list != null) {
            Iterator<FSDbLiveOrderEntity> iterator = list.iterator();
            while (iterator.hasNext()) {
                FSDbLiveOrderEntity epgBean = iterator.next();
                if (epgBean.getEpgId().equals(epg.getId())) {
                    isBooked = true;
                    break;
                }
            }
        }
        return isBooked;
    }

    private void setStatus(TextView view, String state) {
        Status status = Status.getStatus(state);
        view.setText(status.name);
        view.setTextColor(mContext.getResources().getColor(status.textColorId));
        view.setBackgroundResource(status.drawableId);
    }

    /**
     * The epg id must parse as an int and serves as the request code. cannelAlarm rebuilds an
     * intent for the same receiver with the same code, and because extras are ignored when
     * PendingIntents are matched, that finds this alarm.
     */
    private void setAlarm(FSDbLiveOrderEntity liveOrder) {
        Intent intent = new Intent();
        intent.putExtra("entity", liveOrder);
        intent.setClass(mContext, FSAlarmReceiver.class);
        int id = Integer.parseInt(liveOrder.getEpgId());
        PendingIntent sender = PendingIntent.getBroadcast(mContext, id, intent, 0);
        AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // The timestamp is in seconds: for a timestamp of 1000 the alarm fires at 1,000,000 −
        // 180,000 = 820,000 ms, three minutes before the start, waking the device.
        alarm.set(AlarmManager.RTC_WAKEUP, liveOrder.getTimestamp() * 1000L - GAP, sender);
    }

    private void cannelAlarm(String epgId) {
        Intent intent = new Intent(mContext, FSAlarmReceiver.class);
        int id = Integer.parseInt(epgId);
        PendingIntent sender = PendingIntent.getBroadcast(mContext, id, intent, 0);
        AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(sender);
    }

    private void cannelNotification(String epgId) {
        try {
            NotificationManager notificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The epg id also serves as the notification id; a failed parse or cancel is only
            // logged.
            int notificationId = Integer.parseInt(epgId);
            notificationManager.cancel(notificationId);
        } catch (Exception e) {
            FSLogcat.e("LiveInfoDayAdapter", "cannelNotification", e);
        }
    }

    /**
     * Built with the no-argument constructor, this Handler runs on the Looper of the thread that
     * builds the adapter, so the database and alarm work run on that thread after the click
     * handler returns.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_ALARM:
                    FSDbLiveOrderEntity liveOrder = (FSDbLiveOrderEntity) msg.obj;
                    // Saves the order first, then schedules the reminder.
                    FSLocal.getInstance().addLiveOrder(liveOrder);
                    setAlarm(liveOrder);
                    break;
                case CANCAL_ALARM:
                    FSLiveEpgEntity.Epg epg = (FSLiveEpgEntity.Epg) msg.obj;
                    FSLocal.getInstance().delLiveOrder(epg.getId());
                    // The snapshot is reloaded after deleting, so isBooked no longer finds the
                    // cancelled order.
                    list = getBookFromDb();
                    cannelAlarm(epg.getId());
                    cannelNotification(epg.getId());
                    break;

                default:
                    break;
            }
        }
    };
}

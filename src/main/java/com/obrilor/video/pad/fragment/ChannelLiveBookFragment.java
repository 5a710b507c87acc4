/*
 * Shows the user's live-broadcast bookings read from the local database and lets the user tick
 * rows and delete them, cancelling the alarm and notification tied to each deleted booking.
 * Editing runs only through ChannelMessageEvent on the default EventBus. onEvent receives edit,
 * delete, select-all and cancel events, and the fragment posts events carrying the edit bar's
 * visibility, the delete button state and the select-all text. The list is reloaded from the
 * database on every onResume and on pull-to-refresh. mHandler ends the refresh indicator 500 ms
 * after each load. The fragment registers with EventBus in onCreateView and unregisters in
 * onDestroy.
 */
package com.obrilor.video.pad.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.fwidget.widget.FSNoContentView;
import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.ChannelLiveBookAdapter;
import com.obrilor.video.pad.broadcast.FSAlarmReceiver;
import com.obrilor.video.pad.event.ChannelMessageEvent;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.utils.FSOpen;
import com.obrilor.video.pad.widget.FSYesOrNoDialog;
import com.obrilor.video.util.FSScreen;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ChannelLiveBookFragment extends Fragment implements ChannelLiveBookAdapter.ToggleOnClick {

  private static final String TAG = "ChannelLiveBookFragment";
  private static final String CHANNEL_TAG = "频道页";
  private FrameLayout mRootView;
  private FSNoContentView mNoContentView;
  private View mNCimage;
  private TextView mNCtitle;
  private TextView mNCContent;
  private ListView mListView;

  private PullToRefreshListView mPtoRListView;
  /**
   * The same list object is handed to each new ChannelLiveBookAdapter. It is cleared and refilled
   * in place and never replaced.
   */
  private List<FSDbLiveOrderEntity> mOrders = new ArrayList<FSDbLiveOrderEntity>();
  private ChannelLiveBookAdapter mAdapter;
  private FSYesOrNoDialog mDeleteDialog;
  private String mChannelTabName;
  // 频道名称
  private String mChannelName;
  private String mChannelId;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // onCreateView can run again for the same fragment when its view is rebuilt, and EventBus
    // rejects registering one subscriber twice, so registration is checked first.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    return inflater.inflate(R.layout.fragment_channel_live_book, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // 当前频道tab名称
    if (getArguments() != null) {
      // Without arguments these three fields stay null and appear as the text null in the log
      // lines below. mChannelId is also passed on when a booking is opened.
      mChannelTabName = getArguments().getString("navi_tab_key");
      // 频道名称
      mChannelName = getArguments().getString("channel name");
      mChannelId = getArguments().getString("channel id");
    }

    initView(getView());
    setViewListener();

  }

  /**
   * EventBus calls this for every posted ChannelMessageEvent, including the ones this fragment
   * posts itself. Types not listed here are ignored.
   */
  public void onEvent(ChannelMessageEvent event) {
    switch (event.getEventType()) {
      case ChannelMessageEvent.LIVE_BOOK_EDIT_VIEW_ON_EDIT:
        handleOnEdit(event);
        break;
      case ChannelMessageEvent.LIVE_BOOK_EDIT_VIEW_ON_DELETE:
        handleOnDelete(event);
        break;
      case ChannelMessageEvent.LIVE_BOOK_EDIT_VIEW_ON_ALL:
        handleOnAll(event);
        break;
      case ChannelMessageEvent.LIVE_BOOK_EDIT_VIEW_ON_CANCEL:
        handleOnCancel(event);
      default:
        break;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // 每次可见时刷新数据
    initData();
  }

  protected void initView(View view) {
    mRootView = (FrameLayout) view.findViewById(R.id.live_book_root);
    mNoContentView = (FSNoContentView) view.findViewById(R.id.channel_live_no_content);
    mPtoRListView = (PullToRefreshListView) view.findViewById(R.id.channel_live_book_listview);

    mNCimage = view.findViewById(R.id.default_image);
    mNCtitle = (TextView) view.findViewById(R.id.default_text);
    mNCContent = (TextView) view.findViewById(R.id.default_detail_text);

    // The empty-state image is a square sized from the screen height: 1200 / 6 = 200 pixels per
    // side.
    mNCimage.getLayoutParams().height = FSScreen.getScreenHeight(getActivity()) / 6;
    mNCimage.getLayoutParams().width = FSScreen.getScreenHeight(getActivity()) / 6;
    mNoContentView.setVisibility(View.GONE);

    mListView = mPtoRListView.getRefreshableView();
    setViewDimens();
  }

  private void setViewDimens() {

    int spacing = (int) FSChannelDimens.mSpacing;
    // Padding and text sizes change only when FSChannelDimens asks for adjustment. Otherwise the
    // layout's own values stay.
    if (FSChannelDimens.IS_ADJUST) {
      mRootView.setPadding(spacing, 0, spacing, 0);
      mNCtitle.setTextSize(FSChannelDimens.TEXT_SIZE_NORMAL);
      mNCContent.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
    }
  }

  /**
   * The list is hidden first so that it stays hidden when the database has no bookings.
   * getMediaData shows it again only when there are rows.
   */
  private void initData() {
    // 隐藏view
    setDataViewVisible(false);
    // 获取数据
    getMediaData();
  }

  /**
   * 设置数据列表可见性
   * 
   * @param visible
   */
  private void setDataViewVisible(boolean visible) {
    if (visible) {
      mPtoRListView.setVisibility(View.VISIBLE);
    } else {
      mPtoRListView.setVisibility(View.GONE);
    }
  }

  /**
   * 获取Media数据
   */
  private void getMediaData() {
    try {
      List<FSDbLiveOrderEntity> list = getBookFromDb();
      // With no bookings, the list stays hidden because initData hid it, the previous adapter is
      // kept but emptied, and the edit bar is hidden.
      if (list == null || list.isEmpty()) {
        mOrders.clear();
        if (mAdapter != null) {
          mAdapter.notifyDataSetChanged();
        }
        editViewUpdateVisible(false);
        showNoContentView();
      } else {
        setDataViewVisible(true);
        mNoContentView.setVisibility(View.GONE);
        mOrders.clear();
        mOrders.addAll(list);
        // Each non-empty load installs a new adapter and registers this fragment again for its row
        // toggle callbacks.
        mAdapter = new ChannelLiveBookAdapter(getActivity(), mOrders);
        mPtoRListView.setAdapter(mAdapter);
        mAdapter.setToggleOnClick(this);

        // 更新编辑按钮可见性
        editViewUpdateVisible(true);
        // 重新设置按钮状态,1.是否可编辑状态，2.是否是选中全部状态
        setEditBtnAndDeleteIcon();
      }
      // Any pending REFRESH is dropped first, so repeated loads leave only one message. 500 ms
      // later that message ends the pull-to-refresh indicator, for empty and non-empty results
      // alike.
      mHandler.removeMessages(REFRESH);
      mHandler.sendEmptyMessageDelayed(REFRESH, INTERNAL);
    } catch (Exception e) {
      FSLogcat.e(TAG, "getMediaData", e);
    }
  }


  private void setEditBtnAndDeleteIcon() {
    // 设置删除按钮状态
    setDeleteButton();
    // 设置全选按钮文本
    setSelectView();
  }


  /**
   * 删除按钮状态显示
   */
  private void setDeleteButton() {
    if (mAdapter != null) {
      if (mAdapter.getSelectCount() > 0) {
        // With 3 rows ticked, the button shows the delete_count string formatted with 3 and is
        // marked checked. With none ticked it falls back to the plain delete text, unchecked.
        String content = getString(R.string.delete_count, mAdapter.getSelectCount());
        updateDeleteText(true, content);
      } else {
        updateDeleteText(false, getString(R.string.delete));
      }
    }
  }

  /**
   * 显示全选/取消全选
   */
  private void setSelectView() {
    if (mAdapter != null) {
      // The toggle shows deselect_all only when every row is ticked. An empty list also counts,
      // because 0 equals 0.
      if (mAdapter.getSelectCount() == mAdapter.getCount()) {
        updateEditViewText(getString(R.string.deselect_all));
      } else {
        updateEditViewText(getString(R.string.check_all));
      }
    }
  }
  
  /**
   * 重置编辑状态
   * 
   * @param isDelete
   */
  public void resetDeleteState(boolean isDelete) {
    if (mAdapter != null) {
      mAdapter.setDelete(isDelete);
      mAdapter.deselectAll();
    }
    setEditBtnAndDeleteIcon();
    // The select-all text is forced to check_all after the reset. This overrides what
    // setSelectView posted, so even an empty list ends on check_all.
    updateEditViewText(getString(R.string.check_all));
  }

  protected void showNoContentView() {
    mNoContentView.setVisibility(View.VISIBLE);

  }

  private static final int INTERNAL = 500;

  private static final int REFRESH = 1 << 0;

  /**
   * Created without a Looper argument, so it runs messages on the thread that constructs the
   * fragment. It only acts on REFRESH.
   */
  @SuppressLint("HandlerLeak")
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {

        case REFRESH:
          mPtoRListView.onRefreshComplete();
          break;
        default:
          break;
      }
    }
  };

  /**
   * 获取直播预约数据
   * 
   * @return
   */
  private List<FSDbLiveOrderEntity> getBookFromDb() {
    return FSLocal.getInstance().getAllLiveOrder();
  }

  // 设置View监听器
  public void setViewListener() {

    // Pull-to-refresh reloads without going through initData, so the list is not hidden during the
    // reload.
    mPtoRListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
      @Override
      public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // 下拉刷新时更新数据
        getMediaData();
        FSLogger.getInstance().logi(FSLogger.LT.ACTION, CHANNEL_TAG + "->" + mChannelName + "->下拉刷新");

      }
    });


    // 传入item到播放页
    mPtoRListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
          // Positions from this list count one row ahead of the data, so position 1 maps to
          // mOrders index 0. An index outside mOrders throws and is only logged.
          FSDbLiveOrderEntity order = mOrders.get(position - 1);
          FSLogger.getInstance().logi(FSLogger.LT.ACTION,
              CHANNEL_TAG + "->" + mChannelName + "->" + mChannelTabName + "->" + order.getName()
                  + "|" + order.getId());
          FSOpen.OpenMediaInfo.getIntance().open(getActivity(), FSOpen.OpenMediaInfo.Template.LPLAY,
              order.getId(), null, order.getTv(), mChannelId, null);
        } catch (Exception e) {
          FSLogcat.e(TAG, "setOnItemClickListener", e);
        }

      }

    });

  }

  /**
   * Needs a loaded adapter. It switches the adapter into delete mode and turns off pull-to-refresh
   * until handleOnCancel turns it back on.
   */
  public void handleOnEdit(ChannelMessageEvent event) {
    FSLogger.getInstance().logi(FSLogger.LT.ACTION,
        CHANNEL_TAG + "->" + mChannelName + "->" + mChannelTabName + "->编辑");
    // 设置Adapter编辑状态
    mAdapter.setDelete(true);
    mAdapter.notifyDataSetChanged();
    // 编辑后去掉下拉刷新功能
    mPtoRListView.setPullToRefreshEnabled(false);

  }

  /**
   * Nothing happens when no rows are ticked. Otherwise only a confirmation dialog appears, and
   * deletion waits for its positive button.
   */
  public void handleOnDelete(ChannelMessageEvent event) {
    if (mAdapter.getSelectCount() > 0) {
      FSLogger.getInstance().logi(FSLogger.LT.ACTION,
          CHANNEL_TAG + "->" + mChannelName + "->" + mChannelTabName + "->删除");
      showDeleteTip(getActivity());
    }
  }

  public void handleOnAll(ChannelMessageEvent event) {
    // 全选/取消全选
    if (mAdapter.getSelectCount() != mAdapter.getCount()) {
      FSLogger.getInstance().logi(FSLogger.LT.ACTION,
          CHANNEL_TAG + "->" + mChannelName + "->" + mChannelTabName + "->全选");
      mAdapter.selectAll();
    } else {
      FSLogger.getInstance().logi(FSLogger.LT.ACTION,
          CHANNEL_TAG + "->" + mChannelName + "->" + mChannelTabName + "->取消全选");
      mAdapter.deselectAll();
    }

    setEditBtnAndDeleteIcon();
  }

  public void handleOnCancel(ChannelMessageEvent event) {
    FSLogger.getInstance().logi(FSLogger.LT.ACTION,
        CHANNEL_TAG + "->" + mChannelName + "->" + mChannelTabName + "->取消");
    resetDeleteState(false);
    // 取消后恢复下拉刷新功能
    mPtoRListView.setPullToRefreshEnabled(true);
  }


  /**
   * Adapter callback registered through setToggleOnClick. It posts the delete button state and
   * select-all text again.
   */
  @Override
  public void notityButtonClick() {
    setEditBtnAndDeleteIcon();
  }

  /**
   * 展示删除对话框
   * 
   * @param act
   */
  private void showDeleteTip(Activity act) {
    // No dialog is built for a missing or finishing activity, so a delete request made then is
    // dropped.
    if (act == null || act.isFinishing()) {
      return;
    }
    Resources res = act.getResources();
    String title = res.getString(R.string.tip);
    String deleteTipContent = getString(R.string.delete_live_count, mAdapter.getSelectCount());
    String postiveStr = res.getString(R.string.confirm);
    String negStr = res.getString(R.string.cancel);
    mDeleteDialog = new FSYesOrNoDialog(act, title, deleteTipContent, postiveStr, negStr,
        new FSYesOrNoDialog.IYesOrNoDialog() {

          @Override
          public void positive(FSYesOrNoDialog dia) {
            delete();
            dia.dismiss();
          }

          @Override
          public void negative(FSYesOrNoDialog dia) {
            dia.dismiss();
          }

        });
    mDeleteDialog.show();

  }

  /**
   * 执行删除
   */
  private void delete() {
    // list 数据
    ArrayList<Boolean> bools = mAdapter.mChecked;
    if (mOrders == null || mOrders.isEmpty()) {
      return;
    }

    try {
      // 删除全部
      if (mAdapter.getSelectCount() == mOrders.size()) {
        FSLogger.getInstance().logi(FSLogger.LT.ACTION,
            CHANNEL_TAG + "->" + mChannelName + "->" + mChannelTabName + "->全部删除");
        FSLocal.getInstance().delAllLiveOrder();
        cannelAllAlarm();
        mOrders.clear();
      } else { // 删除部分
        int deleteSize = 0;
        // Otherwise each ticked index that is still inside mOrders is deleted and its alarm
        // cancelled. Flags [false, true, true] over three rows delete rows 1 and 2 and count 2.
        // The list is then reloaded from the database rather than having entries removed by index
        // during the loop.
        for (int i = 0; i < bools.size(); i++) {
          if (bools.get(i) && i < mOrders.size()) {
            FSDbLiveOrderEntity media = mOrders.get(i);
            FSLocal.getInstance().delLiveOrder(media);
            cannelAlarm(media);
            deleteSize++;
          }
        }
        FSLogger.getInstance().logi(FSLogger.LT.ACTION,
            CHANNEL_TAG + "->" + mChannelName + "->" + mChannelTabName + "->删除" + deleteSize + "项");
        List<FSDbLiveOrderEntity> list = getBookFromDb();
        mOrders.clear();
        mOrders.addAll(list);
        mAdapter.notifyDataSetChanged();
      }

      Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();

      // Edit mode is always left after a delete. An emptied list also shows the empty view and
      // hides both the list and the edit bar, while a non-empty list keeps the bar shown.
      if (mOrders == null || mOrders.isEmpty()) {
        handleOnCancel(null);
        showNoContentView();
        setDataViewVisible(false);
        // 删除全部时隐藏编辑view
        editViewUpdateVisible(false);
      } else {
        // 重置按钮状态
        editViewUpdateVisible(true);
        // 隐藏删除按钮，恢复全选/编辑按钮
        handleOnCancel(null);
      }

    } catch (Exception e) {
      // An exception anywhere above is only logged, and database deletions made before it stay
      // made.
      FSLogcat.e(TAG, "delete:", e);
    }
  }

  /**
   * 取消所有直播预约闹铃
   */
  private void cannelAllAlarm() {
    if (mOrders != null) {
      for (FSDbLiveOrderEntity entity : mOrders) {
        cannelAlarm(entity);
      }
    }

  }

  private void cannelAlarm(FSDbLiveOrderEntity entity) {
    // 获取闹铃接收器
    Intent intent = new Intent(getActivity(), FSAlarmReceiver.class);
    // The booking's epg id, parsed as an int, serves as both the PendingIntent request code and
    // the notification id, and a non-numeric id throws NumberFormatException. AlarmManager.cancel
    // removes only alarms whose PendingIntent has the same request code and an equal Intent, which
    // here names only FSAlarmReceiver.
    int id = Integer.parseInt(entity.getEpgId());
    PendingIntent sender = PendingIntent.getBroadcast(getActivity(), id, intent, 0);
    AlarmManager am;
    am = (AlarmManager) getActivity().getSystemService(Activity.ALARM_SERVICE);
    am.cancel(sender);
    cannelNotification(id);
  }

  private void cannelNotification(int id) {
    // A failure to cancel the notification is only logged, so it does not stop the caller's loop.
    try {
      NotificationManager notificationManager =
          (NotificationManager) getActivity().getSystemService(Activity.NOTIFICATION_SERVICE);
      notificationManager.cancel(id);
    } catch (Exception e) {
      FSLogcat.e(TAG, "cannelNotification:", e);
    }
  }


  @Override
  public void onDestroy() {
    // Unregistering first stops further events during teardown. handleOnCancel must run before
    // mPtoRListView is set to null, because it turns pull-to-refresh back on for that view.
    EventBus.getDefault().unregister(this);
    handleOnCancel(null);
    if (mAdapter != null) {
      mAdapter.releaseData();
      mAdapter = null;
    }
    if (mPtoRListView != null) {
      mPtoRListView.removeAllViews();
      mPtoRListView = null;
    }
    // A pending REFRESH would call onRefreshComplete on the list view that is now null, so the
    // message is removed before the fragment goes away.
    mHandler.removeMessages(REFRESH);
    super.onDestroy();
  }

  /**
   * 发消息更新编辑view可见性
   * 
   * @param visible
   */
  private void editViewUpdateVisible(boolean visible) {
    Bundle bd = new Bundle();
    bd.putBoolean("live_book_edit_view_visible", visible);
    ChannelMessageEvent ev =
        new ChannelMessageEvent(ChannelMessageEvent.LIVE_BOOK_EDIT_VIEW_VISIBLE, bd);
    EventBus.getDefault().post(ev);
  }


  /**
   * 更新删除按钮文本及选中状态
   */
  private void updateDeleteText(boolean checked, String text) {
    Bundle bd = new Bundle();
    // The delete button's checked flag and its text travel in one event, so the receiver can
    // update both together.
    bd.putBoolean("live_book_edit_view_delete_checked", checked);
    bd.putString("live_book_edit_view_delete_text", text);
    ChannelMessageEvent ev =
        new ChannelMessageEvent(ChannelMessageEvent.LIVE_BOOK_EDIT_VIEW_DELETE, bd);
    EventBus.getDefault().post(ev);
  }

  /**
   * 更新全选文本
   */
  private void updateEditViewText(String text) {
    Bundle bd = new Bundle();
    bd.putString("live_book_edit_view_all_text", text);
    ChannelMessageEvent ev =
        new ChannelMessageEvent(ChannelMessageEvent.LIVE_BOOK_EDIT_VIEW_ALL_TEXT, bd);
    EventBus.getDefault().post(ev);
  }
}

/*
 * Builds a settings screen as a list of rows, and each tap either flips a boolean preference,
 * opens a single-choice dialog, or offers to clear caches. Every onResume rebuilds the rows from
 * the storage volumes that are valid at that moment, stores the current download-volume name,
 * opens the push preference file and installs a new adapter. Taps are routed by each row's text
 * resource id, so handleItemInfo and printLog must use the same ids as initPersonalSettingList.
 * New values go to FSPreference or to the separate push SharedPreferences file, and some are also
 * passed to Transfer and announced by broadcast.
 */
package com.obrilor.video.pad.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.PersonalSettingAdapter;
import com.obrilor.video.pad.domain.PersonalSettingItem;
import com.obrilor.video.pad.widget.FSYesOrNoDialog;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSDir;

import java.util.ArrayList;
import java.util.List;

public class PersonalSettingFragment extends Fragment {
    public static final int SP_INTKEY_DEFAULT_VALUE = 0;
    /**
     * Passed as the array id for rows that have no option list: the two switches and the
     * clear-cache row.
     */
    public static final int HAVE_NO_ARRAY = -1;
    private static final String TAG = "PersonalSettingFragment";
    /**
     * Indices here match the entries in the download-path dialog and the index returned by
     * getCheckedItemByStoragePaths. After initStorageMediums this is never null, because any
     * failure replaces it with an empty list.
     */
    List<FSDevice.FileSystem.Volume> mStorageMediums;
    private ListView mListView;
    private PersonalSettingAdapter mPersonalSettingAdapter;
    private List<PersonalSettingItem> mPersonalSettingList;
    /**
     * Holds only the push-notification switches, kept in the "fs_pref_push_apad" file rather than
     * FSPreference; the editor below is reused for each toggle.
     */
    private SharedPreferences mPushMessagePreference;
    private SharedPreferences.Editor mPushMessageEditor;
    private FSYesOrNoDialog mClearCacheDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_setting,
                container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The view lookup and the click listener are set up only once here, while the row data is
        // rebuilt in onResume.
        super.onActivityCreated(savedInstanceState);
        // getView() returns the layout inflated by onCreateView, so the list view can be found
        // here.
        initView(getView());
        setViewListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here re-reads the volumes and rows, and replaces the adapter, each time the
        // fragment comes back to the foreground.
        initData();
    }

    private void initView(View view) {
        mListView = (ListView) view.findViewById(R.id.personal_setting_list);
    }

    /**
     * Order matters: the volumes must be loaded first, because the path row and
     * initPathOfDownloadSp depend on them. initSp must also run before initAdapter, which is
     * handed mPushMessagePreference.
     */
    private void initData() {
        initStorageMediums();
        initPersonalSettingList();
        initSp();
        initAdapter();
    }

    private void setViewListener() {
        // Only this listener is attached to the ListView, so it keeps working when onResume swaps
        // in a new adapter.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The preference is changed first and the action is logged second.
                handleItemInfo(position);
                printLog(position);
            }

        });
    }

    /**
     * A position outside the list leaves text at 0, which matches no case, so nothing is logged.
     */
    private void printLog(int position) {
        int text = 0;
        if (mPersonalSettingList != null
                && position < mPersonalSettingList.size()) {
            text = mPersonalSettingList.get(position).getText();
        }

        switch (text) {
        case R.string.personal_setting_receive_message_notify:
            FSLogger.getInstance().logi(FSLogger.LT.ACTION, "个人中心->设置->接受通知消息");
            break;

        case R.string.personal_setting_download_only_under_wifi:
            FSLogger.getInstance().logi(FSLogger.LT.ACTION, "个人中心->设置->只允许无线局域网下载");
            break;

        case R.string.personal_setting_num_of_download_meanwhile:
            FSLogger.getInstance().logi(FSLogger.LT.ACTION, "个人中心->设置->同时下载任务数");
            break;

        case R.string.personal_setting_path_of_download:
            FSLogger.getInstance().logi(FSLogger.LT.ACTION, "个人中心->设置->下载路径");
            break;

        case R.string.personal_setting_preferential_codeRate_when_download:
            FSLogger.getInstance().logi(FSLogger.LT.ACTION, "个人中心->设置->下载时优先选择清晰度");
            break;

        case R.string.personal_setting_preferential_clear_cache:
            FSLogger.getInstance().logi(FSLogger.LT.ACTION, "个人中心->设置->清除缓存");
            break;

        default:
            break;
        }
    }

    private void initStorageMediums() {
        // Any exception from FSDirMgmt is logged and an empty list is used instead, so the later
        // size() and isEmpty() calls cannot throw.
        try {
            mStorageMediums = FSDirMgmt.getInstance().getValidVolumes(
                    getActivity().getApplicationContext());
        } catch (Exception e) {
            FSLogcat.e(TAG, "error:", e);
            mStorageMediums = new ArrayList<FSDevice.FileSystem.Volume>();
        }

    }

    private void initPersonalSettingList() {
        // Row order here is display order, and click handlers index this list by position. With
        // one volume the path row is absent, so position 3 is the code-rate row; with two or more
        // volumes it is the path row.
        mPersonalSettingList = new ArrayList<PersonalSettingItem>();

        mPersonalSettingList.add(new PersonalSettingItem(
                R.string.personal_setting_receive_message_notify,
                FSPreference.PrefID.PREF_RECEIVE_PUSH,
                ShowWhichWidget.SHOWTOGBTNPUSH, HAVE_NO_ARRAY));
        mPersonalSettingList
                .add(new PersonalSettingItem(
                        R.string.personal_setting_download_only_under_wifi,
                        FSPreference.PrefID.PREF_DOWNLOAD_ONLY_UNDER_WIFI,
                        ShowWhichWidget.SHOWTOGBTNOTHER, HAVE_NO_ARRAY));

        mPersonalSettingList.add(new PersonalSettingItem(
                R.string.personal_setting_num_of_download_meanwhile,
                FSPreference.PrefID.PREF_NUM_OF_DOWNLOAD_MEANWHILE,
                ShowWhichWidget.SHOWTEXTVIEW,
                R.array.num_of_download_meanwhile));

        // The path row appears only when there are at least two volumes, which gives 6 rows
        // instead of 5.
        if (isHasMutiStorageMediums()) {
            mPersonalSettingList.add(new PersonalSettingItem(
                    R.string.personal_setting_path_of_download,
                    FSPreference.PrefID.PREF_PATH_OF_DOWNLOAD,
                    ShowWhichWidget.SHOWTEXTVIEW, R.array.path_of_download));
        }

        mPersonalSettingList
                .add(new PersonalSettingItem(
                        R.string.personal_setting_preferential_codeRate_when_download,
                        FSPreference.PrefID.PREF_PRIOR_CODERATE_WHEN_DOWNLOAD,
                        ShowWhichWidget.SHOWTEXTVIEW, R.array.code_rate));

        mPersonalSettingList.add(new PersonalSettingItem(
                R.string.personal_setting_preferential_clear_cache,
                ShowWhichWidget.SHOWTEXTVIEW, HAVE_NO_ARRAY));

    }

    private void initSp() {
        initPathOfDownloadSp();
        initPushSp();
    }

    private void initAdapter() {
        mPersonalSettingAdapter = new PersonalSettingAdapter(getActivity(),
                mPersonalSettingList, mPushMessagePreference);
        mListView.setAdapter(mPersonalSettingAdapter);
    }

    private void initPathOfDownloadSp() {
        // The empty check is needed because get(0) would throw on an empty list. Otherwise the
        // name of the volume in use is stored, or the name of the first volume when no path
        // matches, so the adapter can show it.
        if (!mStorageMediums.isEmpty()) {
            FSPreference
                    .getInstance()
                    .putString(
                            FSPreference.PrefID.PREF_PATH_OF_DOWNLOAD,
                            mStorageMediums.get(getCheckedItemByStoragePaths())
                                    .getName());
        }
    }

    private void initPushSp() {
        // MODE_MULTI_PROCESS exists only from API 11, so it is requested only above SDK 10. It
        // makes this file reload when another process has written it.
        if (Build.VERSION.SDK_INT > 10) {
            mPushMessagePreference = getActivity().getSharedPreferences(
                    "fs_pref_push_apad",
                    Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        } else {
            mPushMessagePreference = getActivity().getSharedPreferences(
                    "fs_pref_push_apad", Context.MODE_PRIVATE);
        }
        mPushMessageEditor = mPushMessagePreference.edit();
    }

    private boolean isHasMutiStorageMediums() {
        // True only for two or more volumes.
        return mStorageMediums.size() > 1 ? true : false;
    }

    private void handleItemInfo(int position) {
        int text = 0;
        if (mPersonalSettingList != null
                && position < mPersonalSettingList.size()) {
            text = mPersonalSettingList.get(position).getText();
        }

        // Dispatch uses the row's text id rather than its position, because positions shift when
        // the path row is left out.
        switch (text) {
        case R.string.personal_setting_receive_message_notify:
        case R.string.personal_setting_download_only_under_wifi:
            updateSwitchSp(position);
            break;

        case R.string.personal_setting_num_of_download_meanwhile:
        case R.string.personal_setting_path_of_download:
        case R.string.personal_setting_preferential_codeRate_when_download:
            updateChoiceSpAndShowDialog(position);
            break;

        case R.string.personal_setting_preferential_clear_cache:
            showClearCacheDialog();
            break;

        default:
            break;
        }
    }

    private void updateSwitchSp(int position) {
        // SHOWTOGBTNOTHER rows keep their value in FSPreference; any other row sent here uses the
        // push preference file. notifyDataSetChanged then redraws the toggle.
        if (mPersonalSettingList.get(position).getShowWhichWidget() == ShowWhichWidget.SHOWTOGBTNOTHER) {
            updateNormalSwitchSp(position);
        } else {
            updatePushSwitchSp(position);
        }
        mPersonalSettingAdapter.notifyDataSetChanged();
    }

    private void updateNormalSwitchSp(int position) {
        FSPreference.PrefID spKey = mPersonalSettingList.get(position).getSpKey();
        // A row without a key is ignored. For the Wi-Fi-only row, the new (negated) value is
        // broadcast before it is written.
        if (null != spKey) {
            boolean spValue = FSPreference.getInstance().getBoolean(spKey);
            if (spKey.getKey().equals(
                    FSPreference.PrefID.PREF_DOWNLOAD_ONLY_UNDER_WIFI.getKey())) {
                sendOnlyDownloadInWifiBroadCast(!spValue);
            }
            FSPreference.getInstance().putBoolean(spKey, !spValue);
        }
    }

    private void updatePushSwitchSp(int position) {
        String pushSpStr;
        // The notify row maps to "receive_push_message_apad"; any other row maps to
        // "receive_push_window_apad". An unset key reads as true, so the first tap stores false.
        // The broadcast is sent for both keys.
        if (this.mPersonalSettingList.get(position).getText() == R.string.personal_setting_receive_message_notify) {
            pushSpStr = "receive_push_message_apad";
        } else {
            pushSpStr = "receive_push_window_apad";
        }
        boolean spValue = mPushMessagePreference.getBoolean(pushSpStr, true);
        sendIfShowNotificationBroadCast(!spValue);
        mPushMessageEditor.putBoolean(pushSpStr, !spValue);
        // commit() writes to disk synchronously before returning.
        mPushMessageEditor.commit();
    }

    private void updateChoiceSpAndShowDialog(int position) {
        final PersonalSettingItem psi = mPersonalSettingList.get(position);

        // The selection is computed once, before the dialog opens. The listener compares against
        // it: choosing the option already selected only dismisses the dialog and writes nothing.
        // For example, if index 1 is selected, tapping 1 just closes the dialog, while tapping 2
        // stores entry 2.
        final int checkedItem = getCheckedItem(psi);

        DialogInterface.OnClickListener choiceDialogCheckedItemListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which != checkedItem) {
                    storeSpValue(psi, which);
                    mPersonalSettingAdapter.notifyDataSetChanged();
                }
                dialog.dismiss();
            }
        };

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                getActivity()).setTitle(getResources().getString(
                psi.getText()));
        // The path row lists strings built from the volumes (name plus free space) instead of a
        // resource array, so dialog index i is mStorageMediums index i; storeSpValue relies on
        // this.
        if (psi.getArrayId() == R.array.path_of_download) {
            dialogBuilder.setSingleChoiceItems(getItemsStrByStoragePaths(),
                    checkedItem, choiceDialogCheckedItemListener);
        } else {
            dialogBuilder.setSingleChoiceItems(psi.getArrayId(), checkedItem,
                    choiceDialogCheckedItemListener);
        }

        Dialog choiceDialog = dialogBuilder.create();
        // Once the dialog is shown, the framework's title divider and title text are looked up by
        // identifier and tinted with the app colour. If a view is not found, getIdentifier returns
        // 0 and findViewById returns null, and that step is skipped.
        choiceDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Dialog d = (Dialog) dialog;
                int divierId = d
                        .getContext()
                        .getResources()
                        .getIdentifier("android:id/titleDivider", null, null);
                View divider = d.findViewById(divierId);
                if (divider != null) {
                    divider.setBackgroundColor(d.getContext().getResources()
                            .getColor(R.color.app_color));
                }

                int titleId = d.getContext().getResources()
                        .getIdentifier("android:id/alertTitle", null, null);
                View alertTitle = d.findViewById(titleId);
                if ((alertTitle != null) && (alertTitle instanceof TextView)) {
                    ((TextView) alertTitle).setTextColor(d.getContext()
                            .getResources().getColor(R.color.app_color));
                }

            }
        });
        choiceDialog.show();
        // A tap outside the dialog cancels it without calling the click listener, so nothing is
        // stored.
        choiceDialog.setCanceledOnTouchOutside(true);
    }

    private void showClearCacheDialog() {
        Resources resources = getActivity().getResources();

        String tip = resources.getString(R.string.tip);
        String content = resources
                .getString(R.string.personal_setting_preferential_clear_cache_content);
        String confirm = resources.getString(R.string.ok);
        String cancel = resources.getString(R.string.cancel);

        // Confirm dismisses the dialog, then empties the cookie, DAS and image cache directories
        // and shows a success toast; cancel only dismisses.
        mClearCacheDialog = new FSYesOrNoDialog(getActivity(), tip, content,
                confirm, cancel, new FSYesOrNoDialog.IYesOrNoDialog() {

                    @Override
                    public void positive(FSYesOrNoDialog fsYesOrNoDialog) {
                        fsYesOrNoDialog.dismiss();
                        // The directories are cleared on the calling (UI) thread after the dialog
                        // is dismissed.
                        FSDir.clear(FSDirMgmt.getInstance().getPath(
                                FSDirMgmt.WorkDir.CACHE_COOKIE), null);
                        FSDir.clear(
                                FSDirMgmt.getInstance().getPath(
                                        FSDirMgmt.WorkDir.CACHE_DAS), null);
                        FSDir.clear(
                                FSDirMgmt.getInstance().getPath(
                                        FSDirMgmt.WorkDir.CACHE_IMG), null);
                        Toast.makeText(
                                getActivity(),
                                R.string.personal_setting_clean_cache_success,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void negative(FSYesOrNoDialog fsYesOrNoDialog) {
                        fsYesOrNoDialog.dismiss();
                    }
                });
        mClearCacheDialog.setCancelable(true);
        mClearCacheDialog.show();
    }

    private int getCheckedItem(PersonalSettingItem psi) {
        // The path row takes its selection from the media directory's current volume; every other
        // choice row takes it from its stored preference value.
        return psi.getArrayId() == R.array.path_of_download ? getCheckedItemByStoragePaths()
                : getCheckedItemBySpValue(psi);
    }

    private int getCheckedItemByStoragePaths() {
        // The current media volume path is compared with each volume's path and the first match
        // wins. A null entry or no match gives 0; for example, a path equal to the second volume's
        // path gives 1.
        String currentStoragePath = FSDirMgmt.getInstance().getMediaDirVolume();
        for (int i = 0; i < mStorageMediums.size(); i++) {
            if (mStorageMediums.get(i) == null) {
                return 0;
            }

            if (currentStoragePath.equals(mStorageMediums.get(i).getPath())) {
                return i;
            }
        }
        return 0;
    }

    private int getCheckedItemBySpValue(PersonalSettingItem psi) {
        // The stored value, as a string, is matched against the option strings, and no match falls
        // back to the first option. For example, a stored int 3 becomes "3" and selects the entry
        // "3" if the array has one.
        String spValue = getSpValueAndToString(psi);
        String[] strArr = getResources().getStringArray(psi.getArrayId());
        for (int i = 0; i < strArr.length; i++) {
            if ((strArr[i] != null) && strArr[i].equals(spValue)) {
                return i;
            }
        }
        return 0;
    }

    private String[] getItemsStrByStoragePaths() {
        // The array has one slot per volume. Each entry is the volume name, a newline, and a
        // localized free-space line built from getFormatSize. An exception partway through leaves
        // the remaining slots null.
        String[] paths = new String[mStorageMediums.size()];
        try {
            for (int i = 0; i < mStorageMediums.size(); i++) {
                String leftSpace = getFormatSize(mStorageMediums.get(i)
                        .getState().getLeft());
                paths[i] = mStorageMediums.get(i).getName()
                        + "\n"
                        + getString(R.string.storage_left_space, leftSpace);
            }
            FSLogcat.d(TAG, "paths:" + paths.toString());
        } catch (Exception e) {
        }
        return paths;
    }

    /**
     * size is in bytes (StatFs). Below the MB threshold it is shown in whole KB. For example,
     * 512000 gives "500KB" and 3145728 gives "3.00MB". The comparisons are strict, so exactly
     * 1048576 gives "1024KB".
     */
    public String getFormatSize(long size) {
        try {
            String outSize = String.valueOf(size / 1024) + "KB";
            // Thresholds are tested from largest to smallest. 1024*1024*1024 is 1073741824, which
            // still fits in an int, and 2147483648 bytes gives "2.00GB". String.format uses the
            // default locale, so the decimal separator can be a comma.
            if (size > 1024 * 1024 * 1024) {
                outSize = String.format("%.2f", (float) size
                        / (float) (1024 * 1024 * 1024))
                        + "GB";
            } else if (size > 1024 * 1024) {
                outSize = String.format("%.2f",
                        (float) size / (float) (1024 * 1024)) + "MB";
            }
            return outSize;
        } catch (Exception e) {
            FSLogcat.e(TAG, "error:", e);
        }

        // Reached only if formatting throws; callers then get an empty size text.
        return "";
    }

    private String getSpValueAndToString(PersonalSettingItem psi) {
        // Only the simultaneous-download count is stored as an int, so it is converted to a string
        // to compare with the option strings; every other choice is stored as a string.
        return psi.getArrayId() == R.array.num_of_download_meanwhile ? String
                .valueOf(FSPreference.getInstance().getInt(psi.getSpKey()))
                : FSPreference.getInstance().getString(psi.getSpKey());
    }

    private void storeSpValue(PersonalSettingItem psi, int which) {
        // which is the index chosen in the dialog. For the download-count row, the option string
        // is parsed as an int, stored, passed to Transfer as the new maximum and broadcast. Any
        // other non-path row stores the option string as is. A parse or lookup failure is logged,
        // and the steps after the failing one do not run.
        try {
            if (psi.getArrayId() == R.array.num_of_download_meanwhile) {
                FSPreference
                        .getInstance()
                        .putInt(psi.getSpKey(),
                                Integer.parseInt(getResources()
                                        .getStringArray(psi.getArrayId())[which]));
                Transfer.getInstance().setMaxDownloadCount(
                        Integer.parseInt(getResources().getStringArray(
                                psi.getArrayId())[which]));
                sendNumOfDownloadMeanwhileBroadCast(Integer.parseInt(getResources().getStringArray(psi.getArrayId())[which]));
            } else if (psi.getArrayId() == R.array.path_of_download) {
                // The new volume's name is stored, and Transfer gets the new media path, only when
                // saveMediaDir succeeds. On failure a toast is shown and the earlier choice is
                // left unchanged.
                if (FSDirMgmt.getInstance().saveMediaDir(
                        mStorageMediums.get(which).getPath())) {
                    Transfer.getInstance().changeMediaPath(
                            FSDirMgmt.getInstance().getPath(FSDirMgmt.MediaDir.MEDIA));
                    FSPreference.getInstance().putString(psi.getSpKey(),
                            mStorageMediums.get(which).getName());
                } else {
                    Toast.makeText(getActivity(), R.string.toast_no_sdcard_rw,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                FSPreference
                        .getInstance()
                        .putString(
                                psi.getSpKey(),
                                getResources()
                                        .getStringArray(psi.getArrayId())[which]);
            }
        } catch (Exception e) {
            FSLogcat.e("in storeSpValue exception is:" + e.toString());
        }
    }

    /**
     * The receiver gets the new Wi-Fi-only flag under the extra "isDownloadOnlyWifi"; a receiver
     * must use the same action and extra key.
     */
    private void sendOnlyDownloadInWifiBroadCast(boolean isDownloadOnlyWifi) {
        Intent intent = new Intent();
        intent.setAction("com.obrilor.video.DOWNLOADONLYWIFI");
        intent.putExtra("isDownloadOnlyWifi", isDownloadOnlyWifi);
        getActivity().sendBroadcast(intent);
    }

    /**
     * The new limit is sent as an int extra, and its key has the same spelling as the action
     * suffix.
     */
    private void sendNumOfDownloadMeanwhileBroadCast(int numOfDownloadMeanWhile) {
        Intent intent = new Intent();
        intent.setAction("com.obrilor.video.numOfDownoadMeanwhile");
        intent.putExtra("numOfDownoadMeanwhile", numOfDownloadMeanWhile);
        getActivity().sendBroadcast(intent);
    }

    /**
     * The flag carries the new value of whichever push switch was toggled.
     */
    private void sendIfShowNotificationBroadCast(boolean showNotification) {
        Intent intent = new Intent();
        intent.setAction("com.obrilor.video.showNotification");
        intent.putExtra("ifShowNotification", showNotification);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Each row's widget type. updateSwitchSp tells the two toggle kinds apart, treating
     * SHOWTOGBTNOTHER as an FSPreference switch and anything else as a push switch.
     */
    public enum ShowWhichWidget {
        SHOWTOGBTNPUSH, SHOWTOGBTNOTHER, SHOWTEXTVIEW
    }

    /**
     * Uses each item's position as its id and declares the ids stable.
     */
    private static class CheckedItemAdapter extends ArrayAdapter<CharSequence> {
        public CheckedItemAdapter(Context context, int textViewResourceId,
                int checkedTextViewResourceId, CharSequence[] objects) {
            super(context, textViewResourceId, checkedTextViewResourceId,
                    objects);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}

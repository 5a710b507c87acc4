/*
 * Serves as the base for the download pop-up on playback pages: it picks the download definition,
 * builds the definition chooser rows and shows download prompt dialogs, leaving showing, hiding
 * and the download actions to subclasses. The constructor stores the play callback and then
 * resolves mCurDefinition from the saved preference and the callback's definition list. Each
 * prompt dialog carries the caller's object as a tag, and one shared listener reads it back to
 * route each button to startDownload, cancelDownload or cancelSelectDL. The chooser listener
 * rebuilds its rows on each call, tracks the highlighted row in two fields, and writes the user's
 * pick back to the same preference.
 */
package com.obrilor.video.pad.playcontrol;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.fwidget.widget.FSDownLoadWindow;
import com.obrilor.fwidget.widget.FSDownloadPromptDialog;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.download.FSDownload;
import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.FSApadApp;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.play.IPlayCallback;
import com.obrilor.video.pad.ui.FSMediaDownloadGridTemplate;
import com.obrilor.video.pad.ui.FSMediaDownloadListTemplate;
import com.obrilor.video.pad.ui.FSVideoDownloadTemplate;
import com.obrilor.video.pad.utils.FSMediaScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the window and the three download actions; the shared dialog listener calls
 * those actions with whatever object was tagged on the dialog.
 */
public abstract class DownloadWindowModule {

    private final String TAG = DownloadWindowModule.class.getSimpleName();

    /**
     * Set to true once the user picks continue_download_btn in a prompt dialog; nothing in this
     * class sets it back to false.
     */
    protected  boolean  				is3GDownload = false;
    /**
     * Text and icon of the chooser row that is currently highlighted; they are filled while rows
     * are built and swapped on each click.
     */
    private TextView mCurrentDefinition;
    private ImageView mCrrentSelectedIcon;
    protected int                       mWidth;
    protected int                       mHeight;
    protected Activity                  mContext;

    protected FSDownload mDownloader;

    protected IPlayCallback mPlayCallback;

    /**
     * Local copy of the flag passed to setmIsInner; when true, chooser rows get a dark translucent
     * background.
     */
    private Boolean mIsInner = false;

    protected String		mTemplate = null;

    /**
     * Definition used for downloads; it stays null if the callback returns an empty list.
     */
    protected FSMediaEpisodeEntity.Definition mCurDefinition = null;

    public DownloadWindowModule() {}

    public DownloadWindowModule(Activity context, int width, int height,
			IPlayCallback playCallback, FSDownload downloader) {
		super();
		mPlayCallback = playCallback;
		mWidth = width;
		mHeight = height;
		mContext = context;
		mDownloader = downloader;

		// Must run after the assignments above, because it reads mPlayCallback.
		setCurrentDefinition();
    }

    public void setmIsInner(Boolean mIsInner) {
    	// The flag is pushed into the three shared template instances as well as kept here.
    	FSMediaDownloadListTemplate.getInstance().setmIsInnerBoolean(mIsInner);
    	FSMediaDownloadGridTemplate.getInstance().setmIsInnerBoolean(mIsInner);
    	FSVideoDownloadTemplate.getInstance().setmIsInnerBoolean(mIsInner);

        this.mIsInner = mIsInner;
    }
    // 显示下载窗口
    abstract public void show(View view, int x, int y, int width);

    // 销毁
    abstract public void onDestroy();

    // 隐藏
    abstract public void dismiss();

    // 启动下载
    abstract protected void startDownload(Object object);

    // 取消未完成下载
    abstract protected void cancelDownload(Object object);

    // 取消选中的项
    abstract protected void cancelSelectDL(Object object);

    /**
     * @Title: show3GDialog
     * @Description: 显示3G提示对话框
     * void
     */
    protected void show3GDialog(Object object) {
        FSDownloadPromptDialog dialog = new FSDownloadPromptDialog(mContext, FSDownloadPromptDialog.ShowType.show3G);
        // The tag lets the shared listener recover which item the prompt was opened for.
        dialog.setTag(object);
        dialog.setmDialogClickListener(mOnDialogClickListener);
        // The dialog is not shown if the activity is finishing, since it needs a live activity
        // window.
        if(!mContext.isFinishing()){
        	dialog.show();
        }
    }

    /***
     * @Title: showNetErrorDialog
     * @Description: 显示网络异常提示对话框
     *               void
     */
    protected void showNetErrorDialog(Object object) {
        // Same tag and listener wiring as show3GDialog, only with the network error prompt type.
        FSDownloadPromptDialog dialog = new FSDownloadPromptDialog(mContext, FSDownloadPromptDialog.ShowType.showNetError);
        dialog.setTag(object);
        dialog.setmDialogClickListener(mOnDialogClickListener);
        if(!mContext.isFinishing()){
        	dialog.show();
        }
    }
    /**
     * @Title: showCancelPromptDialog
     * @Description: 显示下载未完成的提示框
     * void
     */
    protected void showCancelPromptDialog(Object object) {
        // Same wiring again; the buttons of this prompt type are handled by the
        // cancel_download_btn and no_cancel_btn branches.
        FSDownloadPromptDialog dialog = new FSDownloadPromptDialog(mContext, FSDownloadPromptDialog.ShowType.cancelDownload);
        dialog.setTag(object);
        dialog.setmDialogClickListener(mOnDialogClickListener);
        if(!mContext.isFinishing()){
        	dialog.show();
        }
    }

    /**
     *
     * @Title: mOnDialogClickListener
     * @Description: 提示框的响应事件
     * void
     */
    private FSDownloadPromptDialog.OnDialogClickListener mOnDialogClickListener=
         new FSDownloadPromptDialog.OnDialogClickListener() {

        @Override
        public void onDialogClick(DialogInterface dialog, View whichButton) {
            // Recovers the object tagged by whichever show method opened this dialog.
            Object object=  ( (FSDownloadPromptDialog) dialog).getTag();
            if (whichButton.getId() == R.id.cancel_btn) {
                dialog.dismiss();
              // Both cancel_btn and set_network_btn end by dropping the selection; set_network_btn
              // also opens the system settings screen.
              cancelSelectDL(object);
            } else if (whichButton.getId() == R.id.continue_download_btn) {
                // Only this branch sets is3GDownload, and only after starting the download; this
                // branch and cancel_download_btn do not dismiss the dialog here.
                startDownload(object);
                is3GDownload = true;
            } else if (whichButton.getId() == R.id.set_network_btn) {
                mContext.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                cancelSelectDL(object);
            } else if(whichButton.getId() == R.id.cancel_download_btn){
                cancelDownload(object);
            } else if(whichButton.getId() == R.id.no_cancel_btn){
                // Closes the prompt and leaves the download as it was.
                dialog.dismiss();
            }
        }
    };

    /**
     * 设置下载模板
     *
     * @param template
     */
    public void setmTemplate(String template) {
        mTemplate = template;
    }


    // 根据保存的下载清晰度设置当前清晰度
    private void setCurrentDefinition() {
        String defString = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_PRIOR_CODERATE_WHEN_DOWNLOAD);
        // Two stored names are rewritten to other names and saved back, so later lookups compare
        // against the rewritten value.
        if (defString.equals("超清")) {
        	defString = "高清";
        	FSPreference.getInstance().putString(FSPreference.PrefID.PREF_PRIOR_CODERATE_WHEN_DOWNLOAD,  defString);
        } else if(defString.equals("标准")){
        	defString = "标清";
        	FSPreference.getInstance().putString(FSPreference.PrefID.PREF_PRIOR_CODERATE_WHEN_DOWNLOAD,  defString);
        }

        // Fallback definition built from the first entry of each resource array, used only when
        // the callback returns no list.
        final FSMediaEpisodeEntity.Definition lowDefinition = new FSMediaEpisodeEntity.Definition();
        final String[] defs = FSApadApp.getInstance().getResources().getStringArray(R.array.code_rate);
        final String[] numOfDown = FSApadApp.getInstance().getResources().getStringArray(R.array.num_of_download_meanwhile);
        lowDefinition.setCode(numOfDown[0]); //低清最大任务数
        lowDefinition.setName(defs[0]);  // low definition

        List<FSMediaEpisodeEntity.Definition> mDefinitions = mPlayCallback.getDefinitions();
        if (null==mDefinitions) {
            mDefinitions = new ArrayList<FSMediaEpisodeEntity.Definition>();
            mDefinitions.add(lowDefinition);
        }

        // The first definition whose name equals the stored name becomes current.
        for (final FSMediaEpisodeEntity.Definition df : mDefinitions) {
            if (df.getName().equals(defString)) {
                mCurDefinition = df;
                break;
            }
        }
        // Without a match, the last entry is taken: with three definitions and no match, index 2
        // becomes current. An empty list leaves mCurDefinition null.
        if (mDefinitions.size() > 0 && null == mCurDefinition) {
            mCurDefinition = mDefinitions.get(mDefinitions.size() - 1); // 默认使用已获取的最高清晰度
        }

    }

    protected  FSDownLoadWindow.OnCreateDefinition onCreateDefinition = new FSDownLoadWindow.OnCreateDefinition() {
        @Override
        public void onCreate(final LinearLayout downloadLinear, final TextView clarityBtn) {
            // Clearing first keeps repeated calls from stacking duplicate rows.
            downloadLinear.removeAllViews();
            final LayoutInflater layoutInflater = (LayoutInflater) FSApadApp.getInstance()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final FSMediaEpisodeEntity.Definition lowDefinition = new FSMediaEpisodeEntity.Definition();
            final String[] defs = FSApadApp.getInstance().getResources().getStringArray(R.array.code_rate);
            final String[] numOfDown = FSApadApp.getInstance().getResources().getStringArray(R.array.num_of_download_meanwhile);
            lowDefinition.setCode(numOfDown[0]);
            lowDefinition.setName(defs[0]);
            // The list is read again on each call, with the same single low definition fallback as
            // setCurrentDefinition.
            List<FSMediaEpisodeEntity.Definition> mDefinitions = mPlayCallback.getDefinitions();
            if (null==mDefinitions) {
                mDefinitions = new ArrayList<FSMediaEpisodeEntity.Definition>();
                mDefinitions.add(lowDefinition);
            }
            for (int i = 0; i < mDefinitions.size(); i++) {
                final FSMediaEpisodeEntity.Definition definition = mDefinitions.get(i);
                // A null entry ends the loop, so no entry after it gets a row.
                if (null == definition){
                    break;
                }
                final RelativeLayout convertView = (RelativeLayout) layoutInflater.inflate(
                        R.layout.view_definition_item, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Row height is 8% of the screen height, e.g. 1200 px gives 96 px.
                params.height = (int) (FSMediaScreen.mHeight * 0.08);
                convertView.setLayoutParams(params);
                if (mIsInner) {
                    convertView.setBackgroundColor(0xD9000000);
                }
                final ImageView iv = (ImageView) convertView.findViewById(R.id.iv_selected_icon_download);
                final TextView tv = (TextView) convertView.findViewById(R.id.tv_serials_number_download);
                tv.setText(definition.getName());
                // The definition object is kept as the label's tag.
                tv.setTag(definition);
                iv.setVisibility(View.INVISIBLE);
                tv.setTextColor(FSApadApp.getInstance().getResources()
                        .getColor(R.color.mediainfo_pagertitle_textnormal));

                // Needs mCurDefinition to be set. Matching is by name, so the row named like the
                // current definition is highlighted, recorded as the selection, and its text is
                // copied to clarityBtn.
                final boolean flag = definition.getName().equals(mCurDefinition.getName());
                if(flag){
                    iv.setVisibility(View.VISIBLE);
                    mCurrentDefinition = tv;
                    mCrrentSelectedIcon = iv;
                    clarityBtn.setText(tv.getText());
                    tv.setTextColor(FSApadApp.getInstance().getResources()
                            .getColor(R.color.obrilor_textcolor_fire_red));
                }
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A click anywhere on the row is forwarded to the label, so both go
                        // through one handler.
                        tv.performClick();

                    }
                });
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unhighlights the row recorded during the build or by the last click,
                        // which assumes some row matched mCurDefinition when the rows were built.
                        mCurrentDefinition.setTextColor(FSApadApp.getInstance().getResources()
                                .getColor(R.color.mediainfo_pagertitle_textnormal));
                        mCurrentDefinition = tv;
                        mCurrentDefinition.setTextColor(FSApadApp.getInstance().getResources()
                                .getColor(R.color.obrilor_textcolor_fire_red));
                        mCrrentSelectedIcon.setVisibility(View.INVISIBLE);
                        mCrrentSelectedIcon = iv;
                        mCrrentSelectedIcon.setVisibility(View.VISIBLE);
                        clarityBtn.setText(tv.getText());
                        FSLogger.getInstance().logi(FSLogger.LT.ACTION, "媒体页->缓存->清晰度->"+tv.getText());
                        // Updates the in-memory choice and the saved preference, which
                        // setCurrentDefinition reads the next time a module is constructed.
                        mCurDefinition = definition;
                        FSPreference.getInstance().putString(
                                FSPreference.PrefID.PREF_PRIOR_CODERATE_WHEN_DOWNLOAD,
                                tv.getText().toString());
                        // Hides the chooser after a pick if it is showing.
                        if (downloadLinear.getVisibility() == View.VISIBLE) {
                            downloadLinear.setVisibility(View.GONE);
                        }

                    }
                });
                downloadLinear.addView(convertView);
            }
        }
    };

}

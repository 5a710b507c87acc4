/*
 * Builds the player's bottom control bar from a layout and turns its taps and seek-bar drags into
 * callback codes sent through mControlCallBack. initView must run first, since every other method
 * uses the views it looks up there. Play state is held in mIsPlaying. Player events, play-button
 * taps and time updates all set it, and updateResource swaps the play button's icon to match. Two
 * pop-ups open from the bar. The setting window is built anew on each open, while the definition
 * window exists only after createDefinitionPopup and reports a pick back through
 * changedDefinition.
 */
package com.obrilor.playview.control;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.obrilor.playview.BasePlayView;
import com.obrilor.playview.R;
import com.obrilor.playview.tools.CommonUtils;
import com.obrilor.playview.tools.DefinitionWindow;
import com.obrilor.playview.tools.DefinitionWindow.IDefinitionChanged;
import com.obrilor.playview.tools.SettingWindow;

import java.util.List;

public class FootbarControl extends BaseViewControl implements OnClickListener, OnSeekBarChangeListener, IDefinitionChanged {
    
    private static final String TAG = "FootbarControl";
    
    private Context mContext;
    private SeekBar mSeekBar;
    
    //foot bar
    private ImageView mPreBtn;
    private ImageView mPlayBtn;
    private ImageView mNextBtn;
    private TextView mPlayTime;
    private TextView mDefinition;
    private ImageView mFullScreen;
    private ImageView mLock;
    private ImageView mSetting;
    
    private int mDuration = 0;
    
    /**
     * Tracks whether playback is running. It picks the play button icon in updateResource and is
     * the value sent with code 2 after a play-button tap.
     */
    private boolean mIsPlaying = false;
    
    /**
     * Null until the setting button is first tapped, then replaced by a fresh window each time it
     * is opened.
     */
    private SettingWindow mSettingWindow;
    /**
     * Null until createDefinitionPopup runs, so until then taps on the definition label do
     * nothing.
     */
    private DefinitionWindow mDefinitionWindow;
    public FootbarControl(Context context, BasePlayView.ControlCallBack callBack) {
        mContext = context;
        mControlCallBack = callBack;
    }

    @Override
    public void initView(LayoutInflater inflater, RelativeLayout parent) {
        // Inflating with a non-null parent attaches the layout to it and returns the parent, so
        // the lookups below search the whole parent.
        View root = inflater.inflate(R.layout.common_footbar_control_layout, parent);
        
        mView = root.findViewById(R.id.foot_bar_root);
        mSeekBar = (SeekBar) root.findViewById(R.id.fp_player_seekbar);
        // Progress is a percentage from 0 to 100, matching the scaling in updateTime and the value
        // seekTo sends.
        mSeekBar.setMax(100);
        mSeekBar.setOnSeekBarChangeListener(this);
        mPreBtn = (ImageView) root.findViewById(R.id.fp_pre_epi_btn);
        mPreBtn.setOnClickListener(this);
        mPlayBtn = (ImageView) root.findViewById(R.id.fp_player_play_btn);
        mPlayBtn.setOnClickListener(this);
        mNextBtn = (ImageView) root.findViewById(R.id.fp_next_epi_btn);
        mNextBtn.setOnClickListener(this);
        mPlayTime = (TextView) root.findViewById(R.id.fp_play_playtime);
        mFullScreen = (ImageView) root.findViewById(R.id.fp_play_fullscreen);
        mFullScreen.setOnClickListener(this);
        mLock = (ImageView) root.findViewById(R.id.fp_play_lock);
        mLock.setOnClickListener(this);
        mSetting = (ImageView) root.findViewById(R.id.fp_play_setting);
        mSetting.setOnClickListener(this);
        mDefinition = (TextView) root.findViewById(R.id.fp_play_resolution);
        mDefinition.setOnClickListener(this);
    }

    @Override
    public void onEventMonitor(EventType event) {
        // Only pause and playing events change state; any other event is ignored.
        if (event == EventType.EVENT_MEDIAPLAYER_ON_PAUSE) {
            mIsPlaying = false;
            updateResource();
        } else if (event == EventType.EVENT_MEDIAPLAYER_PLAYING) {
            mIsPlaying = true;
            updateResource();
        }
    }
    
    public void showPreButton(boolean show) {
        showComponent(mPreBtn, show);
    }
    
    public void showNextButton(boolean show) {
        showComponent(mNextBtn, show);
    }
    
    public void showDefinition(boolean show) {
        showComponent(mDefinition, show);
    }
    
    public void showLock(boolean show) {
        showComponent(mLock, show);
    }
    
    public void showFullScreen(boolean show) {
        showComponent(mFullScreen, show);
    }
    
    public void showSetting(boolean show) {
        showComponent(mSetting, show);
    }
    
    /**
     * GONE rather than INVISIBLE, so a hidden button gives up its space in the bar.
     */
    private void showComponent(View view, boolean show) {
        if (show) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void hide() {
        // Open pop-ups are dismissed together with the bar so none is left floating over the
        // video.
        super.hide();
        if (mDefinitionWindow != null && mDefinitionWindow.isShowing()){
            mDefinitionWindow.dismiss();
        }
        
        if (mSettingWindow != null && mSettingWindow.isShowing()) {
            mSettingWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // With no callback set, every click is ignored, including the local play-state toggle.
        if (mControlCallBack != null) {
            int id = v.getId();
            if (id == R.id.fp_pre_epi_btn) {
                mControlCallBack.callBack(11, null);
            } else if (id == R.id.fp_player_play_btn) {
                // The icon flips before the callback so the button shows the new state at once.
                // Code 2 carries the new mIsPlaying value.
                mIsPlaying = mIsPlaying ? false : true;
                updateResource();
                mControlCallBack.callBack(2, mIsPlaying);
            } else if (id == R.id.fp_next_epi_btn) {
                mControlCallBack.callBack(12, null);
            } else if (id == R.id.fp_play_fullscreen) {
                mControlCallBack.callBack(5, null);
            } else if (id == R.id.fp_play_lock) {
                mControlCallBack.callBack(15, null);
            } else if (id == R.id.fp_play_setting) {
                // The setting button toggles: a showing window is dismissed, otherwise a new
                // window is built and shown.
                if (mSettingWindow != null && mSettingWindow.isShowing()) {
                    mSettingWindow.dismiss();
                } else {
                    mSettingWindow = new SettingWindow(mContext);
                    int loc[] = new int[2];  
                    mSetting.getLocationOnScreen(loc);  
                    
                    int locSeekbar[] = new int[2];
                    mSeekBar.getLocationOnScreen(locSeekbar);
                    // Centres the window over the setting button and puts its bottom edge at the
                    // seek bar's top. Example: button at x=600 and 40 wide, window 200 wide, gives
                    // x = 600 - 100 + 20 = 520.
                    mSettingWindow.showAtLocation(mView, Gravity.NO_GRAVITY, loc[0] - mSettingWindow.getWidth()/2 + mSetting.getWidth()/2, locSeekbar[1] - mSettingWindow.getHeight());
                }
            } else if (id == R.id.fp_play_resolution) {
                // Nothing happens here until createDefinitionPopup has built the window.
                if (mDefinitionWindow != null) {
                    if (mDefinitionWindow.isShowing()) {
                        mDefinitionWindow.dismiss();
                    } else {
                        int loc[] = new int[2];  
                        mDefinition.getLocationOnScreen(loc);  
                        
                        int locSeekbar[] = new int[2];
                        mSeekBar.getLocationOnScreen(locSeekbar);
                        // Same placement as the setting window, centred over the definition label
                        // instead.
                        mDefinitionWindow.showAtLocation(mView, Gravity.NO_GRAVITY, loc[0] - mDefinitionWindow.getWidth()/2 + mDefinition.getWidth()/2, locSeekbar[1] - mDefinitionWindow.getHeight());
                    }
                }
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only the position at release is reported, so a drag does not seek at every step. The
        // value is the 0 to 100 percentage.
        int percentage = seekBar.getProgress();
        seekTo(percentage);
    }
    
    public void updateTime(int currentTime, int totalTime) {
        // A zero total is skipped, so no division by zero happens while the duration is unknown.
        if (totalTime != 0) {
            // Integer percentage. Example: 30 of 120 gives 30*100/120 = 25, and 1 of 3 truncates
            // to 33.
            mSeekBar.setProgress(currentTime * 100 / totalTime);
            mPlayTime.setText(CommonUtils.convertTime(currentTime) + "/" + CommonUtils.convertTime(totalTime));
            // A time update counts as playback, so the icon switches to the pause drawable even if
            // no playing event arrived.
            mIsPlaying = true;
            updateResource();
        }
    }
    
    public void createDefinitionPopup(List<String> definitions, String current) {
        // A new window is built on each call with this control as its listener, replacing any
        // earlier list. The label shows the current entry at once.
        mDefinitionWindow = new DefinitionWindow(mContext, definitions, this);
        mDefinitionWindow.setSelection(current);
        mDefinition.setText(current);
    }
    
    private void seekTo(int percentage) {
        if (mControlCallBack != null) {
            // Code 1 carries the seek percentage.
            mControlCallBack.callBack(1, percentage);
        }
    }
    
    private void updateResource() {
        if (mIsPlaying) {
            mPlayBtn.setImageResource(R.drawable.footbar_play_pause);
        } else {
            mPlayBtn.setImageResource(R.drawable.footbar_play_play);
        }
    }

    @Override
    public void changedDefinition(String definition) {
        // Code 16 carries the chosen definition name, and the label is updated after the callback.
        mControlCallBack.callBack(16, definition);
        mDefinition.setText(definition);
    }


}

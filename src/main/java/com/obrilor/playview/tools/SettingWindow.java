/*
 * A popup panel holding two vertical seek bars and a mute icon adjusts the music stream volume and
 * the brightness of the current activity window. The constructor inflates the layout and sets each
 * bar from the current levels. Only after that does it attach itself as the bars' listener. Bar
 * changes go through processAdjustSeek, which writes window brightness or the AudioManager volume.
 * The mute icon switches between silencing the stream and restoring a remembered level.
 */
package com.obrilor.playview.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.obrilor.playview.R;

public class SettingWindow implements View.OnKeyListener, View.OnClickListener
				, FSVerticalSeekBar.OnSeekBarChangeListener{
	
	private static final String TAG = "SettingWindow";
	
	private Context        mContext;
	private PopupWindow    mPopup;
	
	/**
	 * True after a click has muted the stream, so the next click on the icon restores the volume
	 * instead of muting again.
	 */
	private boolean        mHasClkSilent;
	private int            mCurrentBrightness;
	/**
	 * Stream volume, in AudioManager index units rather than percent, saved at the moment of
	 * muting so it can be restored later.
	 */
	private int            mCurrentVolume;
	
	private ImageView      mVolumeSilent;
	private FSVerticalSeekBar mVolumeSeek;
	private FSVerticalSeekBar mBrightSeek;
	
	public SettingWindow(Context context){
		
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View layout = inflater.inflate(R.layout.view_player_fs_setting, null);
		layout.setFocusableInTouchMode(true);
		layout.setOnKeyListener(this);
		
		mVolumeSilent = (ImageView)layout.findViewById(R.id.player_fs_vol_img);
		mVolumeSilent.setOnClickListener(this);
		mVolumeSeek = (FSVerticalSeekBar)layout.findViewById(R.id.npv_volume_seek_bar);
		mBrightSeek = (FSVerticalSeekBar)layout.findViewById(R.id.npv_brightness_seek_bar);
		
		calculateBrightness(mContext);
		calculateVolume(mContext);
		
		mBrightSeek.setOnSeekBarChangeListener(this);
		mVolumeSeek.setOnSeekBarChangeListener(this);
		
		int width = (int)(context.getResources().getDimensionPixelSize(R.dimen.player_fs_adjust_win_width) * (1.0));
		int height = (int)(context.getResources().getDimensionPixelSize(R.dimen.player_fs_adjust_win_height ) * (1.0));
		
		mPopup = new PopupWindow(layout, width, height);
        mPopup.setFocusable(true);
        // On PopupWindow a background drawable is needed for outside touches to dismiss the popup.
        mPopup.setBackgroundDrawable(new BitmapDrawable());
        mPopup.setOutsideTouchable(true);
	}
	
	public int getWidth(){
		return mContext.getResources().getDimensionPixelSize(R.dimen.player_fs_adjust_win_width);
	}
	
	public int getHeight(){
		return mContext.getResources().getDimensionPixelSize(R.dimen.player_fs_adjust_win_height );
	}
	
	public void showAtLocation(View parent, int gravity, int x, int y) {
		if(mPopup != null) {
			mPopup.showAtLocation(parent, gravity, x, y);
		}
	}

	public boolean isShowing() {
		return mPopup == null ? false : mPopup.isShowing();
	}
	
	public void dismiss() {
		if(mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();
		}
	}
	
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent ev) {
		
		// Pressing a hardware volume key closes the panel instead of letting the user adjust
		// inside it.
		if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN 
			|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			closeAdjustWindow();
		}
		
		// Returning false leaves the key event unconsumed, so it keeps travelling after the panel
		// closes.
		return false;
	}
	
	private void closeAdjustWindow(){
		if(mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();
		}
	}
	
	private void calculateVolume(Context context){
		
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);           // max volume
		int currVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC); 			// current volume
		// Integer division truncates the percentage, e.g. volume 7 of 15 gives 700/15 = 46.
		int percent = (currVolume * 100)/maxVolume;
		
		// The icon shows the silent image only when the stream is exactly at zero.
		if(0 == currVolume){
			mVolumeSilent.setImageResource(R.drawable.icon_player_fs_silent_img);
		} else{
			mVolumeSilent.setImageResource(R.drawable.icon_mp_volume);
		}
		
		mVolumeSeek.setProgress(percent);
	}
	
	private void calculateBrightness(Context context){
		if(context != null && context instanceof Activity){
			final Activity activity = (Activity)context;
			// screenBrightness is a 0 to 1 fraction, or -1 when the window has no override, which
			// scales to -100.
			int brightness = (int)(activity.getWindow().getAttributes().screenBrightness * 100);
			
			// no window override set, fall back to the system brightness (0-255)
			if(-100 == brightness){
				// Maps 0-255 onto 0-100, e.g. a system value of 128 gives 128*100/255 = 50.2,
				// stored as 50.
				brightness = (int)(Settings.System.getInt(context.getContentResolver(),
                                                    Settings.System.SCREEN_BRIGHTNESS, 255) * 100 / 255.0f);
			}
			
			mBrightSeek.setProgress(brightness);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		if(mContext != null){
			int id = v.getId();
			if(id == R.id.player_fs_vol_img){
				AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
				if(mHasClkSilent) {
					mHasClkSilent = false;
					// Unmuting after the volume was already 0 restores 15% of the maximum instead,
					// e.g. max 15 gives 2.25, truncated to 2.
					int  currVolume = mCurrentVolume == 0 ? (int)(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.15) : mCurrentVolume;
					int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					// Uses floating point before truncating, e.g. 2 of 15 gives 13.
					int percent = (int)((currVolume * 100.0) / maxVolume);
					// Flag 0 changes the volume without showing the system volume UI.
					am.setStreamVolume(AudioManager.STREAM_MUSIC, currVolume, 0);

					mVolumeSeek.setProgress(percent);
					mVolumeSilent.setImageResource(R.drawable.icon_mp_volume);
					
				} else {
					mHasClkSilent = true;
					// Saves the live volume before zeroing it, so the restore branch brings back
					// the level the user had.
					mCurrentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);	
					am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
					
					mVolumeSeek.setProgress(0);
					mVolumeSilent.setImageResource(R.drawable.icon_player_fs_silent_img);
				}
			}
		}
	}


	@Override
	public void onProgressChanged(FSVerticalSeekBar seekBar, int progress,
			boolean fromUser) {
		processAdjustSeek(seekBar, progress);
	}


	@Override
	public void onStartTrackingTouch(FSVerticalSeekBar seekBar) {
		// Applies the current position as soon as a touch begins, not only after the value
		// changes.
		processAdjustSeek(seekBar, seekBar.getProgress());
	}


	@Override
	public void onStopTrackingTouch(FSVerticalSeekBar seekBar) {
		
	}
	
	private void processAdjustSeek(FSVerticalSeekBar seekBar,int progress){
		int id = seekBar.getId();
		if(id == R.id.npv_brightness_seek_bar){
			seekBright(progress);
		} else if(id == R.id.npv_volume_seek_bar){
			// The icon follows the bar's own position, switching to the silent image at zero.
			if(seekBar.getProgress() == 0){
				mVolumeSilent.setImageResource(R.drawable.icon_player_fs_silent_img);
			} else {
				mVolumeSilent.setImageResource(R.drawable.icon_mp_volume);
			}
			seekVolume(progress);
		}
	}
	
	private void seekBright(int progress){
		if(mContext != null && mContext instanceof Activity){
			final Activity activity = (Activity)mContext;
			float counts = progress / 100.0f ;
			// Keeps the fraction at 0.01 or above, so progress 0 sets 0.01 while progress 40 sets
			// 0.4.
			if(counts < 0.01f){
				counts = 0.01f;
			}
			
			android.view.WindowManager.LayoutParams lParam = activity.getWindow().getAttributes();
			lParam.screenBrightness = counts; 
			// The new brightness affects only this activity's window, not the system setting.
			activity.getWindow().setAttributes(lParam);
		}
	}
	
	void seekVolume(int progress){
		if(mContext != null){
			AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Integer math truncates, e.g. max 15 at progress 50 gives 750/100 = 7.
			int currVolume = maxVolume * progress /100;
			am.setStreamVolume(AudioManager.STREAM_MUSIC, currVolume, 0);
		}
	}
}

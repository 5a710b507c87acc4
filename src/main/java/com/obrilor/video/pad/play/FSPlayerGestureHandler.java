/*
 * Turns touches on the player into seek, volume and brightness gestures, and shows a small popup
 * with the result. ACTION_DOWN records the press point and takes a snapshot of window brightness
 * and music volume. Each ACTION_MOVE measures the offset from that point, and the first direction
 * handled turns off the other for the rest of the drag. ACTION_UP closes the guide and the popup;
 * only when no popup was showing does it post message 3 or 4 through the handler. showGuider shows
 * a one-time guide whose shown flag is kept in preferences.
 */
package com.obrilor.video.pad.play;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.video.config.FSPreference;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.fragment.FSPlayerFragment;
import com.obrilor.video.util.FSScreen;
import com.obrilor.video.util.FSTime;

/**
 * 播放器-手势控制<BR>
 * 用于处理播放时的手势的调节
 */
public class FSPlayerGestureHandler
{
	private final String TAG = "FSPlayerGestureHandler";
	//手势生效的最小差值
	private final int Eff_GAP = 20;
	//手势最大生效差值
	private final int MAX_GAP = 120000;
	//弹出窗的控件
	private PopupWindow mPopWin;
	/**
	 * The image and text views sit inside the single reused popup and are restyled on every
	 * showPopWin call.
	 */
	private ImageView mPopWinImg;
	private TextView mPopWinText;
	//声音控制
	private final int TYPE_VOLUME = 1;
	//亮度调节
	private final int TYPE_BRIGHT = 2;
	//快进
	private final int TYPE_FORWORD = 3;
	//快退
	private final int TYPE_BACKWORD = 4;
	//启始点的坐标
	private float mStartX;
	/**
	 * Both start coordinates are set only on ACTION_DOWN, so every move is measured against the
	 * press point and not against the previous move event.
	 */
	private float mStartY;
	//屏幕的尺寸
	private int mScrnHeight;
	/**
	 * Set once in the constructor and used to turn slide distances into fractions of the screen.
	 */
	private int mScrnWidth;
	//是否是垂直滑动
	private boolean mIsVertSlide;
	/**
	 * Both flags are set true on ACTION_DOWN; the horizontal handler clears the vertical one and
	 * the vertical handler clears the horizontal one.
	 */
	private boolean mIsHorizSlide;
	//亮度
	private float mBright;
	//按下时的音量
	private int mVolume;
	//消息发送句柄
	private Handler mMsgSender;
	//是否第一次全屏
	private boolean mIsFirst;
	//手势指引弹出窗
	private PopupWindow mGuiderWin;

	/**
	 * 构造方法
	 * @param ctx 调用者的环境上下文
	 * @param msger 消息发送句柄
	 * @throws Exception 任何参数为空抛出异常
	 */
	public FSPlayerGestureHandler(Activity ctx, Handler msger) throws Exception
	{
		// Both arguments are required, because the screen size, the inflater and the handler are
		// all taken from them here.
		if (null == ctx || null == msger)
		{
			throw new Exception("any param must not be null");
		}

		mScrnHeight = FSScreen.getScreenHeight(ctx);
		mScrnWidth = FSScreen.getScreenWidth(ctx);
		mMsgSender = msger;

		LayoutInflater inflater = ctx.getLayoutInflater();
		View layout = inflater.inflate(R.layout.view_player_gesture_pope, null);
		mPopWinImg = (ImageView)layout.findViewById(R.id.player_gesture_imageview);
		mPopWinText = (TextView)layout.findViewById(R.id.player_gesture_textview);
		// The popup is built once here and reused for every gesture; it wraps its content.
		mPopWin = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// True means the guide has already been shown, and showGuider then returns at once.
		mIsFirst = FSPreference.getInstance().getBoolean(FSPreference.PrefID.PREF_PLAYER_FL_SCRN_GUIDER);
	}

	/**
	 * 处理触摸<BR>
	 * 处理屏幕触摸，获得触摸后得处理结果。具体动作见下解代码
	 * @param ev
	 */
	public void  handleEvent(MotionEvent ev, FSPlayerFragment fragment,View anchor, boolean isMoreDispValid)
	{
		// Other actions, including ACTION_CANCEL, reach the default branch and are ignored.
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			mStartX = ev.getX();
			mStartY = ev.getY();
			// Must run before any move, because it resets the baselines and both slide flags.
			initData(fragment.getHolderActivity());
			break;

		case MotionEvent.ACTION_MOVE:
			procMove(ev, fragment, anchor);
			break;

		case MotionEvent.ACTION_UP:
			releaseGuider();
			// A gesture that showed a popup counts as handled, so only a plain tap posts message 3
			// or 4, chosen by isMoreDispValid.
			boolean rst1 = dismissPopWin();
			if(!rst1){
				FSLogcat.d(TAG, "handleEvent() isVisible="+isMoreDispValid);
				if(isMoreDispValid){
					mMsgSender.sendEmptyMessage(3);
				}else{
					mMsgSender.sendEmptyMessage(4);
				}
				
			}
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * After this, forceCloseWin and dismissPopWin find mPopWin null and do nothing.
	 */
	public void destroy(){
		mPopWin = null;
		mMsgSender = null;
	}

	/**
	 * Horizontal wins ties and needs a gap of at least 20; vertical needs strictly more than 20.
	 * Example: a press at (100,100) moved to (130,110) gives xGap 30 and yGap 10, so it is a
	 * horizontal slide.
	 */
	private void procMove(MotionEvent ev, FSPlayerFragment fragment, View anchor)
	{
		float endX = ev.getX();
		float endY = ev.getY();
		float xGap = Math.abs(mStartX - endX);
		float yGap = Math.abs(mStartY - endY);

		if (mIsHorizSlide && xGap >= yGap && xGap >= Eff_GAP)
		{
			procHorizSlide(endX, anchor, fragment);
		}
		else if (mIsVertSlide && xGap < yGap && yGap > Eff_GAP)
		{
			procVertiSlide(endY, fragment.getHolderActivity(), anchor, fragment);

		}
	}

	private void procHorizSlide(float endX, View anchor, FSPlayerFragment fragment)
	{
		mIsVertSlide = false;
		float percentage;

		//check whether enable seek or not
		if (!fragment.isSeekable())
		{
			// Seeking is refused here: only a toast appears, with no popup and no seek.
			Toast.makeText(fragment.getHolderActivity(), R.string.player_not_seek, Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The sign follows the drag direction. Example: on a 1280-wide screen a drag of +320
			// gives 0.25.
			percentage = ((float)endX - mStartX) / ((float)mScrnWidth);
			if (0.0f != percentage)
			{
				// The fraction scales MAX_GAP of 120000 ms, so 0.25 becomes 30000 ms forward; the
				// clamps keep it within ±120000.
				int timeGap = (int)(((float)MAX_GAP) * percentage);
				if (timeGap > MAX_GAP)
				{
					timeGap = MAX_GAP;
				}

				if (timeGap < -MAX_GAP)
				{
					timeGap = -MAX_GAP;
				}
				FSLogcat.d(TAG, "timeGap=" + timeGap);

				//check video duration time
				int duration = fragment.getDuration();
				// Returning here also keeps the percentage calculation below from dividing by
				// zero.
				if (duration < 1)
				{
					FSLogcat.w(TAG, "procHorizSlide() it's wrong that duration is less than 1. duration=" + duration);
					return;
				}

				//update window
				int destination = fragment.getCurrPos() + timeGap;
				// Example: position 50000 plus 30000 against a duration of 60000 gives 80000,
				// which is clamped to 60000.
				if (destination > duration)
				{
					destination = duration;
				}

				if (destination < 0)
				{
					destination = 0;
				}

				int type = 0;
				// The sign of timeGap picks the forward or backward icon.
				if (timeGap >= 0)
				{
					type = TYPE_FORWORD;
				}
				else
				{
					type = TYPE_BACKWORD;
				}

				String str = FSTime.getFormatTimeStr(destination) + "/" + FSTime.getFormatTimeStr(duration);
				// The seek call gets the target in ms and as a whole percent of the duration;
				// 30000 of 60000 gives 50.
				showPopWin(type, "" + str, anchor, fragment);

				//seek
				fragment.seekTo(destination, destination * 100 / duration);
			}
		}
	}

	private void procVertiSlide(float endY, Activity ctx, View anchor, FSPlayerFragment fragment)
	{
		mIsHorizSlide = false;
		// Upward drags are positive and the value is halved. Example: on a screen 800 high,
		// dragging up 400 gives 400/800/2 = 0.25. Presses on the right half change the volume and
		// those on the left change the brightness.
		float percentage = -(endY - mStartY) / ((float)mScrnHeight) / 2.0f;

		if (mStartX >= mScrnWidth / 2)
		{
			//audio change
			gestureVolumeHandle(percentage, ctx, anchor, fragment);
		}
		else
		{
			// brightness change
			handleBright(percentage, ctx, anchor, fragment);
		}
	}

	/**
	 * 手势调音
	 * @param percentage 百分比
	 * @param ctx 环境上下文
	 */
	private void gestureVolumeHandle(float percentage, Activity ctx, View anchor, FSPlayerFragment fragment)
	{
		AudioManager mnger = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
		// The snapshot taken at ACTION_DOWN is the base, so each move sets an absolute level
		// relative to the press. Example: max 15, start 5, percentage 0.25 gives 5 + 3 = 8.
		int volume = mVolume;

		if (volume < 0)
		{
			volume = 0;
		}

		int maxVolume = mnger.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volume += ((int)(maxVolume * percentage));
		if (volume > maxVolume)
		{
			volume = maxVolume;
		}

		if (volume < 0)
		{
			volume = 0;
		}

		// Flags of 0 keep the system volume UI hidden; this handler's own popup shows the level
		// instead.
		mnger.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

		//send msg to update view content in activity
		mMsgSender.sendEmptyMessage(19);

		
		//將音量的值顯示到mPopWinText上
		int volumeShowOnText = volume*100/maxVolume;
		// Example: level 8 of a maximum of 15 shows as 53%.
		showPopWin(TYPE_VOLUME, volumeShowOnText+ "%", anchor, fragment);
	}

	private void handleBright(float percentage, Activity ctx, View anchor, FSPlayerFragment fragment)
	{
		//get brightness percentage
		if (mBright < 0.0f)
		{
			try
			{
				// The result is stored in mBright, so the settings lookup happens at most once per
				// press; a setting of 128 gives about 0.50.
				mBright = Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
			}
			catch (Settings.SettingNotFoundException e)
			{
				FSLogcat.d(TAG, "handleBright() read system brightness", e);
			}
		}

		// Example: a base of 0.5 plus 0.25 gives 0.75, shown as 75%.
		float bright = mBright + percentage;
		// Kept within 0.03..1.0, so the window brightness is never set to 0. A negative baseline,
		// meaning no window override, is taken from the system brightness setting.
		if (bright > 1.0f)
		{
			bright = 1.0f;
		}

		if (bright < 0.03f)
		{
			bright = 0.03f;
		}

		FSLogcat.d(TAG, "handleBright() bright=" + bright + ",percentage=" + percentage);
		//set brightness
		WindowManager.LayoutParams lParam = ctx.getWindow().getAttributes();
		// This changes only this window's brightness, not the system setting.
		lParam.screenBrightness = bright;
		ctx.getWindow().setAttributes(lParam);

		//show brightness percentage
		showPopWin(TYPE_BRIGHT, (int)(bright * 100.0f) + "%", anchor, fragment);
	}

	private void showPopWin(int imgType, String info, View anchor, FSPlayerFragment fragment)
	{
		// When the anchor is missing or hidden, nothing is updated or shown.
		if (null == anchor || !anchor.isShown())
		{
			return;
		}

		switch (imgType)
		{
			case TYPE_VOLUME:
				mPopWinImg.setBackgroundResource(R.drawable.icon_player_gesture_volume);
				break;

			case TYPE_BRIGHT:
				mPopWinImg.setBackgroundResource(R.drawable.icon_player_gesture_brightness);
				break;

			case TYPE_FORWORD:
				mPopWinImg.setBackgroundResource(R.drawable.icon_player_gesture_forward);
				break;

			case TYPE_BACKWORD:
				mPopWinImg.setBackgroundResource(R.drawable.icon_player_gesture_backward);
				break;

			default:
				break;
		}

		mPopWinText.setText(info);
		// Not touchable, so touches pass through to the views below and the gesture goes on.
		mPopWin.setTouchable(false);
		mPopWin.update();
		mPopWin.showAtLocation(anchor, Gravity.CENTER, 0, 0);
		fragment.sendCloseWin();
	}

	private void initData(Activity ctx)
	{
		mBright = ctx.getWindow().getAttributes().screenBrightness;
		mVolume = ((AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
		mIsVertSlide = true;
		mIsHorizSlide = true;
	}

	/**
	 * 显示手势指导窗口<BR>
	 * 显示手势指导窗口，首次进入全屏模式时有效，即只会显示一次
	 * @param anchor 参考的View句柄
	 * @param activity 父容器
	 */
	public void showGuider(View anchor, Activity activity)
	{
		//check if valid to show or not
		if (!anchor.isShown() || mIsFirst)
		{
			// The guide appears only once, and only when the anchor is visible.
			return;
		}

		// The flag is set in memory and in preferences before inflation, so later calls return
		// early whatever happens below.
		mIsFirst = true;
		FSPreference.getInstance().putBoolean(FSPreference.PrefID.PREF_PLAYER_FL_SCRN_GUIDER, true);


		//inflate resource file and show
		LayoutInflater inflater = activity.getLayoutInflater();
		if (null == inflater)
		{
			return;
		}

		View layout;
		try
		{
			layout = inflater.inflate(R.layout.view_player_gesture_guider, null);
		}
		catch (Exception e)
		{
			FSLogcat.d(TAG, "showGuider() inflate layout file exception:", e);
			return;
		}

		// A full-screen, non-touchable overlay that stays until releaseGuider runs on the next
		// ACTION_UP.
		mGuiderWin = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mGuiderWin.setTouchable(false);
		mGuiderWin.update();
		mGuiderWin.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	/**
	 * The field is cleared even when the guide is not showing.
	 */
	private void releaseGuider()
	{
		if (null != mGuiderWin && mGuiderWin.isShowing())
		{
			mGuiderWin.dismiss();
		}
		mGuiderWin = null;
	}
	
	
	/**
	 * Unlike dismissPopWin, this skips the isShowing check, swallows dismiss errors and reports
	 * nothing.
	 */
	public void forceCloseWin(){
		if (null != mPopWin)
		{
			try
			{
				mPopWin.dismiss();
			}
			catch (Exception e)
			{
				FSLogcat.d(TAG, "forceCloseWin() ", e);
			}
		}
	}
	
	/**
	 * Returns true whenever a popup was showing, even if dismiss threw; handleEvent uses this to
	 * tell a gesture from a tap.
	 */
	public boolean dismissPopWin(){
		boolean isShowing = false;
		if (null != mPopWin && mPopWin.isShowing())
		{
			try
			{
				mPopWin.dismiss();
			}
			catch (Exception e)
			{
				FSLogcat.d(TAG, "dismissPopWin() dismiss popwindown", e);
			}
			isShowing = true;
		}
		return isShowing;
	}
}

/*
 * Turns drags inside a configurable region of the player's root layout into seeking, window
 * brightness changes and music volume changes. While a drag lasts, it shows an overlay with an
 * icon and a text. On down, onPlayerTouchEvent records the start point, and the first move beyond
 * 14 pixels fixes the drag as horizontal or vertical until release. Horizontal drags preview a
 * target position from the callback's values and, on release, send the offset through the
 * callback. Vertical drags change brightness on the left half and volume on the right half.
 * initView must run before touch events arrive, because the handlers use the root layout and the
 * overlay views it stores.
 */
package com.obrilor.playview.control;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.nplayer.tools.LogManager;
import com.obrilor.playview.BasePlayView;
import com.obrilor.playview.R;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSTime;

/**
 * 滑动快进控制组件
 */
public class SlideSeekControl extends BaseViewControl {

	private Activity mContext;
	private int mCurrVolume;
	private AudioManager mAudioManager;
	private float mStartX;
	private float mStartY;
	/**
	 * Y of the previous move event. Brightness is changed step by step against it, unlike volume,
	 * which is always measured from mStartY.
	 */
	private float mMoveY;

	private TextView slide_seek_tv;
	private ImageView slide_seek_img;
	private SlideOrientation mSlideOrientation = SlideOrientation.UNKNOWN;
	/**
	 * Offset that a drag across the full width of the root layout maps to. A drag over half the
	 * width gives half of this value, positive to the right.
	 */
	private final int MAX_SLIDE_TIME = 120 * 1000;

	/**
	 * Insets of the touch-sensitive region from the root layout's edges, set by setValidArea. They
	 * stay zero until then, so the whole layout responds.
	 */
	private int mLeft;
	private int mRight;
	private int mTop;
	private int mBottom;

	private RelativeLayout mRootView = null;

	/**
	 * 滑动方向
	 */
	enum SlideOrientation {
		UNKNOWN, HORIZONTAL, VERTICAL;

	}

	/**
	 * The audio manager is fetched here so that processSliding can read the volume at the moment a
	 * vertical drag is recognised.
	 */
	public SlideSeekControl(Activity context, BasePlayView.ControlCallBack callBack) {
		mContext = context;
		mControlCallBack = callBack;
		// 初始化控制音量的管理器
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * 初始化控制组件的view
	 * 
	 * @param inflater
	 */
	@Override
	public void initView(LayoutInflater inflater, RelativeLayout root) {
		mRootView = root;
		// Inflating into root attaches the layout and returns root, so the lookups below search
		// the whole root layout.
		View view = inflater.inflate(R.layout.view_slide_seek, root);
		mView = view.findViewById(R.id.slide_seek_rootview);
		slide_seek_img = (ImageView) view.findViewById(R.id.slide_seek_img);
		slide_seek_tv = (TextView) view.findViewById(R.id.slide_seek_tv);
		// The overlay stays hidden until a drag is recognised as horizontal or vertical.
		mView.setVisibility(View.GONE);
	}

	/**
	 * 播放区域touch事件，主要负责滑动快进拖动处理
	 * 
	 * @param event
	 * @return 是否消费该事件
	 */
	public boolean onPlayerTouchEvent(MotionEvent event) {
		float downX = event.getX();
		int action = event.getAction();
		// Release events skip the area checks below, so a drag that ends outside the region still
		// reaches processSlideResult and hides the overlay.
		boolean release = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
				|| action == MotionEvent.ACTION_OUTSIDE;
		// 以下为在该区域不监听touch事件的情况
		if (!release && (downX < mLeft || downX > mRootView.getWidth() - mRight)) {
			return false;
		}
		float downY = event.getY();
		if (!release && (downY < mTop || downY > (mRootView.getHeight() - mBottom))) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			mSlideOrientation = SlideOrientation.UNKNOWN;
			mStartX = event.getX();
			mStartY = event.getY();
			mMoveY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:// 滑动过程记录的是上一次滑动的坐标
			try {
				processSliding(event);
				// mMoveY is updated only after processSliding, so changeBright sees the distance
				// moved since the previous move event.
				mMoveY = event.getY();
			} catch (Exception e) {
				FSLogcat.d("BaseViewControl", "onTouch()", e);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			try {
				processSlideResult(event);
				if (mView.getVisibility() != View.GONE) {
					mView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				FSLogcat.d("BaseViewControl", "onTouch()", e);
			}
			// Ends the gesture, so a later release whose down fell outside the area changes nothing.
			mSlideOrientation = SlideOrientation.UNKNOWN;
			break;
		}

		// Every path returns false, so the event is never marked as consumed here.
		return false;
	}

	/**
	 * 滑动过程处理
	 * 
	 * @param event
	 */
	private void processSliding(MotionEvent event) {

		if (mSlideOrientation == SlideOrientation.UNKNOWN) {
			// 判断是上下滑动还是左右滑动

			int gapx = Math.abs((int) (event.getX() - mStartX));
			int gapy = Math.abs((int) (event.getY() - mStartY));
			// Example: a move of 10 px right and 5 px down leaves the orientation unknown. A move
			// of 20 right and 15 down makes it horizontal, because ties and larger x gaps count as
			// horizontal. The move that fixes the orientation is not applied itself.
			if (gapx < 14 && gapy < 14) {
				FSLogcat.d("BaseViewControl", "slided gap is too short !");
				return;// 滑动距离太短，过滤掉
			} else if (gapx >= gapy) {
				mSlideOrientation = SlideOrientation.HORIZONTAL;
			} else {
				// The starting volume is read once, at this point, so changeVolume can measure the
				// whole drag from mStartY against it.
				mSlideOrientation = SlideOrientation.VERTICAL;
				// 获取滑动开始时的音量
				mCurrVolume = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
			}
		} else {
			if (SlideOrientation.HORIZONTAL == mSlideOrientation) {
				// 水平滑动
				processHorSlide(event);
			} else if (SlideOrientation.VERTICAL == mSlideOrientation) {
				// 垂直滑动
				processVertSlide(event);
			}
		}
	}

	/**
	 * 水平滑动过程处理逻辑
	 * 
	 * @param event
	 */
	private void processHorSlide(MotionEvent event) {
		if (mView.getVisibility() != View.VISIBLE) {
			mView.setVisibility(View.VISIBLE);
		}
		// The callback's value for code 8 is used as the upper bound of the previewed position and
		// is shown after the slash.
		int totaldur = mControlCallBack.getValue(8);

		int tempPlayPos = slidePlayPos(event, totaldur);
		String tempPlayTime = FSTime.getFormatTimeStr(tempPlayPos);
		String strtotaldur = FSTime.getFormatTimeStr(totaldur);
		String text = tempPlayTime + "/" + strtotaldur;
		slide_seek_tv.setText(text);
		if (event.getX() - mStartX >= 0) {// 向右
			slide_seek_img.setImageResource(R.drawable.icon_player_gesture_forward);
		} else {// 向左
			slide_seek_img.setImageResource(R.drawable.icon_player_gesture_backward);
		}
	}

	private int slidePlayPos(MotionEvent event, int totaldur) {
		// Example: on a 1000 px wide root, a drag of 250 px to the right gives 0.25 * 120000 =
		// 30000. That is added to the callback's code 9 value, and the result is clamped between
		// zero and the code 8 value.
		int tempGap = (int) ((event.getX() - mStartX) / mRootView.getWidth() * MAX_SLIDE_TIME);
		int currPosition = mControlCallBack.getValue(9);
		int tempPlayPos = currPosition + tempGap;
		if (tempPlayPos < 0) {
			tempPlayPos = 0;
		}
		if (tempPlayPos > totaldur) {
			tempPlayPos = totaldur;
		}
		return tempPlayPos;
	}

	/**
	 * 垂直滑动处理逻辑
	 * 
	 * @param event
	 */
	private void processVertSlide(MotionEvent event) {
		if (mView.getVisibility() != View.VISIBLE) {
			mView.setVisibility(View.VISIBLE);
		}

		// The half is chosen by the current x, so it can switch mid-drag if the finger crosses the
		// middle.
		if (event.getX() < mRootView.getWidth() / 2) {
			// 左侧上下滑动，进行亮度调节
			processVerSlideBright(event);
		} else {
			// 右侧，进行声音的调节
			processVerSlideVolume(event);
		}
	}

	/**
	 * 改变播放器亮度过程中的 显示效果
	 * 
	 * @param event
	 */
	private void processVerSlideBright(MotionEvent event) {
		int precess = changeBright(event, mContext);

		slide_seek_img.setImageResource(R.drawable.icon_player_gesture_brightness);
		slide_seek_tv.setText(precess + "%");
	}

	/**
	 * 实际改变播放器窗口亮度的 逻辑
	 * 
	 * @param event
	 * @param context
	 * @return 调整后的亮度百分比
	 */
	private int changeBright(MotionEvent event, Context context) {
		// Upward movement gives a positive share of the root height since the previous move.
		// Example: brightness 0.5 and a 100 px rise on a 1000 px root gives 0.6, reported as 60.
		float gapPercent = (-(event.getY() - mMoveY)) / mRootView.getHeight();

		WindowManager.LayoutParams attrib = mContext.getWindow().getAttributes();

		// -1 means the window follows the system brightness, so the adjustment starts from the
		// middle instead.
		if (attrib.screenBrightness == -1) {
			attrib.screenBrightness = 0.5f;
		}
		float brightness = attrib.screenBrightness;
		LogManager.d("BaseViewControl", "brightness-->" + brightness);

		// 上滑为正，下滑为负
		brightness += gapPercent;
		// The result is kept between 0.01 and 1.0 before it is written back to the window.
		if (brightness < 0.01f) {
			brightness = 0.01f;
		}
		if (brightness > 1.0f) {
			brightness = 1.0f;
		}
		attrib.screenBrightness = brightness;
		// Writing the attributes back to the window is what applies the change; editing the object
		// alone does not.
		mContext.getWindow().setAttributes(attrib);
		return (int) (brightness * 100);
	}

	/**
	 * 右侧触屏上下滑动，调整音量 将界面调整的结果同步到调用发处理
	 * 
	 * @param event
	 */
	private void processVerSlideVolume(MotionEvent event) {
		int percent = changeVolume(event, mContext);
		slide_seek_tv.setText(percent + "%");
		// Zero percent, which includes any drag down past the lower clamp, shows the mute icon.
		if (percent == 0) {// 设置为静音状态
			slide_seek_img.setImageResource(R.drawable.icon_player_gesture_silent);
		} else {
			slide_seek_img.setImageResource(R.drawable.icon_player_gesture_volume);
		}
	}

	/**
	 * 改变声音的实际逻辑
	 * 
	 * @param event
	 * @param context
	 * @return 调整后的音量百分比
	 */
	private int changeVolume(MotionEvent event, Context context) {
		int resultCode = 0;
		if (context == null) {
			return resultCode;
		}

		// The gap is measured from the drag's start, not from the previous move, so each move sets
		// an absolute target from the volume captured in processSliding. Example: max 15 and
		// captured 6 give 0.4; a rise of a fifth of the root height gives 0.6, volume 9, returned
		// as 60.
		float gapY = event.getY() - mStartY;
		float gapPercent = (-gapY) / mRootView.getHeight();

		AudioManager audio = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float currPercent = mCurrVolume * 1.0f / maxVolume;
		float percent = currPercent + gapPercent;

		FSLogcat.i("BaseViewControl", "changeVolume() gap=" + gapPercent
				+ ",currPercent=" + currPercent + ",percent=" + percent);

		if (percent < 0) {
			percent = 0;
		} else if (percent > 1) {
			percent = 1;
		}
		int targetVol = (int) (maxVolume * percent);
		FSLogcat.d("BaseViewControl", "changeVolume() targetVol=" + targetVol);
		try {
			// Flag 0 changes the volume without showing the system volume panel.
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, targetVol, 0);
		} catch (Exception e) {
			FSLogcat.d("BaseViewControl", "changeVolume()", e);
		}
		resultCode = (int) (percent * 100);
		return resultCode;
	}

	/**
	 * 滑动结果处理，水平方向为快进至指定位置，竖直方向为调节亮度或音量
	 * 
	 * @param event
	 */
	private void processSlideResult(MotionEvent event) {
		// An unknown orientation means the drag never passed the 14 pixel threshold, so a tap does
		// nothing on release.
		if (mSlideOrientation == SlideOrientation.UNKNOWN) {
			return;
		} else if (mSlideOrientation == SlideOrientation.HORIZONTAL) {
			seek(event);
		} else {
			// On release the last position is applied once more. For brightness this adds the
			// distance since the last move; for volume it recomputes the same absolute target.
			try {
				if (event.getX() < mRootView.getWidth() / 2) {// 左侧
					changeBright(event, mContext);
				} else {
					changeVolume(event, mContext);
				}
			} catch (Throwable e) {
				FSLogcat.d("BaseViewControl", "processSlideResult()", e);
			}
		}
	}

	/**
	 * 滑动结果处理，水平方向为快进至指定位置
	 * 
	 * @param event
	 */
	private void seek(MotionEvent event) {
		// Uses the same mapping as slidePlayPos but without the current position or clamping, so
		// only the offset is passed with code 7.
		int tempGap = (int) ((event.getX() - mStartX) / mRootView.getWidth() * MAX_SLIDE_TIME);
		if (mControlCallBack != null) {
			mControlCallBack.callBack(7, tempGap);
		}
	}

	/**
	 * 设置有效触发区域
	 * 
	 * @param left
	 *            距离左侧
	 * @param top
	 *            距离上方
	 * @param right
	 *            距离右侧
	 * @param bottom
	 *            距离底部
	 */
	public void setValidArea(int left, int top, int right, int bottom) {

		// The insets are read on every non-release touch event, so a change takes effect from the
		// next event.
		mLeft = left;
		mTop = top;
		mRight = right;
		mBottom = bottom;
	}

	@Override
	public void onEventMonitor(EventType eventType) {

	}

}

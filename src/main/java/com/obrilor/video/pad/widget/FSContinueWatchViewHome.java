/*
 * Popup offering to resume the most recent watch history entry. hasHistory loads that entry and
 * sets the hint text, and its result tells the caller whether there is anything to show. Tapping
 * the hint passes the stored entry to the registered listener, and the close icon dismisses the
 * popup. setIndicatorPosition and getIndicatorWidth let the caller line up the indicator through
 * its right padding.
 */
package com.obrilor.video.pad.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.db.FSDbType;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.pad.R;
import com.obrilor.video.util.FSDataFormat;
import com.obrilor.video.util.FSScreen;
import com.ta.utdid2.android.utils.StringUtils;

public class FSContinueWatchViewHome extends PopupWindow implements View.OnClickListener
{
	private TextView mText = null;
	private View mWatchCloseIv = null;

	private View mIndicator;

	private Context mContext;

	private FSDbHistoryEntity mHistoryEntity;

	/**
	 * Popup width in dp, converted to px in init.
	 */
	private final int MAX_WIDTH_DP = 383;

	public enum OpenType
	{
		OPENMEDIA;
	}

	private OnClickListener mListener;

	public FSContinueWatchViewHome(Context context)
	{
		super(context);
		mContext = context;
		init();
	}

	private void init()
	{
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_continue_watch_home, null);
		setContentView(view);
		setWidth(FSScreen.dip2px(mContext, MAX_WIDTH_DP));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
		// A non-null background is set alongside setOutsideTouchable so that outside taps can
		// dismiss the popup.
		setBackgroundDrawable(new BitmapDrawable());

		mText = (TextView) view.findViewById(R.id.tv_hint);
		mWatchCloseIv = view.findViewById(R.id.iv_close);
		mIndicator = view.findViewById(R.id.iv_indicator);
		mText.setOnClickListener(this);
		mWatchCloseIv.setOnClickListener(this);
	}

	/**
	 * 获取最新历史观看记录
	 */
	public boolean hasHistory()
	{
		FSDbHistoryEntity entity = FSLocal.getInstance().getLastestHistory();
		// An entry with no media name counts as no history.
		if (entity != null && !StringUtils.isEmpty(entity.getMediaName()))
		{
			if (FSDbType.MediaType.VIDEO.getName().equals(entity.getType()))
			{// 短视频
				setVideoText(entity);
			}
			else
			{
				setMediaText(entity);
			}

			// Returns true even when setMediaText kept older text because the episode number was
			// not numeric.
			return true;
		}
		return false;
	}

	/**
	 * 显示节目内容
	 */
	private void setMediaText(FSDbHistoryEntity entity)
	{
		// When the episode number is not all digits, both the text and mHistoryEntity keep their
		// previous values. An empty number (a movie) counts as digits and shows the media name.
		if (TextUtils.isDigitsOnly(entity.getEpisodeNum()))
		{
			// Numbers above 10000 skip the usual display-name format; e.g. 20001 shows the media
			// name alone, or the name, number and episode name in the continue text when an
			// episode name exists.
			if (!TextUtils.isEmpty(entity.getEpisodeNum()) && Long.parseLong(entity.getEpisodeNum()) > 10000)
			{ // 特殊处理
				mText.setText(entity.getMediaName());
				if (!entity.getEpisodeName().isEmpty())
				{
					mText.setText(String.format(mContext.getResources().getString(R.string.continue_watch), entity.getMediaName() + " " + entity.getEpisodeNum() + " " + entity.getEpisodeName()));
				}
			}
			else
			{
				mText.setText(String.format(mContext.getResources().getString(R.string.continue_watch),
						FSDataFormat.getMediaDispName(entity.getMediaName(), entity.getEpisodeNum(), entity.getEpisodeName())));
			}
			mHistoryEntity = entity;
		}
	}

	/**
	 * 显示短视频内容
	 */
	private void setVideoText(FSDbHistoryEntity entity)
	{
		mText.setText(String.format(mContext.getResources().getString(R.string.continue_watch), entity.getMediaName()));
		mHistoryEntity = entity;
	}

	/**
	 * 设置指示器位置
	 */
	public void setIndicatorPosition(int paddingRight)
	{
		mIndicator.setPadding(mIndicator.getPaddingLeft(), mIndicator.getPaddingTop(), paddingRight, mIndicator.getPaddingBottom());
	}

	/**
	 * 获取指示器宽度
	 */
	public int getIndicatorWidth()
	{
		// Measures with no constraints, so it also works before the popup has been shown.
		mIndicator.measure(0, 0);
		return mIndicator.getMeasuredWidth();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tv_hint:
				if (mListener != null)
				{
					// mHistoryEntity is still null if hasHistory has never set it.
					mListener.onClick(OpenType.OPENMEDIA, mHistoryEntity);
				}
				break;
			case R.id.iv_close:
				this.dismiss();
				break;
			default:
				break;
		}
	}

	/**
	 * 设置监听器
	 */
	public void setOnClickListener(OnClickListener mListener)
	{
		this.mListener = mListener;
	}

	/**
	 * 监听器接口
	 */
	public interface OnClickListener
	{
		public void onClick(OpenType type, FSDbHistoryEntity entity);
	}
}

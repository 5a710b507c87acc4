/*
 * Builds the player's top bar from an inflated layout. The bar holds a back button, two
 * alternative title areas, a source line, episode and related-video buttons, and a battery and
 * clock display. The show methods switch each part between visible and gone, and setTitle writes
 * to whichever title area is visible at the time. Clicks on the three buttons are forwarded to the
 * control callback as numeric codes. initView must run before any other method, because it looks
 * up every view and starts the battery and time display.
 */
package com.obrilor.playview.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.playview.BasePlayView;
import com.obrilor.playview.R;
import com.obrilor.playview.tools.BatteryTimeTool;

/**
 * 顶部工具栏控制控件
 */
public class TopbarControl extends BaseViewControl implements View.OnClickListener {
	private static final String TAG = "TopbarControl";

	private Context mContext;

	/**
	 * Drives the battery icon and the system time view. It stays null until initView creates it.
	 */
	private BatteryTimeTool mTools;

	private ImageView mBack;

	private LinearLayout mTitleSourceRoot;

	private TextView mTitle;
	private TextView mSourceUrl;
	private TextView mSourceSite;

	private TextView mTitleOnly;
	private TextView mEpisodeSelector;
	private TextView mRelative;

	public TopbarControl(Context context, BasePlayView.ControlCallBack callBack) {
		mContext = context;
		mControlCallBack = callBack;
	}

	/**
	 * 初始化控制组件的view
	 * 
	 * @param inflater
	 */
	@Override
	public void initView(LayoutInflater inflater, RelativeLayout root) {

		// 加载窗口
		View view = inflater.inflate(R.layout.common_topbar_control_layout,
				root);

		mView = view.findViewById(R.id.top_bar_root);

		mBack = (ImageView) view.findViewById(R.id.fp_player_goback);
		mBack.setOnClickListener(this);

		// 带有url和标题
		mTitleSourceRoot = (LinearLayout) view.findViewById(R.id.title_with_url);
		mTitle = (TextView) view.findViewById(R.id.fp_media_title);
		mSourceUrl = (TextView) view.findViewById(R.id.fp_media_url);
		mSourceSite = (TextView) view.findViewById(R.id.media_source_site);

		// 仅仅有标题的显示
		mTitleOnly = (TextView) view.findViewById(R.id.media_title_only);
		
		// The episode and related buttons share this class as their click listener; onClick tells
		// them apart by view id.
		mEpisodeSelector = (TextView) view.findViewById(R.id.episode_select);
		mEpisodeSelector.setOnClickListener(this);
		
		mRelative = (TextView) view.findViewById(R.id.relative_select);
		mRelative.setOnClickListener(this);

		ImageView battery = (ImageView) view.findViewById(R.id.battery_icon);
		TextView sys_time = (TextView) view.findViewById(R.id.system_time);

		mTools = new BatteryTimeTool(mContext, battery, sys_time);

		// The battery and time display starts as soon as the views exist. Callers pass false to
		// startBatteryTime to stop it.
		startBatteryTime(true);
	}

	@Override
	public void onEventMonitor(EventType eventType) {
	}

	/**
	 * 是否显示带有标题和源连接
	 * 
	 * @param show 是否显示 
	 */
	public void showTitleWithSourceUrl(boolean show) {

		showComponent(mTitleSourceRoot, show);

	}

	/**
	 * 是否显示仅有标题的播放界面
	 * 
	 * @param show 是否显示
	 */
	public void showTitleOnly(boolean show) {

		showComponent(mTitleOnly, show);

	}

	/**
	 * 是否显示视频来源
	 * 
	 * @param show 是否显示
	 */
	public void showSourceSite(boolean show) {

		showComponent(mSourceSite, show);

	}
	
	/**
	 * 相关视频选择显示
	 * 
	 * @param show 是否显示
	 */
	public void showRelative(boolean show) {

		showComponent(mRelative, show);
	}
	
	/**
	 * 剧头选集显示
	 * 
	 * @param show 是否显示
	 */
	public void showEpisode(boolean show) {
		
		showComponent(mEpisodeSelector, show);
	}
	
	/**
	 * 启动或停止电池和系统时间
	 */
	public void startBatteryTime(boolean state) {

		if (state) {
			mTools.start();
		} else {
			mTools.stop();
		}

	}

	public void setTitle(String title) {

		// If neither title area is visible, the title is dropped, so the matching show method must
		// be called before setTitle.
		if (mTitleSourceRoot.getVisibility() == View.VISIBLE) {
			mTitle.setText(title);
		} else if (mTitleOnly.getVisibility() == View.VISIBLE) {
			mTitleOnly.setText(title);
		}

	}

	public void setSourceUrl(String url) {

		mSourceUrl.setText(url);

	}

	public void setSourceSite(String site) {

		// The site name is prefixed with the text of R.string.source.
		mSourceSite.setText(mContext.getResources().getString(R.string.source)
				+ site);
	}
	
	/**
	 * 高亮选集文字
	 * 
	 * @param highlight 是否高亮
	 */
	public void highlightEpisode(boolean highlight) {
		
		if (highlight) {
			// Only the text color changes, and white is the color used when the text is not
			// highlighted.
			mEpisodeSelector.setTextColor(mContext.getResources().getColor(
					R.color.episode_select_color));
		} else {
			mEpisodeSelector.setTextColor(mContext.getResources().getColor(
					android.R.color.white));
		}
	}
	
	/**
	 * 高亮相关视频文字
	 * 
	 * @param highlight 是否高亮
	 */
	public void highlightRelative(boolean highlight) {
		
		if (highlight) {
			mRelative.setTextColor(mContext.getResources().getColor(
					R.color.episode_select_color));
		} else {
			mRelative.setTextColor(mContext.getResources().getColor(
					android.R.color.white));
		}
	}

	private void showComponent(View view, boolean show) {

		if (show) {
			// Hidden parts use GONE so that they take no space in the bar.
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {

		// Without a callback, clicks are ignored.
		if (mControlCallBack == null) {
			return;
		}
		
		int id = v.getId();
		// Sends code 0 for back, 10 for episodes and 14 for related videos, each with a null
		// argument. Clicks from any other view id send nothing.
		if (id == R.id.fp_player_goback) {
			mControlCallBack.callBack(0, null);
		} else if (id == R.id.episode_select) {
			mControlCallBack.callBack(10, null);
		} else if (id == R.id.relative_select) {
			mControlCallBack.callBack(14, null);
		}
	}
}

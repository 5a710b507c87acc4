/*
 * Keeps a battery icon and a clock text view up to date between start() and stop(). start()
 * registers a receiver for battery-changed broadcasts, which picks an icon from the charge level,
 * and starts a main-looper handler that writes the time and re-posts itself every second. stop()
 * unregisters the receiver and drops pending handler messages, so it must only follow a start().
 */
package com.obrilor.playview.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.playview.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BatteryTimeTool {
	
	private final static int UPDATE_SYS_TIME = 1;
	private final static int TIME_INTERVAL = 1000;
	private Context mContext;
	private ImageView mBattery;
	private TextView mSystemTime;
	
	private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (!TextUtils.isEmpty(action) && action.equals(Intent.ACTION_BATTERY_CHANGED)) {
					setBatteryLev(intent);
				}
			}
		}
		
	};
	
	/**
	 * Bound to the main looper so the clock's setText always runs on the UI thread, whatever
	 * thread calls start().
	 */
	private Handler mTimerHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_SYS_TIME:
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				mSystemTime.setText(sdf.format(new Date(System.currentTimeMillis())));
				// Re-posts itself each second, so the minute shown changes at most a second late;
				// only removeCallbacksAndMessages ends this chain.
				sendEmptyMessageDelayed(UPDATE_SYS_TIME, TIME_INTERVAL);
				break;

			default:
				break;
			}
		}
		
	};
	
	public BatteryTimeTool(Context context, ImageView battery, TextView time) {
		mContext = context;
		mBattery = battery;
		mSystemTime = time;
	}
	
	public void start() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		mContext.registerReceiver(mBatteryReceiver, intentFilter);
		// Clears any pending tick first so that calling start() twice does not run two timer
		// chains at once.
		mTimerHandler.removeCallbacksAndMessages(null);
		mTimerHandler.sendEmptyMessage(UPDATE_SYS_TIME);
	}
	
	public void stop() {
		mContext.unregisterReceiver(mBatteryReceiver);
		mTimerHandler.removeCallbacksAndMessages(null);
	}
	
	private void setBatteryLev(Intent intent) {
		int lev, scale, curPower;
		if (mBattery != null && intent != null) {
			// Missing extras default to level 0 and scale 100, which maps to the lowest icon.
			lev = intent.getIntExtra("level", 0);
			scale = intent.getIntExtra("scale", 100);
			// A zero scale is skipped to avoid dividing by zero, leaving the icon unchanged.
			if (scale != 0) {
				// Integer division turns the percentage into buckets of 12 points: level 50 of 100
				// gives 50/12 = 4 (power5); 84–95% gives 7; 96–100% gives 8, which falls to the
				// default branch and also shows power8.
				curPower = lev * 100/scale/12;
				switch(curPower) {
					case 0:
						mBattery.setImageResource(R.drawable.icon_player_battery_power1);
						break;
					case 1:
						mBattery.setImageResource(R.drawable.icon_player_battery_power2);
						break;
					case 2:
						mBattery.setImageResource(R.drawable.icon_player_battery_power3);
						break;
					case 3:
						mBattery.setImageResource(R.drawable.icon_player_battery_power4);
						break;
					case 4:
						mBattery.setImageResource(R.drawable.icon_player_battery_power5);
						break;
					case 5:
						mBattery.setImageResource(R.drawable.icon_player_battery_power6);
						break;
					case 6:
						mBattery.setImageResource(R.drawable.icon_player_battery_power7);
						break;
					case 7:
						mBattery.setImageResource(R.drawable.icon_player_battery_power8);
						break;
					default:
						mBattery.setImageResource(R.drawable.icon_player_battery_power8);
						break;
				}
			}
		}
	}

}

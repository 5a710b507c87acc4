/*
 * Relays screen broadcasts to registered observers through one shared monitor created on first
 * use. init stores the context and registers a single receiver for screen-on, screen-off and
 * user-present, and destroy unregisters it, so init must run before destroy. Observers are added
 * and removed under the monitor's lock; the receiver copies the list and calls each observer
 * outside that lock. Screen-on and user-present report an open screen only when
 * FSDevice.Dev.isLockScreen returns false, and screen-off always reports a close.
 */
package com.obrilor.video.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obrilor.video.util.FSDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 屏幕开关状态检测类
 * 
 */
public class FSScreenStateMonitor
{
	private static FSScreenStateMonitor instance = null;

	/**
	 * 上下文
	 */
	private Context mContext = null;

	/**
	 * 屏幕打开观察者列表
	 */
	List<FSScreenStateObserver> observers = new ArrayList<FSScreenStateObserver>();

	/**
	 * 广播接收器
	 */
	ScreenStateReceiver mReciever = new ScreenStateReceiver();

	private FSScreenStateMonitor()
	{
	}

	public static FSScreenStateMonitor getInstance()
	{
		// Created on the first call; every later call returns the same object.
		if (instance == null)
		{
			instance = new FSScreenStateMonitor();
		}
		return instance;
	}

	/**
	 * 注册屏幕状态广播
	 * @param context
	 */
	public void init(Context context)
	{
		mContext = context;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		mContext.registerReceiver(mReciever, filter);
	}

	/**
	 * 注销屏幕状态广播
	 */
	public void destroy()
	{
		// Uses the context stored by init, so it needs a prior init.
		mContext.unregisterReceiver(mReciever);
		mContext = null;
	}

	/**
	 * 添加观察者
	 * @param observer
	 */
	public void addObserver(FSScreenStateObserver observer)
	{
		if (observer == null)
		{
			throw new NullPointerException("observer == null");
		}
		synchronized (this)
		{
			// A repeated observer is not added twice, so it gets one callback per event.
			if (!observers.contains(observer))
			{
				observers.add(observer);
			}
		}
	}

	/**
	 * 删除观察者
	 * @param observer
	 */
	public synchronized void deleteObserver(FSScreenStateObserver observer)
	{
		observers.remove(observer);
	}

	/**
	 * 删除所有观察者
	 */
	public synchronized void deleteObservers()
	{
		observers.clear();
	}

	/**
	 * 通知观察者
	 * @param screenOpened 屏幕是否点亮
	 */
	private void notifyObservers(boolean screenOpened)
	{
		FSScreenStateObserver[] arrLocal;
		// Copying under the lock lets observers add or remove themselves during a callback without
		// changing the array being looped over.
		synchronized (this)
		{
			arrLocal = new FSScreenStateObserver[observers.size()];
			observers.toArray(arrLocal);
		}
		if (arrLocal != null)
		{
			for (FSScreenStateObserver observer : arrLocal)
			{
				if (screenOpened)
				{
					observer.onScreenOpen();
				}
				else
				{
					observer.onScreenClose();
				}
			}
		}
	}

	/**
	 * 获取观察者的数量
	 * @return
	 */
	public synchronized int countObservers()
	{
		return observers.size();
	}

	/**
	 * 内部类广播接收器
	 *
	 */
	private class ScreenStateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// With no observers, the lock-screen check is skipped entirely.
			if (countObservers() == 0)
			{
				return;
			}
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
			{
				// A screen turned on while still locked sends nothing; the open event comes later
				// with USER_PRESENT after unlock.
				if (!FSDevice.Dev.isLockScreen(context))
				{
					// 屏幕打开，并且没有锁屏
					notifyObservers(true);
				}
			}
			else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
			{
				// 锁屏或者关闭手机
				notifyObservers(false);
			}
			else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()))
			{
				// 解锁
				if (!FSDevice.Dev.isLockScreen(context))
				{
					notifyObservers(true);
				}
			}
		}
	}
}

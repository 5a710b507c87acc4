/*
 * Callback contract through which a widget reports one of four enum states for its generic entity.
 */
package com.obrilor.fwidget.widget;

public interface FSOnStateChangeListener<T> {
	public static enum State {
		/**
		 * 准备状态
		 */
		READY,
		/**
		 * 停止状态
		 */
		STOP,
		/**
		 * 重启状态
		 */
		RESTART,
		/**
		 * 关闭状态
		 */
		CLOSE
	}

	public void onStateChanged(T entity, State state);
}

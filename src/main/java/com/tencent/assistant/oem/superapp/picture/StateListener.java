/*
 * Callback interface that carries one boolean, the new value of some on/off state.
 */
package com.tencent.assistant.oem.superapp.picture;

public interface StateListener {
	public abstract void onStateChanged(boolean newState);
}

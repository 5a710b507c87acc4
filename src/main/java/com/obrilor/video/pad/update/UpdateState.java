/*
 * Process-wide holder of the current update step with at most one observer. setCurStateAndNotify
 * stores the new state and then calls updateView, and the observer reads the state back through
 * getCurState.
 */
package com.obrilor.video.pad.update;

public class UpdateState {
	
	public enum UpdateStateType{
		PRECHECK,
		CHECKING,
		CHECKED,
		DOWNLOADING,
		DOWNLOADED,
		INSTALLFAILLED,
		NOUPDATE,
	}
	
	private static UpdateState instance = null;
	private UpdateStateType mCurState = UpdateStateType.PRECHECK;
	/**
	 * A single slot: registerObserver replaces any earlier observer, and unregisterObserver clears
	 * it.
	 */
	private UpdateObserver observer;

	public interface UpdateObserver{
		public void updateView();
	}
	
	public static UpdateState getInstance(){
		if(instance == null){
			instance = new UpdateState();
		}
		return instance;
	}
	
	public UpdateStateType getCurState() {
		return mCurState;
	}
	
	public void setCurState(UpdateStateType curState) {
		this.mCurState = curState;
	}

	public void registerObserver(UpdateObserver observer){
		this.observer = observer;
	}
	
	public void unregisterObserver(){
		this.observer = null;
	}
	
	public void notifyObserver(){
		if(this.observer != null){
			observer.updateView();
		}
	}
	
	public void setCurStateAndNotify(UpdateStateType curState) {
		setCurState(curState);
		notifyObserver();
	}
	
	public void notifyCurState() {
		notifyObserver();
	}
	
}

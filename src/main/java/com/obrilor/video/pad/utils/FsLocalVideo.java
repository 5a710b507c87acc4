/*
 * Keeps one process-wide list of listeners for local-video scan completion. notifyObservers calls
 * refreshFinish on each registered listener in registration order. A listener registered twice is
 * called twice.
 */
package com.obrilor.video.pad.utils;

import java.util.ArrayList;
import java.util.List;

public class FsLocalVideo {

	private List<ScanLocalVideoOberver> observerList ;
	
	private static FsLocalVideo fsLocalVideo = new FsLocalVideo();
	
	private FsLocalVideo(){
		observerList=new ArrayList<ScanLocalVideoOberver>();
	}
	public static FsLocalVideo getInstance(){
		return fsLocalVideo;
	}
	public void registerScanLocalVideoObserver(ScanLocalVideoOberver observer){
		observerList.add(observer);
	}
	public void deregisterScanLocalVideoObserver(ScanLocalVideoOberver observer){
		// Removes only the first matching entry.
		observerList.remove(observer);
	}
	public void notifyObservers(){
	       // A listener must not register or deregister from inside refreshFinish: changing the
	       // list during this for-each throws ConcurrentModificationException.
	       for(ScanLocalVideoOberver observer:observerList){
	    	   observer.refreshFinish();
	       }
	    }
	
	public interface ScanLocalVideoOberver{
		public void refreshFinish();
	}
	 
}

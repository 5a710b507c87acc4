/*
 * Handles the WebView's fullscreen video requests by moving the page's custom view into a
 * caller-supplied container and hiding the activity's other view, then reversing that on hide or
 * back press. mIsFullScreen, mVideoViewContainer and mVideoViewCallback together record the single
 * active fullscreen view: onShowCustomView sets them and onHideCustomView clears them. When the
 * custom view's focused child is a VideoView, this client listens for its prepare and error
 * events, so onPrepared can hide the loading view that getVideoLoadingProgressView showed. A
 * ToggledFullscreenCallback, if set, is told of each switch.
 */
package com.obrilor.video.pad.aggregate;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.obrilor.video.logger.FSLogcat;

public class AggregateWebChromeClient extends WebChromeClient implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	private static final String TAG = "AggregateWebChromeClient";
    /**
     * True from a successful onShowCustomView until onHideCustomView; onBackPressed relies on it
     * to decide whether back is consumed.
     */
    private boolean mIsFullScreen = false;  
    /**
     * Non-null while a custom view is shown, and while it is set any further show request is
     * refused.
     */
    private FrameLayout mVideoViewContainer;  
    private CustomViewCallback mVideoViewCallback;  
    private ToggledFullscreenCallback mToggledFullscreenCallback;  
    private View mActivityOtherView;  
    private ViewGroup mActivityVideoView;
    private View mLoadingView;
    
    /**
     * Called with true after the custom view is attached and with false after it is removed.
     */
    public interface ToggledFullscreenCallback {  
        void toggledFullscreen(boolean fullscreen);  
    } 
    
    /**
     * actNonVideoView is hidden during fullscreen and actVideoView receives the custom view.
     * loadingView may be null, in which case the default progress view is used.
     */
    public AggregateWebChromeClient(View actNonVideoView, ViewGroup actVideoView, View loadingView) {
    	mActivityOtherView = actNonVideoView;
    	mActivityVideoView = actVideoView;
    	mLoadingView = loadingView;
    }
    
    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
    	mToggledFullscreenCallback = callback;
    }
    
    @Override  
    public void onShowCustomView(View view, CustomViewCallback callback) {  
        try {  
        	FSLogcat.i(TAG, "onShowCustomView");
            // Only one custom view is allowed at a time, so a new request is dismissed at once
            // through its own callback and the current view stays.
            if (mVideoViewContainer != null) {  
                callback.onCustomViewHidden();  
                return;  
            }  

            // A view that is not a FrameLayout is dropped without calling its callback and without
            // any state change.
            if(!(view instanceof FrameLayout))
            	return;
            
            FrameLayout frameLayout = (FrameLayout) view; 
            // This focused child is the one checked for a VideoView further down.
            View focusedChild =  frameLayout.getFocusedChild();;
            mIsFullScreen = true;   
            mVideoViewContainer = frameLayout;  
            mVideoViewCallback = callback;  
            mActivityOtherView.setVisibility(View.GONE);  
            mActivityVideoView.addView(mVideoViewContainer, new ViewGroup.LayoutParams(  
                    ViewGroup.LayoutParams.MATCH_PARENT,  
                    ViewGroup.LayoutParams.MATCH_PARENT));  
            mActivityVideoView.setVisibility(View.VISIBLE);   
            
            // Only a focused VideoView gets these listeners; in any other case onPrepared never
            // runs here, so nothing in this class hides the loading view.
            if (focusedChild instanceof VideoView) {
            	final VideoView video = (VideoView)focusedChild;
            	video.setOnPreparedListener(this);
            	video.setOnErrorListener(this);
            }
            
            if (mToggledFullscreenCallback != null)  
            	mToggledFullscreenCallback.toggledFullscreen(true);    
        } catch (Exception e) {  
        	FSLogcat.e(TAG, e.getMessage());
        }
    }  

    @Override  
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {  
    	FSLogcat.d(TAG, "onShowCustomView");
        onShowCustomView(view, callback);  
    }  
     
	@Override  
    public void onHideCustomView() { 
    	try {
	    	FSLogcat.i(TAG, "onHideCustomView");
	        // When not in fullscreen this does nothing, so a second call is a no-op.
	        if (mIsFullScreen) {  
	            mActivityOtherView.setVisibility(View.VISIBLE);  
	            mActivityOtherView.bringToFront();  
	            mActivityVideoView.setVisibility(View.GONE);  
	            mActivityVideoView.removeView(mVideoViewContainer);  
	            // The callback is notified only when its class name does not contain ".chromium.";
	            // otherwise the view is removed without calling onCustomViewHidden.
	            if (mVideoViewCallback != null && !mVideoViewCallback.getClass().getName().contains(".chromium.")) {  
	                mVideoViewCallback.onCustomViewHidden();  
	            }  
	  
	            // Clearing this state after the views are swapped back lets a later
	            // onShowCustomView be accepted.
	            mIsFullScreen = false;  
	            mVideoViewContainer = null;  
	            mVideoViewCallback = null;  
	            if (mToggledFullscreenCallback != null)  
	                mToggledFullscreenCallback.toggledFullscreen(false);  
	        }  
    	} catch (Exception e) {
    		FSLogcat.e(TAG, e.getMessage());
    	}
    }  
    
    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
    	String strMsg = "Console: " + message.message() + " " + message.sourceId() +  ":" + message.lineNumber();
    	FSLogcat.d(TAG, strMsg);
    	
    	return true;
    }
    
    @Override  
    public View getVideoLoadingProgressView() {
    	FSLogcat.d(TAG, "getVideoLoadingProgressView");
    	// The loading view is made visible each time the WebView asks for it, and onPrepared hides
    	// it again.
    	if (mLoadingView != null) {
    		mLoadingView.setVisibility(View.VISIBLE);
    		return mLoadingView;
    	} else {
    		return super.getVideoLoadingProgressView();
    	}
    }

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		FSLogcat.e(TAG, String.format("onError, what: %d, extra: %d", what, extra));
		// Returning false lets the MediaPlayer go on to its completion handling after the error.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		FSLogcat.d(TAG, "onPrepared");
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true after leaving fullscreen; false means the caller should handle back itself.
	 */
	public boolean onBackPressed() {
        if (mIsFullScreen) {
            onHideCustomView();
            return true;
        } else {
        	return false;
        }
	}
}

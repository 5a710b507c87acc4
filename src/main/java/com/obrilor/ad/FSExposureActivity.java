package com.obrilor.ad;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;

import com.obrilor.ad.exposure.ExposureBase;
import com.obrilor.ad.exposure.ExposurePlayer;
import com.obrilor.ad.exposure.ExposureWeb;
import com.obrilor.video.entity.FSAdEntity;

/**
 * @description 广告展位
 */

public class FSExposureActivity extends FragmentActivity {
	
	// 横幅标题 
	public static final String BUNDLE_TITLE = "com.obrilor.ad.title";
	
	// 内容
	public static final String BUNDLE_URL = "com.obrilor.ad.url";
	
	// 打开方式
	public static final String BUNDLE_OPENTYPE = "com.obrilor.ad.opentype";
	
	private ExposureBase mContent = null;

    /**
     * 打开广告展示页面
     * @param context 上下文
     * @param type 页面类型
     * @param title 页面标题
     * @param content 页面url
     */
	public static void start(Context context, FSAdEntity.OpenType type, String title, String content) {
    	// The open type is sent as its name string. getExposure turns it back into an enum with
    	// OpenType.find.
    	Intent intent = new Intent(context, FSExposureActivity.class);
        intent.putExtra(BUNDLE_OPENTYPE, type.name);
        intent.putExtra(BUNDLE_TITLE, title);  
        intent.putExtra(BUNDLE_URL, content);        
        context.startActivity(intent);
    }
   
    /**
     * 初始化
     * @param bundle bundle内容
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requestWindowFeature has to run before any content view is set, and the exposure sets
        // its view on the next lines.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContent = getExposure();
        if (mContent == null) {
            finish();
            return;
        }
        mContent.setContentView();
        mContent.onCreate();
    }

    /**
     * 获取展示内容
     * @return 返回展示内容
     */
    private ExposureBase getExposure() {
    	Intent intent = getIntent();  
        Bundle bundle = intent.getExtras();
    	ExposureBase content = null;
    	// Only WEBVIEW and PLAYER create an exposure. Any other open type leaves content as null.
    	switch(FSAdEntity.OpenType.find(bundle.getString(BUNDLE_OPENTYPE))) {
    	case WEBVIEW : content = new ExposureWeb(this); break;
    	case PLAYER : content = new ExposurePlayer(this); break;
    	default : break;
    	}
    	
    	return content;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        mContent.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        mContent.onPause();
    }
    
	@Override
	protected void onDestroy() {
		// The exposure is torn down before the activity's own onDestroy runs.
		if (mContent != null) {
			mContent.onDestroy();
		}
		super.onDestroy();
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mContent.onConfigurationChanged(newConfig);
    }

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// If the exposure consumes the key event, this returns true. If it does not, or there is
		// no exposure, the default dispatch handles the event.
		if(mContent != null && mContent.dispatchKeyEvent(event)) {
		} else {
			return super.dispatchKeyEvent(event);
		}
		return true;
	}
}

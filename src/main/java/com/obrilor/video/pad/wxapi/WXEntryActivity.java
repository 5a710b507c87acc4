/*
 * Receives the result intent that WeChat sends back, passes it to the shared FSAuthWeiXin
 * instance, and closes straight away without showing anything.
 */
package com.obrilor.video.pad.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obrilor.video.user.login.FSAuthWeiXin;

/**
 * 微信SDK回调页面：微信返回的结果（登录授权）交给FSAuthWeiXin处理后关闭
 */
public class WXEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FSAuthWeiXin.getInstance().handleIntent(getIntent());
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Store the new intent so that a later getIntent returns this one rather than the intent
		// that started the activity.
		setIntent(intent);
		FSAuthWeiXin.getInstance().handleIntent(intent);
		finish();
	}
}

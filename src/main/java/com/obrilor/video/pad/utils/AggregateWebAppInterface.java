/*
 * Bridge called from WebView JavaScript with the JSON result of parsing a play address.
 * resultCallback validates the JSON, keeps only the first address and passes the result to the
 * activity's parseComplete. On empty input, an empty address list or a code other than "ok", it
 * passes null instead. After clear, both methods do nothing.
 */
package com.obrilor.video.pad.utils;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.obrilor.video.entity.AggregateUrlListEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.aggregate.AggregateH5PlayerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 聚合H5播放javascript调用到java回调
 */
public class AggregateWebAppInterface {

    private static final String TAG = "AggregateWebAppInterface";

    /** 播放界面上下文 */
    private AggregateH5PlayerActivity mActivity;
    	
    /**
     * 构造函数，初始化一些变量
     */
    public AggregateWebAppInterface(AggregateH5PlayerActivity activity) {
    	this.mActivity = activity;
    }
    
    /** 清除上下文，释放内存 */
    public void clear() {
    	mActivity = null;
    }
    
    /** 获取解析结果回调*/
    @JavascriptInterface
    public void resultCallback(String jsonStr) {
    	Log.i(TAG, "end parse : " + jsonStr);
    	// A local copy keeps one reference for the whole call, even if clear() runs on another
    	// thread meanwhile.
    	final AggregateH5PlayerActivity mActivity = this.mActivity;
    	
        if (null != mActivity) {
            if (TextUtils.isEmpty(jsonStr)) {
                FSLogcat.e(TAG, "parse result content invalid");
                mActivity.parseComplete(null);
            } else {
                AggregateUrlListEntity result = JSON.parseObject(jsonStr, AggregateUrlListEntity.class);
                
                // The address list is checked before the code, so a response with no addresses is
                // rejected even when its code is "ok".
                if(result == null || result.getAddresses() == null || result.getAddresses().size() == 0){
                	FSLogcat.e(TAG, "json parse is empty");
                    mActivity.parseComplete(null);
                    return;
                }
                
                // Only the exact string "ok" is accepted; msg is logged as the reason.
                if(!result.getCode().equals("ok")){
                	FSLogcat.e(TAG, "parse failed, reason:"+result.getMsg());
                    mActivity.parseComplete(null);
                    return;
                }

                // 只保留第一个地址，去掉其它地址
                if (result.getAddresses().size() > 1) {
                	// Example: for three addresses a new one-element list holding the first is
                	// built and set back on the result; a single address is passed on unchanged.
                	List<AggregateUrlListEntity.Address> single_url = new ArrayList<AggregateUrlListEntity.Address>();
                	single_url.add(result.getAddresses().get(0));
                	result.setAddresses(single_url);
                }
                
                mActivity.parseComplete(result);
            }
        }
    }
    
    @JavascriptInterface
	public void test(String jsonStr) {
	    // Logs the string only while an activity is still attached.
	    if (null != mActivity) {
	    	Log.e(TAG, jsonStr);
	    }
	}
}

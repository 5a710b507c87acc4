/*
 * Shares text, a link and an optional image to Weibo, sent either as one combined message or as a
 * single video message, and reports the result with a toast. Callers launch it through
 * startActivity, which packs the text, URL and aword into intent extras. onCreate registers with
 * the Weibo SDK, passes the launch intent to the SDK's result handler, then copies the extras into
 * fields. The first onResume sends the request, and the Weibo app's supported API level picks the
 * message form. Results reaching a running instance come through onNewIntent, and onResponse
 * finishes the activity once it has shown its toast.
 */
package com.obrilor.share.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.obrilor.share.FSShare;
import com.obrilor.share.R;
import com.obrilor.share.ShareConstants;
import com.obrilor.video.logger.FSLogcat;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

// 微博分享界面：onCreate 中注册并处理回调，首次 onResume 时发起分享
public class WeiBoShareAcitivity extends Activity implements IWeiboHandler.Response {

	private static String TAG = WeiBoShareAcitivity.class.getSimpleName();
	/**
	 * Extra keys written by startActivity and read back by init; both sides must use the same
	 * three constants.
	 */
	private static final String BUNDLE_TEXT = "com.obrilor.share.text";
	private static final String BUNDLE_URL = "com.obrilor.share.url";
	private static final String BUNDLE_AWORD = "com.obrilor.share.aword";
	private IWeiboShareAPI mWeiboShareAPI = null;

	/**
	 * True until the first onResume has run. That resume sends the share, and every later resume
	 * finishes the activity.
	 */
	private boolean isFirst = true;
	/**
	 * These keep their empty-string defaults when init throws, but a missing key makes getString
	 * store null. The checks in shareToWeiBo and getVideoObj use TextUtils.isEmpty, which treats
	 * null and "" alike.
	 */
	private String text = "";
	private String url = "";
	private String aword = "";

	/**
	 * Starts the share screen. If both the text and the URL are empty, the screen closes on its
	 * first resume without contacting Weibo.
	 */
	public static void startActivity(Context context, String shareUrl, String shareText, String shareAword) {
		Intent intent = new Intent(context, WeiBoShareAcitivity.class);
		intent.putExtra(BUNDLE_TEXT, shareText);
		intent.putExtra(BUNDLE_URL, shareUrl);
		intent.putExtra(BUNDLE_AWORD, shareAword);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		// The launch intent is passed to the result handler only when registration succeeds. A
		// Weibo result carried by that intent is routed to onResponse.
		boolean success = mWeiboShareAPI.registerApp(); //注册appid
		if(success){
		boolean ok = mWeiboShareAPI.handleWeiboResponse(getIntent(),this);
         System.out.println(ok);
		}
		init();
	}

	/**
	 * Copies the three extras into fields. With no extras the Bundle is null, so the exception is
	 * logged and all three fields stay "".
	 */
	private void init() {
		try {
			Intent intent = getIntent();
			Bundle bunlde = intent.getExtras();
			text = bunlde.getString(BUNDLE_TEXT);
			url = bunlde.getString(BUNDLE_URL);
			aword = bunlde.getString(BUNDLE_AWORD);
		} catch (Exception e) {
			FSLogcat.e(TAG, "getIntentData error:" + e);
		}
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        if(isFirst){
        	shareToWeiBo();
        	isFirst = false;
        } else {
        	// Reached on any resume after the first. This also closes the screen when Weibo was
        	// unsupported, because that path only showed a toast and did not finish.
        	finish();
        }
    }

	private void shareToWeiBo() {
		// Sharing needs the text, the URL or both. With both empty the screen closes at once.
		if (TextUtils.isEmpty(text) && TextUtils.isEmpty(url)) {
			FSLogcat.e(TAG, "ShareToWeiBo shareParam is null!");
			finish();
			return;
		}

		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			sendToWeiBo();
		} else {
			// The activity stays open here and closes on its next resume.
			Toast.makeText(this, R.string.weibosdk_not_support_api_hint, Toast.LENGTH_SHORT).show();
		}
	}
	
    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * @see {@link #sendSigleMessage} 或者 {@link #sendMutiMessage} 实现。
     */
    private void sendToWeiBo() {
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
            int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
            // For example, a reported level of 10350 falls through to sendSigleMessage, so the
            // text and image are dropped and only the video link is shared.
            if (supportApi >= 10351 ) {
                sendMutiMessage();
            } else {
                sendSigleMessage();
            }
        }
    }
    
    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * 当{@link IWeiboShareAPI#getWeiboAppSupportAPI()} >= 10351 时，支持同时分享多条消息，
     * 当{@link IWeiboShareAPI#getWeiboAppSupportAPI()} < 10351 时，只支持分享单条消息。
     */
    private void sendSigleMessage() {

        // 1. 初始化微博的分享消息
        WeiboMessage weiboMessage = new WeiboMessage();
        // Only the video object goes into this message, so the share carries the URL, the aword
        // and the thumbnail, but not the text or the image.
        weiboMessage.mediaObject = getVideoObj();

        // 2. 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        
        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(this, request);
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * 注意：当 {@link IWeiboShareAPI#getWeiboAppSupportAPI()} >= 10351 时，支持同时分享多条消息，
     * 同时可以分享文本、图片以及其它媒体资源（网页、音乐、视频、声音中的一种）。
     */
    private void sendMutiMessage() {
        
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // The shared text is joined directly to the app-specific default text, with no separator
        // between them.
        weiboMessage.textObject = getTextObj();
        // This is null when FSShare holds no bitmap, and the message then has no image part.
        weiboMessage.imageObject = getImageObj();
        weiboMessage.mediaObject = getVideoObj();
 
        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
 
        // 3. 发送请求消息到微博，唤起微博分享界面
        try {
            // Send failures are only printed. The activity then stays open until its next resume
            // finishes it.
            mWeiboShareAPI.sendRequest(this, request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 获取分享的文本模板。
     *
     * @return 分享的文本模板
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = text + getDefaultText();
        return textObject;
    }
    
    /**
     * 获取分享的文本模板。
     *
     * @return 分享的文本模板
     */
    private String getDefaultText() {
    	String defaultText = "";
    	// The KUAIKAN app type gets its own default string; every other app type uses the general
    	// Weibo default text.
    	if (FSShare.getInstance().getShareAppType() == ShareConstants.ShareAppType.KUAIKAN) {
    		defaultText = getString(R.string.kk_weibo_share_default_text);
    	} else {
    		defaultText = getString(R.string.weibo_share_default_text);
    	}
        return defaultText;
    }
    
    /**
     * 创建多媒体（视频）消息用于分享。
     *
     * @return 多媒体（视频）消息
     */
    private VideoObject getVideoObj() {
    	// identify is a fresh GUID on each call, so every request carries a new media id. duration
    	// is fixed at 10, and the thumbnail always comes from a bundled drawable, never from the
    	// shared bitmap.
    	VideoObject videoObject = new VideoObject();
        videoObject.identify = Utility.generateGUID();
        videoObject.title = "";
        videoObject.description = TextUtils.isEmpty(aword) ? "" : aword;
        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.icon_template_still_default);
        videoObject.setThumbImage(compressBitmap(image));
        videoObject.actionUrl = url;
        videoObject.duration = 10;
        videoObject.defaultText = "Vedio 默认文案";
        return videoObject;
    	
    }
    
    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象，没有分享图片时为 null。
     */
    private ImageObject getImageObj() {
    	ImageObject imageObject = null;
    	// The image comes from the FSShare singleton. A null bitmap there makes this method return
    	// null rather than an empty ImageObject.
    	Bitmap image = compressBitmap(FSShare.getInstance().getmShareBitmap());
    	if (image == null) {
    		return null;
    	}
        
        imageObject = new ImageObject();
        imageObject.setImageObject(image);
        return imageObject;
    }
    
    /**
     * Returns null for null input; otherwise it returns the same bitmap object it received. An
     * exception while encoding is logged, and the stream is closed in every case.
     */
    private Bitmap compressBitmap( Bitmap bitmap ) {
        if ( bitmap == null ) {
            return null;
        }
        
        ByteArrayOutputStream output = null;
        try {
            output = new ByteArrayOutputStream();
            bitmap.compress( Bitmap.CompressFormat.JPEG, 85, output );  
        } catch ( Exception e ) {
            FSLogcat.e( "Weibo.BaseMediaObject", "put thumb failed" );
        } finally {
            if ( output != null ) {  
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return bitmap;
    }
    
    @Override
    protected void onNewIntent( Intent intent ) {
        super.onNewIntent( intent );
        // A result delivered to this already running instance arrives as a new intent. The SDK
        // handler hands it to onResponse, which then finishes the screen.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }
    
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Codes 0, 1 and 2 show success, cancel and failure toasts, and the failure toast appends
        // the SDK's error message. Any other code shows nothing, but finish still runs afterwards.
        switch (baseResp.errCode) {
        case 0:
            Toast.makeText(this, R.string.weibosdk_toast_share_success, Toast.LENGTH_LONG).show();
            break;
        case 1:
            Toast.makeText(this, R.string.weibosdk_toast_share_canceled, Toast.LENGTH_LONG).show();
            break;
        case 2:
            Toast.makeText(this, 
                    getString(R.string.weibosdk_toast_share_failed) + "Error Message: " + baseResp.errMsg, 
                    Toast.LENGTH_LONG).show();
            break;
        }
        finish();
    }
}

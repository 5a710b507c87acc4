/*
 * Sends a video link to WeChat, as a chat message or as a Moments post. shareToWeiXin checks the
 * URL, builds a titled message, adds a JPEG thumbnail from the bitmap the FSShare singleton holds,
 * and drops the share if that thumbnail is over 32 KB. The request then goes to the singleton's
 * WeChat API. The two public compression helpers are not called from here.
 */
package com.obrilor.share.bll;

import android.content.Context;
import android.graphics.Bitmap;

import com.obrilor.share.FSShare;
import com.obrilor.share.ShareParam;
import com.obrilor.share.ui.FSShareView;
import com.obrilor.video.logger.FSLogcat;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;

public class FSShareWeiXin implements FSShareView.IshareViewItemClick {

	private static String TAG = FSShareWeiXin.class.getSimpleName();
	private Context mContext;

	public FSShareWeiXin(Context context) {
		super();
		this.mContext = context;
	}

	@Override
	public void clickShareViewItem(ShareParam shareParam,
			FSShareView.PlatFormType platFormType) {
		// Any exception from building or sending the request is logged here, so a click never
		// throws out to the share view.
		try {
		shareToWeiXin(shareParam, platFormType);
		} catch (Exception e) {
			FSLogcat.e(TAG, "clickShareViewItem", e);
		}
	}

	private void shareToWeiXin(ShareParam shareParam,
			FSShareView.PlatFormType platFormType) {

		if (null == shareParam) {
			FSLogcat.e(TAG, "shareToWeiXin() shareParam is null!");
			return;
		}
		FSLogcat.e(TAG, "shareToWeiXin !");
		WXVideoObject video = new WXVideoObject();
		video.videoUrl = shareParam.getVideoUrl();

		// checkArgs is the WeChat SDK's own validation of the video object; on failure nothing is
		// sent.
		if (!video.checkArgs()) {
			FSLogcat.e("shareToWeiXin  video is illegal!");
			return;
		}

		WXMediaMessage msg = new WXMediaMessage(video);
		msg.title = shareParam.getMediaName() + shareParam.getEpisodeName();
		msg.description = shareParam.getAword();

		Bitmap bmp = FSShare.getInstance().getmShareBitmap();
		// The shared bitmap is scaled to 120x120 and then recycled, so it cannot be used again
		// after a share.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
		bmp.recycle();
		msg.thumbData = bmpToByteArray(thumbBmp);
		// Size is in whole KB by integer division: 33,000 bytes gives 32 and is sent, while 33,792
		// bytes gives 33 and is dropped. A null thumbnail counts as 0.
		int imageSize = msg.thumbData== null ? 0 :msg.thumbData.length / 1024;
		if (imageSize > 32) {
			FSLogcat.e(TAG,
					"shareToWeiXin() the size of share iamge is too large!!!");
			return;
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("video");
		req.message = msg;
		IWXAPI weiXinAPI = FSShare.getInstance().getWeiXinAPI();
		if (weiXinAPI == null) {
			FSLogcat.e(TAG, "shareToWeiXin weiXinAPI is null!");
			return;
		}
		boolean toSession = false;
		if (platFormType == FSShareView.PlatFormType.WEIXIN) {
			toSession = true;
		} else {
			toSession = false;
		}

		// WEIXIN goes to a chat session; any other type goes to the timeline only when the
		// installed app reports an API level above this fixed value, and otherwise the scene keeps
		// the request's default.
		if (toSession) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else if (weiXinAPI.getWXAppSupportAPI() > 553779201) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		weiXinAPI.sendReq(req);
	}

	/**
	 * Appends the current time in milliseconds to the type, e.g. "video" at 1234 ms gives
	 * "video1234", so each request gets a distinct transaction id.
	 */
	public String buildTransaction(String type){
		return type == null ? String.valueOf(System.currentTimeMillis()): type + System.currentTimeMillis();
	}
	
	private byte[] bmpToByteArray(Bitmap bmp) {

		if (bmp == null) {
			FSLogcat.e(TAG, "bmpToByteArray bitmap is null !");
			return null;
		}
		
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		
		// JPEG quality 50 keeps a 120x120 thumbnail small; the stream is closed only afterwards
		// and any close error is ignored.
		bmp.compress(Bitmap.CompressFormat.JPEG, 50, output);
		byte[] result = output.toByteArray();

		try {
			output.close();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns null both for a null bitmap and when the bitmap already fits within sizeJM KB.
	 * Otherwise quality drops by 4 from 100 (96, 92, ...) until the output fits. If quality
	 * reaches 0 the buffer has just been reset, so the result is empty.
	 */
	public byte[] compressBitmap(Bitmap bitmap, float sizeJM) {
		if (bitmap == null) {
			return null;
		}

		if (getSizeOfBitmap(bitmap) <= sizeJM) {
			return null;
		}

		ByteArrayOutputStream baos = null;

		baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int quality = 100;

		while (baos.toByteArray().length / 1024.0f > sizeJM) {
			quality -= 4;
			baos.reset();
			if (quality <= 0) {
				break;
			}
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return baos.toByteArray();
	}

	public float getSizeOfBitmap(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// length / 1024 is integer division done before the float conversion, so 2047 bytes gives
		// 1.0, not about 2.
		float sizeJM = baos.toByteArray().length / 1024;
		return sizeJM;
	}

}

/*
 * Shares a video item to QQ or to Qzone through the Tencent API held by the FSShare singleton.
 * clickShareViewItem picks the target, and each share method copies the same ShareParam fields
 * into a Bundle and passes it to the API together with the singleton's shared UI listener. A null
 * param is logged and ignored.
 */
package com.obrilor.share.bll;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.obrilor.share.FSShare;
import com.obrilor.share.ShareParam;
import com.obrilor.share.ui.FSShareView;
import com.obrilor.video.logger.FSLogcat;

import java.util.ArrayList;

public class FSShareQQ implements FSShareView.IshareViewItemClick {

	private static String TAG = FSShareQQ.class.getSimpleName();
	private Context mContext;

	public FSShareQQ(Context context) {
		super();
		mContext = context;
	}

	/**
	 * Only PlatFormType.QQ goes to QQ; every other type, not only QQ_ZONE, goes to Qzone.
	 */
	@Override
	public void clickShareViewItem(ShareParam shareParam,
			FSShareView.PlatFormType platFormType) {
		if (platFormType == FSShareView.PlatFormType.QQ) {
			shareToQQ(shareParam);
		} else {
			shareToQzone(shareParam);
		}
	}

	private void shareToQQ(ShareParam shareParam) {
		if (null == shareParam) {
			FSLogcat.e(TAG, "shareToQQ() shareParam is null!");
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		// The media and episode names are joined with no separator, e.g. "Show" + "Ep 3" gives
		// "ShowEp 3".
		bundle.putString("title", shareParam.getMediaName()
				+ shareParam.getEpisodeName());
		bundle.putString("summary", shareParam.getAword());
		bundle.putString("targetUrl",
				shareParam.getVideoUrl());
		bundle.putString("imageUrl",
				shareParam.getPostImage());
		bundle.putString("appName", "Sample Player");
		// The Activity cast is inside the try, so a non-Activity context ends in a logged
		// ClassCastException rather than a crash.
		try {
			FSShare.getInstance()
					.getTencentAPI()
					.shareToQQ((Activity) mContext, bundle,
							FSShare.getInstance().getTencentIUiListener());
		} catch (Exception e) {
			FSLogcat.e(TAG, "shareToQQ error:" + e);
		}
	}

	private void shareToQzone(ShareParam shareParam) {
		if (null == shareParam) {
			FSLogcat.e(TAG, "shareToQzone() shareParam is null!");
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title", shareParam.getMediaName()
				+ shareParam.getEpisodeName());
		bundle.putString("summary",
				shareParam.getAword());
		bundle.putString("targetUrl",
				shareParam.getVideoUrl());
		// Qzone takes its image as a list, so the single poster URL is wrapped in a one-element
		// ArrayList, unlike the plain string sent to QQ.
		ArrayList<String>  imageUrls = new ArrayList<String>();
		imageUrls.add(shareParam.getPostImage());
		bundle.putStringArrayList("imageUrl",
				imageUrls);
		try {
			FSShare.getInstance()
					.getTencentAPI()
					.shareToQzone((Activity) mContext, bundle,
							FSShare.getInstance().getTencentIUiListener());
		} catch (Exception e) {
			FSLogcat.e(TAG, "shareToQzone error:" + e);
		}
	}
}

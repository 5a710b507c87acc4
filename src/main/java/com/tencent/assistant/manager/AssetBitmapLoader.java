package com.tencent.assistant.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.assistant.oem.superapp.js.component.SDKErrorPage2;

/**
 * Loads an image from the assets in the background and hands it (null when missing) to the
 * callback on the main thread; the error page's loader does the work.
 */
public class AssetBitmapLoader extends SDKErrorPage2.AssertImgLoader {

    public interface LoadCallback {
        void onNinePatchLoaded(Bitmap bitmap);
    }

    public AssetBitmapLoader(Context context) {
        super(context);
    }

    public void load(String assetName, final LoadCallback callback) {
        loadImg(assetName, new SDKErrorPage2.AssertImgLoader.LoadCallback() {
            @Override
            public void loadSuccess(Bitmap img) {
                if (callback != null) {
                    callback.onNinePatchLoaded(img);
                }
            }
        });
    }
}

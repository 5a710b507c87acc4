/*
 * Gives the share module one shared entry point. getInstance lazily creates a single FSShareImpl,
 * and every caller then works through the abstract methods here: registering the platforms,
 * holding the ShareParam and bitmap to share, choosing where the share view sits, and handing out
 * the IWXAPI, Tencent and IWeiboShareAPI objects.
 */
package com.obrilor.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.obrilor.share.ui.FSShareView;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

/**
 * 分享模块接口：初始化各平台SDK，保存要分享的数据
 */
public abstract class FSShare
{
    private static FSShare mInstance = null;
    
    public static FSShare getInstance()
    {
        // The unlocked check skips the lock once the instance exists. The second check inside the
        // lock stops two threads that both saw null from each creating an instance.
        if (null == mInstance)
        {
            synchronized (FSShare.class)
            {
                if (null == mInstance)
                {
                    mInstance = new FSShareImpl();
                }
            }
        }
        return mInstance;
    }
    
    /**
     * 注册各分享平台
     */
    public abstract void init(Context context, ShareConstants.ShareAppType shareAppType);
    
    /**
     * 设置要分享的数据
     */
    public abstract void initShareData(ShareParam shareParam);
    
    /**
     * 设置要分享的图片
     */
    public abstract void updateBitmap(Bitmap bitmap);
    
    public abstract Bitmap getmShareBitmap();
    
    public abstract void destroy();
    
    public abstract BaseUiListener getTencentIUiListener();
    
    public abstract void setShareViewPlace(FSShareView.ShareViewPlaceType shareViewPlaceType);
    
    public abstract IWXAPI getWeiXinAPI();
    
    public abstract ShareConstants.ShareAppType getShareAppType();
    
    public abstract Tencent getTencentAPI();
    
    public abstract IWeiboShareAPI getWeiBoAPI();
}

/*
 * Creates and keeps the WeiXin, QQ (Tencent) and Weibo SDK handles for one app variant, and holds
 * the data a share needs. init must run before the getters can return non-null APIs. It registers
 * with all three platforms once per instance, taking the app ids from ShareAppId according to
 * ShareAppType. Callers set the share parameters, bitmap and view placement separately, and the
 * getters hand them back unchanged. Registration exceptions are swallowed, so a platform whose
 * setup throws leaves its handle null, and its getter then logs an error and returns null.
 */
package com.obrilor.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.obrilor.share.ui.FSShareView;
import com.obrilor.video.logger.FSLogcat;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public class FSShareImpl extends FSShare
{

    private static final String TAG = "FSShareImpl";
    private ShareParam mShareParam;
    private IWXAPI mWeiXinAPI;
    private Tencent mTencent;
    private BaseUiListener mBaseUiListener;
    private IWeiboShareAPI mWeiboShareAPI;
	private boolean mIsInit = false;

    private FSShareView.ShareViewPlaceType mShareViewPlaceType;

    @Override
    public void init(Context context, ShareConstants.ShareAppType shareAppType)
    {
        try
        {
        	// registerToResponsePlatForm catches its own exceptions, so the flag is set even when
        	// a platform failed to register, and later calls on this instance do nothing, even
        	// with another app type.
        	if (!mIsInit)
			{
				registerToResponsePlatForm(context, shareAppType);
				mIsInit = true;
			}
        }
        catch (Exception e)
        {

        }
    }

    private ShareConstants.ShareAppType mShareAppType;
    
    private void registerToResponsePlatForm(Context context,ShareConstants.ShareAppType shareAppType)
    {
        try
        {
            // The type is stored before the switch, so getShareAppType reports the requested type
            // even if a registration below throws.
            mShareAppType = shareAppType;
            switch (shareAppType)
            {
                // Both cases make the same three registrations in the same order and differ only
                // in which ShareAppId row supplies the ids; any other value registers nothing.
                case APHONE:
                    registerToWeixin(context,ShareConstants.ShareAppId.APHONE.getWeiXinAppId());
                    registerToQQ(context,ShareConstants.ShareAppId.APHONE.getQqAppId());
                    initWeiBoData(context,ShareConstants.ShareAppId.APHONE.getWeiboAppId());

                    break;

                case KUAIKAN:

                    registerToWeixin(context,ShareConstants.ShareAppId.KUAIKAN.getWeiXinAppId());
                    registerToQQ(context,ShareConstants.ShareAppId.KUAIKAN.getQqAppId());
                    initWeiBoData(context,ShareConstants.ShareAppId.KUAIKAN.getWeiboAppId());
                    break;

                default:
                    break;
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * WeiBo part init.
     */
    private void initWeiBoData(Context context,String appId)
    {

        try
        {
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, appId);
            mWeiboShareAPI.registerApp();
        }
        catch (Throwable e)
        {

        }
    }

    /**
     * QQ Friend Part Init
     */
    private void registerToQQ(Context context,String appId)
    {

        try
        {
            mTencent = Tencent.createInstance(appId, context);

            // The listener is created only after createInstance returns, so if that call throws,
            // getTencentIUiListener returns null as well.
            mBaseUiListener = new BaseUiListener();
        }
        catch (Throwable e)
        {

        }

    }

    /**
     * WeiXin usage
     */
    private void registerToWeixin(Context context,String appId)
    {
        try
        {

            mWeiXinAPI = WXAPIFactory.createWXAPI(context, appId, true);
            // A false result from registerApp is only logged; the handle is still kept, and
            // getWeiXinAPI still returns it.
            boolean succcess = mWeiXinAPI.registerApp(appId);
            if (!succcess)
                FSLogcat.d(TAG, "registerToWeixin() registerToWeixin is failed!");

        }
        catch (Throwable e)
        {

        }

    }

    @Override
    public void initShareData(ShareParam shareParam)
    {
        mShareParam = shareParam;
    }

    private Bitmap mShareBitmap = null;

    @Override
    public void updateBitmap(Bitmap bitmap)
    {
        mShareBitmap = bitmap;
    }

    @Override
    public Bitmap getmShareBitmap()
    {
        return mShareBitmap;
    }

    @Override
    public void destroy()
    {

    }

    @Override
    public BaseUiListener getTencentIUiListener()
    {
        return mBaseUiListener;
    }

    @Override
    public void setShareViewPlace(FSShareView.ShareViewPlaceType shareViewPlaceType)
    {
        mShareViewPlaceType = shareViewPlaceType;
    }

    public FSShareView.ShareViewPlaceType getmShareViewPlaceType()
    {
        // Null here means setShareViewPlace was never called; the error is logged, but null is
        // still returned to the caller.
        if (mShareViewPlaceType == null)
            FSLogcat.e(TAG, "mShareViewPlaceType is null!");

        return mShareViewPlaceType;
    }

    @Override
    public IWXAPI getWeiXinAPI()
    {
        // The handle is null when init was never called or when creating the API threw.
        if (mWeiXinAPI == null)
        {
            FSLogcat.e(TAG, "getWeiXinAPI() mWeiXinAPI is null");
            return null;
        }

        return mWeiXinAPI;
    }

    @Override
    public ShareConstants.ShareAppType getShareAppType()
    {
        return mShareAppType;
    }

    @Override
    public Tencent getTencentAPI()
    {
        if (mTencent == null)
        {
            FSLogcat.e(TAG, "getTencentAPI()  mTencent is null");
            return null;
        }

        return mTencent;
    }

    public ShareParam getmShareParam()
    {
        return mShareParam;
    }

    @Override
    public IWeiboShareAPI getWeiBoAPI()
    {
        if (mWeiboShareAPI == null)
        {
            FSLogcat.e(TAG, "getWeiBoAPI() mWeiboShareAPI is null");
            return null;
        }

        return mWeiboShareAPI;
    }
}

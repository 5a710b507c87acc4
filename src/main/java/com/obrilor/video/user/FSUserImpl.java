/*
 * Keeps the single logged-in user and the state around it. init restores the saved user and VIP
 * info from FSPreference. login and autoLogin send requests through FSDas. A successful answer
 * goes through loginSucceeded, which stores the user, then fetches VIP info, and only after that
 * answer calls the caller's callback and every registered listener. logout clears memory and
 * preferences together. The object's fields are shared state: mUserInfo, mVipInfo, mIsLogin,
 * mIsVerified and mIsChecking. Pending answers compare the user they started with against
 * mUserInfo, so they drop results once another login or a logout has replaced it.
 */
package com.obrilor.video.user;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSUserInfoEntity;
import com.obrilor.video.entity.FSUserVipInfoEntity;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSBase64;
import com.obrilor.video.util.FSUserServerErrCode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>
 * 用户接口实现：帐号密码登录（PUSER_LOGIN）、第三方授权登录（PUSER_OAUTH_*）、
 * 启动时校验保存的登录（PUSER_ISLOGIN）、VIP信息（PVIP_USERINFO）、注销
 * <p>
 * The logged-in user is kept in FSPreference (PREF_USER_*, PREF_USER_INFO, PREF_VIP_INFO), where
 * other screens read it. FSDas answers on the main thread, so callbacks and listeners run there.
 */
public class FSUserImpl extends FSUser
{
    private static final String TAG = "FSUserImpl";
    
    /** 用户名为空 */
    public static final int ERROR_USER_EMPTY = 401;
    
    /** 密码为空 */
    public static final int ERROR_PASSWORD_EMPTY = 402;
    
    /** 网络错误 */
    public static final int ERROR_NETWORK = 601;
    
    /** 未知错误 */
    public static final int ERROR_UNKNOWN = 602;
    
    /**
     * A copy-on-write list lets a listener register or unregister while the login or logout loop
     * is iterating, without a ConcurrentModificationException.
     */
    private final List<Login> mListeners = new CopyOnWriteArrayList<Login>();
    
    /**
     * Asynchronous answers compare their captured user against this reference to tell whether the
     * login they belong to is still current.
     */
    private FSUserInfoEntity mUserInfo;
    
    private FSUserVipInfoEntity mVipInfo;
    
    /**
     * True only while a user with both id and token is held. Set by init, loginSucceeded and
     * logout.
     */
    private boolean mIsLogin = false;
    
    /** 本次运行中登录是否已经服务器确认 */
    private boolean mIsVerified = false;
    
    /**
     * Stops a second PUSER_ISLOGIN check while one is in flight. It is cleared in both answers and
     * when the request cannot be sent, otherwise autoLogin would never run again.
     */
    private boolean mIsChecking = false;
    
    @Override
    public void init()
    {
        // 恢复上次保存的登录
        FSPreference pref = FSPreference.getInstance();
        // parse gives null for empty or malformed JSON, so damaged saved data counts as not logged
        // in.
        mUserInfo = parse(pref.getString(FSPreference.PrefID.PREF_USER_INFO), FSUserInfoEntity.class);
        mVipInfo = parse(pref.getString(FSPreference.PrefID.PREF_VIP_INFO), FSUserVipInfoEntity.class);
        // The saved flag alone is not enough: the restored user must also have a non-empty id and
        // token, otherwise the state starts logged out.
        mIsLogin = pref.getBoolean(FSPreference.PrefID.PREF_USER_IS_LOGINED) && hasSession(mUserInfo);
    }
    
    @Override
    public FSUserInfoEntity getUserInfo()
    {
        return mUserInfo;
    }
    
    @Override
    public void login(String user, String pwd, LoginCallBack callback) throws UserException
    {
        // An account login with user name and password is the OBRILOR model.
        login(Model.OBRILOR, user, pwd, callback);
    }
    
    @Override
    public void login(Model model, String nick, String accessToken, LoginCallBack callback) throws UserException
    {
        FSHttpParams params = FSHttpParams.newParams();
        FSDasReq req;
        switch (model)
        {
            case OBRILOR:
                // Only the account model checks for empty input. The third-party models pass their
                // values unchecked.
                if (TextUtils.isEmpty(nick))
                {
                    throw new UserException(ERROR_USER_EMPTY, "user name is empty");
                }
                if (TextUtils.isEmpty(accessToken))
                {
                    throw new UserException(ERROR_PASSWORD_EMPTY, "password is empty");
                }
                // 用户名和密码分别Base64后以冒号连接
                String up = new String(FSBase64.encode(nick.getBytes())) + ":"
                        + new String(FSBase64.encode(accessToken.getBytes()));
                req = FSDasReq.PUSER_LOGIN;
                // Besides the Base64 pair, the account login sends the fudid and the model's name
                // as plattype.
                params.put("fudid", FSUdid.getInstance().get()).put("plattype", model.name).put("up", up);
                break;
            case TENCENT:
                req = FSDasReq.PUSER_OAUTH_QQ;
                params.put("openid", nick).put("access_token", accessToken);
                break;
            case WEIXIN:
                req = FSDasReq.PUSER_OAUTH_WEIXIN;
                params.put("openid", nick).put("access_token", accessToken);
                break;
            case SINA:
                req = FSDasReq.PUSER_OAUTH_SINA;
                // Sina sends the id as uid, while QQ and WeChat send it as openid.
                params.put("uid", nick).put("access_token", accessToken);
                break;
            default:
                throw new UserException(ERROR_UNKNOWN, "unknown login model: " + model);
        }
        try
        {
            // The outcome arrives later through LoginHandler. If the request cannot even be sent,
            // the caller gets a UserException with ERROR_UNKNOWN instead, and its callback is not
            // called.
            FSDas.getInstance().get(req, params, new LoginHandler(model, callback));
        }
        catch (Exception e)
        {
            throw new UserException(ERROR_UNKNOWN, e);
        }
    }
    
    @Override
    public void logout()
    {
        // Memory is cleared before the preferences and the listeners. Any answer still pending
        // then finds mUserInfo changed and does nothing.
        mIsLogin = false;
        mIsVerified = false;
        mUserInfo = null;
        mVipInfo = null;
        FSPreference pref = FSPreference.getInstance();
        pref.putBoolean(FSPreference.PrefID.PREF_USER_IS_LOGINED, false);
        pref.putString(FSPreference.PrefID.PREF_USER_ID, "");
        pref.putString(FSPreference.PrefID.PREF_USER_NAME, "");
        pref.putString(FSPreference.PrefID.PREF_USER_ICON, "");
        pref.putString(FSPreference.PrefID.PREF_USER_TOKEN, "");
        pref.putString(FSPreference.PrefID.PREF_USER_LOGIN_PLATTYPE, "");
        pref.putString(FSPreference.PrefID.PREF_USER_INFO, "");
        pref.putString(FSPreference.PrefID.PREF_VIP_INFO, "");
        for (Login listener : mListeners)
        {
            listener.logout();
        }
    }
    
    @Override
    public boolean isLogin()
    {
        return mIsLogin;
    }
    
    @Override
    public boolean isVip()
    {
        // mIsLogin is checked as well, so a stale VIP object never makes a logged-out user a VIP.
        return mIsLogin && isVip(mVipInfo);
    }
    
    /**
     * isAuto为true（启动时）：有保存的登录就向服务器校验；为false：只在本次运行还没有校验成功时校验。
     * 校验通过则更新用户信息并通知监听者，服务器说登录已失效则注销，网络失败时保持原状。
     */
    @Override
    public void autoLogin(boolean isAuto)
    {
        final FSUserInfoEntity saved = mUserInfo;
        // No check runs without a saved id and token, or while one is running. With isAuto false,
        // no check runs once this run has already confirmed the login.
        if (!hasSession(saved) || mIsChecking || (!isAuto && mIsVerified))
        {
            return;
        }
        mIsChecking = true;
        // The user is captured here, so the answers below can tell whether a login or logout
        // happened in the meantime.
        FSHttpParams params = FSHttpParams.newParams().put("user_id", saved.getUser_id()).put("token", saved.getToken());
        try
        {
            FSDas.getInstance().get(FSDasReq.PUSER_ISLOGIN, params, new FSHandler()
            {
                @Override
                public void onSuccess(SResp sresp)
                {
                    mIsChecking = false;
                    FSUserInfoEntity entity = (FSUserInfoEntity) sresp.getEntity();
                    // The confirmed user is applied only if the server returned an id and token
                    // and the saved login is still the current one.
                    if (hasSession(entity) && saved == mUserInfo)
                    {
                        Model model = Model.find(FSPreference.getInstance().getString(
                                FSPreference.PrefID.PREF_USER_LOGIN_PLATTYPE));
                        // Passing a null callback means only the listeners hear about the
                        // confirmed login, after its VIP request answers.
                        loginSucceeded(model, entity, null);
                    }
                }
                
                @Override
                public void onFailed(EResp eresp)
                {
                    mIsChecking = false;
                    FSLogcat.d(TAG, "autoLogin failed: " + eresp.getErrMsg());
                    // 服务器说登录已失效时注销；网络失败时保持原状
                    int code = eresp.getStatusCode();
                    // Only these two server codes end the login. Any other failure, such as no
                    // network, keeps the saved login for a later check.
                    if ((code == FSUserServerErrCode.NOT_LOGGED_IN || code == FSUserServerErrCode.INVALID_TOKEN)
                            && saved == mUserInfo)
                    {
                        logout();
                    }
                }
            });
        }
        catch (Exception e)
        {
            // The request could not be sent. Clearing the flag here lets a later autoLogin try
            // again.
            mIsChecking = false;
            FSLogcat.e(TAG, "autoLogin", e);
        }
    }
    
    @Override
    public void verifyVip(String user, String pwd, final VipCallBack callback) throws UserException
    {
        if (TextUtils.isEmpty(user))
        {
            throw new UserException(ERROR_USER_EMPTY, "user id is empty");
        }
        if (TextUtils.isEmpty(pwd))
        {
            throw new UserException(ERROR_PASSWORD_EMPTY, "token is empty");
        }
        // The user and pwd values go to the server as user_id and token.
        requestVip(user, pwd, new VipResult()
        {
            @Override
            public void onResult(FSUserVipInfoEntity vip, UserException error)
            {
                // A missing or destroyed callback silently drops the result.
                if (callback == null || callback.isDestroy())
                {
                    return;
                }
                if (error != null)
                {
                    callback.onException(error);
                }
                else
                {
                    // The caller learns only whether the account is a VIP, from is_vip equal to 1.
                    // The VIP object is not stored.
                    callback.onSuccess(isVip(vip));
                }
            }
        });
    }
    
    @Override
    public void register(Login listener)
    {
        // A duplicate listener is ignored. A new listener hears about a current login at once, so
        // it does not have to wait for the next one.
        if (listener != null && !mListeners.contains(listener))
        {
            mListeners.add(listener);
            if (mIsLogin)
            {
                listener.login(mUserInfo, mVipInfo);
            }
        }
    }
    
    @Override
    public void unRegister(Login listener)
    {
        mListeners.remove(listener);
    }
    
    /**
     * 登录成功：保存用户信息，取VIP信息，然后回调并通知监听者
     */
    private void loginSucceeded(Model model, final FSUserInfoEntity user, final LoginCallBack callback)
    {
        // Memory is updated before the preferences, so isLogin already reports true while the VIP
        // request is pending.
        mUserInfo = user;
        mIsLogin = true;
        mIsVerified = true;
        FSPreference pref = FSPreference.getInstance();
        pref.putString(FSPreference.PrefID.PREF_USER_ID, user.getUser_id());
        pref.putString(FSPreference.PrefID.PREF_USER_NAME, user.getNickName());
        // A null icon is saved as an empty string, while the other fields are saved as they are.
        pref.putString(FSPreference.PrefID.PREF_USER_ICON, user.getIcon() == null ? "" : user.getIcon());
        pref.putString(FSPreference.PrefID.PREF_USER_TOKEN, user.getToken());
        pref.putString(FSPreference.PrefID.PREF_USER_LOGIN_PLATTYPE, model.name);
        pref.putString(FSPreference.PrefID.PREF_USER_INFO, JSON.toJSONString(user));
        pref.putBoolean(FSPreference.PrefID.PREF_USER_IS_LOGINED, true);
        
        // The caller and the listeners hear about the login only after this VIP request answers,
        // whether it succeeds or not.
        requestVip(user.getUser_id(), user.getToken(), new VipResult()
        {
            @Override
            public void onResult(FSUserVipInfoEntity vip, UserException error)
            {
                // The VIP answer is kept only if this login is still current. On failure, mVipInfo
                // keeps whatever it held before.
                if (vip != null && mIsLogin && mUserInfo == user)
                {
                    mVipInfo = vip;
                    FSPreference.getInstance().putString(FSPreference.PrefID.PREF_VIP_INFO, JSON.toJSONString(vip));
                }
                // The callback always gets the user. A VIP error does not turn a successful login
                // into a failure.
                if (callback != null && !callback.isDestroy())
                {
                    callback.onSuccess(user);
                }
                for (Login listener : mListeners)
                {
                    // Listeners get the current mVipInfo, which is this login's VIP info only when
                    // the request above succeeded.
                    listener.login(user, mVipInfo);
                }
            }
        });
    }
    
    private interface VipResult
    {
        void onResult(FSUserVipInfoEntity vip, UserException error);
    }
    
    private void requestVip(String userId, String token, final VipResult result)
    {
        // result is called exactly once: from the FSDas answer, or right away if the request
        // cannot be sent.
        FSHttpParams params = FSHttpParams.newParams().put("user_id", userId).put("token", token);
        try
        {
            FSDas.getInstance().get(FSDasReq.PVIP_USERINFO, params, new FSHandler()
            {
                @Override
                public void onSuccess(SResp sresp)
                {
                    result.onResult((FSUserVipInfoEntity) sresp.getEntity(), null);
                }
                
                @Override
                public void onFailed(EResp eresp)
                {
                    // The server status is mapped through errorCode, so a missing answer becomes
                    // ERROR_NETWORK.
                    result.onResult(null, new UserException(errorCode(eresp), eresp.getErrMsg()));
                }
            });
        }
        catch (Exception e)
        {
            FSLogcat.e(TAG, "requestVip", e);
            result.onResult(null, new UserException(ERROR_UNKNOWN, e));
        }
    }
    
    /**
     * 登录请求的结果
     */
    private class LoginHandler extends FSHandler
    {
        private final Model mModel;
        
        private final LoginCallBack mCallback;
        
        LoginHandler(Model model, LoginCallBack callback)
        {
            mModel = model;
            mCallback = callback;
        }
        
        @Override
        public void onSuccess(SResp sresp)
        {
            FSUserInfoEntity user = (FSUserInfoEntity) sresp.getEntity();
            // A success answer without a user id and token is treated as a failed login.
            if (hasSession(user))
            {
                loginSucceeded(mModel, user, mCallback);
            }
            else
            {
                fail(new UserException(ERROR_UNKNOWN, "no user in the answer"));
            }
        }
        
        @Override
        public void onFailed(EResp eresp)
        {
            fail(new UserException(errorCode(eresp), eresp.getErrMsg()));
        }
        
        private void fail(UserException e)
        {
            FSLogcat.d(TAG, "login by " + mModel.name + " failed: " + e);
            // Failures reach only the caller's callback. Listeners are told nothing.
            if (mCallback != null && !mCallback.isDestroy())
            {
                mCallback.onException(e);
            }
        }
    }
    
    private static boolean hasSession(FSUserInfoEntity user)
    {
        return user != null && !TextUtils.isEmpty(user.getUser_id()) && !TextUtils.isEmpty(user.getToken());
    }
    
    /**
     * 服务器的登录错误码（6xx，如623密码错误）原样返回；没有应答为网络错误，其它为未知错误
     */
    private static int errorCode(FSHandler.EResp eresp)
    {
        int code = eresp.getStatusCode();
        // Login error codes pass unchanged, for example 623 gives 623. Code 0 means no answer and
        // gives 601. Any other code, such as 500, gives 602.
        if (code >= 600 && code < 700)
        {
            return code;
        }
        return code == 0 ? ERROR_NETWORK : ERROR_UNKNOWN;
    }
    
    private static boolean isVip(FSUserVipInfoEntity vip)
    {
        // Only an is_vip value of exactly 1 counts. A null object or null data means not a VIP.
        return vip != null && vip.getData() != null && vip.getData().getIs_vip() == 1;
    }
    
    private static <T> T parse(String json, Class<T> clazz)
    {
        if (TextUtils.isEmpty(json))
        {
            return null;
        }
        try
        {
            return JSON.parseObject(json, clazz);
        }
        catch (Exception e)
        {
            FSLogcat.e(TAG, "parse " + clazz.getSimpleName(), e);
            return null;
        }
    }
}

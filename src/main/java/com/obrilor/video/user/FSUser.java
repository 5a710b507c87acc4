package com.obrilor.video.user;

import com.obrilor.video.entity.FSUserInfoEntity;
import com.obrilor.video.entity.FSUserVipInfoEntity;

/**
 * <p>
 * 用户接口
 */
public abstract class FSUser
{
    /**
     * 用户登录方式
     * 
     */
    public enum Model
    {
        OBRILOR("obrilor"), TENCENT("qq"), WEIXIN("weixin"), SINA("sina"), NONE("none");
        
        public String name;
        
        private Model(String name)
        {
            this.name = name;
        }
        
        public static Model find(String name)
        {
            for (Model m : Model.values())
            {
                if (m.name.equals(name))
                {
                    return m;
                }
            }
            
            return Model.NONE;
        }
    }
    
    /**
     * 登陆结果回调函数
     * 
     */
    public interface LoginCallBack
    {
        /**
         * 登录成功后的回调方法
         * 
         * @param userinfo 用户信息
         */
        void onSuccess(FSUserInfoEntity userinfo);
        
        /**
         * 登陆失败后的回调方法
         * 
         * @param e 异常对象
         */
        void onException(UserException e);
        
        boolean isDestroy();
    }
    
    /**
     * 验证VIP结果回调函数
     *
     */
    public interface VipCallBack
    {
        /**
         * 验证后的回调方法
         * 
         * @param isvip 是否是VIP用户
         */
        void onSuccess(boolean isvip);
        
        /**
         * VIPs验证失败后的回调方法
         * 
         * @param e 异常对象
         */
        void onException(UserException e);
        
        boolean isDestroy();
    }
    
    /**
     * 登录/注销监听
     *
     */
    public interface Login
    {
        void login(FSUserInfoEntity userInfo, FSUserVipInfoEntity vip);
        
        void logout();
    }
    
    private static volatile FSUser mInstatnce = null;
    
    public static FSUser getInstance()
    {
        if (null == mInstatnce)
        {
            synchronized (FSUser.class)
            {
                if (null == mInstatnce)
                {
                    mInstatnce = new FSUserImpl();
                }
            }
        }
        
        return mInstatnce;
    }
    
    /**
     * 
     * 初始化
     *
     */
    public abstract void init();
    
    /**
     * 
     * 获取用户信息
     * 
     * @return 信息
     */
    public abstract FSUserInfoEntity getUserInfo();
    
    /**
     * 登陆方法
     *
     * @param user 用户名
     * @param pwd  密码
     * @param callback 登陆结果回调
     * @throws UserException 异常
     */
    public abstract void login(String user, String pwd, LoginCallBack callback)
            throws UserException;
    
    /**
     * 第三方登陆
     *
     * @param model 登陆方式
     * @param nick  用户名
     * @param accessToken   用户token
     * @param callback 登陆结果回调
     * @throws UserException 异常
     */
    public abstract void login(Model model, String nick, String accessToken,
            LoginCallBack callback) throws UserException;
    
    /**
     * 注销
     */
    public abstract void logout();
    
    /**
     * 是否已登录用户
     * 
     * @return true表示已登录<br>
     * false表示未登录
     */
    public abstract boolean isLogin();
    
    /**
     * 是否VIP用户
     * 
     * @return true表示VIP用户<br>
     * false表示非VIP用户
     */
    public abstract boolean isVip();
    
    /**
     * 自动登陆
     * 
     * @param isAuto 是否自动登陆
     */
    public abstract void autoLogin(boolean isAuto);
    
    /**
     * 
     * 验证用户是否为VIP用户
     * 
     * @param user  用户名
     * @param pwd   密码
     * @param callback 验证VIP结果回调
     * @throws UserException 异常<br>
     */
    public abstract void verifyVip(String user, String pwd, VipCallBack callback)
            throws UserException;
    
    /**
     * 注册
     * 
     * @param listener 监听
     */
    public abstract void register(Login listener);
    
    /**
     * 取消注册
     * 
     * @param listener 监听
     */
    public abstract void unRegister(Login listener);
}

package com.obrilor.video.user;

import com.obrilor.video.entity.FSUserInfoEntity;

/**
 * 
 * <p>
 * 用户方式回调接口
 *
 */
interface UserCallback
{
    /**
     * 
     * 登录成功
     * 
     * @param userinfo 用户信息<br>
     * {@link FSUserInfoEntity}
     */
    public void onSuccess(FSUserInfoEntity userinfo);
    
    /**
     * 
     * 登录异常
     * 
     * @param e 异常信息<br>
     * {@link UserException}
     */
    public void onException(UserException e);
}

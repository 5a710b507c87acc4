/*
 * Holds the one shared store for user-information entities, built lazily as an FSUserMsgImpl on
 * the first getInstance call.
 */
package com.obrilor.video.user;

import com.obrilor.video.entity.FSUserBaseEntity;

/**
 * <p>
 * 用户信息
 * 
 *
 */
public abstract class FSUserMsg
{
    private static volatile FSUserMsg mInstatnce = null;
    
    public static FSUserMsg getInstance()
    {
        // The volatile field lets later calls skip the lock, and checking again under the lock
        // keeps two threads from each creating an instance.
        if (null == mInstatnce)
        {
            synchronized (FSUserMsg.class)
            {
                if (null == mInstatnce)
                {
                    mInstatnce = new FSUserMsgImpl();
                }
            }
        }
        return mInstatnce;
    }
    
    protected FSUserMsg()
    {
        
    }
    
    /**
     * 
     * 初始化
     *
     */
    public abstract void init();
    
    /**
     * 保存用户信息
     * 
     * @param info 用户信息
     */
    public abstract <T extends FSUserBaseEntity> void put(T info);
    
    /**
     *  获取已保存的用户信息
     * 
     * @param clazz 用户信息类
     * @return 信息
     */
    public abstract <T extends FSUserBaseEntity> T get(Class<T> clazz);
}

/*
 * Saves user entities as JSON in preferences and also keeps them in a memory map, with both keyed
 * by the entity class's simple name. get answers from memory when it can; otherwise it parses the
 * stored JSON and caches the result.
 */
package com.obrilor.video.user;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.entity.FSUserBaseEntity;

import java.util.HashMap;

public class FSUserMsgImpl extends FSUserMsg
{
    private HashMap<String, FSUserBaseEntity> mUserMsg;
    
    private final String JSON_DEFAULT = "";
    
    public FSUserMsgImpl()
    {
        mUserMsg = new HashMap<String, FSUserBaseEntity>();
    }
    
    public void init()
    {
    
    }
    
    public <T extends FSUserBaseEntity> void put(T info)
    {
    
        // info must not be null, and a second put of the same class replaces both the stored JSON
        // and the cached object.
        String key = info.getClass().getSimpleName();
        FSPreference.getInstance().putString(key, JSON.toJSONString(info));
        mUserMsg.put(key, info);
    }
    
    @SuppressWarnings("unchecked")
    public <T extends FSUserBaseEntity> T get(Class<T> clazz)
    {
        FSUserBaseEntity entity;
        String key = clazz.getSimpleName();
        // The full-name check handles classes that share a simple name: with com.a.Info cached,
        // get(com.b.Info.class) skips the cache and parses the stored JSON.
        if (mUserMsg.containsKey(key) && TextUtils.equals(mUserMsg.get(key).getClass().getName(), clazz.getName()))
        {
            entity = mUserMsg.get(key);
        }
        else
        {
            String value = FSPreference.getInstance().getString(clazz.getSimpleName(), JSON_DEFAULT);
            // If nothing is stored, get returns null and leaves the cache unchanged.
            if (TextUtils.isEmpty(value))
            {
                entity = null;
            }
            else
            {
                entity = JSON.parseObject(value, clazz);
                mUserMsg.put(key, entity);
            }
        }
        return (T) entity;
    }
    
}

/*
 * Stand-in for the callback side of the native P2P engine (see FSP2P): holds the app's listeners
 * and hands them the engine's answers.
 */
package com.obrilor.video.mobile.p2p;

import java.util.ArrayList;

/**
 * Singleton holding one listener per kind of engine answer, each setter replacing the last;
 * FSP2P's engine thread calls the package-private on* methods, which forward to the current
 * listener, and an answer with no listener set is dropped.
 */
public class CallBackManager {
    public interface OnAddTaskCallbackLinstener {
        int addTaskCallback(int errorcode);
    }

    public interface OnAddHttpTaskCallbakListener {
        int addHttpTaskCallback(int errorcode, String hashid, int p2pServerPort);
    }

    public interface OnAddVirtualTaskCallbakListener {
        int addAirtualTaskCallback(int errorcode, String hashid);
    }

    public interface OnGetGlobleParamCallbackLinstener {
        int getGlobleParamCallback(int type, int value);
    }

    public interface OnGetTaskSimpleInfoCallbackLinstener {
        int getTaskSimpleInfo(ArrayList<P2PTaskSimpleInfo> taskSimpleInfo);
    }

    private static CallBackManager sInstance;

    private volatile OnAddTaskCallbackLinstener mAddTask;
    private volatile OnAddHttpTaskCallbakListener mAddHttpTask;
    private volatile OnAddVirtualTaskCallbakListener mAddVirtualTask;
    private volatile OnGetGlobleParamCallbackLinstener mGlobleParam;
    private volatile OnGetTaskSimpleInfoCallbackLinstener mTaskSimpleInfo;

    public static synchronized CallBackManager getIntance() {
        if (sInstance == null) {
            sInstance = new CallBackManager();
        }
        return sInstance;
    }

    public void setAddTaskCallbackLinstener(OnAddTaskCallbackLinstener l) {
        mAddTask = l;
    }

    public void setAddHttpTaskCallbackListener(OnAddHttpTaskCallbakListener l) {
        mAddHttpTask = l;
    }

    public void setAddVirtualTaskCallbackListener(OnAddVirtualTaskCallbakListener l) {
        mAddVirtualTask = l;
    }

    public void setOnGetGlobleParamCallbackLinstener(OnGetGlobleParamCallbackLinstener l) {
        mGlobleParam = l;
    }

    public void setOnGetTaskSimpleInfoCallbackLinstener(OnGetTaskSimpleInfoCallbackLinstener l) {
        mTaskSimpleInfo = l;
    }

    void onAddTask(int errorcode) {
        if (mAddTask != null) {
            mAddTask.addTaskCallback(errorcode);
        }
    }

    void onAddHttpTask(int errorcode, String hashid, int port) {
        if (mAddHttpTask != null) {
            mAddHttpTask.addHttpTaskCallback(errorcode, hashid, port);
        }
    }

    void onAddVirtualTask(int errorcode, String hashid) {
        if (mAddVirtualTask != null) {
            mAddVirtualTask.addAirtualTaskCallback(errorcode, hashid);
        }
    }

    void onGetGlobleParam(int type, int value) {
        if (mGlobleParam != null) {
            mGlobleParam.getGlobleParamCallback(type, value);
        }
    }

    void onGetTaskSimpleInfo(ArrayList<P2PTaskSimpleInfo> infos) {
        if (mTaskSimpleInfo != null) {
            mTaskSimpleInfo.getTaskSimpleInfo(infos);
        }
    }
}

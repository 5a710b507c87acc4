/*
 * Stand-in for the MID (device id) service SDK used by the app-wall SDK: the callback of init.
 */
package com.mid.service.core.api;

public interface NetworkCallback {
    void onSuccess(Object result);

    void onFailure(int errorCode, String errorMessage);
}

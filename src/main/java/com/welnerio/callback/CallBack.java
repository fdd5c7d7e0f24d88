/*
 * Setup reports through onFail with a message or onSuccess with the result.
 */
package com.welnerio.callback;

import com.welnerio.others.OKSetUpResult;

/**
 * SDK授权结果回调
 */
public interface CallBack {
    void onFail(String message);

    void onSuccess(OKSetUpResult okSetUpResult);
}

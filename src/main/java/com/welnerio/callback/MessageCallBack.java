/*
 * Implementers get the response as a plain Object and cast it themselves.
 */
package com.welnerio.callback;

/**
 * 网络请求回调：onObjectResult 收到应答内容，onStringResult 收到失败信息
 */
public interface MessageCallBack {
    void onObjectResult(Object result);

    void onStringResult(String result);
}

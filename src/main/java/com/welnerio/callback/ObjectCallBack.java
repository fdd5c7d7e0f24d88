/*
 * Both methods take Object, so implementers cast to the type they expect.
 */
package com.welnerio.callback;

/**
 * 传感器数据回调：onResult 收到运动快照，onError 收到冲击数据
 */
public interface ObjectCallBack {
    void onResult(Object result);

    void onError(Object error);
}

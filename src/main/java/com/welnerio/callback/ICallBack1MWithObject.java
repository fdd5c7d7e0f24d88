/*
 * One-method callback taking an untyped Object, so receivers must cast it.
 */
package com.welnerio.callback;

/**
 * 单方法回调，参数为任意对象
 */
public interface ICallBack1MWithObject {
    void callBack(Object object);
}

/*
 * An abstract class rather than an interface, so implementers subclass it and override both
 * methods.
 */
package com.welnerio.net;

import org.json.JSONObject;

/**
 * 上传结果回调：成功时收到服务器应答的 JSON，失败时收到异常
 */
public abstract class JsonCallback {
    public abstract void onSuccess(JSONObject jsonObject);

    public abstract void onFailure(Exception exception);
}

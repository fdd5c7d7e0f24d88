package com.welnerio.others;

import android.os.Looper;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.welnerio.callback.MessageCallBack;

/**
 * Runs one blocking GET on its own thread and reports the result through the callback on that same
 * thread.
 */
final class HttpGetThread extends Thread {

    private final String url;
    private final MessageCallBack callback;

    HttpGetThread(String url, MessageCallBack callBack) {
        this.url = url;
        this.callback = callBack;
    }

    @Override
    public void run() {
        // A Looper is prepared so callbacks can create Handlers on this thread. It is quit before
        // loop() below, so loop() returns and the thread ends after the request.
        Looper.prepare();

        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        try {
            HttpResponse response = client.execute(get);
            int statusCode = response.getStatusLine().getStatusCode();
            // Only status 200 counts as success. Any other code is reported through onStringResult
            // as a message containing the code.
            if (statusCode == 200) {
                final String reply = EntityUtils.toString(response.getEntity());
                callback.onObjectResult(reply);
            } else {
                callback.onStringResult("网络访问失败,错误代码：" + statusCode);
            }
        } catch (Exception e) {
            // Appending "" turns a null exception message into the text "null" instead of passing
            // null.
            callback.onStringResult(e.getMessage() + "");
        }

        Looper.myLooper().quit();
        Looper.loop();
    }
}

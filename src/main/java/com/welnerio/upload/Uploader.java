/*
 * Posts one file as a multipart/form-data request and reports the parsed JSON reply. upload writes
 * the token, the key and each optional parameter as text parts through writeField, then the file
 * part named after the key, then the closing boundary. read drains both the file and the response
 * into memory. The whole exchange blocks the calling thread, and ends in onFailure or onSuccess.
 */
package com.welnerio.upload;

import android.content.Context;
import android.net.Uri;

import com.welnerio.net.JsonCallback;
import com.welnerio.utils.DriveConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 表单上传：以 multipart/form-data 向存储服务发送 token、key、附加参数与文件，
 * 在调用线程上完成并回调结果
 */
public final class Uploader {

    public static void upload(Context context, String token, String key, Uri file, UploadOptions options,
                              JsonCallback callback) {
        // A stored upload_host setting overrides the default endpoint.
        String host = DriveConfig.getInstance(context).get("upload_host", "https://upload.qiniup.com");
        // A random UUID serves as the boundary, so it is unlikely to occur inside the file bytes.
        String boundary = UUID.randomUUID().toString();
        JSONObject reply;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(host).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            writeField(out, boundary, "token", token);
            writeField(out, boundary, "key", key);
            if (options != null && options.params != null) {
                for (Map.Entry<String, String> param : options.params.entrySet()) {
                    writeField(out, boundary, param.getKey(), param.getValue());
                }
            }
            out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + key + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            // The file is read whole into memory before it is written, so its size is bounded by
            // the heap.
            out.write(read(new FileInputStream(new File(file.getPath()))));
            out.writeBytes("\r\n--" + boundary + "--\r\n");
            out.close();
            // Any status but 200, other 2xx codes included, reaches onFailure through the
            // IOException below.
            int code = connection.getResponseCode();
            if (code != 200) {
                throw new IOException("upload failed with HTTP " + code);
            }
            reply = new JSONObject(new String(read(connection.getInputStream()), "UTF-8"));
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }
        // onSuccess runs outside the try, so an exception it throws reaches the caller and not
        // onFailure.
        callback.onSuccess(reply);
    }

    /**
     * Each part is the boundary line, a disposition header, a blank line, the UTF-8 value and a
     * CRLF. A null value throws NullPointerException, which upload passes to onFailure.
     */
    private static void writeField(DataOutputStream out, String boundary, String name, String value)
            throws IOException {
        out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
        out.write(value.getBytes("UTF-8"));
        out.writeBytes("\r\n");
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return bytes.toByteArray();
    }
}

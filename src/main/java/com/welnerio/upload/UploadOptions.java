package com.welnerio.upload;

import java.util.Map;

/**
 * 上传的附加参数，每项作为一个表单字段发送（如自定义变量 x:a）
 */
public final class UploadOptions {
    /**
     * May be null, and then Uploader sends only the token, the key and the file.
     */
    public Map<String, String> params;
}

/*
 * Static hub for the driving-data module: init stores the application context, loads DriveConfig
 * and computes a client id from the app's signing certificate; the other methods read those static
 * fields, so init must run first. Drive, upload and alarm services are started or stopped here,
 * each gated by stored config such as the user id and auto-drive flag. Key verification sends an
 * HTTP GET on a new thread and hands the reply to KeyVerifyCallback, which clears the shared
 * verifying flag when it finishes. Logging, WiFi checks, certificate hashing and field caching are
 * helpers used across the module.
 */
package com.welnerio.others;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.welnerio.DBHelper.DatabaseManager;
import com.welnerio.callback.CallBack;
import com.welnerio.callback.ICallBack1MWithObject;
import com.welnerio.callback.MessageCallBack;
import com.welnerio.utils.DriveConfig;
import com.welnerio.utils.FileLogger;
import com.welnerio.utils.WelneRioConfig;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 驾驶行为研究类信息类<br>
 *
 */
public final class DriveManager {

    /**
     * Set only by the first init call; every service start, log of network state and fingerprint
     * read goes through this context.
     */
    public static Context appContext;
    public static DriveConfig driveConfig;
    /**
     * Colon-separated uppercase SHA1 of the signing certificate, sent as client_id in the
     * key-verify request; null if hashing failed.
     */
    public static String clientId;
    /**
     * Countdown restarted by endTrip; IdleTimer.onFinish sets it back to null so the next endTrip
     * builds a fresh one.
     */
    static CountDownTimer idleTimer = null;
    /**
     * Guards verifyKey against a second request while one is in flight; KeyVerifyCallback resets
     * it when the reply is handled.
     */
    static boolean verifying = false;
    public static ICallBack1MWithObject callBack;
    /**
     * Shared by log to stamp each line with local date and time.
     */
    @SuppressLint("SimpleDateFormat")
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static boolean initialized = false;

    /**
     * 初始化操作
     *
     * @param context
     */
    public static void init(Context context) {
        // Later calls are ignored because appContext is already set; appContext is assigned before
        // getCertificateFingerprint, which reads it.
        if (appContext == null) {
            appContext = context;
            clientId = getCertificateFingerprint();
            driveConfig = DriveConfig.getInstance(context);
        }
    }

    //广播注册，防止系统kill掉服务
    private static NoKillReceiver noKillReceiver = null;

    /**
     * ACTION_TIME_TICK fires once a minute and can only be received by a receiver registered at
     * runtime, so this registration keeps NoKillReceiver called while the process lives.
     */
    static void registerNoKillReceiver(Context context) {
        try {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
            noKillReceiver = new NoKillReceiver();
            context.registerReceiver(noKillReceiver, intentFilter);
        } catch (Exception e) {
            log("registNoKillReceiver:" + e.getMessage());
        }
    }

    /**
     * Nulling the field after unregistering makes a second call a no-op instead of an
     * IllegalArgumentException from unregisterReceiver, which is caught here anyway.
     */
    static void unregisterNoKillReceiver(Context context) {
        try {
            if (noKillReceiver != null) {
                context.unregisterReceiver(noKillReceiver);
                noKillReceiver = null;
            }
        } catch (Exception e) {
            log("unregistNoKillReceiver:" + e.getMessage());
        }
    }

    public static void startDriverService() {
        //try catch捕获：由于colorOS的OPPO手机，自动灭屏一段时间后，会启用系统自带的电量优化管理，禁止一切自启动的APP（用户设置的自启动白名单除外）
        try {
            // The service starts only when auto-drive is on or a trip is already marked as
            // driving.
            if (driveConfig.getAuto_drive() || driveConfig.isDriving()) {
                // "unknown" marks a user id not yet set by a successful key verification
                // (SetupCallback writes it), so nothing starts before setup.
                if (!driveConfig.getUser_id().equals("unknown")) {
                    Intent intent = new Intent(appContext, DriverService.class);
                    appContext.startService(intent);
                }
            }
        } catch (SecurityException e) {
            log("(startDriverService)：由于coloros的OPPO手机自动熄屏一段时间后，会启用系统自带的电量优化管理，禁止一切自启动的APP（用户设置的自启动白名单除外），需要try catch");
        }
    }

    public static void stopDriverService(boolean enableAlarmMonitor) {
        Intent intent = new Intent(appContext, DriverService.class);
        appContext.stopService(intent);
        // With the flag set, AlarmService is started right after DriverService is stopped.
        if (enableAlarmMonitor) {
            appContext.startService(new Intent(appContext, AlarmService.class));
        }
    }

    /**
     * Stops a running DriverService, then (re)starts the 5-second IdleTimer that later starts the
     * service again.
     */
    public static void endTrip() {
        if (isDriverServiceRunning(appContext)) {
            log("行程服务正在运行，准备结束");
            Intent intent = new Intent(appContext, DriverService.class);
            appContext.stopService(intent);
        }

        if (idleTimer == null)
            idleTimer = new IdleTimer();
        // Cancelling before start restarts the countdown, so repeated endTrip calls within 5 s
        // push the restart back instead of stacking timers.
        idleTimer.cancel();
        idleTimer.start();
    }

    public static void startUploadService() {
        //try catch捕获：由于colorOS的OPPO手机，自动灭屏一段时间后，会启用系统自带的电量优化管理，禁止一切自启动的APP（用户设置的自启动白名单除外）
        try {
            // Same "unknown" gate as startDriverService; hasDataToUpload also checks network, trip
            // state and pending rows.
            if (!driveConfig.getUser_id().equals("unknown")) {//调用okdrive初始化完成之后
                if (hasDataToUpload()) {
                    Intent intent = new Intent(appContext, UploadDriverDataService.class);
                    appContext.startService(intent);
                }
            }
        } catch (SecurityException e) {
            log("(startUploadTripService)：由于coloros的OPPO手机自动熄屏一段时间后，会启用系统自带的电量优化管理，禁止一切自启动的APP（用户设置的自启动白名单除外），需要try catch");
        }
    }

    public static void startUploadAlarmService() {
        appContext.startService(new Intent(appContext, UploadAlarmService.class));
    }

    public static void setCallBack(ICallBack1MWithObject callback) {
        callBack = callback;
    }

    /**
     * Each line is written to the "DriverLog" file as the text, "--->", the current time and a
     * newline.
     */
    public static void log(String text) {
        FileLogger.getInstance().writeLine("DriverLog", text + "--->" + dateFormat.format(new Date()) + "\n");
    }

    /**
     * True only when the active network is WiFi and the location provider is anything other than
     * "gps", including null.
     */
    static boolean isWifiNotGps(String provider) {
        return isWifiConnected() && !"gps".equals(provider);
    }

    static boolean isWifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // No active network gives false rather than an exception.
        return networkInfo != null && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * 格式化输出字符串<br>
     * 适用于字符模板中存在%d, %s等占位符，然后直接使用 args 参数填充，最后返回填充后的字符串<br>
     * 本函数会将模板写死为 CHINA 区域
     *
     * @param format 字符串模板，其中含有 %d %s 占位符等等
     * @param args   针对模板占位符的填充参数数组
     * @return 模板填充格式化后的字符串切面
     * @see java.util.Formatter
     */
    public static String format(String format, Object... args) {
        // Fixing the locale keeps number formatting stable, e.g. format("%.6f", 1.5) gives
        // "1.500000" with a dot whatever the device locale.
        return String.format(Locale.CHINA, format, args);
    }

    /**
     * 获取应用签名证书的SHA1指纹
     *
     * @return 签名的指纹
     */
    private static String getCertificateFingerprint() {
        // 由包的信息得到签名数组
        PackageManager pm = appContext.getPackageManager();
        String packName = appContext.getPackageName();
        int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packName, flags);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only the first signature is hashed, so with several signers the id depends on their
        // order.
        Signature[] signatures = packageInfo.signatures;
        byte[] cert = signatures[0].toByteArray();

        // 将签名转换为字节数组流
        InputStream input = new ByteArrayInputStream(cert);
        // 证书工厂类
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        // X509证书，X.509是一种非常通用的证书格式
        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        // 消息摘要算法的类，这里使用SHA1
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA1");
            // The digest covers the whole DER-encoded certificate, not just its key; 20 bytes
            // become a string like "05:AB:...".
            byte[] publicKey = md.digest(c.getEncoded());
            return toHexString(publicKey);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when SHA1 is unavailable or the certificate cannot be encoded, leaving
        // clientId null.
        return null;
    }

    /**
     * Turns each byte into two uppercase hex digits joined by colons, e.g. {0x05, (byte) 0xAB}
     * gives "05:AB".
     */
    private static String toHexString(byte[] keyData) {
        int expectedStringLen = keyData.length * 2;
        StringBuilder hexKeyBuilder = new StringBuilder(expectedStringLen);
        for (int i = 0; i < keyData.length; i++) {
            // Bytes are signed, so a negative byte is sign-extended: -85 gives "ffffffab", cut
            // below to its last two digits "ab"; 5 gives "5", padded to "05".
            String hexStr = Integer.toHexString(keyData[i]);
            int length = hexStr.length();
            if (length == 1) {
                hexStr = "0" + hexStr;
            }
            if (length > 2) {
                hexStr = hexStr.substring(length - 2, length);
            }
            hexKeyBuilder.append(hexStr.toUpperCase());
            if (i < keyData.length - 1) {
                hexKeyBuilder.append(':');
            }
        }
        return hexKeyBuilder.toString();
    }

    /**
     * Stores a JSON map of field name to simple type name under the class's simple name, e.g. a
     * double field speed gives {"speed":"double"}; an existing entry is never rewritten.
     */
    public static void cacheClassFields(Class clazz) {
        try {
            if (TextUtils.isEmpty(driveConfig.get(clazz.getSimpleName(), null))) {
                Field[] cls = Class.forName(clazz.getName()).getDeclaredFields();
                JSONObject clsJson = new JSONObject();
                for (Field field : cls) {
                    // "$change" and "serialVersionUID" are left out of the stored map.
                    if (!field.getName().equals("$change") && !field.getName().equals("serialVersionUID")) {
                        field.setAccessible(true);
                        clsJson.put(field.getName(), field.getType().getSimpleName());
                    }
                }
                driveConfig.set(clazz.getSimpleName(), clsJson.toString());
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call starts its own thread, so the callback runs on that background thread, not the
     * caller's.
     */
    public static void httpGet(String url, MessageCallBack callBack) {
        HttpGetThread thread = new HttpGetThread(url, callBack);
        thread.start();
    }

    public static void verifyKey(WelneRioConfig welneRioConfig, CallBack callBack) {
        // A call while a verification is pending returns at once without calling back.
        if (verifying) return;
        verifying = true;
        log("oldUserId:(" + driveConfig.getUser_id() + ") : newUserId:(" + welneRioConfig.getUser_id() + ")");
        // The host comes from the stored "api_host" value, falling back to a built-in default;
        // app_key and clientId are appended without URL encoding.
        String url = driveConfig.get("api_host", "https://api.example") + "/drive-v3/key-verify?app_key=" + welneRioConfig.getApp_key() + "&from=android&client_id=" + clientId;
        // app_key不写入日志
        Log.d("===welnerio", url.replace("app_key=" + welneRioConfig.getApp_key(), "app_key=***"));
        // KeyVerifyCallback receives the body on a 200 reply, otherwise an error text.
        httpGet(url, new KeyVerifyCallback(welneRioConfig, callBack));
    }

    public static boolean isDriverServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 50 running services are examined.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = manager.getRunningServices(50);

        for (ActivityManager.RunningServiceInfo info : runningServiceInfos) {
            // The sleeping flag is read inside the loop, so it makes the result true only when at
            // least one running service is listed; an empty list gives false.
            if (info.service.getClassName().equals(DriverService.class.getName())
                    || DriveConfig.getInstance(context).isSleeping()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Upload needs, in this order, a connected network, no trip being logged, and at least one row
     * in Driver, GpsPoint or Trip.
     */
    public static boolean hasDataToUpload() {
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A null network, one not connected or one not available all stop the upload here.
            if (networkInfo == null || !networkInfo.isConnected() || !networkInfo.isAvailable()) {
                DriveManager.log("--------------->木有网络(〒_〒)<---------------");
                return false;
            }
        }
        // While TripTracker is logging a trip, upload is held back even if data exists.
        if (TripTracker.logEnabled) {
            DriveManager.log("--------------->行程中，暂不上传数据<---------------");
            return false;
        }
        if (DatabaseManager.getInstance().count("Driver") > 0 ||
                DatabaseManager.getInstance().count("GpsPoint") > 0 ||
                DatabaseManager.getInstance().count("Trip") > 0) {
            return true;
        }
        DriveManager.log("--------------->暂无行程数据<---------------");
        return false;
    }
}

/*
 * Public entry point of the SDK. getInstance sets up DriveManager and the shared DriveConfig once.
 * setup checks the caller's configuration and passes it to key verification. The other methods
 * change flags in DriveConfig and start or stop the driving service. startDriving, isDriving,
 * endDriving and destory read the static driveConfig, which stays null until getInstance has run.
 */
package com.welnerio;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.welnerio.callback.CallBack;
import com.welnerio.callback.ICallBack1MWithObject;
import com.welnerio.others.DriveManager;
import com.welnerio.utils.DriveConfig;
import com.welnerio.utils.WelneRioConfig;

/**
 * WelneRio SDK<br>
 * 描述：行车记录功能SDK
 */
public final class WelneRioSDK {

    /** WelneRioSDK实例 */
    private static WelneRioSDK welneRioSDK = null;

    /** 行车配置 */
    static DriveConfig driveConfig;

    /**
     * 获取Okdrive单例
     * 
     * @param context 上下文对象
     * @return Okdrive单例
     */
    public static final synchronized WelneRioSDK getInstance(final Context context) {
        // Only the first call's context is used. Later calls return the existing instance and
        // ignore their argument.
        if (welneRioSDK == null) {

            welneRioSDK = new WelneRioSDK();
            DriveManager.init(context);
            driveConfig = DriveConfig.getInstance(context);
        }
        return welneRioSDK;
    }

    /**
     * 获取SDK授权<br>
     * 调用接口参数说明：<br>
     * - welneRioConfig：WelneRioConfig实例，必填，需配置app_key与user_id<br>
     * - auto_drive：为true时，验证结束后直接运行行车记录<br>
     * 
     * @param welneRioConfig WelneRioConfig实例
     * @param callBack 结果回调
     */
    public final void setup(final WelneRioConfig welneRioConfig, final CallBack callBack) {
        // The checks run in order and stop at the first problem, which is reported through onFail.
        // Verification is requested only once the config is non-null and both app_key and user_id
        // are non-empty.
        if (welneRioConfig == null) {
            callBack.onFail("请配置OKDriveConfig");
            return;
        }
        if (TextUtils.isEmpty(welneRioConfig.getApp_key())) {
            callBack.onFail("请配置app_key");
            return;
        }
        if (TextUtils.isEmpty(welneRioConfig.getUser_id())) {
            callBack.onFail("请配置user_id");
            return;
        }


        DriveManager.verifyKey(welneRioConfig, new SetupCallBack(this, callBack, welneRioConfig));

    }

    /**
     * 手动开行程<br>
     * （仅当设置auto_drive为false时有效）
     * 
     * @return 当已经在行驶中或运行模式为自动时，会运行失败，返回false
     */
    public final boolean startDriving() {
        // Refused while automatic mode is on or a trip is already being recorded. Otherwise the
        // driving flag is set before the service is started.
        if (driveConfig.getAuto_drive() || isDriving()) {
            Log.d("===welnerio", "手动开启失败");
            return false;
        }
        Log.d("===welnerio", "手动开启成功");
        driveConfig.driving(true);

        DriveManager.startDriverService();

        return true;
    }

    /**
     * 获取行程状态，如果当前行程在记录中返回值为true<br>
     * 
     * @return true: 行程中 false:闲置中
     */
    public final boolean isDriving() {
        return driveConfig.isDriving();
    }

    /**
     * 手动结束行程
     */
    public final void endDriving() {
        Log.d("===welnerio", "行程关闭");
        // Clears the flag before stopping the service, and does so whether or not a trip was in
        // progress.
        driveConfig.driving(false);
        DriveManager.stopDriverService(false);
    }

    /**
     * 断开SDK
     */
    public final void destory() {
        // Unlike endDriving, this clears the running flag and leaves the driving flag as it was.
        driveConfig.SDKRunning(false);
        DriveManager.stopDriverService(false);
    }

    /**
     * 根据手机品牌获取设置帮助图片<br>
     * 
     * @return 返回帮助图片连接URL
     */
    public final String getHelp() {
        String help = "http://static.help-images.example/help/";
        // The brand string is matched exactly and case-sensitively. Any brand not listed gets the
        // common image.
        switch (Build.BRAND) {
            case "Huawei":
                return help + "huawei.png";
            case "Meizu":
                return help + "meizu.png";
            case "Samsung":
                return help + "samsung.png";
            case "Xiaomi":
                return help + "mi.png";
            default:
                return help + "common.png";
        }
    }

    /**
     * 接收行驶状态监听回调
     * 
     * @param callBack 回调接口
     */
    public final void getDriverStatus(final ICallBack1MWithObject callBack) {
        // Only registers the listener with DriveManager. Status changes arrive through the
        // listener later; nothing is returned here.
        DriveManager.setCallBack(callBack);
    }
}

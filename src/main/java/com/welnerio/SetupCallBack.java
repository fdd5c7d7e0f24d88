/*
 * Wraps the caller's callback for key verification. It forwards the success or failure first, and
 * then, when auto_drive is on, marks the SDK as running and awake and starts the driving service.
 */
package com.welnerio;

import com.welnerio.callback.CallBack;
import com.welnerio.others.DriveManager;
import com.welnerio.others.OKSetUpResult;
import com.welnerio.utils.WelneRioConfig;

final class SetupCallBack implements CallBack {

    /**
     * SDK实例
     */
    final WelneRioSDK driveSDK;

    /**
     * callBack
     */
    final CallBack callBack;

    /**
     * WelneRioConfig配置
     */
    final WelneRioConfig welneRioConfig;

    SetupCallBack(WelneRioSDK driveSDK, CallBack callback, WelneRioConfig driveConfig) {
        this.driveSDK = driveSDK;
        this.callBack = callback;
        this.welneRioConfig = driveConfig;
    }

    @Override
    public final void onFail(String e) {
        this.callBack.onFail(e);
        // On failure the service still starts if the shared driveConfig holds a user id other than
        // "unknown"; this checks the saved configuration, not the one just passed in. The caller's
        // onFail runs first, so an exception thrown there skips the start.
        if (!WelneRioSDK.driveConfig.getUser_id().equals("unknown") && welneRioConfig.isAuto_drive()) {
            WelneRioSDK.driveConfig.SDKRunning(true);
            WelneRioSDK.driveConfig.sleeping(false);
            DriveManager.startDriverService();
        }
    }

    @Override
    public final void onSuccess(OKSetUpResult okSetUpResult) {
        callBack.onSuccess(okSetUpResult);
        if (welneRioConfig.isAuto_drive()) {
            WelneRioSDK.driveConfig.SDKRunning(true);
            WelneRioSDK.driveConfig.sleeping(false);

            DriveManager.startDriverService();
        }
    }
}

/*
 * Saves the verified user id, app key, auto-drive flag and server application id into stored
 * config, then reports success with the stored driver id.
 */
package com.welnerio.others;

import com.welnerio.callback.ICallBack1MWithObject;

final class SetupCallback implements ICallBack1MWithObject {
    private final KeyVerifyCallback owner;
    private final String applicationId;

    SetupCallback(KeyVerifyCallback owner, String applicationId) {
        this.owner = owner;
        this.applicationId = applicationId;
    }

    @Override
    public void callBack(Object obj) {
        // Once this id is stored, the "unknown" gates in DriveManager open and later verifications
        // compare against it.
        DriveManager.driveConfig.setUser_id(owner.config.getUser_id());
        DriveManager.driveConfig.setApp_key(owner.config.getApp_key());
        DriveManager.driveConfig.setAuto_drive(owner.config.isAuto_drive());
        DriveManager.driveConfig.setApplicationId(applicationId);
        OKSetUpResult okSetUpResult = new OKSetUpResult();
        okSetUpResult.setDriver_id(DriveManager.driveConfig.getDriver_id());
        owner.callback.onSuccess(okSetUpResult);
    }
}

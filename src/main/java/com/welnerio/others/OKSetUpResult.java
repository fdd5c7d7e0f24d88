/*
 * Holds the driver id that setup passes to CallBack.onSuccess.
 */
package com.welnerio.others;

/**
 * SDK授权成功的结果
 */
public final class OKSetUpResult {
    private String driver_id;

    public String getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }
}

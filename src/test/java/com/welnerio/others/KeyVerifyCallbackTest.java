/*
 * Hands replies straight to KeyVerifyCallback and checks what it stores and reports. The callback
 * field records onFail's message in outcome[0] and the driver id from onSuccess in outcome[1].
 * Both are read right after each call, so the callback answers synchronously. An accepted reply
 * stores the settings and one driver row. A refusal, a non-JSON body or a network error string
 * reach onFail and leave the stored user at its default.
 */
package com.welnerio.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.welnerio.DBHelper.DatabaseManager;
import com.welnerio.DBHelper.DriverUserDao;
import com.welnerio.Entry.DriverUserEntry;
import com.welnerio.FreshSdk;
import com.welnerio.WelneRioSDK;
import com.welnerio.callback.CallBack;
import com.welnerio.example.AndroidHost;
import com.welnerio.utils.DriveConfig;
import com.welnerio.utils.HashUtil;
import com.welnerio.utils.WelneRioConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stand-in licence server never accepts: these hand KeyVerifyCallback the replies. */
@RunWith(RobolectricTestRunner.class)
public class KeyVerifyCallbackTest {
    /**
     * Result code 10000 marks acceptance, and the driver id is built from applicationId plus the
     * user id, here hash("app7u7").
     */
    private static final String ACCEPTED = "{\"result_code\":\"10000\",\"result\":"
            + "{\"applicationId\":\"app7\",\"uploadType\":\"JSON\",\"sensorFrequency\":0.05}}";
    private AndroidHost host;
    private final String[] outcome = new String[2];
    private final CallBack callBack = new CallBack() {
        @Override
        public void onFail(String message) {
            outcome[0] = message;
        }

        @Override
        public void onSuccess(OKSetUpResult result) {
            outcome[1] = result.getDriver_id();
        }
    };

    @Before
    public void start() throws Exception {
        host = FreshSdk.start();
        WelneRioSDK.getInstance(host.app);
    }

    @After
    public void stop() {
        host.server.stop();
    }

    private KeyVerifyCallback verifying(String userId) {
        WelneRioConfig config = new WelneRioConfig();
        config.setApp_key("key7");
        config.setUser_id(userId);
        config.setAuto_drive(true);
        // Each callback is built as if a verify were in progress, and both accepted and failed
        // replies must clear this flag.
        DriveManager.verifying = true;
        return new KeyVerifyCallback(config, callBack);
    }

    @Test
    public void anAcceptedKeyStoresTheSettingsAndANewDriver() {
        verifying("u7").onObjectResult(ACCEPTED);

        DriveConfig stored = DriveConfig.getInstance(host.app);
        assertNull(outcome[0]);
        assertEquals(HashUtil.hash("app7u7"), outcome[1]);
        assertEquals(HashUtil.hash("app7u7"), stored.getDriver_id());
        assertEquals("u7", stored.getUser_id());
        assertEquals("JSON", stored.getUploadType());
        // A sensorFrequency of 0.05 is stored as 50, that is, scaled by 1000.
        assertEquals(50, stored.getSensorFrequency());
        assertFalse(DriveManager.verifying);
        DriverUserEntry driver = DriverUserDao.getInstance().query().getFirst();
        // The driver row keeps the plain applicationId + userId text, and its driver id is the MD5
        // of that text.
        assertEquals("app7u7", driver.getUserId());
        assertEquals(HashUtil.hash("app7u7"), driver.getDriverId());

        verifying("u7").onObjectResult(ACCEPTED);
        // A second accepted reply for the same user still leaves one Driver row.
        assertEquals("the same user is not stored twice", 1, DatabaseManager.getInstance().count("Driver"));
    }

    @Test
    public void refusalsAndBadRepliesReachOnFail() {
        verifying("u7").onObjectResult("{\"result_code\":\"40001\",\"reason\":\"bad key\"}");
        assertEquals("bad key", outcome[0]);
        verifying("u7").onObjectResult("not json");
        // A body that is not JSON fails with the JSON error message.
        assertEquals("json异常", outcome[0]);
        // onStringResult passes a network error text to onFail unchanged.
        verifying("u7").onStringResult("网络访问失败,错误代码：500");
        assertEquals("网络访问失败,错误代码：500", outcome[0]);
        assertFalse(DriveManager.verifying);
        assertNull(outcome[1]);
        // None of the failures stores the user, so the stored user id keeps its default of
        // "unknown".
        assertEquals("unknown", DriveConfig.getInstance(host.app).getUser_id());
    }
}

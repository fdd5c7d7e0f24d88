/*
 * Drives WelneRioSDK's public calls against a fresh SDK, the stored DriveConfig and the host's
 * service tracking. The setup helper blocks on a latch until either CallBack method fires, and
 * returns the failure message, or null on success. The tests cover config validation and a refused
 * licence, automatic start with auto_drive and a stored user, the cases where startDriving is
 * refused, destory stopping everything, and the help image chosen by phone brand.
 */
package com.welnerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welnerio.callback.CallBack;
import com.welnerio.example.AndroidHost;
import com.welnerio.others.DriverService;
import com.welnerio.others.OKSetUpResult;
import com.welnerio.utils.DriveConfig;
import com.welnerio.utils.WelneRioConfig;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class WelneRioSDKTest {
    private AndroidHost host;
    private WelneRioSDK sdk;
    private DriveConfig stored;

    @Before
    public void start() throws Exception {
        host = FreshSdk.start();
        sdk = WelneRioSDK.getInstance(host.app);
        stored = DriveConfig.getInstance(host.app);
    }

    @After
    public void stop() {
        host.server.stop();
    }

    /**
     * Waits up to 20 seconds, and a setup that calls neither onFail nor onSuccess fails the
     * assertion.
     */
    private String setup(WelneRioConfig config) throws Exception {
        String[] message = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        sdk.setup(config, new CallBack() {
            @Override
            public void onFail(String fail) {
                message[0] = fail;
                done.countDown();
            }

            @Override
            public void onSuccess(OKSetUpResult result) {
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return message[0];
    }

    private static WelneRioConfig config(String appKey, String userId, boolean autoDrive) {
        WelneRioConfig config = new WelneRioConfig();
        config.setApp_key(appKey);
        config.setUser_id(userId);
        config.setAuto_drive(autoDrive);
        return config;
    }

    @Test
    public void setupChecksTheConfigThenReportsTheLicenceRefusal() throws Exception {
        // Validation runs in order, rejecting a null config, then an empty app_key, then an empty
        // user_id, each with its own message.
        assertEquals("请配置OKDriveConfig", setup(null));
        assertEquals("请配置app_key", setup(config("", "u1", true)));
        assertEquals("请配置user_id", setup(config("key", "", true)));
        // A valid config reaches the licence request, and the refusal text comes back through
        // onFail.
        assertEquals("licence refused by the stand-in server", setup(config("key", "u1", true)));
        // Joins each thread of the request class to check that none outlives the refused request.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals("com.welnerio.others.HttpGetThread")) {
                thread.join(5000);
                assertFalse("the request's thread ends", thread.isAlive());
            }
        }
        // A condition that is never true makes waitFor just let the host idle for 300 ms, which
        // gives a late service start the chance to show.
        host.waitFor(() -> false, 300);
        assertFalse("no stored user: nothing starts", host.running(DriverService.class));
    }

    @Test
    public void aStoredUserKeepsDrivingAutomaticallyOnlyWithAutoDrive() throws Exception {
        // Unlike the first test, a user id is stored before setup.
        stored.setUser_id("u1");
        setup(config("key", "u1", false));
        host.waitFor(() -> false, 300);
        assertFalse(host.running(DriverService.class));

        setup(config("key", "u1", true));
        assertTrue(host.waitFor(() -> host.running(DriverService.class), 5000));
        assertTrue(stored.isSDKRunning());
    }

    @Test
    public void startDrivingIsRefusedInAutoModeAndDuringATrip() throws Exception {
        stored.setUser_id("u1");
        // DriveConfig's auto_drive defaults to true, and startDriving returns false while it is
        // on.
        assertFalse("auto_drive is on by default", sdk.startDriving());

        stored.setAuto_drive(false);
        assertTrue(sdk.startDriving());
        assertTrue(sdk.isDriving());
        // The service shows as running only after runServices.
        host.runServices();
        assertTrue(host.running(DriverService.class));
        // A second start while a trip runs is refused.
        assertFalse("a trip runs", sdk.startDriving());

        sdk.endDriving();
        host.runServices();
        assertFalse(sdk.isDriving());
        assertFalse(host.running(DriverService.class));
    }

    @Test
    public void destoryStopsTheSdkAndItsService() throws Exception {
        stored.setUser_id("u1");
        stored.setAuto_drive(false);
        sdk.startDriving();
        host.runServices();

        sdk.destory();
        host.runServices();
        assertFalse(stored.isSDKRunning());
        assertFalse(host.running(DriverService.class));
    }

    @Test
    public void getHelpPicksTheImageByPhoneBrand() {
        // One brand maps to its own help image, and an unlisted brand gets the common image.
        ShadowBuild.setBrand("Xiaomi");
        assertEquals("http://static.help-images.example/help/mi.png", sdk.getHelp());
        ShadowBuild.setBrand("Nokia");
        assertEquals("http://static.help-images.example/help/common.png", sdk.getHelp());
    }
}

package com.welnerio.example;

import com.welnerio.DBHelper.GpsPointDao;
import com.welnerio.DBHelper.TripDao;
import com.welnerio.WelneRioSDK;
import com.welnerio.callback.CallBack;
import com.welnerio.json.core.JsonConverter;
import com.welnerio.others.OKSetUpResult;
import com.welnerio.utils.DriveConfig;
import com.welnerio.utils.WelneRioConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: an app that records one drive with the SDK, on Android played by Robolectric.
 * Run it with {@code mvn test -Dtest=WelneRioExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class WelneRioExample {

    @Test
    public void recordOneDrive() throws Exception {
        AndroidHost host = new AndroidHost();
        // False makes the mobile network the active one, not Wi-Fi.
        host.wifi(false);
        try {
            WelneRioSDK sdk = WelneRioSDK.getInstance(host.app);

            WelneRioConfig config = new WelneRioConfig();
            config.setApp_key("example-app-key");
            config.setUser_id("");
            setup(sdk, config);

            // A device that was set up before keeps what a successful setup stored.
            DriveConfig stored = DriveConfig.getInstance(host.app);
            // These values go straight into the stored config, so the second setup sees a user as
            // if a setup had already succeeded.
            stored.setUser_id("driver-42");
            stored.setApp_key("example-app-key");
            stored.setApplicationId("example-app");
            config.setUser_id("driver-42");
            config.setAuto_drive(true);
            sdk.getDriverStatus(status -> System.out.println("driver status: " + status));
            setup(sdk, config);

            // The refusal leaves the stored user driving automatically: the service starts and locates.
            host.waitFor(host::locating, 20000);
            // fix also moves the looper clock on by one second and runs any services started
            // meanwhile; a false from waitFor on timeout is ignored.
            host.fix(31.2300, 121.4700, 15f);
            host.waitFor(host::locating, 20000);
            // Ten fixes a second apart along a road heading north at 15 m/s.
            for (int i = 1; i <= 10; i++) {
                // Each step adds 0.00014 degrees of latitude, about 15.5 m at roughly 111 km per
                // degree, which matches 15 m/s with one fix per second.
                host.fix(31.2300 + i * 0.00014, 121.4700, 15f);
                Thread.sleep(1000);
            }
            System.out.println("standing still until the stop timer ends the trip");
            // The five minutes run every looper task that falls due; the extra second runs what
            // those tasks scheduled just after.
            host.idle(Duration.ofMinutes(5));
            host.idle(Duration.ofSeconds(1));

            for (Object trip : TripDao.getInstance().queryAll()) {
                System.out.println("Trip row: " + new JsonConverter().toJson(trip));
            }
            System.out.println("GpsPoint rows: " + GpsPointDao.getInstance().query().size());

            // Waits up to 20 seconds for the GpsPoint table to empty before listing what the
            // server received.
            host.waitFor(() -> GpsPointDao.getInstance().query().isEmpty(), 20000);
            File[] files = host.uploads.listFiles();
            Arrays.sort(files);
            for (File file : files) {
                System.out.println("received " + file.getName() + ": " + countLines(file) + " rows");
            }
            System.out.println("help image: " + sdk.getHelp());
            // runServices afterwards destroys the services the SDK stopped, as Android would.
            sdk.destory();
            host.runServices();
        } finally {
            host.server.stop();
        }
    }

    /**
     * Either callback counts the latch down; await gives up after 20 seconds and its result is
     * ignored, so a setup that never answers only delays the run.
     */
    private static void setup(WelneRioSDK sdk, WelneRioConfig config) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        sdk.setup(config, new CallBack() {
            @Override
            public void onFail(String message) {
                System.out.println("setup failed: " + message);
                done.countDown();
            }

            @Override
            public void onSuccess(OKSetUpResult result) {
                System.out.println("setup done, driver " + result.getDriver_id());
                done.countDown();
            }
        });
        done.await(20, TimeUnit.SECONDS);
    }

    /** The lines of the one entry in an uploaded zip, one row each. */
    private static int countLines(File zip) throws Exception {
        // Only the first entry is read, and blank lines are not counted.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            in.getNextEntry();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            int lines = 0;
            for (String line; (line = reader.readLine()) != null; ) {
                lines += line.isEmpty() ? 0 : 1;
            }
            return lines;
        }
    }
}

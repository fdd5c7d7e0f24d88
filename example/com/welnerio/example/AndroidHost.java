package com.welnerio.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.welnerio.stubs.StandInServer;
import com.welnerio.utils.DriveConfig;

import java.io.File;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystem;

/**
 * Android's part, played through Robolectric for the example and the tests: the app's signing
 * certificate and location permission, the network, the services that the SDK starts and stops,
 * location fixes and the main looper's clock.
 */
public final class AndroidHost {
    /**
     * Every field below belongs to the one application that Robolectric sets up for the running
     * test.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    public final StandInServer server;
    public final File uploads;
    /**
     * Controllers of the services that were created and not yet destroyed, keyed by class name.
     * Each service class has at most one instance here.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * Signs the app, grants location and starts the stand-in server, with the SDK pointed at it.
     */
    public AndroidHost() throws Exception {
        // The name is relative, so the PEM is looked up beside this class in the
        // com/welnerio/example resources. The stream closes even when parsing throws.
        try (InputStream pem = AndroidHost.class.getResourceAsStream("app-signing-cert.pem")) {
            byte[] der = CertificateFactory.getInstance("X.509").generateCertificate(pem).getEncoded();
            // This edits the package manager's own record for the app, so later signature lookups
            // return this one certificate.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[] {new Signature(der)};
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        uploads = new File(app.getCacheDir(), "stand-in-uploads");
        server = new StandInServer(uploads);
        // Both hosts point at the one server, so API calls and uploads land in the same place.
        DriveConfig.getInstance(app).set("api_host", server.url());
        DriveConfig.getInstance(app).set("upload_host", server.url());
    }

    /** Connects Wi-Fi, or the mobile network when false. */
    public void wifi(boolean connected) {
        // Either way a network is connected. false picks the mobile type; it never leaves the
        // device offline.
        int type = connected ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /** Runs the services that the SDK started and destroys those it stopped, as Android would. */
    @SuppressWarnings("unchecked")
    public void runServices() throws Exception {
        // Stops are handled before starts. A stop for a service not yet created is ignored, so a
        // service started and stopped within one batch is still created by the loop below. A
        // service stopped and then started again gets a fresh controller.
        for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> controller = services.remove(stopped.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            String name = started.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                // The class comes from the intent's component name, hence the unchecked cast.
                // create() runs onCreate once per instance.
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), started).create();
                services.put(name, controller);
            }
            // Every start passes flags 0 and start id 1, however many starts came before.
            controller.withIntent(started).startCommand(0, 1);
        }
    }

    /** Whether the named service runs now. */
    public boolean running(Class<? extends Service> service) {
        // True from the first start until runServices handles the stop, even after the SDK has
        // asked to stop the service.
        return services.containsKey(service.getName());
    }

    /** Moves the main looper's clock on, running what falls due, then the services. */
    public void idle(Duration duration) throws Exception {
        // Runs every task that falls due within the duration and moves the clock as it goes.
        // Services started by those tasks run only in the call below.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        runServices();
    }

    /** Lets the SDK's threads work in real time until the condition holds; false after the timeout. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws Exception {
        // The timeout counts only the 50 ms sleeps. With 20000 the condition is checked up to 402
        // times, after at most 20050 ms of sleep, before false.
        for (long waited = 0; !condition.getAsBoolean(); waited += 50) {
            if (waited > timeoutMillis) {
                return false;
            }
            Thread.sleep(50);
            // Runs only tasks already due. Real time passes here, but the main looper's clock does
            // not move.
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
        }
        return true;
    }

    /** Whether the SDK listens for fixes from the GPS provider. */
    public boolean locating() {
        // No registered GPS listener means the SDK is not asking for GPS updates.
        return !shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty();
    }

    /** Delivers a GPS fix, dated now on the main looper's clock, then moves that clock by a second. */
    public void fix(double latitude, double longitude, float speed) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        // Every fix reports a fixed accuracy of 5 m.
        location.setAccuracy(5);
        // Both times come from Robolectric's clock, which moves only when the looper idles. The
        // idle below keeps consecutive fixes one second apart.
        location.setTime(ShadowSystem.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
        // The second also runs whatever the fix scheduled, and then the services.
        idle(Duration.ofSeconds(1));
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }
}

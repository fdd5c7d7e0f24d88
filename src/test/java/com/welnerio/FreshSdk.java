package com.welnerio;

import com.welnerio.example.AndroidHost;

import java.lang.reflect.Field;

/**
 * The SDK keeps its state in statics, which outlive one Robolectric test while the next test gets a
 * new Application: each test starts from a host and an SDK that know nothing yet.
 */
public final class FreshSdk {
    /**
     * Each row is a class name followed by its static fields to null; a renamed field makes
     * getDeclaredField throw and fails every test.
     */
    private static final String[][] STATICS = {
            {"com.welnerio.WelneRioSDK", "welneRioSDK", "driveConfig"},
            {"com.welnerio.others.DriveManager", "appContext", "driveConfig", "clientId", "callBack", "idleTimer",
                    "noKillReceiver"},
            {"com.welnerio.utils.DriveConfig", "driveConfig"},
            {"com.welnerio.DBHelper.DatabaseManager", "instance", "openHelper"},
            {"com.welnerio.utils.NotificationHelper", "manager"},
            {"com.welnerio.others.WifiReceiver", "timeoutTimer"},
    };

    public static AndroidHost start() throws Exception {
        for (String[] statics : STATICS) {
            Class<?> owner = Class.forName(statics[0]);
            for (int i = 1; i < statics.length; i++) {
                Field field = owner.getDeclaredField(statics[i]);
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        com.welnerio.others.TripTracker.logEnabled = false;
        // A boolean static cannot be set to null, so it is reset to false separately.
        Field verifying = Class.forName("com.welnerio.others.DriveManager").getDeclaredField("verifying");
        verifying.setAccessible(true);
        verifying.set(null, false);
        return new AndroidHost();
    }
}

package com.tallato.ipv6lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * On a device one Application lives as long as the process, and the app's classes keep the context
 * they took from it when they loaded. Robolectric makes a new Application for every test in the
 * same class loader, so before each test this points those statics at the test's Application and
 * starts it again, as a new process would.
 */
public class SameProcess {

    private static final String[] CLASSES_WITH_CONTEXT = {
        "com.tallato.ipv6lib.storageUtils", "com.tallato.ipv6lib.networkUtilities", "com.tallato.ipv6lib.timeUtils",
        "com.tallato.ipv6lib.Target", "com.tallato.ipv6lib.HealthGridPopulator", "com.tallato.ipv6lib.EditTarget",
        "com.tallato.ipv6lib.proParentActivity", "com.tallato.ipv6lib.v6news",
        "com.tallato.ipv6MorePro.HealthGridPopulatorPro", "com.tallato.ipv6MorePro.showLog",
        "com.tallato.ipv6MorePro.AlarmUtils", "com.tallato.ipv6MorePro.GoogleDriveSyncBaseActivity",
    };

    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String name : CLASSES_WITH_CONTEXT) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == Context.class) {
                    f.setAccessible(true);
                    f.set(null, app);
                }
            }
        }
        storageUtils.settings = app.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
        storageUtils.editor = storageUtils.settings.edit();
        networkUtilities.cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        app.onCreate();
        return app;
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(50);
        }
    }
}

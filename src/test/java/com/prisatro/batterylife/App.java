package com.prisatro.batterylife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.prisatro.batterylife.Parts.BatteryService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the app as Android does: the launcher intent from the manifest opens MainActivity, and
 * the service that it asks for is created from the recorded intent. The battery is the device's,
 * given as the system gives it, by a sticky ACTION_BATTERY_CHANGED.
 */
final class App {
    private App() {
    }

    static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    static void battery(int level, int status, int health) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        intent.putExtra(BatteryManager.EXTRA_HEALTH, health);
        intent.putExtra(BatteryManager.EXTRA_VOLTAGE, 4012);
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, 312);
        intent.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        application().sendStickyBroadcast(intent);
        idle();
    }

    static void discharging(int level) {
        battery(level, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_HEALTH_GOOD);
    }

    static ActivityController<MainActivity> launch() {
        Intent launcher = application().getPackageManager()
                .getLaunchIntentForPackage(application().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        idle();
        return controller;
    }

    /** Creates the service that the activity asked for, as Android would after onCreate. */
    static ServiceController<BatteryService> startRequestedService() {
        Intent started = shadowOf(application()).getNextStartedService();
        ServiceController<BatteryService> controller =
                Robolectric.buildService(BatteryService.class, started).create().startCommand(0, 1);
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

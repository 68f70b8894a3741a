/*
 * Tests BatteryService through the running app. Each test sets a sticky battery reading, launches
 * MainActivity and then creates the service from the start request the activity recorded. It then
 * drives level drops and simulated time to check the time-left text on screen and in the
 * foreground notification. Broadcasts are delivered only when the main looper is idled, which
 * App's helpers do after each step. Readings sent before start() are what the activity and service
 * see first.
 */
package com.prisatro.batterylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.prisatro.batterylife.Parts.BatteryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.prisatro.batterylife")
public class BatteryServiceTest {
    /**
     * Set by start() in each test. The activity supplies the time-left text and clock image. The
     * controller gives the foreground notification and is used to destroy the service.
     */
    private MainActivity activity;
    private ServiceController<BatteryService> service;

    /**
     * The activity must be launched first: its onCreate records the start request that
     * startRequestedService turns into a running service, so the reverse order would find no
     * intent to build from.
     */
    private void start() {
        activity = App.launch().get();
        service = App.startRequestedService();
    }

    private String timeLeft() {
        return ((TextView) activity.findViewById(R.id.time_left_text)).getText().toString();
    }

    private int clockVisibility() {
        return activity.findViewById(R.id.time_img).getVisibility();
    }

    private Notification notification() {
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    /**
     * Moves the test clock forward ten minutes without waiting, so the next level drop is measured
     * as ten minutes after the previous reading.
     */
    private void tenMinutesPass() {
        SystemClock.sleep(Duration.ofMinutes(10).toMillis());
    }

    @Test
    public void timeLeftIsEstimatedFromTheLastDrop() {
        // Charging at start: the time-left field stays empty and the clock image hidden until a
        // discharging reading arrives.
        App.battery(57, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_GOOD);
        start();
        assertEquals("", timeLeft());
        assertEquals(View.INVISIBLE, clockVisibility());

        // The first discharging reading only gives a reference level and time, so no estimate can
        // be shown yet.
        App.discharging(80);
        assertEquals("Time left: calculating...", timeLeft());
        assertEquals(View.VISIBLE, clockVisibility());

        tenMinutesPass();
        // One level in ten minutes with 79 left gives 79 × 10 = 790 minutes, shown as 13 h 10 m.
        // Repeating the same level must leave the text unchanged.
        App.discharging(79);
        assertEquals("Time left: 13 h 10 m", timeLeft());
        App.discharging(79);
        assertEquals("Time left: 13 h 10 m", timeLeft());
    }

    @Test
    public void timeLeftRules() {
        // Sent before start, so the service's first reading is already a discharge.
        App.discharging(80);
        start();
        assertEquals("Time left: calculating...", timeLeft());
        // charging clears the reference: the next discharge starts again from calculating
        tenMinutesPass();
        App.battery(80, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_HEALTH_GOOD);
        assertEquals("", timeLeft());
        App.discharging(79);
        assertEquals("Time left: calculating...", timeLeft());
        // only the latest drop counts, scaled to the level left: 5 minutes for 2 levels, 76 left
        tenMinutesPass();
        App.discharging(78);
        SystemClock.sleep(Duration.ofMinutes(5).toMillis());
        // Only the 78 to 76 step is used: 5 minutes over 2 levels is 2.5 minutes per level, and 76
        // × 2.5 = 190 minutes, shown as 3 h 10 m. The earlier ten-minute step is not averaged in.
        App.discharging(76);
        assertEquals("Time left: 3 h 10 m", timeLeft());
        // the activity's request is answered with the last text
        activity.sendBroadcast(new Intent("prisatro.batterylife.android.java.NEED_TIME_LEFT"));
        // Runs the main looper so the service handles the request and the activity receives the
        // answer before the text is read.
        App.idle();
        assertEquals("Time left: 3 h 10 m", timeLeft());
    }

    @Test
    public void notificationShowsLevelAndTimeLeft() {
        App.battery(57, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_GOOD);
        start();
        Notification n = notification();
        assertEquals("Battery Life: 57 %", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Status: Charging", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.drawable.battery_level, n.icon);
        // The icon level is asserted one above the battery level: 57 gives 58.
        assertEquals(58, n.iconLevel);
        // The drawables are distinct objects, so the large icon is compared with the launcher
        // mipmap bitmap to bitmap.
        BitmapDrawable launcher = (BitmapDrawable) activity.getResources().getDrawable(R.mipmap.ic_launcher_new);
        BitmapDrawable large = (BitmapDrawable) n.getLargeIcon().loadDrawable(activity);
        assertTrue(launcher.getBitmap().sameAs(large.getBitmap()));
        // Tapping the notification must open MainActivity; the pending intent's saved intent is
        // checked for its component.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        App.discharging(80);
        assertEquals("Time left: calculating...", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        NotificationManager manager = (NotificationManager) App.application().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted while the service runs, and destroying the service
        // must remove it.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        service.destroy();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void exitStopsTheServiceAndClosesTheScreen() {
        App.discharging(57);
        start();
        // Exit must both send a stop request for BatteryService and finish the activity.
        activity.findViewById(R.id.exit_btn).performClick();
        Intent stopped = shadowOf(activity).getNextStoppedService();
        assertEquals(BatteryService.class.getName(), stopped.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The stop is only recorded and the service object stays alive, so its one request
        // receiver remains registered until the controller destroys the service.
        assertEquals(1, timeLeftReceivers());
        service.destroy();
        assertEquals(0, timeLeftReceivers());
    }

    /**
     * Counts receivers registered on the application whose filter accepts the activity's time-left
     * request action.
     */
    private static long timeLeftReceivers() {
        return shadowOf(App.application()).getRegisteredReceivers().stream()
                .filter(w -> w.getIntentFilter().hasAction("prisatro.batterylife.android.java.NEED_TIME_LEFT"))
                .count();
    }
}

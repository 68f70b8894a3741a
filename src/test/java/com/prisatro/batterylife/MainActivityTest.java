/*
 * Tests MainActivity's screen from launch through teardown. Each test first sends a sticky
 * discharging reading so the activity shows values at once, then launches through App. The tests
 * cover readings, their update from later broadcasts, the health and status words, and the energy,
 * about and share actions. The tests check what the user would see or what intent is started.
 * Receivers the activity registers must be gone after destroy.
 */
package com.prisatro.batterylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every screen value is compared as a plain string, so spans and styling in the text do not
     * affect the checks.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenShowsTheReadings() {
        // The sticky reading must exist before launch so the activity's registration delivers it
        // at once.
        App.discharging(57);
        MainActivity activity = App.launch().get();
        assertEquals("57 %", text(activity, R.id.BatteryLevel));
        assertEquals(57, ((ProgressBar) activity.findViewById(R.id.BatteryLevel_ProgressBar)).getProgress());
        // App sends 4012 and 312. Voltage is in millivolts and temperature in tenths of a degree,
        // so they read 4.012 V and 31.2 °C.
        assertEquals("Voltage: 4.012 V", text(activity, R.id.voltage_text));
        assertEquals("Technology: Li-ion", text(activity, R.id.technology_text));
        assertEquals("Temperature: 31.2 \u00b0C", text(activity, R.id.temperature_text));
        assertEquals("Status: Discharging", text(activity, R.id.charging_discharging_text));
        assertEquals("Health: Good", text(activity, R.id.health_text));
    }

    @Test
    public void adBannerIsInTheLayout() {
        App.discharging(57);
        MainActivity activity = App.launch().get();
        // Only the view's type in the layout is checked; no ad loading is asserted.
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
    }

    @Test
    public void readingsFollowBroadcasts() {
        App.discharging(57);
        ActivityController<MainActivity> controller = App.launch();
        MainActivity activity = controller.get();
        // A new sticky reading replaces the one from before launch, and the screen follows it
        // without relaunching.
        App.battery(56, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_COLD);
        assertEquals("56 %", text(activity, R.id.BatteryLevel));
        assertEquals("Status: Charging", text(activity, R.id.charging_discharging_text));
        assertEquals("Health: Cold", text(activity, R.id.health_text));

        // Power connect and disconnect broadcasts switch the status text alone, without a new
        // battery reading.
        activity.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        App.idle();
        assertEquals("Status: Discharging", text(activity, R.id.charging_discharging_text));
        activity.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        App.idle();
        assertEquals("Status: Charging", text(activity, R.id.charging_discharging_text));

        // No service is started in this test, so once the activity is destroyed no receiver of any
        // kind may remain registered.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(App.application()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void healthWordsAndChargingStates() {
        App.discharging(57);
        MainActivity activity = App.launch().get();
        // Health codes are paired with words by index. The trailing 0 matches no constant and must
        // give an empty word.
        int[] healths = {BatteryManager.BATTERY_HEALTH_UNKNOWN, BatteryManager.BATTERY_HEALTH_COLD,
                BatteryManager.BATTERY_HEALTH_DEAD, BatteryManager.BATTERY_HEALTH_GOOD,
                BatteryManager.BATTERY_HEALTH_OVERHEAT, BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE,
                BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE, 0};
        String[] words = {"Unknown", "Cold", "Dead", "Good", "Overheat", "Over voltage", "Unspecified failure", ""};
        for (int i = 0; i < healths.length; i++) {
            App.battery(57, BatteryManager.BATTERY_STATUS_DISCHARGING, healths[i]);
            assertEquals("Health: " + words[i], text(activity, R.id.health_text));
        }
        int[] statuses = {BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_STATUS_FULL,
                BatteryManager.BATTERY_STATUS_NOT_CHARGING};
        // Full counts as Charging, and not charging counts as Discharging.
        String[] states = {"Charging", "Charging", "Discharging"};
        for (int i = 0; i < statuses.length; i++) {
            App.battery(57, statuses[i], BatteryManager.BATTERY_HEALTH_GOOD);
            assertEquals("Status: " + states[i], text(activity, R.id.charging_discharging_text));
        }
    }

    @Test
    public void energySavingsOpensPowerUsageWhereItResolves() {
        App.discharging(57);
        MainActivity activity = App.launch().get();
        activity.findViewById(R.id.energy_savings_btn).performClick();
        // Nothing resolves the power usage action yet, so the click must start no activity instead
        // of failing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_USAGE_SUMMARY);
        // Implicit activity starts only match filters that carry the default category, so it is
        // added for the click to resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName settings = new ComponentName("com.android.settings", "PowerUsageSummary");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(settings, filter);
        activity.findViewById(R.id.energy_savings_btn).performClick();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aboutShowsLinksAndShare() {
        App.discharging(57);
        MainActivity activity = App.launch().get();
        activity.findViewById(R.id.about_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("About", shadowOf(dialog).getTitle().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        LinearLayout rows = (LinearLayout) shadowOf(dialog).getView();
        // Rows in order: rate link, all-apps link, share row.
        assertEquals(3, rows.getChildCount());

        TextView rate = (TextView) rows.getChildAt(0);
        URLSpan[] links = ((Spanned) rate.getText()).getSpans(0, rate.length(), URLSpan.class);
        assertEquals(activity.getString(R.string.url), links[0].getURL());
        // Clicking the span must open its URL with a view intent.
        links[0].onClick(rate);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        TextView allApps = (TextView) rows.getChildAt(1);
        assertEquals(1, ((Spanned) allApps.getText()).getSpans(0, allApps.length(), URLSpan.class).length);

        // The third row is clickable itself. It starts a plain-text share whose text is the app
        // name followed by the url string.
        rows.getChildAt(2).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Battery Life " + activity.getString(R.string.url), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}

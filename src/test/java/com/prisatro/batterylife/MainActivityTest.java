package com.prisatro.batterylife;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenShowsTheReadings() {
        App.discharging(57);
        MainActivity activity = App.launch().get();
        assertEquals("57 %", text(activity, R.id.BatteryLevel));
        assertEquals(57, ((ProgressBar) activity.findViewById(R.id.BatteryLevel_ProgressBar)).getProgress());
        assertEquals("Voltage: 4.012 V", text(activity, R.id.voltage_text));
        assertEquals("Technology: Li-ion", text(activity, R.id.technology_text));
        assertEquals("Temperature: 31.2 \u00b0C", text(activity, R.id.temperature_text));
        assertEquals("Status: Discharging", text(activity, R.id.charging_discharging_text));
        assertEquals("Health: Good", text(activity, R.id.health_text));
    }
}

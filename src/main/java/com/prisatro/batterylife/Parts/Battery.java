/*
 * Reads battery values from the last sticky ACTION_BATTERY_CHANGED intent, which it gets by
 * registering a null receiver. The constructor takes one snapshot and update replaces it. Every
 * getter reads the stored snapshot, so callers must call update to see newer values. The getters
 * turn raw extras into display units and strings.
 */
package com.prisatro.batterylife.Parts;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class Battery
{
    private Context context;
    private Intent batteryIntent;

    public Battery(Context context)
    {
        this.context=context;
        // With a null receiver, nothing is registered; the call just returns the current sticky
        // intent, so no unregister call is needed.
        batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
    public void update()
    {
        batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Returns the raw level extra, not a percentage, or -1 if it is absent. BatteryService
     * compares these raw values between snapshots.
     */
    public int getBatteryLastLevel()
    {
        return batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    }
    /**
     * Divides level by scale and turns the result into a percentage. For example, level 45 on
     * scale 100 gives 0.45, returned as 45.0.
     */
    public float getBatteryLevel() {
        int level = -1; int scale = -1;
        try {
            level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }catch (NullPointerException e){}
        float batteryPct = level / (float) scale;
        return batteryPct * 100;
    }
    public String getBatteryLevelText() {
        // The cast truncates, so 45.9 shows as "45 %".
        return String.valueOf((int)getBatteryLevel())+" %";
    }
    public boolean isCharging()
    {
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery also counts as charging.
        return status== BatteryManager.BATTERY_STATUS_CHARGING || status==BatteryManager.BATTERY_STATUS_FULL;
    }
    public String getTechnology()
    {
        return batteryIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
    }
    public float getTemperature()
    {
        // The extra is in tenths of a degree Celsius, so 253 gives 25.3.
        return batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)/10.0F;
    }
    public String getTemperatureText()
    {
        return getTemperature()+" \u00b0C";
    }
    public float getVoltage()
    {
        // The extra is in millivolts, so 4200 gives 4.2.
        return batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)/1000.0F;
    }
    public String getVoltageText()
    {
        return getVoltage()+" V";
    }
    public int getHealth()
    {
        return batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH,0);
    }
    /**
     * t is in seconds, and minutes holds the whole minutes after the hours. For example, 7500
     * gives "2 h 5 m".
     */
    public String getTimeLeftString(long t,String h,String m)
    {
        long minutes=t%3600/60;
        // Integer division drops the leftover seconds, so 7559 still gives 2 h 5 m.
        long hours = t/3600;
        return hours+" "+h+" "+minutes+" "+m;
    }

}

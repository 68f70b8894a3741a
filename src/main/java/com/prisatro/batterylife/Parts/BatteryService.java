/*
 * Runs a sticky foreground service that estimates the remaining battery time. It publishes the
 * estimate in an ongoing notification and in a TIME_LEFT broadcast that MainActivity reads.
 * onCreate registers one receiver for battery changes and NEED_TIME_LEFT requests. That receiver
 * and onStartCommand both call Time_left and broadcast its result. Time_left keeps a reference
 * level and time between calls and clears them while charging. While discharging, each level
 * change scales the elapsed time up to the remaining level.
 */
package com.prisatro.batterylife.Parts;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;

import com.prisatro.batterylife.MainActivity;
import com.prisatro.batterylife.R;

public class BatteryService extends Service
{
    /**
     * The launcher icon, decoded once in onCreate and reused as the notification's large icon.
     */
    private Bitmap bitmap;
    private Battery battery;
    /**
     * The wall-clock milliseconds when the reference level was taken. It is 0 when there is no
     * reference.
     */
    private long BatteryLastTime=0;
    private BroadcastReceiver timeLeftReceiver;
    /**
     * The raw level at the reference time, or -1 when no reference is held. It is set and cleared
     * together with BatteryLastTime.
     */
    private int BatteryLastValue=-1;
    /**
     * The last text returned. It is replayed while the level is unchanged and is empty while
     * charging.
     */
    private String time_left_text="";
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but cannot bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent timeLeftIntent= new Intent("prisatro.batterylife.android.java.TIME_LEFT");
        timeLeftIntent.putExtra("prisatro.batterylife.android.java.TIME_LEFT_STATUS",Time_left());
        sendBroadcast(timeLeftIntent);
        // START_STICKY asks the system to recreate the service after it is killed. The new
        // instance starts with fresh reference fields.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        battery=new Battery(BatteryService.this);
        Drawable drawable=getResources().getDrawable(R.mipmap.ic_launcher_new);
        bitmap=((BitmapDrawable)drawable).getBitmap();
        timeLeftReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intent timeLeftIntent= new Intent("prisatro.batterylife.android.java.TIME_LEFT");
                timeLeftIntent.putExtra("prisatro.batterylife.android.java.TIME_LEFT_STATUS",Time_left());
                sendBroadcast(timeLeftIntent);
            }
        };
        // Battery changes and NEED_TIME_LEFT requests are handled the same way, so both refresh
        // the notification and the activity's text. The sticky battery intent is also delivered
        // right after registration.
        IntentFilter inf=new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        inf.addAction("prisatro.batterylife.android.java.NEED_TIME_LEFT");
        registerReceiver(timeLeftReceiver,inf);
    }

    private String Time_left()
    {
        // Re-reads the snapshot first, so the charging test and the levels below describe the
        // current state.
        battery.update();
        if(!battery.isCharging())
           {
               // The first discharging call after start or after charging records the reference
               // and shows a calculating message, since one sample gives no rate.
               if (BatteryLastValue==-1)
               {
                   BatteryLastValue=battery.getBatteryLastLevel();
                   BatteryLastTime=System.currentTimeMillis();
                   NotificationBar((int)battery.getBatteryLevel(),getString(R.string.app_name)+": "+battery.getBatteryLevelText(),getString(R.string.time_left)+": "+getString(R.string.calculating)+"..." );
                   time_left_text=getString(R.string.time_left)+": "+getString(R.string.calculating)+"...";
                   return time_left_text;
               }
               else
               {
                   // If the level equals the reference, the previous text is returned and the
                   // notification is left unchanged, even though the elapsed time keeps growing.
                   if((BatteryLastValue-battery.getBatteryLastLevel())!=0)
                       {
                           // scale the time taken by the last level drop up to the remaining level
                           float dropsLeft=(float)battery.getBatteryLastLevel()/Math.abs(BatteryLastValue-battery.getBatteryLastLevel());
                           // For example, a drop from 80 to 79 over 600000 ms gives 79 drops left.
                           // The estimate is then 47400000 ms, shown as 13 h 10 m.
                           long millis=(long)((System.currentTimeMillis()-BatteryLastTime)*dropsLeft);
                           String time=battery.getTimeLeftString(millis/1000,getString(R.string.hour),getString(R.string.minute));
                           NotificationBar((int)battery.getBatteryLevel(),getString(R.string.app_name)+": "+battery.getBatteryLevelText(),getString(R.string.time_left)+": "+time);
                           // The new level and time become the reference, so the next estimate
                           // uses only the interval of the next drop.
                           BatteryLastValue=battery.getBatteryLastLevel();
                           BatteryLastTime=System.currentTimeMillis();
                           time_left_text=getString(R.string.time_left)+": "+time;
                           return time_left_text;
                       }
                       else
                       {
                           return time_left_text;
                       }
               }
           }
        else
           {
               // Clearing the reference makes the first discharging call after unplugging start a
               // new measurement instead of timing across the charge.
               BatteryLastValue=-1;
               BatteryLastTime=0;
               NotificationBar((int)battery.getBatteryLevel(),getString(R.string.app_name)+": "+battery.getBatteryLevelText(),getString(R.string.status)+": "+getString(R.string.charging));
               time_left_text="";
               return time_left_text;
           }
    }

    /**
     * Posts or replaces the foreground notification. Calling startForeground again with the same
     * id updates the notification already shown.
     */
    private void NotificationBar(int level,String title,String text)
    {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        // The second argument is the drawable level used when the small icon is a level list. It
        // is the percentage plus one, so 45 becomes 46.
        mBuilder.setOngoing(true).setSmallIcon(R.drawable.battery_level,level+1).setLargeIcon(bitmap).setContentTitle(title).setAutoCancel(false).setContentText(text);
        Intent resultIntent = new Intent(this, MainActivity.class);
        // With these flags, tapping the notification brings an existing MainActivity to the front
        // instead of stacking a new copy.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int notificationID=150396;
        // The same number is the request code here and the notification id below.
        // FLAG_UPDATE_CURRENT reuses the PendingIntent for that request code and refreshes its
        // extras.
        PendingIntent pi=PendingIntent.getActivity(this, notificationID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pi);
        Notification n = mBuilder.build();
        startForeground(notificationID, n);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the notification as the service stops. MainActivity's exit button reaches this
        // through stopService.
        stopForeground(true);
        unregisterReceiver(timeLeftReceiver);
    }
}

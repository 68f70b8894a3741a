/*
 * Shows the device's battery readings in one screen and keeps them current while the activity
 * lives. onCreate binds the views, takes a first reading through Battery, and then registers two
 * receivers. One receiver refreshes every field on battery changes and sets the status text on
 * plug events. The other shows the time-left text that BatteryService broadcasts. The activity
 * starts that service, then sends a NEED_TIME_LEFT broadcast, which the service's receiver answers
 * with a TIME_LEFT broadcast. Both receivers are unregistered in onDestroy, and the exit button
 * stops the service before finishing.
 */
package com.prisatro.batterylife;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.prisatro.batterylife.Abstract.AbstractReceiver;
import com.prisatro.batterylife.Parts.Battery;
import com.prisatro.batterylife.Parts.BatteryService;

public class MainActivity extends AppCompatActivity {
    private TextView battery_lvl;
    private ProgressBar battery_lvl_progressBar;
    private TextView technology;
    private TextView temperature;
    private TextView voltage;
    private TextView status;
    private TextView health;
    private TextView time_left;
    private Button energy_savings_btn;
    private Button exit_btn;
    private Button about_btn;
    private ImageView time_left_img;
    /**
     * Holds the battery reading. It is created in onCreate, and UiDataUpdate refreshes it before
     * reading any value from it.
     */
    private Battery battery;
    /**
     * Registered in Receivers and unregistered in onDestroy, so Receivers has to run during
     * onCreate for the unregister call to find it.
     */
    private AbstractReceiver receiver;
    /**
     * Shows the service's TIME_LEFT broadcasts in time_left. It is registered and unregistered in
     * the same places as receiver.
     */
    private BroadcastReceiver time_left_receiver;
    /**
     * Binds each view from activity_main and wires the three buttons. It must run after
     * setContentView, because findViewById searches the content view. It must also run before
     * UiDataUpdate, which writes to these views.
     */
    private void InitUI()
    {
        battery_lvl= (TextView) findViewById(R.id.BatteryLevel);
        battery_lvl_progressBar = (ProgressBar) findViewById(R.id.BatteryLevel_ProgressBar);
        voltage = (TextView) findViewById(R.id.voltage_text);
        technology = (TextView) findViewById(R.id.technology_text);
        temperature = (TextView) findViewById(R.id.temperature_text);
        status= (TextView) findViewById(R.id.charging_discharging_text);
        health= (TextView) findViewById(R.id.health_text);
        time_left=(TextView)findViewById(R.id.time_left_text);
        time_left_img=(ImageView)findViewById(R.id.time_img);
        energy_savings_btn=(Button)findViewById(R.id.energy_savings_btn);
        energy_savings_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent powerUsageIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                // Resolving first means startActivity is called only when some installed activity
                // handles the power usage summary action. Starting an intent that nothing handles
                // would throw ActivityNotFoundException.
                ResolveInfo resolveInfo = getPackageManager().resolveActivity(powerUsageIntent, 0);
                if (resolveInfo != null)
                {
                    startActivity(powerUsageIntent);
                }

            }
        });
        exit_btn=(Button)findViewById(R.id.exit_btn);
        exit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity alone would leave the started service running with its
                // notification. Stopping it first ends the service, whose onDestroy removes that
                // notification.
                stopService();
                finish();
            }
        });
        about_btn=(Button)findViewById(R.id.about_btn);
        about_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                About();

            }
        });
    }

    /**
     * Builds the about dialog in code: a vertical layout of three text rows with shared margins.
     * The OK button has no listener, so it just dismisses the dialog.
     */
    private void About()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNeutralButton("OK",null);
        builder.setTitle(R.string.about);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // One LayoutParams object is passed to all three addView calls, so a margin changed here
        // changes every row.
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin=10;
        layoutParams.bottomMargin=10;
        layoutParams.leftMargin=20;
        TextView rate_app=new TextView(this);
        rate_app.setText(R.string.rate_app);
        rate_app.setClickable(true);
        // LinkMovementMethod makes any links in the string resource respond to taps. The first two
        // rows have no click listener of their own.
        rate_app.setMovementMethod(LinkMovementMethod.getInstance());
        linearLayout.addView(rate_app,layoutParams);
        TextView all_app=new TextView(this);
        all_app.setText(R.string.prisatro_all_apps);
        all_app.setClickable(true);
        all_app.setMovementMethod(LinkMovementMethod.getInstance());
        linearLayout.addView(all_app,layoutParams);

        TextView share_app=new TextView(this);
        share_app.setText(R.string.share_app);
        share_app.setClickable(true);
        share_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the app name and the url string resource as plain text to whichever app
                // handles ACTION_SEND.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name)+" "+getString(R.string.url));
                sendIntent.setType("text/plain");
                startActivity(sendIntent);

            }
        });
        linearLayout.addView(share_app,layoutParams);
        builder.setView(linearLayout);
        AlertDialog alertDialog=builder.create();
        alertDialog.show();
    }
    /**
     * Re-reads the sticky battery intent and rewrites every battery view from it. It runs once
     * from onCreate and again on each ACTION_BATTERY_CHANGED broadcast.
     */
    private void UiDataUpdate()
    {
        battery.update();
        battery_lvl.setText(battery.getBatteryLevelText());
        // The percentage is truncated for the bar. For example, level 45 on scale 100 gives 45.0
        // and progress 45.
        battery_lvl_progressBar.setProgress((int) battery.getBatteryLevel());
        voltage.setText(getString(R.string.voltage)+": "+battery.getVoltageText());
        technology.setText(getString(R.string.technology)+": "+battery.getTechnology());
        temperature.setText(getString(R.string.temperature)+": "+battery.getTemperatureText());
        // Uses the same charging test that BatteryService uses to choose between its estimate and
        // its charging text.
        if(battery.isCharging())
        {
            status.setText(getString(R.string.status)+": "+getString(R.string.charging));
        }
        else
        {
            status.setText(getString(R.string.status)+": "+getString(R.string.discharging));
        }
        // The label is written first, and the switch appends the health name to it. A health code
        // outside the seven listed cases leaves only the label.
        health.setText(getString(R.string.health)+": ");
        switch (battery.getHealth())
        {
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                health.setText(health.getText()+getString(R.string.health_unknown));
                break;
            case BatteryManager.BATTERY_HEALTH_COLD:
                health.setText(health.getText()+getString(R.string.health_cold));
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                health.setText(health.getText()+getString(R.string.health_dead));
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                health.setText(health.getText()+getString(R.string.health_good));
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                health.setText(health.getText()+getString(R.string.health_overheat));
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                health.setText(health.getText()+getString(R.string.health_over_voltage));
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                health.setText(health.getText()+getString(R.string.health_unspecified_failure));
                break;
        }
    }
    /**
     * The order matters. Views must be bound before UiDataUpdate writes to them. The battery field
     * must exist before UiDataUpdate and before the receivers, because their first battery-change
     * delivery calls UiDataUpdate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        InitUI();
        battery=new Battery(this);
        UiDataUpdate();
        Receivers();
        startService();
        // The service's receiver answers NEED_TIME_LEFT with a TIME_LEFT broadcast, which
        // time_left_receiver shows.
        sendBroadcast(new Intent("prisatro.batterylife.android.java.NEED_TIME_LEFT"));
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
    @Override
    protected void onDestroy() {
        // Both receivers were registered by Receivers during onCreate, so they are unregistered
        // here to avoid leaking them past the destroyed activity.
        unregisterReceiver(receiver);
        unregisterReceiver(time_left_receiver);
        super.onDestroy();
    }

    /**
     * Registers both receivers without a handler, so their callbacks run on the main thread and
     * can touch views directly.
     */
    private void Receivers()
    {
        receiver= new AbstractReceiver() {
            @Override
            public void update(Intent i) {
                // ACTION_BATTERY_CHANGED is sticky, so registering for it delivers the current
                // value at once. This branch therefore also runs right after registration.
                if(i.getAction().equals(Intent.ACTION_BATTERY_CHANGED))
                {
                    UiDataUpdate();
                }
                // The status changes right away on plug events, without waiting for a battery
                // update.
                if(i.getAction().equals(Intent.ACTION_POWER_CONNECTED))
                {
                    status.setText(getString(R.string.status)+": "+getString(R.string.charging));

                }
                if(i.getAction().equals(Intent.ACTION_POWER_DISCONNECTED))
                {
                    status.setText(getString(R.string.status)+": "+getString(R.string.discharging));

                }
            }
        };
        IntentFilter i= new IntentFilter();
        i.addAction(Intent.ACTION_POWER_CONNECTED);
        i.addAction(Intent.ACTION_POWER_DISCONNECTED);
        i.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(receiver,i);
        time_left_receiver= new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent!=null)
                {
                    String msg=intent.getStringExtra("prisatro.batterylife.android.java.TIME_LEFT_STATUS");
                    time_left.setText(msg);
                    // The service sends an empty string while charging, and that hides the time
                    // image. Any other text, including the calculating message, shows it.
                    if(msg.equals(""))
                            time_left_img.setVisibility(View.INVISIBLE);
                    else time_left_img.setVisibility(View.VISIBLE);
                }
            }
        };
        registerReceiver(time_left_receiver,new IntentFilter("prisatro.batterylife.android.java.TIME_LEFT"));
    }


    /**
     * Starting an already running service creates no second instance. It calls onStartCommand
     * again, which rebroadcasts the current time-left text.
     */
    private void startService() {
        Intent intent=new Intent(this, BatteryService.class);
        startService(intent);
    }
    private void stopService() {
        Intent intent=new Intent(this, BatteryService.class);
        stopService(intent);
    }
}

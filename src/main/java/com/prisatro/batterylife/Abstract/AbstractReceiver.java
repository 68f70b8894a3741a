/*
 * Lets a subclass handle each broadcast through one update method that gets the intent but not the
 * context.
 */
package com.prisatro.batterylife.Abstract;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class AbstractReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context,final Intent intent) {
        update(intent);
    }
    public abstract void update(final Intent i);
}

/*
 * Handles two broadcast kinds by action. Battery changes become a 0-100 percentage stored in
 * AppStore under "battery_broadcast_value_action". Minute ticks become an EventBus message of type
 * "refresh_time_action". Any other action is ignored.
 */
package com.nornenix.ebook.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.nornenix.ebook.app.display.AppStore;
import com.nornenix.ebook.app.utils.EventMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * The reader's runtime receiver: keeps the battery level (0-100) in AppStore for the page labels and
 * posts "refresh_time_action" on every minute tick so the clock is redrawn.
 */
public class BatteryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            // The scale defaults to 100 when absent and is clamped to at least 1, so the division
            // below never divides by zero.
            int scale = Math.max(1, intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
            // Multiplying before the integer division keeps precision: level 45 on scale 50 gives
            // 4500 / 50 = 90. A missing level reads as 0.
            AppStore.getInstance().put("battery_broadcast_value_action", intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale);
        } else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            EventMessage<Object> message = new EventMessage<>();
            message.setType("refresh_time_action");
            EventBus.getDefault().post(message);
        }
    }
}

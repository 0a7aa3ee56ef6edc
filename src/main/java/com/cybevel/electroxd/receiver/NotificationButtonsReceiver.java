/*
 * Forwards every broadcast it receives to PlayerService as a start intent carrying the same action
 * string, so onStartCommand decides what the button does; extras are not passed on.
 */
package com.cybevel.electroxd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cybevel.electroxd.services.PlayerService;

/**
 * Gets the notification's button presses and hands their action to PlayerService.
 */
public class NotificationButtonsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, PlayerService.class).setAction(intent.getAction()));
    }
}

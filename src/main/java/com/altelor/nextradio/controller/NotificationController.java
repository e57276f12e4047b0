/*
 * Base class for the push notification controllers. Subclasses implement displayNotification and
 * use the stored Context. It can also remove a posted notification at a given wall-clock time. It
 * does this by registering a one-shot receiver for an action unique to that notification id, then
 * setting an alarm that broadcasts the action.
 */
package com.altelor.nextradio.controller;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class NotificationController {
    private final static String CANCEL_NOTIFICATION_ACTION = "com.altelor.nextradio.controller.cancelnotificationbroadcast";
    static final int DEFAULT_ID = 0;
    private static final int CANCEL_REQUEST_CODE = 0;
    private static final int CANCEL_FLAGS = 0;
    private final Context context;

    NotificationController(Context context) {
        this.context = context;
    }

    void setNotificationExpirationTime(long timeSinceEpoch, int id) {
        BroadcastReceiver callback=createReceiver(id);
        Intent intent=createCancelNotificationIntent(id);
        // Request code and flags are zero for every id. The PendingIntents still differ because
        // their actions differ; for example, id 42 gets the action ending in "broadcast42".
        PendingIntent pintent = PendingIntent.getBroadcast(context, CANCEL_REQUEST_CODE, intent,
                CANCEL_FLAGS);
        AlarmManager alarm = (AlarmManager)(AlarmManager) context.getSystemService(Context.ALARM_SERVICE );
        // The receiver is registered before the alarm is set, so it is already listening when the
        // broadcast fires. It is registered on the controller's Context.
        context.registerReceiver( callback, new IntentFilter(createActionForIntent(id)) );
        alarm.set(AlarmManager.RTC_WAKEUP, timeSinceEpoch, pintent);
    }

    private Intent createCancelNotificationIntent(int id) {
        return new Intent(createActionForIntent(id));
    }

    private String createActionForIntent(int id) {
        return CANCEL_NOTIFICATION_ACTION + Integer.toString(id);
    }

    private BroadcastReceiver createReceiver(final int id){
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregisters itself first, so each receiver handles a single expiry and is not
                // left registered after the cancel.
                context.unregisterReceiver(this);
                cancelNotification(id);
            }
        };
    }

    private void cancelNotification(int id) {
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }

    public abstract void displayNotification();

    protected Context getContext() {
        return context;
    }
}

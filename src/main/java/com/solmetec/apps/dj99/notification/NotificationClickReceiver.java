package com.solmetec.apps.dj99.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solmetec.apps.dj99.ui.main.MainActivity;

/**
 * Receives the tap on the playback notification (its content intent) and brings the app back to
 * the front.
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    /**
     * MainActivity is the task's root once the splash has finished. REORDER_TO_FRONT moves the
     * running MainActivity to the front instead of starting a second one.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(mainIntent);
    }
}

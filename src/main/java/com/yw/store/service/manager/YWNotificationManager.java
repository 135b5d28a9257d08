/*
 * Posts one store notification that opens MainTabActivity and removes itself after 30 seconds.
 * Every call uses ID_UPDATE_COUNT, so a new notification replaces the previous one, and the
 * NotificationManager is looked up once and then cached.
 */
package com.yw.store.service.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.yw.store.MainTabActivity;
import com.yw.store.R;

public class YWNotificationManager {

    public static int ID_UPDATE_COUNT = 10000;

    private static NotificationManager sManager;

    private static synchronized NotificationManager getNotificationManager(final Context c) {
        if (sManager == null) {
            sManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return sManager;
    }

    public static void sendOneShotNotification(Context c, String title) {
        Notification notification = new Notification(R.drawable.notification_icon, title, System.currentTimeMillis());
        Intent intent = new Intent(c, MainTabActivity.class);
        // Request code 100 with FLAG_UPDATE_CURRENT reuses a single pending intent across calls.
        PendingIntent pendingintent = PendingIntent.getActivity(c, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(c, c.getString(R.string.app_name), title, pendingintent);

        notification.flags = Notification.FLAG_AUTO_CANCEL;

        final NotificationManager manager = getNotificationManager(c);
        manager.cancel(ID_UPDATE_COUNT);
        manager.notify(ID_UPDATE_COUNT, notification);

        // cancel after 30s
        Handler handler = new Handler();
        // new Handler() binds to the calling thread's Looper, so the caller needs one. The removal
        // targets the ID, so it also removes a newer notification posted in the meantime.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                manager.cancel(ID_UPDATE_COUNT);
            }
        }, 1000 * 30);

    }

}

/*
 * A bound service whose binder turns a "steps|coins" string into one ongoing notification. Each
 * sendState reuses NOTIFICATION_ID, so it replaces the previous notification, and onDestroy
 * cancels it.
 */
package vip.qufenqian.crayfish.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

/** Keeps today's steps and the coins they can be changed for in a notification. */
public class WalkingService extends Service {
    public static final int NOTIFICATION_ID = 1;
    public static final String CHANNEL_ID = "walking";
    public final WalkingBinder binder = new WalkingBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    public class WalkingBinder extends Binder {
        /** state is "steps|coins". */
        public void sendState(String state) {
            // split takes a regex, so the bar is escaped; "1200|0" gives ["1200", "0"] and the
            // fixed encouragement text, while "1200|30" gives a text naming 30 coins.
            String[] parts = state.split("\\|");
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O a notification needs a channel; creating one again with the same
                // id does not add a second channel, so this runs on every update.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "走路", NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(WalkingService.this, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(WalkingService.this);
            }
            // Ongoing keeps the notification from being swiped away, so only a later notify or the
            // cancel in onDestroy changes it.
            builder.setSmallIcon(android.R.drawable.ic_menu_directions)
                    .setContentTitle("今日已走" + parts[0] + "步")
                    .setContentText("0".equals(parts[1]) ? "继续加油" : "可领取" + parts[1] + "金币")
                    .setOngoing(true);
            manager.notify(NOTIFICATION_ID, builder.build());
        }
    }
}

/*
 * Builds and posts notifications through the system NotificationManager. The constructor makes
 * sure the SDK channel exists, builder applies the shared settings, and the two send methods
 * differ only in the big-picture style. Every notification gets a new id, so none replaces an
 * earlier one.
 */
package com.ew.sdk.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/** Posts the SDK's notifications (on its own channel). */
public class NotifyUtil {

    public static final String CHANNEL = "ew_sdk";
    /**
     * Static, so ids keep rising across all instances for the life of the process.
     */
    private static int nextId = 1;

    private final Context context;
    private final NotificationManager manager;

    public NotifyUtil(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android 8.0 on. Creating a channel that already exists
            // leaves it as it is, so constructing many instances is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Ads", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    private Notification.Builder builder(PendingIntent intent, int smallIcon, Bitmap largeIcon, String ticker,
            String title, String text, boolean vibrate, boolean sound, boolean light) {
        // From Android 8.0 a notification must name a channel, so the constructor that takes a
        // channel is used there and the older one below it.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
        // Each flag adds its system default: all three false gives 0, so there is no vibration,
        // sound or light.
        int defaults = (vibrate ? Notification.DEFAULT_VIBRATE : 0) | (sound ? Notification.DEFAULT_SOUND : 0)
                | (light ? Notification.DEFAULT_LIGHTS : 0);
        // Auto-cancel removes the notification once the user taps it.
        return builder.setContentIntent(intent).setSmallIcon(smallIcon).setLargeIcon(largeIcon)
                .setTicker(ticker).setContentTitle(title).setContentText(text).setDefaults(defaults)
                .setAutoCancel(true);
    }

    public void sendMessage(PendingIntent intent, int smallIcon, Bitmap largeIcon, String ticker, String title,
            String text, boolean vibrate, boolean sound, boolean light) {
        manager.notify(nextId++, builder(intent, smallIcon, largeIcon, ticker, title, text, vibrate, sound, light).build());
    }

    public void sendMessageBigPic(PendingIntent intent, int smallIcon, Bitmap largeIcon, Bitmap picture,
            String ticker, String title, String text, boolean vibrate, boolean sound, boolean light) {
        manager.notify(nextId++, builder(intent, smallIcon, largeIcon, ticker, title, text, vibrate, sound, light)
                .setStyle(new Notification.BigPictureStyle().bigPicture(picture)).build());
    }
}

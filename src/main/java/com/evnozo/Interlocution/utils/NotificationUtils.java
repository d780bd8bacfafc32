/*
 * Builds and posts the app's system notifications. builder, which both public methods use,
 * registers the channel on Android 8 and later and sets the small icon.
 * buildForegroundNotification adds the app name, the text and the ongoing flag and returns the
 * result. showNotification adds a tap action that views a URI and posts the notification itself.
 */
package com.evnozo.Interlocution.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/** System notifications, on one channel named after the app. */
public class NotificationUtils {

    private static final String CHANNEL_ID = "interlocution";

    private static NotificationCompat.Builder builder(Context context) {
        // Channels exist only from Android 8; registering the same id again does not add a second
        // channel, so this can run on every build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // A notification needs a small icon, so an app whose manifest sets none falls back to a
        // system chat icon.
        int icon = context.getApplicationInfo().icon;
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat);
    }

    /** The notification of a foreground service that shows text. */
    public static Notification buildForegroundNotification(Context context, String text) {
        return builder(context)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(text)
                .setOngoing(true)
                .build();
    }

    /** Posts a notification; tapping it opens uri (an in-app link or a web address). */
    public static void showNotification(Context context, String title, String content, String uri) {
        // A null uri is replaced before parsing.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri == null ? "" : uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE exists only from Android 6, and newer Android versions require pending
        // intents to declare their mutability.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // Masking keeps the low 31 bits of the clock, so the id is not negative. The value serves
        // as both the request code and the notification id. Notifications posted in different
        // milliseconds therefore keep their own intents and do not replace one another.
        int id = (int) (System.currentTimeMillis() & 0x7fffffff);
        Notification notification = builder(context)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent, flags))
                .build();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, notification);
    }
}

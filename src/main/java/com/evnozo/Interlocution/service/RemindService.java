/*
 * onStartCommand shows the reminder only for an ACTION_REMIND intent and then reschedules in every
 * case, so a start by the alarm both posts the notification and books the next one. schedule reads
 * the stored on/off switch and time of day each time it runs, so starting the service plainly
 * after the user changes them applies the change.
 */
package com.evnozo.Interlocution.service;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.evnozo.Interlocution.MainFrameActivity;
import com.evnozo.Interlocution.utils.PrefUtils;

import java.util.Calendar;

/**
 * The daily reminder. Started plainly, it sets an alarm for the reminder time the user chose (or
 * clears it when the reminder is off); started by that alarm, it posts the reminder, whose tap
 * opens the main screen with type 1, and sets the next day's alarm.
 */
public class RemindService extends Service {

    /**
     * This action is what tells a start by the alarm apart from a plain start.
     */
    static final String ACTION_REMIND = "com.evnozo.Interlocution.REMIND";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_REMIND.equals(intent.getAction())) {
            showReminder();
        }
        schedule();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void schedule() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // The same request code and intent are used each time, so this PendingIntent matches the
        // one set before: set replaces the earlier alarm and cancel clears it.
        PendingIntent alarm = PendingIntent.getService(this, 0,
                new Intent(this, RemindService.class).setAction(ACTION_REMIND), flags);
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        int minutes = PrefUtils.getRemindMinutes();
        // A negative minute count cancels the alarm, just as the switch being off does.
        if (!PrefUtils.isRemindOpen() || minutes < 0) {
            manager.cancel(alarm);
            return;
        }
        Calendar next = Calendar.getInstance();
        // minutes counts from midnight, so 450 gives hour 7 and minute 30.
        next.set(Calendar.HOUR_OF_DAY, minutes / 60);
        next.set(Calendar.MINUTE, minutes % 60);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // A time already reached today moves to tomorrow. This is also what pushes the alarm a day
        // ahead when it fires exactly at its time.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        // RTC_WAKEUP wakes the device at that wall-clock time. On newer Android, set is inexact,
        // so the reminder may come somewhat late.
        manager.set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), alarm);
    }

    private void showReminder() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are needed from Android O onward; creating the same channel id again does
            // not duplicate it.
            nm.createNotificationChannel(new NotificationChannel("interlocution",
                    getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // NEW_TASK is needed to start an activity from a non-activity context.
        Intent open = new Intent(this, MainFrameActivity.class).putExtra("type", 1)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // The fixed id 1 makes each day's reminder replace the previous one if it is still shown.
        nm.notify(1, new NotificationCompat.Builder(this, "interlocution")
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText("今日运势已更新，来看看吧")
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 1, open, flags))
                .build());
    }
}

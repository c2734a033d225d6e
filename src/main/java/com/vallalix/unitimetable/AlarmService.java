package com.vallalix.unitimetable;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;

/**
 * Marks the announcements for an update, so the next visit of the list fetches the feed, and
 * schedules its own next run.
 */
public class AlarmService extends Service {

    static final long INTERVAL = AlarmManager.INTERVAL_HOUR;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean(FragmentAnnouncements.NEED_UPDATE_FLAG, true).apply();

        PendingIntent next = PendingIntent.getService(this, 0, new Intent(this, AlarmService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + INTERVAL, next);

        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

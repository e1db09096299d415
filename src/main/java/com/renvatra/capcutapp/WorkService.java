package com.renvatra.capcutapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;

/**
 * Foreground service that keeps the process alive while background work runs (link downloads,
 * the app update download). It is reference-counted: each piece of work calls
 * MediaHelper.startWorkService(ctx) when it starts and WorkService.release(ctx) when it ends; the
 * service stops when the count falls back to zero. It shows one ongoing notification.
 */
public final class WorkService extends Service {
    public static final String CHANNEL_ID = "work";
    public static final int NOTIFICATION_ID = 1001;

    // Number of running pieces of work; guarded by WorkService.class.
    private static int users;

    /** Counts one more piece of work and starts the service when it is the first. */
    public static void acquire(Context context) {
        Context app = context.getApplicationContext();
        synchronized (WorkService.class) {
            users++;
            if (users > 1) {
                return;
            }
        }
        try {
            ContextCompat.startForegroundService(app, new Intent(app, WorkService.class));
        } catch (RuntimeException e) {
            // Starting a foreground service can be refused (e.g. from the background on newer
            // Android); the work itself still runs, only without the service.
            android.util.Log.w("WorkService", "could not start", e);
        }
    }

    /** Counts one piece of work as done and stops the service when none is left. */
    public static void release(Context context) {
        Context app = context.getApplicationContext();
        synchronized (WorkService.class) {
            if (users > 0) {
                users--;
            }
            if (users > 0) {
                return;
            }
        }
        app.stopService(new Intent(app, WorkService.class));
    }

    public static synchronized int activeCount() {
        return users;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Background work", NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("Creativity Pro")
                .setContentText("Working in the background…")
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC : 0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All work may have ended before the service came up.
        if (activeCount() == 0) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

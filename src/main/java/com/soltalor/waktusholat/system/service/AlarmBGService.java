/*
 * Runs as a sticky foreground service that shows a notification opening Main, and stops itself
 * when event 19 arrives on the shared EventBus. onCreate registers for event 19 and onDestroy
 * unregisters it, so the listener lives as long as the service. onStartCommand puts the service in
 * the foreground on each start.
 */
package com.soltalor.waktusholat.system.service;

import android.support.v4.app.NotificationCompat;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.soltalor.waktusholat.Main;
import com.soltalor.waktusholat.R;

import unnamed.EventBus;
import unnamed.NotificationFactory;

public class AlarmBGService extends Service implements EventBus.EventListener {

    private Notification createNotification() {
        CharSequence text = getText(R.string.app_notification);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, Main.class), 0);

        NotificationFactory.createChannel(this);
        return new NotificationCompat.Builder(this, "897812")
                .setSmallIcon(R.drawable.ic_notification)
                .setTicker(text)
                .setWhen(java.lang.System.currentTimeMillis())
                .setContentTitle(getText(R.string.app_name))
                .setContentText(text)
                .setContentIntent(contentIntent)
                .build();
    }

    @Override
    public void onEvent(int eventType, Object... params) {
        switch (eventType) {
            // event 19 asks the foreground service to stop
            case 19:
                stopForeground(true);
                stopSelf();
                break;
        }
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        EventBus.getInstance().register(this, 19);
    }

    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this, 19);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after killing it. Each start posts
        // under the same id 162389, so a repeated start updates the one notification instead of
        // adding another.
        startForeground(162389, createNotification());
        return Service.START_STICKY;
    }
}

package unnamed;

import android.support.v4.app.NotificationCompat;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.soltalor.waktusholat.R;
import com.soltalor.waktusholat.ui.ActivityReminderAlert;

public class NotificationFactory {

    /**
     * Creates the "897812" channel that the reminders and AlarmBGService post to (API 26+).
     */
    public static void createChannel(Context ctx) {
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("897812", ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * Builds a notification for prayer time reminders.
     * Clicking the notification launches ActivityReminderAlert.
     */
    public static synchronized Notification buildNotification(Context ctx, PrayerAlarmType type, int id) {
        String text = PrayerDisplayUtils.getAlertLabel(type);

        Intent alertIntent = new Intent(ctx, ActivityReminderAlert.class);
        alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        alertIntent.putExtra("alarmtype", type.toString());
        // The id is the request code. FLAG_UPDATE_CURRENT reuses a pending intent with the same id
        // and rewrites its alarmtype extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, id, alertIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // "897812" is the channel id. On API 26+ a channel with that id must exist, or the
        // notification is not shown, so createChannel makes it first.
        createChannel(ctx);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, "897812");
        return builder
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(ctx.getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .build();
    }

}

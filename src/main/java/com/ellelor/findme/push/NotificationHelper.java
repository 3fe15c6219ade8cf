/*
 * Posts one system notification for incoming IM messages while the app is in the background.
 * handleMessages asks NotificationFactory for an item per message and passes the first displayable
 * one to showNotification. showNotification wraps the item's Intent in a PendingIntent and posts
 * it through a lazily fetched NotificationManager. A single Notification.Builder is built once,
 * with a channel on Android O and later, and is reused for every post.
 */
package com.ellelor.findme.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.ellelor.findme.ForegroundTracker;
import com.ellelor.findme.R;
import com.ellelor.findme.notification.NotificationFactory;
import com.ellelor.findme.notification.NotificationItem;
import com.ellelor.findme.repo.AppSession;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class NotificationHelper {

    private NotificationHelper() {
    }

    /**
     * Eagerly created singleton; the private constructor keeps other classes from making more
     * instances.
     */
    private static NotificationHelper instance = new NotificationHelper();

    public static NotificationHelper getInstance() {
        return instance;
    }

    /**
     * Static counter used both as the PendingIntent request code and as the notification id; it
     * goes up after each post, so ids run 1000, 1001, 1002 and so on.
     */
    private static int notificationId = 1000;

    private NotificationManager notificationManager;


    private Notification.Builder builder;

    private void showNotification(String title, String content, Intent intent) {
        // Nothing is posted while the app is in the foreground, and the id counter does not
        // advance.
        if (ForegroundTracker.isAppForeground()) {
            return;
        }
        // The request code is the notification id, so each notification gets its own
        // PendingIntent and keeps its own extras.
        PendingIntent pi = PendingIntent.getActivity(AppSession.getAppContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = getNotificationBuilder().setContentIntent(pi)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .build();
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        getNotificationManager().notify(notificationId++, notification);
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) AppSession.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    private static final String CHANNEL_ID="DD_CHANNEL_ID_1";
    private static final String CHANNEL_NAME="DD_CHANNEL_NAME_1";

    private Notification.Builder getNotificationBuilder() {
        Notification.Builder ret;
        if (builder == null) {
            // Notification channels are required from API 26, so there sound and vibration are set
            // on the channel; older versions set them on the builder itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                //是否开启指示灯
                channel.enableLights(true);
                //是否支持震动
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{0, 300, 100});
                channel.setSound(Uri.parse("android.resource://" + AppSession.getAppContext().getPackageName() + "/raw/msg"), new AudioAttributes.Builder().build());
                //最后在notificationManager中创建该通知渠道
                getNotificationManager().createNotificationChannel(channel);
                ret = new Notification.Builder(AppSession.getAppContext(), CHANNEL_ID);
            } else {
                ret = new Notification.Builder(AppSession.getAppContext())
                        .setSound(Uri.parse("android.resource://" + AppSession.getAppContext().getPackageName() + "/raw/msg"))
                        .setVibrate(new long[]{0, 300, 100});
            }
            builder = ret;
            // These settings are applied only once and carry over to every later notification
            // built from the shared builder, so only title, text, time and intent vary.
            builder.setShowWhen(true).setSmallIcon(R.mipmap.ic_launcher);
        } else {
            ret = builder;
        }
        return ret;
    }

    public void handleMessages(List<IMMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        for (IMMessage message : messages) {
            NotificationItem notification = NotificationFactory.create(message);
            if (notification != null && notification.isDisplayable()) {
                showNotification(notification.getTitle(), notification.getContent(), notification.createIntent());
                // At most one notification is shown per batch: the loop stops at the first
                // displayable item, even when showNotification skips it because the app is in the
                // foreground.
                break;
            }
        }

    }
}

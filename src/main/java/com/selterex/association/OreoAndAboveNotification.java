/*
 * Registers the app's notification channel when constructed, and builds notifications on that
 * channel whose tap target comes from a class-name suffix. The constructor creates the channel
 * through getManager, and getONotification builds on the same channel ID, so the channel exists
 * before any builder uses it. Each built notification carries a one-shot pending intent that opens
 * either the named class or MainActivity.
 */
package com.selterex.association;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * Builds notifications on the app's channel, which API 26 and above require.
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public class OreoAndAboveNotification extends ContextWrapper {
    /**
     * Used both by the channel created in the constructor and by every builder, so these two must
     * always match.
     */
    private static final String ID = "association_notifications";
    private static final String NAME = "Association";
    private NotificationManager notificationManager;

    public OreoAndAboveNotification(Context base) {
        super(base);
        // Creating a channel that exists already changes nothing.
        getManager().createNotificationChannel(new NotificationChannel(ID, NAME, NotificationManager.IMPORTANCE_DEFAULT));
    }

    /**
     * The manager is fetched lazily and cached; the constructor is its first caller.
     */
    public NotificationManager getManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * A tap opens the class named by clickAction (".EventSeq"), or MainActivity when it names none.
     */
    public Notification.Builder getONotification(String title, String body, Uri soundUri, String clickAction) {
        Intent intent;
        try {
            // The suffix is appended to the package name, so ".EventSeq" gives
            // com.selterex.association.EventSeq. A null suffix yields a name ending in "null",
            // which fails to load and falls back to MainActivity.
            intent = new Intent(getApplicationContext(), Class.forName(getPackageName() + clickAction));
        } catch (ClassNotFoundException e) {
            intent = new Intent(getApplicationContext(), MainActivity.class);
        }
        // Intent matching compares actions, so a unique action per call keeps each pending intent
        // distinct. The one-shot intent of an earlier notification is then not reused.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        return new Notification.Builder(getApplicationContext(), ID)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new Notification.BigTextStyle().bigText(body))
                .setSound(soundUri)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.logolarge);
    }
}

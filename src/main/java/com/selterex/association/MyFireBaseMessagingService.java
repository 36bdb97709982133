/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification. Title, Message
 * and ClickAction are read from the data payload. ClickAction is appended to the package name to
 * find the activity to open, and MainActivity is used when no such class exists. Below Android O
 * the notification is built with NotificationCompat; from O on, OreoAndAboveNotification supplies
 * the builder and the manager. Both paths post with id 0, so each new notification replaces the
 * previous one.
 */
package com.selterex.association;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFireBaseMessagingService extends FirebaseMessagingService {
    /**
     * Overwritten on every incoming message.
     */
    String title, message, clickaction;

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        title = remoteMessage.getData().get("Title");
        message = remoteMessage.getData().get("Message");
        clickaction = remoteMessage.getData().get("ClickAction");
        remoteMessage.getNotification();
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent intent;

        try {
            // For example, a ClickAction of ".Profile" is looked up as the package name followed
            // by ".Profile". A missing ClickAction becomes the text "null", the lookup fails and
            // the catch opens MainActivity.
            intent = new Intent(getApplicationContext(), Class.forName(getPackageName() + clickaction));
        } catch (ClassNotFoundException e) {
            intent = new Intent(getApplicationContext(), MainActivity.class);
        }
        // A time-based action makes each intent distinct, so PendingIntent.getActivity with
        // request code 0 does not match an earlier pending intent.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.logolarge)
                    .setContentTitle(title)
                    .setSound(defaultSound)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
            Notification notification1 = builder.build();
            notification1.flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Id 0 means this notification replaces any earlier one from this service.
            manager.notify(0, notification1);
        } else {
            OreoAndAboveNotification notification1 = new OreoAndAboveNotification(this);
            Notification.Builder builder = notification1.getONotification(title,message,defaultSound,clickaction);
            Notification notification2 = builder.build();
            notification2.flags|=Notification.FLAG_AUTO_CANCEL;
            NotificationManager manager = notification1.getManager();
            manager.notify(0, notification2);
        }


    }
}

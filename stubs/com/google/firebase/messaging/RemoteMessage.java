// Stand-in for Firebase Cloud Messaging: a received push, built from its data map.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Null: every message here is a data message. */
    public Notification getNotification() {
        return null;
    }

    /** The notification part of a push; data messages have none. */
    public static class Notification {
        private Notification() {
        }
    }
}

package com.selterex.association;

/**
 * The body posted to fcm/send: {"data": {...}, "to": token}.
 */
public class NotificationSender {
    public Data data;
    public String to;

    public NotificationSender(Data data, String to) {
        this.data = data;
        this.to = to;
    }
}

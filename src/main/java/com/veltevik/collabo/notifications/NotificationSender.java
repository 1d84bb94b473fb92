package com.veltevik.collabo.notifications;

/**
 * The body FCM takes: {"data": ..., "to": device token}.
 */
public class NotificationSender
{
    private Data data;
    private String to;

    public NotificationSender(Data data, String to)
    {
        this.data = data;
        this.to = to;
    }
}

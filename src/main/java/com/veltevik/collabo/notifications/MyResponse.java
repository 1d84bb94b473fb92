package com.veltevik.collabo.notifications;

/**
 * FCM's answer; success is 1 when the notification was taken.
 */
public class MyResponse
{
    public int success;
}

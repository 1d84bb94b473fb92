package com.veltevik.collabo.notifications;

/**
 * The data part of a notification. Gson writes each field under its own name.
 */
public class Data
{
    private String sender;
    private String body;
    private String title;
    private String receiver;
    private int icon;
    private String type;

    public Data(String sender, String body, String title, String receiver, int icon, String type)
    {
        this.sender = sender;
        this.body = body;
        this.title = title;
        this.receiver = receiver;
        this.icon = icon;
        this.type = type;
    }
}

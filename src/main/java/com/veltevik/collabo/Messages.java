package com.veltevik.collabo;

/**
 * One chat message as stored under Messages/<uid>/<otherUid>/<messageID>. The database fills the
 * fields by name; forwardID and path are stored too but not read here.
 */
public class Messages
{
    private String from, to, message, type, name, messageID, time, date, receiverTime, receiverDate, readStatus, replyID;

    public Messages()
    {
    }

    public String getFrom()
    {
        return from;
    }

    public String getTo()
    {
        return to;
    }

    public String getMessage()
    {
        return message;
    }

    public String getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public String getMessageID()
    {
        return messageID;
    }

    public String getTime()
    {
        return time;
    }

    public String getDate()
    {
        return date;
    }

    public String getReceiverTime()
    {
        return receiverTime;
    }

    public String getReceiverDate()
    {
        return receiverDate;
    }

    public String getReadStatus()
    {
        return readStatus;
    }

    public String getReplyID()
    {
        return replyID;
    }
}

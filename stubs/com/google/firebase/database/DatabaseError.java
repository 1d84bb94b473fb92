// Stand-in for Firebase's realtime database client (not served here): the reason a listener was cancelled.
package com.google.firebase.database;

public class DatabaseError
{
    private final String message;

    public DatabaseError(String message)
    {
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }

    public DatabaseException toException()
    {
        return new DatabaseException(message);
    }
}

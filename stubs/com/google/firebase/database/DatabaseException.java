// Stand-in for Firebase's realtime database client (not served here): a database failure.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException
{
    public DatabaseException(String message)
    {
        super(message);
    }

    public DatabaseException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

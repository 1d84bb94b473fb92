// Stand-in for Firebase's realtime database client (not served here): listens at one path of the
// in-memory tree that FirebaseDatabase keeps.
package com.google.firebase.database;

import androidx.annotation.NonNull;

import java.util.List;

public class Query
{
    final FirebaseDatabase database;
    final List<String> path;

    Query(FirebaseDatabase database, List<String> path)
    {
        this.database = database;
        this.path = path;
    }

    /** Hears the current value, then every change at, above or below this path, until removed. */
    @NonNull
    public ValueEventListener addValueEventListener(@NonNull ValueEventListener listener)
    {
        database.addValueListener(path, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(@NonNull ValueEventListener listener)
    {
        database.addValueListener(path, listener, true);
    }

    /** Hears each existing child in key order, then each child added, changed or removed. */
    @NonNull
    public ChildEventListener addChildEventListener(@NonNull ChildEventListener listener)
    {
        database.addChildListener(path, listener);
        return listener;
    }

    public void removeEventListener(@NonNull ValueEventListener listener)
    {
        database.removeListener(path, listener);
    }

    public void removeEventListener(@NonNull ChildEventListener listener)
    {
        database.removeListener(path, listener);
    }

    @NonNull
    public DatabaseReference getRef()
    {
        return new DatabaseReference(database, path);
    }
}

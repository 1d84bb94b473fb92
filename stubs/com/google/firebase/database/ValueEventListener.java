// Stand-in for Firebase's realtime database client (not served here): hears the value at a path.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public interface ValueEventListener
{
    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}

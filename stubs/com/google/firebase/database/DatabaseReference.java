// Stand-in for Firebase's realtime database client (not served here): a path of the in-memory
// tree, with the client's writes. Each write's Task completes once it has been applied.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query
{
    DatabaseReference(FirebaseDatabase database, List<String> path)
    {
        super(database, path);
    }

    /** path may hold several keys separated by '/'. */
    @NonNull
    public DatabaseReference child(@NonNull String path)
    {
        return new DatabaseReference(database, FirebaseDatabase.segments(this.path, path));
    }

    /** A child with a new unique key that sorts after every key pushed before it. */
    @NonNull
    public DatabaseReference push()
    {
        return child(database.pushKey());
    }

    @Nullable
    public String getKey()
    {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    @NonNull
    public Task<Void> setValue(@Nullable Object value)
    {
        return database.write(Collections.singletonMap(path, value));
    }

    /** Each key is a path below this one; all are applied before any listener hears of them. */
    @NonNull
    public Task<Void> updateChildren(@NonNull Map<String, Object> update)
    {
        Map<List<String>, Object> values = new LinkedHashMap<List<String>, Object>();
        for (Map.Entry<String, Object> entry : update.entrySet())
        {
            values.put(FirebaseDatabase.segments(path, entry.getKey()), entry.getValue());
        }
        return database.write(values);
    }

    @NonNull
    public Task<Void> removeValue()
    {
        return setValue(null);
    }
}

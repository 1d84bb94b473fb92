// Stand-in for Firebase's realtime database client (not served here): an unchanging copy of the
// value at one path of the in-memory tree.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot
{
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value)
    {
        this.ref = ref;
        this.value = value;
    }

    @NonNull
    public DataSnapshot child(@NonNull String path)
    {
        DatabaseReference childRef = ref.child(path);
        return new DataSnapshot(childRef, FirebaseDatabase.valueAt(value, childRef.path.subList(ref.path.size(), childRef.path.size())));
    }

    public boolean hasChild(@NonNull String path)
    {
        return child(path).exists();
    }

    public boolean exists()
    {
        return value != null;
    }

    /** A String, Long, Double or Boolean, a Map of the subtree, or null where nothing is stored. */
    @Nullable
    public Object getValue()
    {
        return value;
    }

    /** A leaf of that class, or a new instance whose fields take the values of the keys named like them. */
    @Nullable
    public <T> T getValue(@NonNull Class<T> valueType)
    {
        if (value == null || valueType.isInstance(value))
        {
            return valueType.cast(value);
        }
        if (!(value instanceof Map))
        {
            throw new DatabaseException("Can't convert " + value.getClass().getSimpleName() + " to " + valueType.getName());
        }
        try
        {
            T instance = valueType.getDeclaredConstructor().newInstance();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
            {
                for (Class<?> type = valueType; type != null; type = type.getSuperclass())
                {
                    try
                    {
                        Field field = type.getDeclaredField(entry.getKey().toString());
                        field.setAccessible(true);
                        field.set(instance, entry.getValue());
                        break;
                    }
                    catch (NoSuchFieldException ignored)
                    {
                        // Keys with no field of that name are ignored.
                    }
                }
            }
            return instance;
        }
        catch (ReflectiveOperationException | IllegalArgumentException e)
        {
            throw new DatabaseException("Can't convert to " + valueType.getName(), e);
        }
    }

    /** The children in key order. */
    @NonNull
    public Iterable<DataSnapshot> getChildren()
    {
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        if (value instanceof Map)
        {
            for (Object key : ((Map<?, ?>) value).keySet())
            {
                children.add(child(key.toString()));
            }
        }
        return children;
    }

    @Nullable
    public String getKey()
    {
        return ref.getKey();
    }

    @NonNull
    public DatabaseReference getRef()
    {
        return ref;
    }
}

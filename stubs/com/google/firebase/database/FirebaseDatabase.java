// Stand-in for Firebase's realtime database client (not served here, and its servers can't be
// had): one in-memory tree per application, with the client's listeners. Writes apply at once;
// listeners hear of them on the main thread afterwards, and only where the value they watch changed.
package com.google.firebase.database;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;
import java.util.WeakHashMap;

public class FirebaseDatabase
{
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    /**
     * Each application gets its own tree, and nothing leaves the process. The real client shares
     * data through the server with every device and app instance, but a write here reaches only
     * listeners of the same application.
     */
    private static final Map<Object, FirebaseDatabase> instances = new WeakHashMap<Object, FirebaseDatabase>();

    /** The whole tree: a TreeMap of children, a leaf (String, Long, Double, Boolean), or null. Never changed in place. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<Registration>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private long lastPushTime;

    /** Each application, like each process on a device, has its own database. */
    public static synchronized FirebaseDatabase getInstance()
    {
        Object application = ActivityThread.currentApplication();
        FirebaseDatabase database = instances.get(application);
        if (database == null)
        {
            database = new FirebaseDatabase();
            instances.put(application, database);
        }
        return database;
    }

    public DatabaseReference getReference()
    {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    static List<String> segments(List<String> base, String path)
    {
        List<String> result = new ArrayList<String>(base);
        for (String part : path.split("/"))
        {
            if (!part.isEmpty())
            {
                result.add(part);
            }
        }
        return result;
    }

    static Object valueAt(Object node, List<String> path)
    {
        for (String key : path)
        {
            if (!(node instanceof Map))
            {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Returns a copy of node with value at path; maps along the path are copied, empty ones dropped. */
    private static Object withValue(Object node, List<String> path, int depth, Object value)
    {
        if (depth == path.size())
        {
            return value;
        }
        TreeMap<String, Object> children = new TreeMap<String, Object>();
        if (node instanceof Map)
        {
            children.putAll((Map<String, Object>) node);
        }
        Object child = withValue(children.get(path.get(depth)), path, depth + 1, value);
        if (child == null)
        {
            children.remove(path.get(depth));
        }
        else
        {
            children.put(path.get(depth), child);
        }
        return children.isEmpty() ? null : children;
    }

    private static Object normalize(Object value)
    {
        if (value == null || value instanceof String || value instanceof Boolean)
        {
            return value;
        }
        if (value instanceof Float || value instanceof Double)
        {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number)
        {
            return ((Number) value).longValue();
        }
        if (value instanceof Map)
        {
            TreeMap<String, Object> children = new TreeMap<String, Object>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
            {
                Object child = normalize(entry.getValue());
                if (child != null)
                {
                    children.put(entry.getKey().toString(), child);
                }
            }
            return children.isEmpty() ? null : children;
        }
        // Lists and plain objects are refused here, though the real client also stores Lists and
        // objects with public fields or getters.
        throw new DatabaseException("Can't store a value of " + value.getClass());
    }

    /** Applies every path's value, then tells each listener whose value changed. */
    synchronized Task<Void> write(Map<List<String>, Object> values)
    {
        Object oldRoot = root;
        for (Map.Entry<List<String>, Object> entry : values.entrySet())
        {
            root = withValue(root, entry.getKey(), 0, normalize(entry.getValue()));
        }
        for (Registration registration : new ArrayList<Registration>(registrations))
        {
            registration.changed(oldRoot, root);
        }
        // The Task is already complete when returned. The real client's Task completes only once
        // the server has confirmed the write, and fails if the server rejects it.
        return Tasks.forResult(null);
    }

    /** A key that sorts after every earlier one: 8 characters of time, then 12 random ones. */
    synchronized String pushKey()
    {
        // Two pushes in one millisecond take successive times here, so the time part can run ahead
        // of the clock. The real client keeps the time and increments the random part instead.
        long time = Math.max(System.currentTimeMillis(), lastPushTime + 1);
        lastPushTime = time;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--)
        {
            key[i] = PUSH_CHARS.charAt((int) (time % 64));
            time /= 64;
        }
        for (int i = 8; i < 20; i++)
        {
            key[i] = PUSH_CHARS.charAt(random.nextInt(64));
        }
        return new String(key);
    }

    synchronized void addValueListener(List<String> path, ValueEventListener listener, boolean once)
    {
        ValueRegistration registration = new ValueRegistration(path, listener, once);
        if (!once)
        {
            registrations.add(registration);
        }
        registration.post(registration.initialEvent(root));
    }

    synchronized void addChildListener(List<String> path, ChildEventListener listener)
    {
        Registration registration = new ChildRegistration(path, listener);
        registrations.add(registration);
        registration.changed(null, root);
    }

    synchronized void removeListener(List<String> path, Object listener)
    {
        for (Registration registration : new ArrayList<Registration>(registrations))
        {
            if (registration.listener == listener && registration.path.equals(path))
            {
                registrations.remove(registration);
            }
        }
    }

    private synchronized boolean isRegistered(Registration registration)
    {
        return registration.once || registrations.contains(registration);
    }

    private DataSnapshot snapshot(List<String> path, Object rootValue)
    {
        return new DataSnapshot(new DatabaseReference(this, path), valueAt(rootValue, path));
    }

    /**
     * No registration here ever calls onCancelled, since this tree has no security rules. The real
     * client cancels a listener whose read the rules deny.
     */
    private abstract class Registration
    {
        final List<String> path;
        final Object listener;
        final boolean once;

        Registration(List<String> path, Object listener, boolean once)
        {
            this.path = path;
            this.listener = listener;
            this.once = once;
        }

        abstract void changed(Object oldRoot, Object newRoot);

        /** Runs the event on the main thread, unless the listener has been removed by then. */
        void post(final Runnable event)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (isRegistered(Registration.this))
                    {
                        event.run();
                    }
                }
            });
        }
    }

    private class ValueRegistration extends Registration
    {
        ValueRegistration(List<String> path, ValueEventListener listener, boolean once)
        {
            super(path, listener, once);
        }

        Runnable initialEvent(Object rootValue)
        {
            final DataSnapshot snapshot = snapshot(path, rootValue);
            return new Runnable()
            {
                @Override
                public void run()
                {
                    ((ValueEventListener) listener).onDataChange(snapshot);
                }
            };
        }

        @Override
        void changed(Object oldRoot, Object newRoot)
        {
            if (!Objects.equals(valueAt(oldRoot, path), valueAt(newRoot, path)))
            {
                post(initialEvent(newRoot));
            }
        }
    }

    private class ChildRegistration extends Registration
    {
        ChildRegistration(List<String> path, ChildEventListener listener)
        {
            super(path, listener, false);
        }

        @Override
        void changed(Object oldRoot, Object newRoot)
        {
            Map<String, Object> before = children(valueAt(oldRoot, path));
            Map<String, Object> after = children(valueAt(newRoot, path));
            final ChildEventListener childListener = (ChildEventListener) listener;
            for (String key : before.keySet())
            {
                if (!after.containsKey(key))
                {
                    final DataSnapshot removed = snapshot(childPath(key), oldRoot);
                    post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            childListener.onChildRemoved(removed);
                        }
                    });
                }
            }
            String previousKey = null;
            for (String key : after.keySet())
            {
                final boolean added = !before.containsKey(key);
                if (added || !Objects.equals(before.get(key), after.get(key)))
                {
                    final DataSnapshot child = snapshot(childPath(key), newRoot);
                    final String previous = previousKey;
                    post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (added)
                            {
                                childListener.onChildAdded(child, previous);
                            }
                            else
                            {
                                childListener.onChildChanged(child, previous);
                            }
                        }
                    });
                }
                previousKey = key;
            }
        }

        private List<String> childPath(String key)
        {
            List<String> childPath = new ArrayList<String>(path);
            childPath.add(key);
            return childPath;
        }

        private Map<String, Object> children(Object node)
        {
            return node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>();
        }
    }
}

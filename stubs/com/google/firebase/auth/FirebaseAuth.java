// Stand-in for Firebase Authentication (sign-in is a service that is not rebuilt): it only keeps
// which user is signed in, per application. signInWithUid is the host's part: a run or a test
// signs a user in with it, where the real service would check credentials.
package com.google.firebase.auth;

import android.app.ActivityThread;

import androidx.annotation.Nullable;

import java.util.Map;
import java.util.WeakHashMap;

public class FirebaseAuth
{
    private static final Map<Object, FirebaseAuth> instances = new WeakHashMap<Object, FirebaseAuth>();

    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance()
    {
        Object application = ActivityThread.currentApplication();
        FirebaseAuth auth = instances.get(application);
        if (auth == null)
        {
            auth = new FirebaseAuth();
            instances.put(application, auth);
        }
        return auth;
    }

    public void signInWithUid(String uid)
    {
        currentUser = new FirebaseUser(uid);
    }

    /** Null while nobody is signed in. */
    @Nullable
    public FirebaseUser getCurrentUser()
    {
        return currentUser;
    }

    @Nullable
    public String getUid()
    {
        return currentUser == null ? null : currentUser.getUid();
    }
}

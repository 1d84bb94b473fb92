// Stand-in for Firebase Installations (Google's installation-id service, which needs a Firebase
// project's keys): each application gets one random token, made on first use and then kept.
package com.google.firebase.installations;

import android.app.ActivityThread;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class FirebaseInstallations
{
    private static final Map<Object, FirebaseInstallations> instances = new WeakHashMap<Object, FirebaseInstallations>();

    private final String token = UUID.randomUUID().toString();

    @NonNull
    public static synchronized FirebaseInstallations getInstance()
    {
        Object application = ActivityThread.currentApplication();
        FirebaseInstallations installations = instances.get(application);
        if (installations == null)
        {
            installations = new FirebaseInstallations();
            instances.put(application, installations);
        }
        return installations;
    }

    /** The service would renew the token when forceRefresh is set; this one keeps it. */
    @NonNull
    public Task<InstallationTokenResult> getToken(boolean forceRefresh)
    {
        return Tasks.forResult(new InstallationTokenResult(token));
    }
}

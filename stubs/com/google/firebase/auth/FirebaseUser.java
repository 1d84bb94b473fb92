// Stand-in for Firebase Authentication (a service that is not rebuilt): the signed-in user.
package com.google.firebase.auth;

import androidx.annotation.NonNull;

public class FirebaseUser
{
    private final String uid;

    FirebaseUser(String uid)
    {
        this.uid = uid;
    }

    @NonNull
    public String getUid()
    {
        return uid;
    }
}

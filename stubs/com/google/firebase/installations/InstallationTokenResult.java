// Stand-in for Firebase Installations (Google's installation-id service, which needs a Firebase
// project's keys): the token of this installation.
package com.google.firebase.installations;

import androidx.annotation.NonNull;

public class InstallationTokenResult
{
    private final String token;

    InstallationTokenResult(String token)
    {
        this.token = token;
    }

    @NonNull
    public String getToken()
    {
        return token;
    }
}

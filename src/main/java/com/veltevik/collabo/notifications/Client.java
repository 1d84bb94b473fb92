package com.veltevik.collabo.notifications;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Client
{
    /**
     * Builds a Retrofit with a Gson converter at the given URL. When the system property
     * collabo.fcm.url is set, its URL is taken instead, so runs and tests reach the FCM stand-in
     * on this machine. Callbacks run on the main thread, where the callers show their toasts.
     */
    public static Retrofit getClient(String url)
    {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("collabo.fcm.url", url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor()
                {
                    @Override
                    public void execute(Runnable command)
                    {
                        new Handler(Looper.getMainLooper()).post(command);
                    }
                })
                .build();
    }
}

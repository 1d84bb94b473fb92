package com.veltevik.collabo.notifications;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * FCM's legacy send endpoint. The server key is left as a placeholder, like the project's other
 * keys.
 */
public interface APIService
{
    @Headers(
            {
                    "Content-Type:application/json",
                    "Authorization:key=YOUR_SERVER_KEY"
            })
    @POST("fcm/send")
    Call<MyResponse> sendNotification(@Body NotificationSender body);
}

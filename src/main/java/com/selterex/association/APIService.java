/*
 * Declares a Retrofit call that posts a NotificationSender as a JSON body to fcm/send and yields a
 * MyResponse.
 */
package com.selterex.association;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface APIService {
    @POST("fcm/send")
    @Headers({"Content-Type:application/json", "Authorization:key=YOUR_FCM_SERVER_KEY"})
    Call<MyResponse> sendNotifcation(@Body NotificationSender notificationSender);
}

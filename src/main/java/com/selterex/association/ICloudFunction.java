/*
 * Retrofit endpoint that sends a GET to token with orderId and orderAmount as query parameters and
 * emits a CashFreeToken through an RxJava Observable.
 */
package com.selterex.association;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ICloudFunction {
    @GET("token")
    Observable<CashFreeToken>getToken(@Query("orderId") String orderId,
                                      @Query("orderAmount") String orderAmount);

}

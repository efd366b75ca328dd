/*
 * Declares a Retrofit call that fetches any full URL as a streamed, unbuffered raw response body.
 */
package com.lanmedex.fajr.model;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface API {


    @Streaming
    @GET
    Call<ResponseBody> download(@Url String fileUrl);

}

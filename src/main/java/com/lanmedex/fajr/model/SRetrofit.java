/*
 * Eager singleton whose getRetrofit builds a Retrofit instance with a Gson JSON converter over a
 * freshly configured OkHttp client.
 */
package com.lanmedex.fajr.model;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Dns;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SRetrofit {
    private static SRetrofit RetrofitInstance = new SRetrofit();

    public static SRetrofit getInstance(){
        return RetrofitInstance;
    }

    private SRetrofit(){

    }

    /**
     * Builds a new client and Retrofit on every call, so nothing is cached; Retrofit rejects a
     * baseUrl whose path lacks a trailing slash.
     */
    public Retrofit getRetrofit(String baseUrl) {
        // Read, connect and write timeouts are 30 seconds each; the pool keeps zero idle
        // connections, so sockets are not reused, and DNS simply delegates to the system resolver.
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
        .readTimeout(30, TimeUnit.SECONDS)
        .connectTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .connectionPool(new ConnectionPool(0, 300000L, TimeUnit.SECONDS))
        .followSslRedirects(false)
        .dns(hostname -> Dns.SYSTEM.lookup(hostname))
        .build();



        Retrofit.Builder builder = new Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)

                .addConverterFactory(GsonConverterFactory.create()
        );
        return builder.build();
    }
}

package com.dorrito.dispatch.util;

import retrofit2.Retrofit;

public class RetrofitClient {
    /**
     * The dispatch server's base URL: the one setting that points the app at its server
     */
    public static String strBaseUrl = "http://localhost:8080/api/";
    private static Retrofit objRetrofit;

    /**
     * Calls take and give ResponseBody, so no converter is needed
     */
    public static Retrofit getClient() {
        if (objRetrofit == null || !objRetrofit.baseUrl().toString().equals(strBaseUrl)) {
            objRetrofit = new Retrofit.Builder().baseUrl(strBaseUrl).build();
        }
        return objRetrofit;
    }
}

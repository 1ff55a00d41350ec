/*
 * Supplies HttpClient instances. Each provideHttpClient call builds a new HttpClient, but all of
 * them share one OkHttpClient, created lazily on first use and kept in a static field.
 */
package com.ixmevex.animatedwidgets.util.network;

import android.support.annotation.NonNull;

import com.ixmevex.animatedwidgets.util.json.AppJsonInjection;

import okhttp3.OkHttpClient;

public class NetworkInjection {

    private static OkHttpClient okHttpClient;

    @NonNull
    private static OkHttpClient getOkHttpClient(){
        if (okHttpClient == null)
            okHttpClient = new OkHttpClient();
        return okHttpClient;
    }


    @NonNull
    public static HttpClient provideHttpClient(){
        return new HttpClient(getOkHttpClient(), AppJsonInjection.provideAppJson());
    }
}

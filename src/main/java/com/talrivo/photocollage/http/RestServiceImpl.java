/*
 * Holds a single process-wide OkHttpClient, created on first request, behind a double-checked
 * singleton. It can cancel every queued and running call on that client through its dispatcher.
 */
package com.talrivo.photocollage.http;

import okhttp3.OkHttpClient;

public class RestServiceImpl {

    public static RestServiceImpl instance;

    public static RestServiceImpl getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // building an instance.
        if (instance == null) {
            synchronized (RestServiceImpl.class) {
                if (instance == null) {
                    instance = new RestServiceImpl();
                }
            }
        }
        return instance;
    }

    private RestServiceImpl() {
    }

    private OkHttpClient okHttpClient;

    public OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    public void cancelAll() {
        // Before the first getOkHttpClient call no client exists, so there is nothing to cancel.
        if (okHttpClient != null) {
            okHttpClient.dispatcher().cancelAll();
        }
    }

}

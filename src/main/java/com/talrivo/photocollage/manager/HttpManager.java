/*
 * Singleton wrapper around one OkHttpClient that sends GET or POST requests asynchronously and
 * reports the outcome through HttpCallback. Both request methods enqueue the call, so callbacks
 * run on an OkHttp worker thread and not on the caller's thread. A successful status passes the
 * body text to onSuccess. Transport failures, body read failures and non-success statuses go to
 * onError with an ErrorType. The delete and sign helpers build a request bean, serialize it with
 * JsonUtil, post it to a path under a configurable base URL and only log the reply.
 */
package com.talrivo.photocollage.manager;

import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.prilaren.feedback.http.ErrorType;
import com.prilaren.utils.JsonUtil;
import com.talrivo.photocollage.service.DeleteTokenRequest;
import com.talrivo.photocollage.service.TokenRequest;

import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpManager {


    /**
     * Created eagerly when the class loads, so getInstance never returns null and the client
     * exists before any request is made.
     */
    private static HttpManager instance = new HttpManager();

    public static HttpManager getInstance(){
        return instance;
    }

    /**
     * Shared by every request; the constructor assigns it and nothing replaces it afterwards.
     */
    private OkHttpClient httpClient;

    private HttpManager(){
        getUnsafeOkHttpClient();
    }

    /**
     * GET request that returns at once; the result arrives later through httpCallback.
     */
    public void request(String url, final HttpCallback httpCallback){
        Request request = new Request.Builder().url(url).get().build();

        Call call = httpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                httpCallback.onError(ErrorType.RequestError, "请求失败!!!");
            }

            @Override
            public void onResponse(Call call, Response response) {

                // When the status is successful but the body is null, neither callback is invoked,
                // so a caller that waits for one gets no answer.
                if (response.isSuccessful()){

                    try {
                        ResponseBody body = response.body();
                        if (body != null){
                            // body.string() reads the whole body into memory and can throw
                            // IOException, which the catch below reports as ResponseParseError.
                            httpCallback.onSuccess(body.string());
                        }
                    } catch (IOException e) {
                        httpCallback.onError(ErrorType.ResponseParseError, "响应解析失败");
                    }
                }else {

                    // The HTTP reason phrase becomes the error message, and the response is closed
                    // afterwards to release its connection.
                    httpCallback.onError(ErrorType.ResponseError, response.message());
                    response.close();
                }
            }
        });
    }

    /**
     * Creates the client only while the field is still null, so repeated calls keep the same
     * client.
     */
    private void getUnsafeOkHttpClient() {

        if (httpClient == null){
            httpClient = new OkHttpClient();
        }
    }

    /**
     * Follows the same flow as the GET variant but sends body with POST; the caller sets the
     * body's media type.
     */
    public void request(String url, final HttpCallback httpCallback, RequestBody body){

        Request request = new Request.Builder().url(url).post(body).build();

        Call call = httpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                httpCallback.onError(ErrorType.RequestError, "请求失败!!!");
            }

            @Override
            public void onResponse(Call call, Response response) {

                if (response.isSuccessful()){

                    try {
                        ResponseBody body = response.body();
                        if (body != null){
                            httpCallback.onSuccess(body.string());
                        }
                    } catch (IOException e) {
                        httpCallback.onError(ErrorType.ResponseParseError, "响应解析失败");
                    }
                }else {

                    httpCallback.onError(ErrorType.ResponseError, response.message());
                    response.close();
                }
            }
        });
    }

    /**
     * Receives the results of request; both methods are invoked on the network thread, so UI code
     * must switch threads itself.
     */
    public interface HttpCallback{

        void onSuccess(String string);

        void onError(ErrorType errorType, String errorMessage);
    }

    /**
     * Posts the token as JSON to the user/delete endpoint and logs the reply or the error message.
     */
    public void delete(String token){

        DeleteTokenRequest deleteTokenRequest = new DeleteTokenRequest();
        deleteTokenRequest.token = token;
        String s=null;
        try {
             // If serialization fails, s stays null and the guard below skips the request
             // entirely.
             s = JsonUtil.writeValueAsString(deleteTokenRequest);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        // The base URL comes from the photocollage.server system property, with a fixed default
        // host as fallback. The path is appended directly, so any override must end with a slash.
        final String url = System.getProperty("photocollage.server", "https://push.app-maker.example/") + "user/delete";

        if (s != null) {

            request(url, new HttpCallback() {
                @Override
                public void onSuccess(String msg) {
                    Log.e("AudienceNetworkAds", "onSuccess: " +msg  );
                }

                @Override
                public void onError(ErrorType errorType, String errorMessage) {
                    Log.e("AudienceNetworkAds", "onSuccess: " +errorMessage);
                }
            },RequestBody.create(MediaType.parse("application/json"), s));
        }


    }

    /**
     * Registers the token with the server together with device details: the default time zone's
     * short name, the locale's country and language, and fixed platform and version values.
     */
    public void sign(String token){

        TokenRequest tokenRequest = new TokenRequest();
        tokenRequest.platform = 2;
        tokenRequest.token = token;
        // Passing false selects the standard-time name even while daylight saving is in effect.
        tokenRequest.zone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        tokenRequest.appVersion = "110";
        tokenRequest.region = Locale.getDefault().getCountry();
        tokenRequest.language = Locale.getDefault().getLanguage();


        String s=null;
        try {
            s = JsonUtil.writeValueAsString(tokenRequest);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        // Logs the serialized JSON, or null when serialization failed.
        Log.e("AudienceNetworkAds", "onCreate: " + s);
        final String url = System.getProperty("photocollage.server", "https://push.app-maker.example/") + "user/token/sign";


        // No request is sent when serialization failed.
        if (s != null) {

            request(url, new HttpCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            Log.e("AudienceNetworkAds", "onSuccess1: " +msg  );
                        }

                        @Override
                        public void onError(ErrorType errorType, String errorMessage) {
                            Log.e("AudienceNetworkAds", "onSuccess2: " +errorType);
                        }
                    },RequestBody.create(MediaType.parse("application/json"), s));
                }


    }

}

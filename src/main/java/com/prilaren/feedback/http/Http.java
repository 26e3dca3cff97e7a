/*
 * Sends requests through one shared client. Both public methods build a Request and pass it to
 * enqueue, which turns OkHttp's outcome into at most one HttpCallback call, and none when the
 * callback is null. A URL that cannot be built is reported at once on the caller's thread. All
 * other results arrive later on OkHttp's thread.
 */
package com.prilaren.feedback.http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Singleton around one OkHttpClient. Every request is asynchronous; callbacks run on OkHttp's
 * worker thread. The body text of a 2xx answer goes to onSuccess; a failed call, a non-2xx answer
 * or an unreadable body goes to onError. A malformed URL is reported as RequestError.
 */
public class Http {

    /**
     * Sent as the Content-Type of every POST body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static Http instance;

    private final OkHttpClient client;

    private Http() {
        // A client with OkHttp's default timeouts and connection pool, reused by every request.
        client = new OkHttpClient();
    }

    public static Http getInstance() {
        if (instance == null) {
            synchronized (Http.class) {
                if (instance == null) {
                    instance = new Http();
                }
            }
        }
        return instance;
    }

    /**
     * GET of a CDN file.
     */
    public void cdnRequest(String url, HttpCallback callback) {
        Request request;
        try {
            // The builder throws IllegalArgumentException for a string that is not an http or
            // https URL and NullPointerException for null. Both are caught so the caller gets
            // RequestError instead of an exception.
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException | NullPointerException e) {
            reportBadUrl(url, callback);
            return;
        }
        enqueue(request, callback);
    }

    /**
     * POST of a JSON text.
     */
    public void postJsonRequest(String url, String json, HttpCallback callback) {
        Request request;
        try {
            // A null json is sent as an empty body rather than failing.
            request = new Request.Builder().url(url).post(RequestBody.create(JSON, json == null ? "" : json)).build();
        } catch (IllegalArgumentException | NullPointerException e) {
            reportBadUrl(url, callback);
            return;
        }
        enqueue(request, callback);
    }

    private void reportBadUrl(String url, HttpCallback callback) {
        if (callback != null) {
            callback.onError(ErrorType.RequestError, "bad url: " + url);
        }
    }

    private void enqueue(Request request, final HttpCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onError(ErrorType.RequestError, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // isSuccessful covers codes 200 to 299; any other code reports the status
                    // line's reason text, such as "Not Found" for a 404.
                    if (!response.isSuccessful()) {
                        if (callback != null) {
                            callback.onError(ErrorType.ResponseError, response.message());
                        }
                        return;
                    }
                    ResponseBody body = response.body();
                    // A response with no body gives null to onSuccess. string() reads the whole
                    // body into memory, and an IOException while reading becomes
                    // ResponseParseError.
                    String text = body == null ? null : body.string();
                    if (callback != null) {
                        callback.onSuccess(text);
                    }
                } catch (IOException e) {
                    if (callback != null) {
                        callback.onError(ErrorType.ResponseParseError, e.getMessage());
                    }
                } finally {
                    // Closing on every path, including the early return for non-2xx codes,
                    // releases the connection back to the client.
                    response.close();
                }
            }
        });
    }

    /**
     * Either method may run on OkHttp's worker thread, or on the calling thread for a bad URL.
     */
    public interface HttpCallback {
        void onSuccess(String response);

        void onError(ErrorType errorType, String errorMsg);
    }
}

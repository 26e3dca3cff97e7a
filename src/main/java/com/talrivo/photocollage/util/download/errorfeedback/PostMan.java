/*
 * Sends asynchronous HTTP requests through a single `OkHttpClient`, separate from the download
 * client. `postRequest` serializes an object to JSON, prefixes the path with the server root, and
 * hands off to `asynPostEncrypt`. `asynPostEncrypt` posts the JSON as a multipart form field with
 * fixed headers. `asynGet` builds a query string from a map. All results reach the caller's
 * `Callback` on OkHttp threads.
 */
package com.talrivo.photocollage.util.download.errorfeedback;

import android.text.TextUtils;

import com.prilaren.utils.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PostMan {
    private OkHttpClient client;
    private static final String GZY_SERVER_ROOT = "https://multiservice.example/bugtrace/";

    /**
     * The holder class loads on the first `getInstance` call, and JVM class initialization makes
     * the creation thread-safe without locks.
     */
    private static class PostManHolder {
        public static PostMan instance = new PostMan();
    }

    public static PostMan getInstance() {
        return PostManHolder.instance;
    }

    private PostMan() {
        client = new OkHttpClient();
    }

    /**
     * Sends `json` unchanged as the form field "data".
     */
    public void asynPostEncrypt(String url, String json, Callback callback) {
        Request.Builder requestBuilder = new Request.Builder().url(url)
                .header("X-App-Edition", "110")
                .header("X-OS", "a")
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("data", json)
                        .build());

        client.newCall(requestBuilder.build()).enqueue(callback);
    }

    public void asynGet(String url, Map<String, String> params, Callback callback) {
        // Guarantees a '?' and then prefixes every parameter with '&'. For example, "a" with {k:
        // "v w"} becomes "a?&k=v+w".
        if (url.indexOf("?") < 0) {
            url = url + "?";
        }
        Request.Builder builder = new Request.Builder();
        StringBuilder stringBuilder = new StringBuilder(url);
        if (params != null) {
            for (String key : params.keySet()) {
                try {
                    // Only values are URL-encoded; keys are appended as given. If encoding throws,
                    // that pair is skipped.
                    stringBuilder.append("&").append(key).append("=")
                            .append(URLEncoder.encode(params.get(key), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        builder.url(stringBuilder.toString());
        client.newCall(builder.build()).enqueue(callback);
    }

    /**
     * 其他方式普通post请求
     **/
    public void postRequest(String url, Object bodyParams, Callback callback) {
        // `url` is a path relative to the server root.
        url = GZY_SERVER_ROOT + url;
        String json = JsonUtil.serialize(bodyParams);
        // When serialization yields null or empty, no request is sent and the callback is never
        // invoked.
        if (!TextUtils.isEmpty(json)) {
            asynPostEncrypt(url, json, callback);
        }
    }
}

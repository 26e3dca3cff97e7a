/*
 * Sends HTTP requests asynchronously through one OkHttpClient held by a lazily created singleton.
 * postRequest turns an object into JSON, and asynPostEncrypt posts it as the multipart form field
 * "data" under the server root. asynGet builds its query from a map. Results come back only
 * through the caller's Callback, on OkHttp threads.
 */
package com.talrivo.photocollage.errorfeedback;

import android.text.TextUtils;

import com.talrivo.photocollage.util.JacksonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PostMan {

    /**
     * Holder idiom: class initialization creates exactly one instance on the first getInstance
     * call, even when first calls happen at the same time.
     */
    private static class PostManHolder {
        public static PostMan instance = new PostMan();
    }

    public static PostMan getInstance() {
        return PostManHolder.instance;
    }

    /**
     * The root comes from the photocollage.server system property when set, otherwise from a
     * built-in default, and always ends in bugtrace/.
     */
    private static final String GZY_SERVER_ROOT = System.getProperty("photocollage.server", "https://service.example/") + "bugtrace/";
    private static final String GZY_SERVER_TEST_ROOT = "http://10.17.1.132:8080/apptrace/";

    private OkHttpClient client;

    private PostMan() {
        client = new OkHttpClient();
    }

    public void asynPostEncrypt(String url, String postString, Callback callback) {
        final Request request = new Request.Builder()
                .url(url)
                .header("X-App-Edition", "110")
                .header("X-OS", "a")
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("data", postString)
                        .build())
                .build();
        client.newCall(request).enqueue(callback);
    }

    public void asynGet(String url, Map<String, String> params, Callback callback) {
        // Adds a "?" so the appended pairs form a query; each pair starts with "&", so a plain url
        // yields base?&k=v, with values URL-encoded and keys left as given.
        if (url.indexOf("?") < 0) {
            url += "?";
        }
        StringBuilder requestUrl = new StringBuilder(url);
        if (null != params) {
            for (String key : params.keySet()) {
                try {
                    requestUrl.append("&").append(key).append("=").append(URLEncoder.encode(params.get(key), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        final Request request = new Request.Builder()
                .url(requestUrl.toString())
                .build();
        client.newCall(request).enqueue(callback);
    }

    public void postRequest(String action, Object requestObj, Callback callback) {
        String json = JacksonUtils.toJSon(requestObj);
        // When serialization yields null or an empty string, nothing is sent and the callback
        // never fires.
        if (!TextUtils.isEmpty(json)) {
            asynPostEncrypt(GZY_SERVER_ROOT + action, json, callback);
        }
    }
}

/*
 * Sends parameters as a form-encoded POST through one OkHttpClient shared by all engines and
 * reports the outcome to an HttpCallback asynchronously.
 */
package com.zenlaria.android.baselibrary.http;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp 引擎：以表单 POST 参数
 */
public class OkHttpEngine {

    private static final OkHttpClient client = new OkHttpClient();

    public void post(final Context context, String url, Map<String, Object> params,
                     final HttpCallback callback) {
        // 先让回调添加公共参数
        callback.onStart(context, params);
        FormBody.Builder form = new FormBody.Builder();
        // onStart has already run on the caller's thread, so parameters it added are sent; null
        // values are skipped and the rest are sent as String.valueOf.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                form.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        // enqueue returns at once, and the callbacks below run on an OkHttp worker thread, not the
        // main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Code "0" means the call itself failed with an IOException, such as no connection
                // or a timeout.
                callback.onFailure(context, "0", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        callback.onSuccess(context, response.body().string());
                    } else {
                        // Code "-1" means the server answered with a non-2xx status; the message
                        // is its reason phrase.
                        callback.onFailure(context, "-1", response.message());
                    }
                } finally {
                    // Closing in finally releases the connection even when onSuccess throws.
                    response.close();
                }
            }
        });
    }
}

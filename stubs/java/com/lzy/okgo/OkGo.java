// Stand-in for OkGo (not served): a JSON POST handed on to OkHttp, its converted result delivered on the main thread.
package com.lzy.okgo;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkGo {
    /**
     * This is a plain OkHttpClient with OkHttp's default timeouts; nothing set up through OkGo's
     * init (a custom client, common headers or common params) applies here.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static class PostRequest {
        private final String url;
        private String json = "{}";

        PostRequest(String url) {
            this.url = url;
        }

        public PostRequest upJson(String json) {
            this.json = json;
            return this;
        }

        public void execute(final AbsCallback callback) {
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), json)).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mainHandler.post(() -> callback.onError(e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        Object result = callback.convertResponse(response);
                        mainHandler.post(() -> callback.onSuccess(result));
                    } catch (Throwable t) {
                        mainHandler.post(() -> callback.onError(t));
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }
}

/*
 * Bridges Retrofit's Callback to a ResultCallback. A 2xx response passes its body to onSuccess,
 * and a non-2xx response or a network failure passes a fixed message to onError.
 */
package com.norvevo.tms.driver.login;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 请求回调函数转换类
 */
public class CallbackAdapter<T> implements Callback<T> {

    private RequestCallbacks.ResultCallback<T> callback;

    public CallbackAdapter(RequestCallbacks.ResultCallback<T> cb) {
        this.callback = cb;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // isSuccessful covers HTTP codes 200–299; the body may still be null, and onSuccess
        // receives it as is.
        if (!response.isSuccessful()) {
            if (callback != null) {
                callback.onError("服务器访问失败");
            }
            return;
        }
        if (callback != null) {
            callback.onSuccess(response.body());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (callback != null) {
            callback.onError("连接服务器失败");
        }
    }
}

/*
 * Groups the package-private ResultCallback interface used for asynchronous success and error
 * results.
 */
package com.norvevo.tms.driver.login;

public class RequestCallbacks {

    /**
     * 请求数据后处理异步返回结果的回调接口
     */
    interface ResultCallback<T> {

        void onSuccess(T result);

        void onError(String msg);
    }
}

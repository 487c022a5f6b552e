// Stand-in for OkGo's callback (OkGo is not served): convertResponse turns the HTTP response into the
// result, which OkGo.PostRequest.execute hands to onSuccess (or the failure to onError) on the main thread.
package com.lzy.okgo.callback;

import okhttp3.Response;

public abstract class AbsCallback {
    public abstract Object convertResponse(Response response) throws Throwable;

    public abstract void onSuccess(Object result);

    public abstract void onError(Throwable error);
}

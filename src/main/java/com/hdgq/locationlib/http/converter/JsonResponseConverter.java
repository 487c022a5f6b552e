/*
 * OkGo callback base that turns an HTTP response into a ServerResponse by parsing the body text as
 * JSON with fastjson. Subclasses supply the remaining callback methods.
 */
package com.hdgq.locationlib.http.converter;

import com.alibaba.fastjson.JSONObject;
import com.hdgq.locationlib.http.model.ServerResponse;
import com.lzy.okgo.callback.AbsCallback;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class JsonResponseConverter extends AbsCallback {
    @Override
    public Object convertResponse(Response response) throws Throwable {
        return parseResponse(response);
    }

    public ServerResponse parseResponse(Response response) throws Throwable {
        ResponseBody body = response.body();
        // A response with no body yields null instead of an exception.
        if (body == null) return null;

        // body.string() reads the whole body, which can be consumed only once.
        return JSONObject.parseObject(body.string(), ServerResponse.class);
    }
}

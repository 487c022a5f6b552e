// Stand-in for Umeng's hybrid analytics bridge (in no served artifact); URL form: umanalytics:<eventId>?<key>=<value>&...
// The event goes on to Umeng's MobclickAgent.onEvent(context, eventId, attributes).
package com.umeng.hybrid;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UMHBAnalyticsSDK {
    private static UMHBAnalyticsSDK instance;
    private final Context context;

    private UMHBAnalyticsSDK(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UMHBAnalyticsSDK getInstance(Context context) {
        if (instance == null) {
            instance = new UMHBAnalyticsSDK(context);
        }
        return instance;
    }

    public void execute(String url, WebView view) {
        String event = url.substring(url.indexOf(':') + 1);
        Map<String, String> attributes = new HashMap<>();
        int query = event.indexOf('?');
        if (query >= 0) {
            for (String pair : event.substring(query + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    attributes.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            event = event.substring(0, query);
        }
        MobclickAgent.onEvent(context, event, attributes);
    }
}

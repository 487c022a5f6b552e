/*
 * Wraps one IWXAPI created from the application context and registered under APP_ID. login, share
 * and pay each build a request and send it; WeChat returns the results to separate entry
 * activities, not to these methods. The instance is a lazy singleton that unregister throws away,
 * so the next getInstance creates and registers a fresh one.
 */
package com.norvevo.tms.base.wx;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录、分享、支付请求；结果由 wxapi.WXEntryActivity / WXPayEntryActivity 接收
 */
public class WxService {
    public static final String APP_ID = "YOUR_WX_APP_ID";

    private static WxService instance;
    private final IWXAPI api;

    private WxService(Context context) {
        // The third argument asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
        api.registerApp(APP_ID);
    }

    public static synchronized WxService getInstance(Context context) {
        if (instance == null) {
            instance = new WxService(context);
        }
        return instance;
    }

    /** 注销后下次 getInstance 重新注册 */
    public void unregister() {
        api.unregisterApp();
        instance = null;
    }

    public boolean isWeChatInstalled() {
        return api.isWXAppInstalled();
    }

    public boolean isPayApiSupported() {
        // Pay works only when WeChat's supported API level reaches the SDK's pay constant, so
        // check this before calling pay.
        return api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }

    public void login() {
        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope asks for profile authorisation. WeChat sends state back in its
        // response so the result can be matched to this request.
        req.scope = "snsapi_userinfo";
        req.state = "tms_wx_login";
        api.sendReq(req);
    }

    /** json: {"scene":0,"url":"..","title":"..","description":".."}，以网页形式分享 */
    public void share(String json) {
        // The JSON is mapped onto ShareInfo through its setters.
        ShareInfo info = JSON.parseObject(json, ShareInfo.class);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = info.getUrl();
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = info.getTitle();
        message.description = info.getDescription();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Each request needs its own transaction value; a prefix plus the current milliseconds
        // serves.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = info.getScene();
        api.sendReq(req);
    }

    /** json: 服务端统一下单返回的 appid, partnerid, prepayid, package, noncestr, timestamp, sign */
    public void pay(String json) {
        // All seven fields are copied unchanged from the server's order reply. Nothing is signed
        // here, so sign must already match the other fields.
        JSONObject o = JSON.parseObject(json);
        PayReq req = new PayReq();
        req.appId = o.getString("appid");
        req.partnerId = o.getString("partnerid");
        req.prepayId = o.getString("prepayid");
        req.packageValue = o.getString("package");
        req.nonceStr = o.getString("noncestr");
        req.timeStamp = o.getString("timestamp");
        req.sign = o.getString("sign");
        api.sendReq(req);
    }
}

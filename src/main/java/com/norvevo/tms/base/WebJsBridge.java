/*
 * Exposes methods to JavaScript in the app's WebView. Most calls become an EventMessage with a
 * numeric code and an optional payload posted on the default EventBus, so a subscriber elsewhere
 * carries out the action. A few answer directly instead: the device id, the app version and WeChat
 * availability, plus changes to storage and to text zoom. WeChat pay and login are gated by the
 * optional WxChecker, and sharing and browser opening share a limit of one accepted call per two
 * seconds.
 */
package com.norvevo.tms.base;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.norvevo.tms.base.utils.LocationUtils;
import com.norvevo.tms.base.utils.NetworkErrors;
import com.norvevo.tms.base.utils.AppUtils;
import com.norvevo.tms.base.utils.PrefsUtils;
import com.norvevo.tms.bean.PairBean;
import com.norvevo.tms.bean.ValueBean;
import com.norvevo.tms.driver.common.AppStorage;
import com.norvevo.tms.driver.common.ToastUtils;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

/**
 * js桥接基类
 */
public class WebJsBridge {

    private Context context;
    private WebView webView;
    /**
     * Optional. When it is null, payment and login skip the WeChat checks and post anyway, and
     * androidIsWxInstalled returns false.
     */
    private WxChecker wxChecker;
    /**
     * Time of the last call accepted by isRapidCall. It is shared by shareToWx and callBrowser, so
     * a share also blocks a browser call within two seconds, and the other way round.
     */
    protected long lastCallTime = 0;

    public WebJsBridge(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    public void setWxChecker(WxChecker wxChecker) {
        this.wxChecker = wxChecker;
    }

    @JavascriptInterface
    public boolean show(String data) {
        EventMessage msg = new EventMessage();
        msg.setCode(1);
        msg.setData(data);
        EventBus.getDefault().post(msg);
        // Returns true as soon as the event is posted; the value does not say whether any
        // subscriber handled it.
        return true;
    }

    @JavascriptInterface
    public void androidOpenNavigation(String data) {
                EventMessage msg = new EventMessage();
                msg.setCode(108);
                msg.setData(data);
                EventBus.getDefault().post(msg);
    }

    //判断gps定位功能
    @JavascriptInterface
    public boolean androidIsGpsOpen() {
        EventMessage msg = new EventMessage();
        msg.setCode(109);
        // Code 109 is posted only when location services are off; when they are on, nothing is
        // posted and true is returned.
        if (!LocationUtils.isLocationEnabled(context)) {
            EventBus.getDefault().post(msg);
            return false;
        }
        return true;
    }

    @JavascriptInterface
    public boolean androidGpsOpen() {
        EventMessage msg = new EventMessage();
        msg.setCode(112); //打开服务
        EventBus.getDefault().post(msg);
        return true;
    }

    //判断是否去登录页
    @JavascriptInterface
    public void androidIsGoLogin() {
        EventMessage msg = new EventMessage();
        msg.setCode(110);
        EventBus.getDefault().post(msg);

    }

    /**
     * 获取deviceId
     */
    @JavascriptInterface
    public String getDeviceId() {
        return PrefsUtils.getDeviceId(context);
    }

    @JavascriptInterface
    public boolean androidIsWxInstalled() {
        if (wxChecker != null) {
            return wxChecker.isWxInstalled();
        }
        return false;
    }

    @JavascriptInterface
    public boolean wxPay(String orderId) {
        // The checks run in order, installed then version; each failure shows a toast and returns
        // false without posting code 7.
        if (wxChecker != null) {
            if (!wxChecker.isWxInstalled()) {
                ToastUtils.showLongToast("请下载微信后进行支付");
                return false;
            }

            if (!wxChecker.isWxVersionOk()) {
                ToastUtils.showLongToast("微信版本过低，请升级到最新版本后支付");
                return false;
            }
        }

        EventMessage msg = new EventMessage();
        msg.setCode(7);
        msg.setData(orderId);
        EventBus.getDefault().post(msg);
        return true;
    }

    @JavascriptInterface
    public boolean androidGetGeolocation() {
        EventMessage msg = new EventMessage();
        msg.setCode(9);
        EventBus.getDefault().post(msg);
        return true;
    }

    @JavascriptInterface
    public boolean scanReq() {
        EventMessage msg = new EventMessage();
        msg.setCode(6);
        EventBus.getDefault().post(msg);
        return true;
    }

    @JavascriptInterface
    public boolean login(String driverId) {
        // The id is stored before code 4 is posted, so subscribers reading AppStorage already see
        // the new driver.
        AppStorage.saveDriverId(driverId);
        EventMessage msg = new EventMessage();
        msg.setCode(4);
        msg.setData(driverId);
        EventBus.getDefault().post(msg);
        MobclickAgent.onProfileSignIn(driverId); // 设置用户ID信息，同时统计一次登录
        return true;
    }

    @JavascriptInterface
    public void getLocationInfo(String location) {
        // The page sends JSON with a value field, and only that value becomes the payload of code
        // 11.
        ValueBean distanceBean = JSON.parseObject(location,ValueBean.class, Feature.SupportNonPublicField);
        EventMessage msg = new EventMessage();
        msg.setCode(11);
        msg.setData(distanceBean.getValue());
        EventBus.getDefault().post(msg);
    }

    @JavascriptInterface
    public boolean logout() {
        // The id is cleared before code 5 is posted, so listeners already find no stored driver.
        AppStorage.clearDriverId(context);
        EventMessage msg = new EventMessage();
        msg.setCode(5);
        EventBus.getDefault().post(msg);
        MobclickAgent.onProfileSignOff(); // 去除用户ID信息
        return true;
    }

    @JavascriptInterface
    public boolean quickPay(String orderID) {
        EventMessage msg = new EventMessage();
        msg.setCode(3);
        msg.setData(orderID);
        EventBus.getDefault().post(msg);
        return true;
    }

    //判断是否同意用户协议
    @JavascriptInterface
    public boolean isAgreeUserAgreement(String url) {
        EventMessage msg = new EventMessage();
        msg.setCode(111);
        msg.setData(url);
        EventBus.getDefault().post(msg);
        return  true;
    }

    //设置地图Key
    @JavascriptInterface
    public boolean getMapAppKey(String appKey) {
        // Non-public fields are allowed when parsing, and the whole PairBean is the payload of
        // code 113.
        PairBean pb = JSON.parseObject(appKey, PairBean.class, Feature.SupportNonPublicField);
        EventMessage msg = new EventMessage();
        msg.setCode(113);
        msg.setData(pb);
        EventBus.getDefault().post(msg);
        return true;
    }

    //接收位置服务参数
    @JavascriptInterface
    public boolean locationService(String location) {
        ShippingNoteInfo shippingNote = JSON.parseObject(location, ShippingNoteInfo.class);
        EventMessage msg = new EventMessage();
        msg.setCode(114);
        msg.setData(shippingNote);
        EventBus.getDefault().post(msg);
        return true;
    }

    @JavascriptInterface
    public boolean setFontZoom(int zoom) {
        //设置字体大小，在 UI 线程修改 WebView
        webView.post(() -> webView.getSettings().setTextZoom(zoom));
        return true;
    }

    @JavascriptInterface
    public boolean wxLogin() {
        if (wxChecker != null) {
            if (!wxChecker.isWxInstalled()) {
                ToastUtils.showLongToast("请下载微信后进行登录");
                return false;
            }

            if (!wxChecker.isWxVersionOk()) {
                ToastUtils.showLongToast("微信版本过低，请升级到最新版本后登录");
                return false;
            }
        }
        EventMessage msg = new EventMessage();
        msg.setCode(8);
        EventBus.getDefault().post(msg);
        return true;
    }

    @JavascriptInterface
    public boolean addNetworkErrorMsg(String url) {
        // Appends to a shared list without removing duplicates, so repeated failures of one URL
        // add repeated entries.
        NetworkErrors.errorList.add(url);
        return true;
    }

    @JavascriptInterface
    public String getAppVersion() {
        return AppUtils.getAppVersion(context);
    }

    @JavascriptInterface
    public boolean shareToWx(String productInfo) {
        // A throttled call still returns true although nothing is posted, so the page cannot tell
        // that it was dropped.
        if (isRapidCall()) {
            return true;
        }
        // Only installation is checked here, not the version; with no checker set, the share is
        // always posted.
        if (wxChecker != null && !wxChecker.isWxInstalled()) {
            return false;
        } else {
            EventMessage msg = new EventMessage();
            msg.setCode(2);
            msg.setData(productInfo);
            EventBus.getDefault().post(msg);
        }
        return true;
    }

    @JavascriptInterface
    public boolean callBrowser(String url) {
        if (isRapidCall()) {
            return true;
        }
        EventMessage msg = new EventMessage();
        msg.setCode(107);
        msg.setData(url);
        EventBus.getDefault().post(msg);
        return true;
    }

    private boolean isRapidCall() {
        // Rejected calls do not move the timestamp: calls at 5000, 6000 and 7100 ms are accepted,
        // dropped and accepted (7100 is 2100 ms after 5000).
        if ((System.currentTimeMillis() - lastCallTime) < 2000) {
            return true;
        } else {
            lastCallTime = System.currentTimeMillis();
        }
        return false;
    }

    public interface WxChecker {
        boolean isWxInstalled();

        boolean isWxVersionOk();
    }
}

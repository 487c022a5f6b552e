/*
 * Exercises MainActivity, which hosts a shared WebView with a WebJsBridge registered under
 * "nativeJs". The tests call bridge methods and post EventBus codes directly, then check the
 * page's evaluated JavaScript, reloads, started intents, dialogs, toasts and requests recorded by
 * a MockWebServer. Each test calls start() to register the bridge and build the activity, then
 * finds the inner system WebView whose Robolectric shadow records loads and scripts. setUp and
 * tearDown reset shared app state and point both RepoConfig and LocationConfig at the mock server.
 * Robolectric shadows supply network, location, package and permission state, and replies from
 * other threads are awaited by polling with the main looper idled.
 */
package com.norvevo.tms.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.hdgq.locationlib.config.LocationConfig;
import com.norvevo.tms.TestSupport;
import com.norvevo.tms.base.EventMessage;
import com.norvevo.tms.base.WebJsBridge;
import com.norvevo.tms.base.WebViewManager;
import com.norvevo.tms.base.utils.NetworkErrors;
import com.norvevo.tms.base.utils.PrefsUtils;
import com.norvevo.tms.base.wx.WxService;
import com.norvevo.tms.driver.R;
import com.norvevo.tms.driver.common.AppStorage;
import com.norvevo.tms.driver.common.GpsDialog;
import com.norvevo.tms.driver.wxapi.WXEntryActivity;
import com.norvevo.tms.driver.wxapi.WXPayEntryActivity;
import com.norvevo.tms.repos.RepoConfig;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Jobs 5-8, 10, 12, 16: MainActivity with the shared WebView, driven through the page's JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    private MainActivity main;
    /**
     * The system WebView found inside the activity's layout; its shadow is where loaded URLs,
     * reload counts and evaluated scripts are recorded.
     */
    private android.webkit.WebView page;
    private ShadowWebView web;
    /**
     * Taken back from the shadow's registered interfaces, so the test calls the same bridge object
     * the page would call.
     */
    private WebJsBridge js;

    /**
     * State is reset before the server starts, so a leftover screen or singleton from an earlier
     * test cannot react to this test's setup.
     */
    @Before
    public void setUp() throws Exception {
        reset();
        server.start();
        // Both configs get the same URL, so the repository requests and the location SDK's
        // requests land on one mock server.
        RepoConfig.baseUrl = LocationConfig.baseUrl = server.url("/").toString();
        PrefsUtils.saveAgreed(app, "false");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        reset();
    }

    // singletons outlive a test; screens of other tests stay subscribed to the bus
    private static void reset() {
        TestSupport.resetApp();
    }

    /**
     * The bridge must be added before the activity is built, because the activity picks up the
     * preloaded WebView from WebViewManager.
     */
    private void start() {
        WebViewManager.getInstance(app).addJsBridge(); // as SplashActivity preloads it
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = systemWebView(main.findViewById(R.id.frm_lyt));
        web = shadowOf(page);
        js = (WebJsBridge) web.getJavascriptInterface("nativeJs");
    }

    // TBS WebView wraps a system WebView
    private static android.webkit.WebView systemWebView(View view) {
        if (view instanceof android.webkit.WebView) return (android.webkit.WebView) view;
        // Depth-first search that returns the first WebView found. The loop stops at once for a
        // view that is not a ViewGroup, and the method returns null when no child holds a WebView.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.webkit.WebView found = systemWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Only the code is set. The assertions made right after each post rely on the handlers running
     * on the posting thread.
     */
    private static void post(int code) {
        EventMessage msg = new EventMessage();
        msg.setCode(code);
        EventBus.getDefault().post(msg);
    }

    /**
     * A null NetworkInfo means offline. The legacy connectivity broadcast lets the activity's
     * receiver see the change, and idling runs that receiver before the caller asserts.
     */
    private void network(NetworkInfo info) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Typing a URL and pressing start hides the panel and loads that URL. Event codes then drive
     * the overlays: 105 hides the loading view, 103 shows the error overlay with the
     * unstable-network hint, and 101 hides it, shows loading and reloads once.
     */
    @Test
    public void urlPanelPageEventsAndNetworkDriveTheErrorHint() {
        start();
        View panel = main.findViewById(R.id.lyt), error = main.findViewById(R.id.lyt_error);
        View loading = main.findViewById(R.id.iv_loading);
        TextView hint = main.findViewById(R.id.tv_hint);
        ((EditText) main.findViewById(R.id.tv_url)).setText("http://127.0.0.1:1/h5");
        main.findViewById(R.id.btn_start).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("http://127.0.0.1:1/h5", web.getLastLoadedUrl());

        post(105);
        assertEquals(View.GONE, loading.getVisibility());
        post(103);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(main.getString(R.string.msg_net_astable), hint.getText().toString());
        post(101); // page fine: hint goes, page retried
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(1, web.getReloadInvocations());

        // The default active network is kept so it can be restored later to bring the activity
        // back online.
        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network(null); // offline before any page finished: no hint
        assertEquals(View.GONE, error.getVisibility());
        web.getWebViewClient().onPageFinished(page, "http://127.0.0.1:1/h5"); // -> event 100
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(main.getString(R.string.msg_net_error), hint.getText().toString());
        // A tap on the error overlay while offline only shows a toast; the reload count staying at
        // 1 shows no retry happened.
        error.performClick();
        assertEquals("网络已断开，请连接网络", ShadowToast.getTextOfLatestToast());
        assertEquals(1, web.getReloadInvocations());
        network(online); // NetStatus.ONLINE retries and hides the hint
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(2, web.getReloadInvocations());
    }

    @Test
    public void jsBridgeCallsReachTheirHandlers() throws Exception {
        start();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the GPS check reports false and shows a GpsDialog;
        // androidGpsOpen shows one again after it is dismissed.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        js.show("http://h/p.png");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://h/p.png", next.getStringExtra("url"));
        js.callBrowser("http://h/b");
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://h/b", next.getAction() + " " + next.getDataString());
        js.scanReq();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.activity.CaptureActivity", scan.intent.getComponent().getClassName());
        // 11002 is the request code the activity passes when it starts the scanner for a result.
        assertEquals(11002, scan.requestCode);
        js.login("d1");
        assertEquals("d1", AppStorage.getSavedDriverId(main));
        js.logout();
        // Logging out stores an empty string rather than clearing the key, which is why "" is
        // expected.
        assertEquals("", AppStorage.getSavedDriverId(main));
        js.isAgreeUserAgreement("false");
        assertEquals("false", PrefsUtils.getAgreed(main));
        // The same call both stores the flag and answers the page through
        // androidIsFirstLoginCallBack with the value it was given.
        assertEquals("javascript:nativeJs.androidIsFirstLoginCallBack('false')", web.getLastEvaluatedJavascript());
        assertTrue(js.setFontZoom(120));
        assertEquals(100, page.getSettings().getTextZoom()); // applied on the UI thread, not the bridge's
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120, page.getSettings().getTextZoom());
        js.addNetworkErrorMsg("net::ERR_X");
        assertTrue(NetworkErrors.errorList.contains("net::ERR_X"));
        assertEquals("1.0.0", js.getAppVersion());
        // No WeChat app is reported installed, so wxPay refuses and shows its download-WeChat
        // toast instead of sending a request.
        assertFalse(js.androidIsWxInstalled());
        assertFalse(js.wxPay("{}"));
        assertEquals("请下载微信后进行支付", ShadowToast.getTextOfLatestToast());
        assertFalse(js.androidIsGpsOpen());
        assertTrue(ShadowDialog.getLatestDialog() instanceof GpsDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        js.androidGpsOpen();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        js.locationService("{\"shippingNoteNumber\":\"s1\"}");
        assertEquals("装货打卡失败", ShadowToast.getTextOfLatestToast()); // the SDK is not yet authenticated
        // The presence of unloadTime selects the unload check-in instead of the load one, as the
        // different failure toast shows.
        js.locationService("{\"shippingNoteNumber\":\"s1\",\"unloadTime\":\"t\"}");
        assertEquals("卸货打卡失败", ShadowToast.getTextOfLatestToast());

        // A code other than the one the handler treats as success, together with a message, makes
        // the SDK setup fail, which shows the init-failed toast.
        server.enqueue(new MockResponse().setBody("{\"code\":\"1\",\"message\":\"bad\"}"));
        // firstValue and secondValue from the page are sent to the server as appId and
        // appSecurity.
        js.getMapAppKey("{\"firstValue\":\"id1\",\"secondValue\":\"sec1\"}");
        String auth = server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
        assertTrue(auth, auth.contains("\"appId\":\"id1\"") && auth.contains("\"appSecurity\":\"sec1\""));
        // The reply is handled on another thread; this polls for up to 100 rounds of 20 ms until
        // the toast appears.
        for (int i = 0; i < 100 && !"初始化失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("初始化失败", ShadowToast.getTextOfLatestToast());

        js.androidIsGoLogin(); // retry then only shows the loading view
        main.findViewById(R.id.lyt_error).performClick();
        // No reload happened, so the error tap after androidIsGoLogin only brought back the
        // loading view.
        assertEquals(0, web.getReloadInvocations());
    }

    @Test
    public void navigationListsOnlyInstalledMapApps() {
        start();
        // Only these two packages are installed, so the chooser should list exactly two entries.
        for (String pkg : new String[] {"com.tencent.map", "com.autonavi.minimap"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        main.findViewById(R.id.tv_map).performClick(); // no chooser yet: nothing to toggle
        String target = "{\"lat\":30.5,\"lng\":114.3,\"name\":\"仓库\"}";
        js.androidOpenNavigation(target);
        // The chooser is the latest dialog; its content layout holds one TextView per installed
        // map app, in the order asserted below.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup items = sheet.findViewById(R.id.lLayout_content);
        assertEquals(2, items.getChildCount());
        assertEquals("腾讯地图", ((TextView) items.getChildAt(0)).getText().toString());
        assertEquals("高德地图", ((TextView) items.getChildAt(1)).getText().toString());
        // Picking the second entry builds an amapuri route-plan intent with the target's lat and
        // lng as dlat and dlon, limited to that app's package, and closes the sheet.
        items.getChildAt(1).performClick();
        Intent nav = shadowOf(main).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", nav.getPackage());
        assertTrue(nav.getDataString(), nav.getDataString().startsWith("amapuri://route/plan/?dlat=30.5&dlon=114.3&dname="));
        assertFalse(sheet.isShowing());
        js.androidOpenNavigation("{\"lat\":31.2,\"lng\":121.4,\"name\":\"港口\"}"); // not paused in between
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(1).performClick();
        nav = shadowOf(main).getNextStartedActivity();
        assertTrue(nav.getDataString(), nav.getDataString().startsWith("amapuri://route/plan/?dlat=31.2&dlon=121.4&dname="));

        // With neither package installed, no chooser is built and only the no-map toast appears.
        shadowOf(app.getPackageManager()).removePackage("com.tencent.map");
        shadowOf(app.getPackageManager()).removePackage("com.autonavi.minimap");
        js.androidOpenNavigation(target);
        assertEquals("无可用地图", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void geolocationGoesToPageAndToServerOnlyForLoggedInDriverThrottledByStatus() throws Exception {
        start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.3);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // lastReportTime and fastReport are private, so reflection is used to move the last report
        // time back and to read the reporting mode.
        Field last = field(MainActivity.class, "lastReportTime"), fast = field(MainActivity.class, "fastReport");

        // Before any driver is logged in, a fix goes only to the page. Province and city are not
        // filled, so they appear as null in the callback.
        js.androidGetGeolocation();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:nativeJs.androidGetGeolocationCallBack('lng:114.3,lat:30.5,省:null,市:null,boolean:true')",
                web.getLastEvaluatedJavascript());

        js.getLocationInfo("{\"value\":\"5km\"}"); // the page's location info is kept
        assertEquals("5km", main.extraData);
        js.login("d1");
        // Replies are queued in the order the reports are expected: status 0 answers the first
        // report and status 1 the third.
        server.enqueue(new MockResponse().setBody("{\"status\":0}"));
        server.enqueue(new MockResponse().setBody("{\"status\":1}"));
        long[] waits = {10_000, 10_000, 50_000}; // status 0 -> next report after 60 s
        boolean[] sent = {true, false, true};
        // Moving lastReportTime back fakes elapsed time without sleeping. Round 0 is 10 s after
        // the start and is sent, and its status 0 turns fastReport off. Round 1 is 10 s after that
        // report, under the 60 s interval, so nothing is sent. Round 2 adds 50 s for 60 s in
        // total, so it is sent, and its status 1 turns fastReport on again.
        for (int i = 0; i < waits.length; i++) {
            last.setLong(main, last.getLong(main) - waits[i]);
            js.androidGetGeolocation();
            shadowOf(Looper.getMainLooper()).idle();
            // When no request is expected, a short 300 ms wait is enough to show none arrived
            // without slowing the test.
            RecordedRequest report = server.takeRequest(sent[i] ? 5000 : 300, TimeUnit.MILLISECONDS);
            assertEquals("report " + i, sent[i], report != null);
            if (report != null) {
                assertEquals("/driver/d1/location", report.getPath());
                assertTrue(report.getBody().readUtf8().contains("latitude=30.5"));
                // Waits until fastReport differs from the value it should leave: off after round 0
                // and on after round 2. This shows the server's answer was applied before the next
                // round moves the clock.
                for (int w = 0; w < 100 && fast.getBoolean(main) == (i == 0); w++) { // answer applied
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        }
        // Exactly two requests reached the server: round 1 was throttled.
        assertEquals(2, server.getRequestCount());
        assertTrue(fast.getBoolean(main));
    }

    @Test
    public void quickPayLoadsTheFormAndItsResultReachesThePage() {
        start();
        js.quickPay("{\"url\":\"https://pay.example/yj\",\"orderId\":\"o1\"}");
        ShadowActivity.IntentForResult pay = shadowOf(main).getNextStartedActivityForResult();
        // 100 is the request code for the quick-pay screen; its result code 101 is what makes the
        // activity call toRecord on the page.
        assertEquals(100, pay.requestCode);
        // The pay screen is built from the captured intent, so it receives exactly the URL and
        // order id the bridge passed along.
        YjQuickPayActivity quick = Robolectric.buildActivity(YjQuickPayActivity.class, pay.intent).setup().get();
        ShadowWebView payPage = shadowOf(systemWebView(quick.findViewById(R.id.web_view)));
        // The screen loads HTML data rather than a URL: a form that posts orderId to the given
        // action and submits itself on load.
        String html = payPage.getLastLoadData().data;
        assertTrue(html, html.contains("<form id='payForm' action='https://pay.example/yj'")
                && html.contains("<input name='orderId' value='o1'") && html.contains("payForm').submit()"));

        WebView payView = quick.findViewById(R.id.web_view);
        WebViewClient client = payView.getWebViewClient();
        // A URL under the payment form's address stays in the pay WebView.
        client.shouldOverrideUrlLoading(payView, "https://pay.example/yj/sms");
        assertEquals("https://pay.example/yj/sms", payPage.getLastLoadedUrl());
        client.shouldOverrideUrlLoading(payView, "https://other.example/paid"); // another site: the browser, not the bridge
        assertEquals("https://pay.example/yj/sms", payPage.getLastLoadedUrl());
        assertEquals("https://other.example/paid", shadowOf(quick).getNextStartedActivity().getDataString());

        ((YjQuickPayActivity.PayJsBridge) payPage.getJavascriptInterface("nativeJs")).payResult();
        assertTrue(quick.isFinishing());
        assertEquals(101, shadowOf(quick).getResultCode());
        shadowOf(main).receiveResult(pay.intent, 101, null);
        assertEquals("javascript:nativeJs.toRecord()", web.getLastEvaluatedJavascript());
    }

    @Test
    public void weChatRequestsReachTheSdkAndAnswersReachThePage() throws Exception {
        start();
        List<Object> sent = new ArrayList<>();
        // The proxy records every sendReq argument in call order and reports WeChat as installed
        // and new enough for payment. Any other method returns null.
        IWXAPI sdk = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "sendReq": return sent.add(args[0]);
                        case "isWXAppInstalled": return true;
                        case "getWXAppSupportAPI": return Build.PAY_SUPPORTED_SDK_INT;
                        default: return null;
                    }
                });
        // The proxy replaces the api field of the WxService singleton, so the bridge's calls reach
        // it instead of the real SDK client.
        field(WxService.class, "api").set(WxService.getInstance(main), sdk);

        assertTrue(js.wxPay("{\"appid\":\"wxa\",\"partnerid\":\"m1\",\"prepayid\":\"p1\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}"));
        assertTrue(js.shareToWx("{\"scene\":1,\"url\":\"http://h/s\",\"title\":\"T\",\"description\":\"D\"}"));
        assertTrue(js.wxLogin());
        // The list indexes follow call order: pay first, then share, then login.
        PayReq pay = (PayReq) sent.get(0);
        assertEquals("wxa m1 p1 Sign=WXPay s", pay.appId + " " + pay.partnerId + " " + pay.prepayId + " " + pay.packageValue + " " + pay.sign);
        SendMessageToWX.Req share = (SendMessageToWX.Req) sent.get(1);
        assertEquals(1, share.scene);
        assertEquals("http://h/s", ((WXWebpageObject) share.message.mediaObject).webpageUrl);
        assertEquals("T", share.message.title);
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(2)).scope);

        // A new PayResp has errCode 0, which counts as success and calls payCompleted;
        // ERR_USER_CANCEL below leads to payFailure.
        PayResp paid = new PayResp();
        answer(WXPayEntryActivity.class, paid);
        assertEquals("javascript:nativeJs.payCompleted()", web.getLastEvaluatedJavascript());
        paid.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answer(WXPayEntryActivity.class, paid);
        assertEquals("javascript:nativeJs.payFailure()", web.getLastEvaluatedJavascript());
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "c1";
        answer(WXEntryActivity.class, auth);
        // The login callback passes the auth code to the page together with status 0.
        assertEquals("javascript:nativeJs.wxLoginCallback({\"code\":\"c1\",\"status\":0})", web.getLastEvaluatedJavascript());
    }

    // WeChat's answer, sent the way the SDK's own channel sends it
    private void answer(Class<? extends android.app.Activity> entry, BaseResp resp) {
        Bundle bundle = new Bundle();
        // The response is written into a bundle and sent through MMessageActV2, which starts the
        // entry activity named in the args.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
        // The captured intent gets the token extra added before it is replayed into a real
        // instance of the entry activity.
        Intent intent = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // Each entry activity finishes once it has handled the response, so isFinishing confirms
        // the answer was consumed.
        assertTrue(Robolectric.buildActivity(entry, intent).setup().get().isFinishing());
    }

    @Test
    public void instanceBroughtToFrontFinishesAndIsDestroyedCleanly() {
        Intent again = new Intent(app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // An instance started with BROUGHT_TO_FRONT finishes during onCreate, and destroying it
        // right after must not throw.
        assertTrue(Robolectric.buildActivity(MainActivity.class, again).create().destroy().get().isFinishing());
    }

    @Test
    public void firstStartStoresTheAndroidIdForGetDeviceId() {
        // ANDROID_ID is set before the first start, which is when the activity stores an id for
        // getDeviceId.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        start();
        assertEquals("a1b2c3", js.getDeviceId());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "other");
        // A second MainActivity starts after ANDROID_ID has changed; getDeviceId still returns the
        // first value because an id was already stored.
        Robolectric.buildActivity(MainActivity.class).setup(); // an id is stored: kept
        assertEquals("a1b2c3", js.getDeviceId());
    }
}

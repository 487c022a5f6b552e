/*
 * Owns one long-lived web view for the process. getInstance builds it from the first context
 * given, applies settings and cookies, and installs a client that routes links, serves images from
 * local files and tracks load state. Callers attach it to a layout, set a chrome client and
 * optionally the JS bridge, then call load, which starts a TimeoutTimer and opens the start page
 * once. Outcomes go out on EventBus as EventMessage codes: 100 after a matched error or a finish
 * without network, 101 after a clean finish; the favicon request cancels the timer.
 */
package com.norvevo.tms.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.norvevo.tms.base.utils.AppUtils;
import com.norvevo.tms.base.utils.NetworkErrors;
import com.norvevo.tms.driver.common.AppStorage;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.hybrid.UMHBAnalyticsSDK;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

public class WebViewManager {
    /**
     * Later getInstance calls return this same object, whatever context they pass.
     */
    private static WebViewManager instance;
    private Context context;
    private WebView webView;
    private WebJsBridge jsBridge;
    /**
     * The two volatile flags are written from shouldInterceptRequest, which WebView calls off the
     * UI thread, and are read elsewhere.
     */
    private volatile boolean loadFailed = false;
    private TimeoutTimer timeoutTimer;
    private String imageDir = "static/images/";
    /**
     * Set by the first load(), so the start page and the timer are started only once per instance.
     */
    private boolean loaded = false;
    private volatile boolean faviconLoaded = false;

    private WebViewManager(Context context) {
        this.context = context;
        if (this.webView == null) {
            this.webView = new WebView(this.context);
            // Settings, including cookies set up first inside configureSettings, are applied
            // before the client is installed and before any URL loads.
            configureSettings();
            setupWebViewClient();
        }
    }

    public static WebViewManager getInstance(Context context) {
        if (instance == null) {
            instance = new WebViewManager(context);
        }
        return instance;
    }

    public WebViewManager addToParent(ViewGroup parent, ViewGroup.LayoutParams params) {
        // If the view is already attached anywhere, even to a different parent, nothing changes;
        // call removeFromParent before moving it.
        if (this.webView.getParent() != null) {
            return this;
        }
        parent.addView(this.webView, params);
        return this;
    }

    public WebViewManager removeFromParent(ViewGroup parent) {
        // Exceptions from removal are swallowed and the chain continues.
        try {
            parent.removeView(this.webView);
        } catch (Exception e) {
        }
        return this;
    }

    public void load() {
        if (!loaded) {
            // The timer starts before the request, so its 30-second window covers the first load
            // until a favicon request cancels it.
            setTimeoutTimer(new TimeoutTimer());
            webView.loadUrl("https://driverapp.logistics.example");
            loaded = true;
        }
    }

    public WebViewManager setChromeClient(TmsWebChromeClient webChromeClient) {
        webView.setWebChromeClient(webChromeClient);
        return this;
    }

    public void evaluateScript(String script) {
        webView.evaluateJavascript(script, null);
    }

    public WebViewManager setTimeoutTimer(TimeoutTimer timer) {
        this.timeoutTimer = timer;
        return this;
    }

    private void configureSettings() {
        WebSettings ws = this.webView.getSettings();
        setupCookies();
        // 设置缓存目录
        ws.setAppCachePath(context.getCacheDir().getAbsolutePath());
        ws.setJavaScriptEnabled(true);
        ws.setAppCacheMaxSize(Long.MAX_VALUE);
        ws.setAllowFileAccess(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setLoadsImagesAutomatically(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setDefaultTextEncodingName("utf-8");
        ws.setDomStorageEnabled(true);
        ws.setAppCacheEnabled(true);
        ws.setSupportZoom(false);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setTextZoom(100);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The ":Android" suffix is appended to the engine's default agent, letting pages detect
        // this client.
        ws.setUserAgentString(ws.getUserAgentString() + ":Android");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are enabled only from Lollipop on, where this call exists.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
    }

    public WebViewManager addJsBridge() {
        // The bridge is exposed to page script under the global name nativeJs; call this before
        // setWxChecker, which does nothing while jsBridge is null.
        jsBridge = new WebJsBridge(context, this.webView);
        this.webView.addJavascriptInterface(jsBridge, "nativeJs");
        return this;
    }

    public void setWxChecker(WebJsBridge.WxChecker wxChecker) {
        if (jsBridge == null) {
            return;
        }
        jsBridge.setWxChecker(wxChecker);
    }

    private void setupWebViewClient() {
        // Both shouldOverrideUrlLoading overloads feed handleUrl, so engines using the older or
        // newer callback route links the same way.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                return handleUrl(view, uri);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Uri uri = Uri.parse(url);
                return handleUrl(webView, uri);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the request instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                errorResponse.getStatusCode();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new page starts as not failed; error callbacks during the same load can set
                // the flag again.
                loadFailed = false;
            }

            @Override
            public void onDetectedBlankScreen(String url, int blankScreenCode) {
                super.onDetectedBlankScreen(url, blankScreenCode);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // No network at finish counts as failure even when no error callback matched.
                if (!AppUtils.isNetworkConnected(context)) {
                    loadFailed = true;
                }
                if (loadFailed) {
                    postLoadFailedEvent();
                } else {
                    postLoadOkEvent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (error == null) {
                    return;
                }
                // The description is matched against NetworkErrors.errorList; unlisted errors are
                // ignored.
                showErrorIfMatch(error.getDescription());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                CharSequence des = description;
                showErrorIfMatch(des);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request, Bundle bundle) {
                return super.shouldInterceptRequest(view, request, bundle);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // A favicon.ico request is taken as a sign the page reached its server: it clears
                // loadFailed and cancels the timeout, which posts 105. This happens only after
                // load() has set a timer, and it repeats for later favicon requests.
                if(url.endsWith("favicon.ico") && timeoutTimer != null) {
                    loadFailed = false;
                    timeoutTimer.cancelTimer();
                    faviconLoaded = true;
                }

                // 图片请求优先使用本地静态资源
                WebResourceResponse response = null;
                String urlLower = url.toLowerCase();
                // The extension is tested on the lower-cased URL, but the name passed on keeps its
                // case; "a.png?v=2" matches no branch and goes to the network.
                if (urlLower.endsWith(".png")) {
                    response = loadAssetImage(url, "image/png", "png");
                } else if (urlLower.endsWith(".gif")) {
                    response = loadAssetImage(url, "image/gif", "gif");
                } else if (urlLower.endsWith(".jpg")) {
                    response = loadAssetImage(url, "image/jpeg", "jpg");
                } else if (urlLower.endsWith(".jpeg")) {
                    response = loadAssetImage(url, "image/jpeg", "jpeg");
                } else {
                    return super.shouldInterceptRequest(view, request);
                }
                // With no local copy, the request falls through to the engine's normal network
                // load.
                if (response == null) {
                    return super.shouldInterceptRequest(view, request);
                }
                return response;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }
        });
        webView.requestFocus();
    }

    public boolean isFaviconLoaded() {
        return faviconLoaded;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    private WebResourceResponse loadAssetImage(String url, String mimeType, String fileName) {
        if (!TextUtils.isEmpty(url)) {
            int idx = url.lastIndexOf("/");
            url = url.substring(idx + 1);
            return loadLocalResponse(url, mimeType);
        }
        return null;
    }

    // 静态目录中存在该文件时读取它，否则读取assets中的文件
    private synchronized WebResourceResponse loadLocalResponse(String url, String mimeType) {
        // The static directory is checked first, then assets under static/images/. An IOException,
        // such as a missing asset, leaves is null, so the method returns null.
        String staticDir = AppStorage.getStaticDir();
        String path = staticDir + File.separator + url;
        File file = new File(path);
        InputStream is = null;
        try {
            if(!file.exists()) {
                is = context.getAssets().open(imageDir + url);
            } else {
                is = new FileInputStream(staticDir + url);
            }
        } catch (IOException e) {

        }
        if(is == null) {
            return null;
        }
        // The open stream becomes the response body; "utf-8" is passed as the encoding even for
        // image data.
        return new WebResourceResponse(mimeType, "utf-8", is);
    }

    private void setupCookies() {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieSyncManager.getInstance().sync();
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }

    private void showErrorIfMatch(CharSequence des) {
        // An entry in NetworkErrors.errorList marks the load failed and posts 100 at once;
        // onPageFinished may then post 100 again.
        if (NetworkErrors.errorList.contains(des)) {
            loadFailed = true;
            postLoadFailedEvent();
        }
    }

    /**
     * Decides every link the page follows and always returns true, so the engine never loads a URL
     * by itself; links that stay in the view load through the explicit loadUrl at the end.
     */
    private boolean handleUrl(WebView view, Uri uri) {
        if (uri == null) {
            return true;
        }
        String scheme = uri.getScheme();
        // tel links open the dialer, and the listed app schemes are swallowed without opening
        // anything.
        if ("tel".equals(scheme)) {
            AppUtils.dialPhone(context, uri.toString());
            return true;
        } else if("tbopen".equals(scheme) || "alipays".equals(scheme)
            || "youku".equals(scheme) || "baiduboxapp".equals(scheme)
            || "uclink".equals(scheme)) {
            // 不处理这些应用的Scheme唤起
            return true;
        }
        String url = uri.toString();
        try {
            // A URL ending with the app's own package parameter opens the app market instead.
            if(url.toLowerCase().endsWith("pkgname=com.norvevo.tms.driver")) {
                AppUtils.openMarket(context, uri);
                return true;
            }
            // Decoding runs before the umanalytics test, so a malformed escape throws, skips that
            // branch and falls through to the host check.
            String decodedUrl = URLDecoder.decode(url, "UTF-8");
            if(url.startsWith("umanalytics")) {
                UMHBAnalyticsSDK.getInstance(context).execute(decodedUrl, view);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 外站页面交给浏览器打开，不在带 nativeJs 的 WebView 里加载
        if (!TextUtils.equals(Uri.parse(String.valueOf(view.getUrl())).getHost(), uri.getHost())) {
            AppUtils.openUri(context, uri);
            return true;
        }
        view.loadUrl(url);
        return true;
    }

    /**
     * Codes 100 and 101 share the EventMessage stream with 103 and 105 from TimeoutTimer.
     */
    private void postLoadFailedEvent() {
        EventMessage em = new EventMessage();
        em.setCode(100);
        EventBus.getDefault().post(em);
    }

    private void postLoadOkEvent() {
        EventMessage em = new EventMessage();
        em.setCode(101);
        EventBus.getDefault().post(em);
    }

    public String getCurrentUrl() {
        return webView.getUrl();
    }

    public void clearHistoryAndCache() {
        // Clears back history and the engine cache, including files on disk (true).
        webView.clearHistory();
        webView.clearCache(true);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void reload() {
        webView.reload();
    }
}

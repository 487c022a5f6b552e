/*
 * Shows a bank-card payment page in an X5 web view. onCreate reads the JSON "payData" extra, and
 * loadPayForm makes its url the action of a hidden POST form with every other field as an input,
 * puts that form into the html/yj.html asset and loads the result. payHost, taken from the same
 * url, decides in handleUrl which links stay in the view. Load errors listed in NetworkErrors and
 * network-change events show errorLayout, which retries on tap. The page ends the flow by calling
 * nativeJs.payResult(), which returns result code 101 and closes the screen.
 */
package com.norvevo.tms.driver.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norvevo.tms.base.NetStatus;
import com.norvevo.tms.base.TmsBaseActivity;
import com.norvevo.tms.base.TmsWebChromeClient;
import com.norvevo.tms.base.utils.AppUtils;
import com.norvevo.tms.base.utils.NetworkErrors;
import com.norvevo.tms.driver.R;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class YjQuickPayActivity extends TmsBaseActivity {
    LinearLayout backLayout;
    TextView titleView;
    private WebView webView;
    private RelativeLayout errorLayout;
    /**
     * Host of the pay url, null until loadPayForm runs.
     */
    private String payHost;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yj_quick_pay);
        errorLayout = findViewById(R.id.lyt_error);
        // Also run by networkChange through performClick, so coming back online retries the same
        // way a tap does.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!AppUtils.isNetworkConnected(YjQuickPayActivity.this)) {
                    Toast.makeText(YjQuickPayActivity.this, "网络已断开，请连接网络", Toast.LENGTH_SHORT).show();
                } else {
                    webView.reload();
                }
            }
        });
        String payData=getIntent().getStringExtra("payData");
        // Must run before loadPayForm, which loads into webView.
        initViews();
        loadPayForm(payData);
    }
    private void initViews() {
        backLayout = findViewById(R.id.lyt_back);
        backLayout.setOnClickListener((View v) -> onBackClicked(v));
        titleView = findViewById(R.id.tv_simple_title);
        titleView.setText("银行卡支付");
        webView = findViewById(R.id.web_view);
        webView.clearCache(true);
        configureWebView(webView);
        // Page script reaches PayJsBridge under the name nativeJs.
        webView.addJavascriptInterface(new PayJsBridge(), "nativeJs");
    }

    @Override
    protected void initView() {

    }

    private void onBackClicked(View view){
        finish();
    }
    private void configureWebView(WebView view) {
        view.clearCache(true);
        WebSettings settings = view.getSettings();
        enableCookies();
        settings.setAppCachePath(this.getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setAllowFileAccess(true);//是否允许文件读取
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //布局方式
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        settings.setLoadsImagesAutomatically(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setDefaultTextEncodingName("utf-8");
            settings.setDomStorageEnabled(true);
            settings.setAppCacheEnabled(true);
            settings.setSupportZoom(false);
            //设置缓存模式
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            //设置页面缩放
            settings.setTextZoom(100);

        // ":Android" is appended to the default user agent, not put in its place.
        view.getSettings().setUserAgentString(view.getSettings().getUserAgentString() + ":Android");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //允许第三方Cookie
            CookieManager.getInstance().setAcceptThirdPartyCookies(view, true);
        }
            presenter = new TmsWebChromeClient(this);
            view.setWebChromeClient(presenter);
        view.setWebViewClient(new WebViewClient() {
            // Both overloads send the link to handleUrl, which always returns true, so the view
            // never loads a link by itself.
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                return handleUrl(view, uri);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                return handleUrl(view, uri);
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error stops that load.
                handler.cancel();
            }

            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                int errorCode = errorResponse.getStatusCode();
                // Only 404 and 500 go on, as text such as "404", and showLoadError acts only if
                // errorList holds that text; codes such as 403 or 502 are ignored.
                if (500 == errorCode || 404 == errorCode) {
                    showLoadError(String.valueOf(errorCode));
                }
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each load starts as online; a listed error during it sets offline back to true
                // through showLoadError.
                offline = false;
            }

            public void onPageFinished(WebView view, String url) {
                // While disconnected, the error view is left as it is; OFFLINE events handle that
                // case.
                if (!AppUtils.isNetworkConnected(YjQuickPayActivity.this)) {
                    return;
                }
                // A load that hit a listed error ends on the error view; a clean one hides it.
                if (offline) {
                    onOffline();
                } else {
                    onOnline();
                }
            }

            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (error == null) {
                    return;
                }
                showLoadError(error.getDescription());
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showLoadError(description);
            }
        });
        view.requestFocus();
    }
    private void enableCookies() {
        // createInstance comes first, since CookieSyncManager.getInstance below needs an instance.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        //允许Cookie
        cookieManager.setAcceptCookie(true);
        CookieSyncManager.getInstance().sync();
    }

    // 处理网页加载的url
    private boolean handleUrl(WebView view, Uri uri) {
        // A null link is consumed and nothing is loaded.
        if (uri == null) {
            return true;
        }
        String scheme = uri.getScheme();

        if ("tel".equals(scheme)) {
            // The whole URI, e.g. "tel:123", goes to the dial helper.
            AppUtils.dialPhone(this.getApplicationContext(), uri.toString());
            return true;
        } else if ("tbopen".equals(scheme) || "alipays".equals(scheme) || "youku".equals(scheme) || "baiduboxapp".equals(scheme) || "uclink".equals(scheme)) {
            // Links with these schemes are consumed with no action, so they are neither loaded nor
            // opened.
            return true;
        }
        String origin = uri.toString();
        try {
            // A decoding failure is printed and the link goes on to the host check, which uses the
            // undecoded text.
            String url = URLDecoder.decode(origin, "UTF-8");
            // The prefix is checked on the raw text, while the analytics SDK gets the decoded form
            // together with the view.
            if (origin.startsWith("umanalytics")) {
                UMHBAnalyticsSDK.getInstance(this).execute(url, view);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the pay site loads in this view, which carries the payResult bridge; any other site
        // opens in the browser. True is returned either way.
        if (!TextUtils.equals(payHost, uri.getHost())) {
            AppUtils.openUri(this, uri);
            return true;
        }
        // Same-host links load as given, undecoded.
        view.loadUrl(origin);
        return true;
    }

    private void showLoadError(CharSequence desc) {
        // Descriptions not in errorList are ignored, so only the listed network errors bring up
        // the error view.
        if (NetworkErrors.errorList.contains(desc)) {
            Log.d("TMS", "网页错误：" + desc);
            offline = true;
            onOffline();
        }
    }

    private void loadPayForm(String payData) {
        Gson gson = new Gson();
        StringBuilder formBuilder = new StringBuilder();
        // Gson reads JSON numbers into a raw Map as doubles, so {"amount":12} becomes the input
        // value "12.0".
        Map payResult = gson.fromJson(payData, Map.class);
        payHost = Uri.parse(String.valueOf(payResult.get("url"))).getHost();
        // 表单属性值做HTML转义
        formBuilder.append("<form id='payForm' action='" + TextUtils.htmlEncode(String.valueOf((String) payResult.get("url"))) + "' method='post' style='display:none;'> ");
        Iterator<Map.Entry> it = payResult.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = it.next();
            // The url entry is the form action, not an input.
            if ("url".equals(entry.getKey())) {
                continue;
            }
            // With {"url": U, "orderNo": "A1"} the form gets one input, named orderNo with value
            // A1.
            formBuilder.append("<input name='" + TextUtils.htmlEncode(String.valueOf(entry.getKey())) + "' value='" + TextUtils.htmlEncode(String.valueOf(entry.getValue())) + "' type='text' />");
        }
        formBuilder.append("</form>");
        // Every "{0}" in the template is replaced; if the asset cannot be read the template is
        // empty, and so is the page.
        String html = loadHtmlTemplate().replace("{0}", formBuilder.toString());
        webView.loadData(html, "text/html; charset=UTF-8", null);
    }
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void networkChange(NetStatus status) {
        // The annotation delivers events on the main thread, so views are changed directly; other
        // statuses do nothing.
        switch (status) {
            case ONLINE:
                // 网络恢复时若正在显示错误页则重新加载
                if (errorLayout.getVisibility() == View.VISIBLE) {
                    // Retries only while the error view shows; the tap handler reloads, or shows
                    // the toast if still disconnected.
                    errorLayout.performClick();
                }
                break;
            case OFFLINE:
                onOffline();
                break;
        }
    }

    @Override
    protected void onOffline() {
        super.onOffline();
        // Base handling runs first, then the error view is shown; onOnline does the same and hides
        // it.
        errorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onOnline() {
        super.onOnline();
        errorLayout.setVisibility(View.GONE);
    }
    private String loadHtmlTemplate() {
        try {
            InputStream stream = getAssets().open("html/yj.html");
            // Any failure to open or read gives "" rather than an exception.
            return readStream(stream);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }
    private String readStream(InputStream inputStream) {
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader br = new BufferedReader(isr);
        String data = "";
        StringBuffer sb = new StringBuffer("");
        try {
            // Every line gets "\n", the last one too, so "a\r\nb" reads back as "a\nb\n".
            while ((data = br.readLine()) != null) {
                sb.append(data);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing br also closes the asset stream under it.
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
    /**
     * Only the JavascriptInterface method is reachable from page script, through nativeJs.
     */
    public class PayJsBridge {
        @JavascriptInterface
        public boolean payResult() {
            // Result code 101 goes to the starting activity without a data intent, and then the
            // screen closes.
            YjQuickPayActivity.this.setResult(101);
            YjQuickPayActivity.this.finish();
            return true;
        }
    }
}

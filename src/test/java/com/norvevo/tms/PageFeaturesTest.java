/*
 * Sets up MainActivity with the shared WebView that WebViewManager places inside frm_lyt. It then
 * checks four things: the image viewer opened by the bridge's show(), the file chooser with
 * permission denial, grant and image shrinking, scanning through CaptureActivity, and the WebView
 * client's handling of requests and URLs. The calls list gathers what the page's file-chooser
 * callback receives and which methods are invoked on proxy fakes; tests read it from index 0.
 */
package com.norvevo.tms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.activity.CaptureActivity;
import com.norvevo.tms.base.WebJsBridge;
import com.norvevo.tms.base.WebViewManager;
import com.norvevo.tms.base.utils.PrefsUtils;
import com.norvevo.tms.driver.R;
import com.norvevo.tms.driver.common.AppStorage;
import com.norvevo.tms.driver.ui.ImageViewActivity;
import com.norvevo.tms.driver.ui.MainActivity;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** Jobs 11, 13, 14, 15: the page's image viewer, file upload, scan, and the shared WebView's client. */
@RunWith(RobolectricTestRunner.class)
public class PageFeaturesTest {
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private WebView web;
    private ShadowWebView page;
    /**
     * Shared by chooseFile(), which stores delivered values, and fake(), which stores invoked
     * method names. Tests clear it before reading.
     */
    private final List<Object> calls = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.resetApp();
        // Glide keeps a process-wide instance; tearing it down avoids reusing one bound to a
        // previous test's application.
        com.bumptech.glide.Glide.tearDown();
        PrefsUtils.saveAgreed(app, "false");
        // The bridge is added to the shared WebView before MainActivity is set up and attaches it.
        WebViewManager.getInstance(app).addJsBridge();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        web = (WebView) ((ViewGroup) main.findViewById(R.id.frm_lyt)).getChildAt(0);
        // The SDK WebView wraps a platform view; getView() is cast so Robolectric's ShadowWebView
        // can report loaded URLs.
        page = shadowOf((android.webkit.WebView) web.getView());
    }

    @After
    public void tearDown() {
        // Destroying the activity detaches the shared WebView before the next test's resetApp.
        controller.pause().stop().destroy();
    }

    @Test
    public void shownImageOpensViewerThatLoadsItAndClosesOnTap() throws Exception {
        MockWebServer server = new MockWebServer();
        // Any valid PNG serves here; a QR image is reused from the scan helpers.
        server.enqueue(new MockResponse().setBody(new Buffer().write(png(qr("img"))))
                .setHeader("Content-Type", "image/png"));
        server.start();
        String url = server.url("/img/a.png").toString();
        new WebJsBridge(app, null).show(url);

        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the image address as its "url" extra.
        assertEquals(url, viewer.getStringExtra("url"));
        ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class, viewer).setup().get();
        PhotoView photo = activity.findViewById(R.id.photo_view);
        assertEquals("/img/a.png", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        // The image loads asynchronously, so this polls for up to about 2 s, idling the main
        // looper, until the PhotoView has a drawable.
        for (int i = 0; i < 100 && photo.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(photo.getDrawable());
        photo.performClick();
        assertTrue(activity.isFinishing());
        server.shutdown();
    }

    @Test
    public void fileChooserPicksAndCompressesBigImagesOrAnswersNullOnDenial() throws Exception {
        // 拒绝：页面拿到 null
        chooseFile();
        // The permission library asks through a fragment found by this tag; the result is fed to
        // it by hand.
        android.app.Fragment asking = main.getFragmentManager().findFragmentByTag("XXPermissions");
        asking.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {-1, -1, -1});
        assertEquals(1, calls.size());
        assertNull(calls.get(0));

        calls.clear();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chooseFile();
        IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1001, picker.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        // Seeded random noise gives the same pixels on every run and compresses poorly, so the PNG
        // stays large.
        Random random = new Random(1);
        BufferedImage noise = new BufferedImage(1000, 700, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 1000; x++) {
            for (int y = 0; y < 700; y++) {
                noise.setRGB(x, y, random.nextInt());
            }
        }
        File picked = new File(app.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), png(noise));
        long before = picked.length();
        // Asserts the picked file is over 900 KiB, the size this test takes as big.
        assertTrue(before > 900 * 1024);
        Uri uri = Uri.fromFile(picked);
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertArrayEquals(new Uri[] {uri}, (Uri[]) calls.get(0));
        assertTrue(picked.length() < before);
        BufferedImage after = ImageIO.read(picked);
        assertEquals(800, after.getWidth());
        // The width goes from 1000 to 800 with the ratio kept: 700 × 800 / 1000 = 560.
        assertEquals(560, after.getHeight());
    }

    @Test
    public void scanHandsTheDecodedTextToThePage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // 没有图片：扫码取消，页面什么也拿不到
        assertNull(scan());
        Files.write(new File(app.getCacheDir(), CaptureActivity.SCAN_PICTURE).toPath(), png(qr("it's 42")));
        // The decoded text is passed into a JavaScript call with the apostrophe escaped as \', so
        // "it's 42" stays one quoted argument.
        assertEquals("javascript:nativeJs.scanRsp('it\\'s 42')", scan());
    }

    @Test
    public void webViewClientServesImagesAndHandlesSchemesSslAndFavicon() throws Exception {
        WebViewClient client = web.getWebViewClient();
        File image = new File(AppStorage.getStaticDir(), "logo.png");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        WebResourceResponse served = client.shouldInterceptRequest(web, request("https://h.example/s/logo.png"));
        assertEquals("image/png", served.getMimeType());
        assertArrayEquals(new byte[] {1, 2, 3}, okio.Okio.buffer(okio.Okio.source(served.getData())).readByteArray());
        assertNull(client.shouldInterceptRequest(web, request("https://h.example/s/none.png")));

        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://h.example/app?pkgname=com.norvevo.tms.driver"));
        assertEquals("market://details?id=com.norvevo.tms.driver",
                shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "alipays://platformapi/startapp"));
        assertTrue(client.shouldOverrideUrlLoading(web, "umanalytics:pay?amount=1"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Nothing has been loaded yet, so the URL checks below see only loads made from here on.
        assertNull(page.getLastLoadedUrl());
        WebViewManager.getInstance(app).loadUrl("https://h.example/home");
        // With h.example loaded, a link on the same host is loaded into the WebView itself.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://h.example/next"));
        assertEquals("https://h.example/next", page.getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/x")); // 外站：浏览器打开
        assertEquals("https://h.example/next", page.getLastLoadedUrl());
        assertEquals("https://other.example/x", shadowOf(app).getNextStartedActivity().getDataString());

        calls.clear();
        // The proxy handler records each invoked method; calls was just cleared, so index 0 shows
        // the client called cancel().
        client.onReceivedSslError(web, fake(SslErrorHandler.class, null), null);
        assertEquals("cancel", calls.get(0));

        // 预加载启动超时计时；favicon 请求取消它并收起加载动画（事件 105）
        WebViewManager.getInstance(app).load();
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_loading).getVisibility());
        client.shouldInterceptRequest(web, request("https://h.example/favicon.ico"));
        assertEquals(View.GONE, main.findViewById(R.id.iv_loading).getVisibility());
        // Idling 31 s gives any pending timeout the chance to run; lyt_error staying GONE shows
        // the favicon request cancelled it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.GONE, main.findViewById(R.id.lyt_error).getVisibility());
    }

    private void chooseFile() {
        // The page's value callback just appends what it receives: null on denial, otherwise the
        // Uri array. The chooser parameters are left null.
        web.getWebChromeClient().onShowFileChooser(web, value -> calls.add(value), null);
    }

    private String scan() {
        // scanReq() starts CaptureActivity for result with request code 11002.
        new WebJsBridge(app, null).scanReq();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(11002, started.requestCode);
        // Only create() runs; the result code and intent the activity has set by then are handed
        // back to main, as if it had finished.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).create().get();
        shadowOf(main).receiveResult(started.intent, shadowOf(capture).getResultCode(),
                shadowOf(capture).getResultIntent());
        // The answer to the page shows up as the last URL loaded into the WebView, or null when
        // none was loaded.
        return page.getLastLoadedUrl();
    }

    private WebResourceRequest request(String url) {
        // Whatever is called on the fake request returns the Uri, so its getUrl() yields the
        // address given here.
        return fake(WebResourceRequest.class, Uri.parse(url));
    }

    @SuppressWarnings("unchecked")
    private <T> T fake(Class<T> type, Object url) {
        // Every method, whatever its name, returns url, and its name is appended to calls; with
        // url null, it is a handler that only records.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            calls.add(method.getName());
            return url;
        });
    }

    private static BufferedImage qr(String text) throws Exception {
        // Encodes the text as a 200×200 QR matrix; set bits become black pixels and the rest
        // white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        return image;
    }

    private static byte[] png(BufferedImage image) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Encodes the image as PNG bytes in memory with ImageIO.
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}

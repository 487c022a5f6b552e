/*
 * Drives the location library through WebJsBridge calls, as the page would make them, against a
 * MockWebServer standing in for the platform. Robolectric shadows supply the last known GPS fix
 * and the alarm manager. Each step follows one pattern: a page call makes the library send a
 * request, then answer() queues the reply, waits for the request and the resulting toast, and
 * returns the request's JSON body for checks. Static singletons of the library and app are cleared
 * before and after each test, because Robolectric only renews the application.
 */
package com.hdgq.locationlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.hdgq.locationlib.callback.LocationCallback;
import com.hdgq.locationlib.callback.LocationDispatcher;
import com.hdgq.locationlib.config.LocationConfig;
import com.hdgq.locationlib.util.AlarmScheduler;
import com.hdgq.locationlib.util.AmapLocator;
import com.norvevo.tms.TestSupport;
import com.norvevo.tms.base.WebJsBridge;
import com.norvevo.tms.base.utils.PrefsUtils;
import com.norvevo.tms.driver.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Jobs 17 (auth) and 18 (check-in) of the location library, from the page's JS calls; then its rules. */
@RunWith(RobolectricTestRunner.class)
public class LocationLibTest {
    /**
     * The JSON object is left unclosed on purpose: callers append "}" for a plain check-in, or
     * extra fields plus "}" to close it differently.
     */
    private static final String SHIPMENT = "{\"shippingNoteNumber\":\"S1\",\"serialNumber\":\"0000\"";
    private final MockWebServer platform = new MockWebServer();
    private Application app;
    private WebJsBridge page;

    @Before
    public void setUp() throws Exception {
        // Cleared before the server starts as well as in tearDown, so state left by an earlier
        // test class cannot leak in.
        clearSingletons();
        platform.start();
        // Must be set before the first library call so every request lands on this test server.
        LocationConfig.baseUrl = platform.url("/").toString();
        app = RuntimeEnvironment.getApplication();
        // Stores the value that the agreement dialog stores on agreeing, so MainActivity below
        // comes up without that dialog.
        PrefsUtils.saveAgreed(app, "false");
        // The location permissions are granted up front so that reading the shadowed fix set by
        // fix() is allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The bridge needs a set-up activity to act on; the second argument is left null in these
        // tests.
        page = new WebJsBridge(main, null);
    }

    @After
    public void tearDown() throws Exception {
        platform.shutdown();
        clearSingletons();
    }

    private static void clearSingletons() {
        TestSupport.resetApp();
        // Fields are cleared by name via reflection; a renamed field makes clearStatic throw an
        // AssertionError.
        TestSupport.clearStatic(AmapLocator.class, "initialized", "lastLocation", "locationClient", "appContext");
        TestSupport.clearStatic(AlarmScheduler.class, "alarmManager", "alarmScheduled");
        // The dispatcher is a singleton reached through getInstance(), so it is reset here by
        // hand.
        LocationDispatcher.getInstance().reset();
    }

    @Test
    public void authToastsSuccessOrRefusal() throws Exception {
        page.getMapAppKey("{\"firstValue\":\"app1\",\"secondValue\":\"wrong\"}");
        JSONObject body = answer("/auth", "{\"code\":\"401\",\"message\":\"bad credentials\"}", "初始化失败");
        assertEquals("app1", body.getString("appId"));
        assertEquals("wrong", body.getString("appSecurity"));
        assertEquals("1001", body.getString("enterpriseSenderCode"));

        auth();
    }

    @Test
    public void checkInStartsPeriodicReportsUntilUnloading() throws Exception {
        auth();
        fix(30.5, 114.3, false);
        page.locationService(SHIPMENT + "}");
        JSONObject start = answer("/start", "{\"code\":\"0\"}", "装货打卡成功");
        assertEquals("tok", start.getString("token"));
        assertEquals(30.5, start.getDoubleValue("latitude"), 1e-9);
        assertEquals(114.3, start.getDoubleValue("longitude"), 1e-9);
        assertEquals("S1", start.getJSONArray("shipments").getJSONObject(0).getString("shippingNoteNumber"));

        // 闹钟到点：AlarmReceive 以新的定位上报进行中的运单，并续订
        fix(30.6, 114.4, false);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.getNextScheduledAlarm().operation.send();
        // The expected toast is still the one /start left, so the report needs no toast of its own
        // for answer() to return.
        JSONObject report = answer("/report", "{\"code\":\"0\"}", "装货打卡成功");
        assertEquals(30.6, report.getDoubleValue("latitude"), 1e-9);
        assertEquals("0000", report.getJSONArray("shipments").getJSONObject(0).getString("serialNumber"));
        // The alarm scheduled by the report is saved now so it can be fired after the stop.
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();

        page.locationService(SHIPMENT + ",\"unloadTime\":\"2024-05-01 10:00\"}");
        JSONObject stop = answer("/stop", "{\"code\":\"0\"}", "卸货打卡成功");
        assertEquals("S1", stop.getJSONArray("shipments").getJSONObject(0).getString("shippingNoteNumber"));
        // 运单结束后闹钟响起不再上报，也不续订
        next.operation.send();
        idle();
        // Waiting 200 ms with nothing arriving shows that the alarm after the stop sent no report.
        assertNull(platform.takeRequest(200, TimeUnit.MILLISECONDS));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void requestsBeforeInitFailAndMockFixesAreRefused() throws Exception {
        List<String> errors = new ArrayList<>();
        // Both callbacks append to one list, so the order of errors and fixes is checked as a
        // single string.
        LocationCallback record = new LocationCallback() {
            @Override
            public void onLocation(AMapLocation location) {
                errors.add("fix " + location.getLatitude());
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                errors.add(errorCode);
            }
        };
        fix(30.5, 114.3, false);
        page.locationService(SHIPMENT + "}");
        AmapLocator.requestLocation(true, record);
        idle();
        assertEquals("装货打卡失败", ShadowToast.getTextOfLatestToast());
        assertEquals("[888888]", errors.toString());

        // 分发器每两次定位只转发第一次
        LocationDispatcher.setCallback(record);
        for (int i = 1; i <= 3; i++) {
            Location location = new Location("gps");
            // Latitude i marks each fix, so "fix 1.0, fix 3.0" in the list shows that the first
            // and third were passed on.
            location.setLatitude(i);
            LocationDispatcher.getInstance().onLocation(new AMapLocation(location));
        }
        assertEquals("[888888, fix 1.0, fix 3.0]", errors.toString());

        auth();
        fix(30.5, 114.3, true);
        page.locationService(SHIPMENT + "}");
        idle();
        assertEquals("装货打卡失败", ShadowToast.getTextOfLatestToast());
        // No check-in request was sent, either before auth or for the mock fix.
        assertEquals(1, platform.getRequestCount());
    }

    private void auth() throws Exception {
        // A successful auth: the reply's data "tok" becomes the token that the /start body carries
        // in the test above.
        page.getMapAppKey("{\"firstValue\":\"app1\",\"secondValue\":\"secret\"}");
        assertEquals("secret", answer("/auth", "{\"code\":\"0\",\"data\":\"tok\"}", "初始化成功").getString("appSecurity"));
    }

    private void fix(double latitude, double longitude, boolean mock) {
        // Installs this fix as the shadow LocationManager's last known GPS location; setMock(true)
        // is what the mock case turns on.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setMock(mock);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The platform answers the next request; returns its JSON body once the app has shown the toast. */
    private JSONObject answer(String path, String reply, String toast) throws Exception {
        // The reply is queued before waiting, so it is ready whenever the library's request
        // arrives.
        platform.enqueue(new MockResponse().setBody(reply));
        RecordedRequest request = null;
        // Up to 100 rounds of idling the main looper and waiting 50 ms, since sending may depend
        // on posted main-thread tasks. If nothing arrives in about 5 s, request stays null and the
        // next line throws a NullPointerException.
        for (int i = 0; i < 100 && request == null; i++) {
            idle();
            request = platform.takeRequest(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(path, request.getPath());
        // The reply is handled off the test thread, so this polls for up to about 2 s, idling
        // between checks, until the expected toast appears.
        for (int i = 0; i < 100 && !toast.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        return JSON.parseObject(request.getBody().readUtf8());
    }

    private static void idle() {
        // Runs every task posted to the paused main looper so far.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

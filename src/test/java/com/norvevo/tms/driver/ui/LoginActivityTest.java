/*
 * Drives the login screen against a MockWebServer. A phone number that fails validation is
 * rejected with a toast and no request. A valid number is posted to /driver/verifyCode and starts
 * a countdown on the send button that disables it until the time runs out. A server error
 * re-enables the button. A three-digit code is rejected, and a four-digit one posts phone and
 * code, saves the returned driverId and opens MainActivity. Replies are handled off the main
 * thread, so the test polls with the main looper idled until each effect appears.
 */
package com.norvevo.tms.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.norvevo.tms.TestSupport;
import com.norvevo.tms.base.TmsBaseActivity;
import com.norvevo.tms.base.utils.PrefsUtils;
import com.norvevo.tms.driver.R;
import com.norvevo.tms.driver.common.AppStorage;
import com.norvevo.tms.repos.RepoConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Job 9: the login screen against the TMS server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Created per test instance and shut down in tearDown, so every test gets its own port and
     * queue of responses.
     */
    private final MockWebServer server = new MockWebServer();
    private LoginActivity login;

    /**
     * RepoConfig's static service was built while baseUrl pointed at this test's server, which is
     * shut down here, so it is cleared as well.
     */
    @After
    public void tearDown() throws Exception {
        server.shutdown();
        TestSupport.clearStatic(RepoConfig.class, "service");
    }

    /**
     * The base activity drops clicks that come within the guard time of the previous one; zeroing
     * lastClickTime by reflection lets the test click several times in a row. Idling first lets
     * queued UI work, such as text set just before, settle.
     */
    private void click(int id) throws Exception {
        java.lang.reflect.Field last = TmsBaseActivity.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(login, 0); // the 2 s double-click guard
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(id).performClick();
    }

    /**
     * Polls for up to 250 rounds of 20 ms, about 5 s, idling the main looper each round so
     * callbacks posted from network threads run. The final assert fails the test if the condition
     * never turned true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void verifyCodeCountsDownAndLoginSavesTheDriverAndOpensMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.start();
        // The base URL must point at the mock server before the activity is built, or its requests
        // would go elsewhere.
        RepoConfig.baseUrl = server.url("/").toString();
        TestSupport.resetApp();
        PrefsUtils.saveAgreed(app, "false");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.edt_phone), code = login.findViewById(R.id.edt_verify_code);
        Button send = login.findViewById(R.id.btn_verify_code);

        // Ten digits fail the check: the toast appears, no response is queued or consumed, and the
        // button stays enabled.
        phone.setText("2380000000");
        click(R.id.btn_verify_code);
        assertEquals("请输入有效手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(send.isEnabled());

        phone.setText("13800000000");
        // MockWebServer answers requests in the order responses were enqueued, so each response is
        // queued before the click that triggers it.
        server.enqueue(new MockResponse().setBody("success"));
        click(R.id.btn_verify_code);
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        // Path and form body are joined into one string so a single assert checks both.
        assertEquals("/driver/verifyCode phone=13800000000", request.getPath() + " " + request.getBody().readUtf8());
        // The countdown label ends with "s" only once the success reply has been handled, which
        // also marks the point where the toast has been shown.
        await(() -> send.getText().toString().endsWith("s"));
        assertEquals("获取验证码成功", ShadowToast.getTextOfLatestToast());
        assertTrue(!send.isEnabled());
        // Advancing 61 s of main-looper time lets the countdown run out, which restores the
        // original label and re-enables the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(login.getString(R.string.str_get_verify_code), send.getText().toString());
        assertTrue(send.isEnabled());
        server.enqueue(new MockResponse().setResponseCode(500)); // a later request fails: the button comes back
        click(R.id.btn_verify_code);
        // Taking the request confirms the failing call reached the server before the test waits
        // for the failure toast.
        server.takeRequest(5, TimeUnit.SECONDS);
        await(() -> "服务器访问失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(send.isEnabled());

        // Three digits fail the code check, so no request is sent and the toast is checked right
        // away.
        code.setText("123");
        click(R.id.btn_login);
        assertEquals("请输入有效验证码", ShadowToast.getTextOfLatestToast());
        code.setText("1234");
        // The reply's code 1 marks success, and data.driverId is what the screen saves.
        server.enqueue(new MockResponse().setBody("{\"code\":1,\"data\":{\"driverId\":\"d9\"}}"));
        click(R.id.btn_login);
        String body = server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
        assertTrue(body, body.contains("phone=13800000000") && body.contains("verifyCode=1234"));
        // isFinishing turns true only after the login reply is handled, which makes it the signal
        // that the save and the navigation have happened.
        await(login::isFinishing);
        assertEquals("d9", AppStorage.getSavedDriverId(login));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}

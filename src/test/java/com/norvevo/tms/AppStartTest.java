/*
 * Follows a first-time user through startup. The application starts KeepLiveService, whose
 * foreground notification shows the driver title. The splash shows the privacy dialog, and after a
 * second a three-page guide whose start button appears only on the last page. That button opens
 * MainActivity and finishes the splash. A second test checks that a returning user is forwarded
 * after one second unless back left the splash first. Each screen's visible views are printed as
 * an indented tree.
 */
package com.norvevo.tms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.hdgq.locationlib.keeplive.KeepLiveService;
import com.norvevo.tms.base.TmsApplication;
import com.norvevo.tms.base.utils.PrefsUtils;
import com.norvevo.tms.driver.R;
import com.norvevo.tms.driver.ui.MainActivity;
import com.norvevo.tms.driver.ui.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Jobs 1 and 2: the app starts as a first-time user starts it, and prints what each screen shows.
 * README: mvn -q test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        TestSupport.resetApp();
    }

    @Test
    public void firstLaunchGoesFromSplashThroughTheGuideIntoMain() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TmsApplication);
        // Starting the application has already queued a service start; it is read from the
        // application shadow.
        Intent keepAlive = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(KeepLiveService.class.getName(), keepAlive.getComponent().getClassName());
        // The service is built from that intent so its onCreate runs and posts the foreground
        // notification.
        KeepLiveService service = Robolectric.buildService(KeepLiveService.class, keepAlive).create().get();
        // "android.title" is the notification's title extra.
        assertEquals("示例司机", shadowOf(service).getLastForegroundNotification().extras.getString("android.title"));

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity activity = splash.get();
        // 隐私协议弹窗：同意后保存标记
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos);
        print("privacy dialog", ShadowDialog.getLatestDialog().getWindow().getDecorView());
        dialog.performClick();
        // This is the value the dialog stores on agreeing; other tests store it directly to skip
        // the dialog.
        assertEquals("false", PrefsUtils.getAgreed(activity));

        // One simulated second lets the splash's delayed step run, which brings up the guide and
        // hides lyt_start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = activity.findViewById(R.id.view_pager);
        View start = activity.findViewById(R.id.btn_start_home);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lyt_start).getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        // For page = 1 and 2, the button is checked as hidden on the current page (0, then 1)
        // before moving on. Only after reaching page 2, the last of 3, may it show.
        for (int page = 1; page < 3; page++) {
            assertEquals(View.INVISIBLE, start.getVisibility());
            pager.setCurrentItem(page);
            // 50 ms of idling lets the page change take effect before the next check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        print("splash guide, last page", activity.getWindow().getDecorView());
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // MainActivity is built from the exact intent the splash sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        print("main", main.getWindow().getDecorView());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lyt).getVisibility());
        assertNotNull(((ViewGroup) main.findViewById(R.id.frm_lyt)).getChildAt(0));
        assertTrue(PrefsUtils.isLaunched(main));
    }

    @Test
    public void returningUserGoesOnAfterASecondUnlessBackLeftTheSplash() {
        // The launch flag is set beforehand, so the splash skips the guide and forwards on its
        // own.
        PrefsUtils.saveLaunchFlag(RuntimeEnvironment.getApplication(), true);
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // The second passes after the splash was backed out of and destroyed; no activity may
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        SplashActivity stayed = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(stayed).getNextStartedActivity().getComponent().getClassName());
    }

    private static void print(String screen, View root) {
        System.out.println("== " + screen);
        printViews(root, "  ");
    }

    private static void printViews(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // For a TextView the text always includes its quotes, so every visible TextView is
        // printed, even one with empty text.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (view.getId() != View.NO_ID || !text.isEmpty()) {
            // Only ids above 0x7f000000 are looked up by resource entry name; any other id prints
            // with an empty name.
            String id = view.getId() != View.NO_ID && view.getId() > 0x7f000000
                    ? view.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The indent grows by two spaces for each level of nesting.
                printViews(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

/*
 * LoginActivity opens the privacy dialog, whose message holds two clickable links. Each link opens
 * WebActivity with a title extra and an agreement page, and its back button finishes it. The
 * positive button closes the dialog and stores the agreement flag, so the next LoginActivity shows
 * no dialog.
 */
package com.norvevo.tms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvevo.tms.base.utils.PrefsUtils;
import com.norvevo.tms.driver.R;
import com.norvevo.tms.driver.ui.LoginActivity;
import com.norvevo.tms.driver.ui.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 3 and 4: the privacy agreement dialog of every screen, and the agreement pages its links open. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAgreementTest {

    @Before
    public void setUp() {
        TestSupport.resetApp();
    }

    @Test
    public void agreeingStoresTheFlagAndTheLinksOpenTheirPages() {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.txt_msg);
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        // Exactly two links, in message order: the user agreement first, then the privacy policy.
        assertEquals(2, links.length);

        // For each link in order: the expected title extra and the end of the URL WebActivity
        // loads.
        String[][] pages = {{"示例科技用户协议", "protocol.html"}, {"示例科技隐私政策", "secret.html"}};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(message);
            Intent intent = shadowOf(screen).getNextStartedActivity();
            assertEquals(pages[i][0], intent.getStringExtra("title"));
            WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
            assertEquals(pages[i][0], ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
            WebView web = page.findViewById(R.id.web_view);
            // Only the file name at the end of the loaded URL is checked.
            assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(pages[i][1]));
            page.findViewById(R.id.tv_back).performClick();
            assertTrue(page.isFinishing());
        }

        dialog.findViewById(R.id.btn_pos).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("false", PrefsUtils.getAgreed(screen));
        // Forgets earlier dialogs, so null below means the second LoginActivity opened none.
        ShadowDialog.reset();
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}

/*
 * Starts the download service with a URL extra and checks that exactly one DownloadManager request
 * was queued for that URL, with a file in AppStorage's apk directory as its destination. It then
 * sends two download-complete broadcasts. One carries a different id and starts nothing. The other
 * carries the queued id and starts an ACTION_VIEW installer intent over a FileProvider content
 * URI, with read permission and the package-archive MIME type. AppStorage's static instance is
 * cleared at the end so a later test gets a new one.
 */
package com.norvevo.tms.driver.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.norvevo.tms.TestSupport;
import com.norvevo.tms.driver.common.AppStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/** Job 19: the update APK is downloaded into the apk dir and handed to the installer when done. */
@RunWith(RobolectricTestRunner.class)
public class AppDownloadServiceTest {

    @Test
    public void downloadGoesToTheApkDirAndItsCompletionOpensTheInstaller() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.resetApp();
        Intent start = new Intent(app, AppDownloadService.class).putExtra("download", "http://127.0.0.1:1/driver.apk");
        // startCommand(0, 1) passes no flags and start id 1, which delivers the intent to
        // onStartCommand the way the system would.
        Robolectric.buildService(AppDownloadService.class, start).create().startCommand(0, 1);

        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        // An unfiltered query returns every queued download; only one was queued, so the first row
        // holds the id of the service's request.
        Cursor cursor = manager.query(new DownloadManager.Query());
        cursor.moveToFirst();
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        // The expected file name differs from the URL's driver.apk, so the service must name the
        // file itself rather than take the URL's last segment.
        Uri apk = Uri.fromFile(new File(AppStorage.getApkDir() + "shipper.apk"));
        assertEquals("http://127.0.0.1:1/driver.apk", request.getUri().toString());
        assertEquals(apk, request.getDestination());

        // An id that is not the queued one, for example 6 when the request got 5, stands for
        // another app's download; the receiver must ignore it.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        // Broadcast receivers run on the main looper, so it is idled before checking for a started
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // \w+ accepts any path name the provider configuration puts before apk/; only the apk
        // folder and the file name are fixed.
        assertTrue(install.getDataString(), install.getDataString().matches("content://com.norvevo.tms.driver.fileProvider/\\w+/apk/shipper.apk"));
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // AppStorage caches its instance statically, so it would otherwise carry this test's
        // directories into the next test.
        TestSupport.clearStatic(AppStorage.class, "instance");
    }
}

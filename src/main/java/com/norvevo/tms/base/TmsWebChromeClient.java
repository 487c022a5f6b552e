/*
 * Lets the page's file input open an image picker and answers browser prompts. onShowFileChooser
 * keeps the page's callback both here and in a FileUploadHelper, then asks for camera and storage
 * permission. When permission is granted, the picker starts with request code 1001, and the host
 * activity must forward onActivityResult here so the helper can deliver the picked Uri. When it is
 * denied, this class answers null. It also grants every geolocation prompt and, before Android 6,
 * posts error-looking page titles on EventBus.
 */
package com.norvevo.tms.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.norvevo.tms.driver.R;
import com.norvevo.tms.driver.common.ToastUtils;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

public class TmsWebChromeClient extends WebChromeClient {

    /**
     * The activity is held weakly, so each use goes through get(), which returns null once the
     * activity has been collected.
     */
    private WeakReference<TmsBaseActivity> activityRef;
    private FileUploadHelper fileUploadHelper;

    public TmsWebChromeClient(TmsBaseActivity baseActivity) {
        super();
        this.activityRef = new WeakReference<>(baseActivity);
        // The helper receives the activity itself, not the weak reference, and uses it for its
        // toast.
        fileUploadHelper = new FileUploadHelper(activityRef.get());
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // 加载进度
    }

    @Override
    public boolean onShowFileChooser(
        WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (fileUploadHelper == null) {
            return false;
        }
        // A collected activity does not block the chooser, but a live one whose
        // shouldCheckNetwork() returns false makes this return false, telling the WebView the
        // callback will not be invoked.
        if (activityRef.get() != null && !activityRef.get().shouldCheckNetwork()) {
            return false;
        }
        // The same callback is kept here for the permission-denied paths and in the helper for the
        // result path; returning true promises the WebView that one of them will invoke it.
        fileCallback = filePathCallback;
        fileUploadHelper.setFileCallback(filePathCallback, "");
        requestCameraPermission();
        return true;
    }

    @SuppressLint("CheckResult")
    private void requestCameraPermission() {
        XXPermissions.with(activityRef.get()).permission("android.permission.CAMERA")
            .permission(Permission.Group.STORAGE)
            .request(new OnPermission() {
                @Override
                public void hasPermission(List<String> permissions, boolean all) {
                    if (all) {
                        // Single-image picker with a camera option; photos go through the given
                        // FileProvider authority, and 1001 is the request code FileUploadHelper
                        // checks.
                        Matisse.from(activityRef.get())
                            .choose(MimeType.ofImage()).countable(true)
                            .capture(true).captureStrategy(new CaptureStrategy(true, "com.norvevo.tms.driver.fileProvider"))
                            .maxSelectable(1).restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED).thumbnailScale(0.85f)
                            .theme(R.style.MatisseZhihuStyle)
                            .imageEngine(new GlideEngine())
                            .forResult(1001);
                    } else {
                        // On a partial grant the picker is not opened, and the page gets null so
                        // the pending request is closed.
                        if (fileCallback != null) {
                            fileCallback.onReceiveValue(null);
                            fileCallback = null;
                        }
                    }
                }

                @Override
                public void noPermission(List<String> permissions, boolean never) {
                    // A permanent denial answers null and then opens the app's permission
                    // settings; a temporary denial only answers null.
                    if (never) {
                        ToastUtils.showLongToast("被永久拒绝授权，请手动授予相机权限");
                        if (fileCallback != null) {
                            fileCallback.onReceiveValue(null);
                            fileCallback = null;
                        }
                        XXPermissions.gotoPermissionSettings(activityRef.get(), false);
                    } else {
                        if (fileCallback != null) {
                            fileCallback.onReceiveValue(null);
                            fileCallback = null;
                        }
                    }
                }
            });
    }

    /**
     * The host activity must forward its results here; FileUploadHelper ignores any request code
     * other than 1001.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (fileUploadHelper == null) {
            return;
        }
        fileUploadHelper.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Titles are checked only below Android 6. The raw title String is posted, not an
        // EventMessage, so "500 Internal Server Error" reaches subscribers of String.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                EventBus.getDefault().post(title);
            }
        }
    }

    /*在调用JS代码时，获取当前网页的定位权限, 使得JS能够获取到用户地理位置的具体坐标。
      当然，需要app有所在地理位置权限的声明。*/
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        // Every origin is granted location access, and the second true asks the engine to retain
        // that grant.
        callback.invoke(origin, true, true);
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    /**
     * Pending file-input callback for the permission paths; it is set in onShowFileChooser and
     * cleared once answered.
     */
    private ValueCallback<Uri[]> fileCallback;
}

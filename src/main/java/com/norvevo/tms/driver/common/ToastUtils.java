/*
 * Shows short or long toasts centred on screen using the Application stored by init. init must be
 * called before either show method.
 */
package com.norvevo.tms.driver.common;

import android.app.Application;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * App的Toast弹窗信息显示管理类
 *
 */
public final class ToastUtils {

    private final static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static int defaultTextColor = Color.WHITE;
    private static int successColor = Color.WHITE;
    private static int warningColor = Color.WHITE;
    private static int errorColor = 0xFEFFFFFF;
    private static int infoColor = Color.WHITE;
    private static int shadowColor = 0xFEFFFFFF;
    private static int highlightColor = Color.WHITE;
    private static Application application = null;
    private static Toast toast = null;

    public static void init(Application app) {
        application = app;
    }

    public static void showLongToast(String text) {
        // Each call makes a new Toast; this local shadows the static toast field, which stays
        // null.
        Toast toast = Toast.makeText(application.getApplicationContext(), text, Toast.LENGTH_LONG);
        // Gravity.CENTER with zero offsets places the toast in the middle of the screen instead of
        // the default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showShortToast(String text) {
        Toast toast = Toast.makeText(application.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}

package com.norvevo.tms.driver.ui;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class CustomAlertDialog {
    private Display display;
    private Context context;

    public CustomAlertDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }
}

/*
 * A Dialog built with the bottom_dialog style, which also keeps the Context passed in.
 */
package com.norvevo.tms.driver.ui;

import android.app.Dialog;
import android.content.Context;

import com.norvevo.tms.driver.R;

public class BottomDialog extends Dialog {

    private Context context;

    public BottomDialog(Context context) { // 底部样式的dialog
        super(context, R.style.bottom_dialog);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

}

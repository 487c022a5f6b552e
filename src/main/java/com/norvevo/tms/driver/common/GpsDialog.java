/*
 * Shows a GPS confirmation dialog built from the dialog_gps layout, with cancel and confirm
 * buttons. Both buttons close the dialog, and only confirm then calls the listener passed to the
 * constructor.
 */
package com.norvevo.tms.driver.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvevo.tms.driver.R;

/**
 * GPS确认弹窗
 *
 */
public class GpsDialog extends Dialog {

    TextView cancelButton;
    TextView confirmButton;
    private OnConfirmListener listener;

    /**
     * listener must be non-null whenever confirm can be pressed, since onConfirmClicked calls it
     * directly.
     */
    public GpsDialog(Context context, int themeResId, OnConfirmListener listener) {
        super(context, themeResId);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gps);
        cancelButton = findViewById(R.id.tv_cancel);
        confirmButton = findViewById(R.id.tv_confirm);

        confirmButton.setOnClickListener((View v) -> {
            onConfirmClicked(v);
        });

        cancelButton.setOnClickListener((View v) -> {
            onCancelClicked(v);
        });
    }

    private void onConfirmClicked(View view) {
        // Dismisses before notifying, so the listener runs with the dialog already closing.
        dismiss();
        listener.onConfirm();
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}

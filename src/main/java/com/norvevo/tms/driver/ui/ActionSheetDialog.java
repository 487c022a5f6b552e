/*
 * Builds a bottom action sheet in a fixed order: construct it, call builder() to inflate the
 * layout and create the dialog, add items, call build() to turn them into rows, then show. Each
 * row reports its 1-based position to its own listener and then closes the dialog; the layout's
 * cancel view only dismisses. setCancelable, setCanceledOnTouchOutside, show, isShowing and
 * dismiss all throw NullPointerException before builder(), because dialog is still null.
 */
package com.norvevo.tms.driver.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvevo.tms.driver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选项列表，末尾带“取消”
 */
public class ActionSheetDialog {
    private Context context;
    private Dialog dialog;
    private LinearLayout contentLayout;
    /**
     * Items waiting for build(). Each call to build() adds a row for every item, so calling it
     * twice duplicates the rows.
     */
    private List<SheetItem> sheetItems = new ArrayList<>();

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * 须先于其他方法调用，创建对话框和视图
     */
    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
        contentLayout = view.findViewById(R.id.lLayout_content);
        // The listener reads the dialog field when clicked, by which time the lines below have set
        // it.
        view.findViewById(R.id.txt_cancel).setOnClickListener(v -> dialog.dismiss());

        dialog = new BottomDialog(context);
        dialog.setContentView(view);
        // Bottom gravity with full width and wrapped height pins the sheet across the bottom edge
        // of the screen.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
        sheetItems.add(new SheetItem(name, color, listener));
        return this;
    }

    /**
     * 按添加顺序生成选项，点击时回调其序号（从 1 开始）并关闭
     */
    public ActionSheetDialog build() {
        // Rows are 45dp tall, converted to pixels by display density; for example, density 3 gives
        // 135 px.
        int height = (int) (45 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < sheetItems.size(); i++) {
            // Positions are 1-based, so the first added item reports 1.
            final int which = i + 1;
            final SheetItem item = sheetItems.get(i);
            TextView textView = new TextView(context);
            textView.setText(item.name);
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);
            // Each enum constant carries a #RRGGBB string that Color.parseColor turns into a
            // colour int.
            textView.setTextColor(Color.parseColor(item.color.getName()));
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            textView.setOnClickListener(v -> {
                // The listener runs before dismiss, so while it runs the dialog is still showing.
                item.listener.onClick(which);
                dialog.dismiss();
            });
            contentLayout.addView(textView);
        }
        return this;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private static class SheetItem {
        String name;
        SheetItemColor color;
        OnSheetItemClickListener listener;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
            this.name = name;
            this.color = color;
            this.listener = listener;
        }
    }

    public enum SheetItemColor {
        /**
         * Hex colour strings. getName returns this colour text, not the constant's name.
         */
        Blue("#037BFF"), Red("#FD4A2E");

        private final String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}

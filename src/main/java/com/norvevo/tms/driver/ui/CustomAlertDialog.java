/*
 * Builds and shows a dialog from a shared layout, with a title, a message and up to two buttons. A
 * caller makes the object, calls build() to inflate the views and create the Dialog, then calls
 * the setters, then show(); the setters and show() use the views that build() creates. Each setter
 * records a flag, and show() reads those flags to decide which parts appear and which button
 * backgrounds apply. A non-empty message is replaced by a fixed consent text with two clickable
 * links, and each tap is reported to the LinkListener.
 */
package com.norvevo.tms.driver.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvevo.tms.driver.R;

/**
 * 自定义AlertDialog
 */
public class CustomAlertDialog {
	/**
	 * Used to inflate the layout, read resources for link colours and create the Dialog.
	 */
	private Context context;
	private Dialog dialog;
    private LinearLayout layoutBg;
    private TextView titleView;
    private TextView messageView;
    private Button positiveButton, negativeButton;
    private ImageView divider;

    /**
     * Read once in the constructor; build() uses its width to size the dialog.
     */
    private Display display;
    /**
     * These four flags record which setters ran; only updateVisibility() reads them, at show time.
     */
    private boolean titleSet = false;
    private boolean messageSet = false;
    private boolean positiveSet = false;
    private boolean negativeSet = false;

    /**
     * Receives taps on the two links in the consent text; only the two-argument constructor
     * assigns it.
     */
    LinkListener listener;

    public CustomAlertDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public CustomAlertDialog(Context context, LinkListener listener)
    {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        this.listener = listener;
    }

    /**
     * Must run before any setter or show(), since they use the views and the dialog made here; it
     * returns this so calls can be chained.
     */
    public CustomAlertDialog build()
    {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.hd_view_alertdialog, null);

        layoutBg = view.findViewById(R.id.lLayout_bg);

        // 获取自定义Dialog布局中的控件
        titleView = view.findViewById(R.id.txt_title);

        // Every part starts hidden. updateVisibility() shows only the parts whose setter was
        // called.
        titleView.setVisibility(View.GONE);

        messageView = view.findViewById(R.id.txt_msg);

        messageView.setVisibility(View.GONE);

        negativeButton = view.findViewById(R.id.btn_neg);
        negativeButton.setVisibility(View.GONE);

        positiveButton = view.findViewById(R.id.btn_pos);
        positiveButton.setVisibility(View.GONE);

        divider = view.findViewById(R.id.img_line);
        divider.setVisibility(View.GONE);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // The background width is then set to 85% of the display width, for example 918 px on a
        // 1080 px wide display, while the height wraps the content.
        dialog.setContentView(view);

        // 调整dialog背景大小
        layoutBg.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    /**
     * 拼接协议文字
     */
    private void buildAgreementText() {
        // Builds the consent text with two tappable book-title marks and puts it in the message
        // view.
        String text = "请您务必仔细阅读、充分理解“用户协议”和“隐私政策”各条款包括但不限于为了向您提供服务而收集、使用、存储您的个人信息等，您可阅读《用户协议》和《隐私政策》了解详细信息。如果您同意，请点击“同意”开始接受我们的服务。";
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
        // The span runs six characters from the first 《, which covers 《用户协议》: the opening mark,
        // four characters and the closing mark.
        int firstLinkStart = text.indexOf("《");
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
               // Tapping the first link (用户协议) reports onUserAgreementClicked.
               listener.onUserAgreementClicked();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The links take main_color with no underline, so they show as coloured text.
                ds.setColor(context.getResources().getColor(R.color.main_color));
                ds.setUnderlineText(false);
            }
        }, firstLinkStart, firstLinkStart + 6, 0);
        // lastIndexOf finds the second 《, which opens 《隐私政策》, also six characters long.
        int secondLinkStart = text.lastIndexOf("《");
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Tapping the second link (隐私政策) reports onPrivacyPolicyClicked.
                listener.onPrivacyPolicyClicked();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.main_color));
                ds.setUnderlineText(false);
            }
        }, secondLinkStart, secondLinkStart + 6, 0);
        //使文字中的链接可以点击
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        // The SPANNABLE buffer keeps the clickable spans, and the movement method set just above
        // lets taps reach them.
        messageView.setText(stringBuilder, TextView.BufferType.SPANNABLE);
    }

    /**
     * An empty title shows the placeholder "标题"; any other text is shown as given.
     */
    public CustomAlertDialog setTitle(String title)
    {
        titleSet = true;
        if ("".equals(title)) {
            titleView.setText("标题");
        } else {
            titleView.setText(title);
        }
        return this;
    }

    /**
     * An empty message shows "内容". Any other value is not displayed; the consent text from
     * buildAgreementText() is shown instead.
     */
    public CustomAlertDialog setMessage(String msg)
    {
        messageSet = true;
        if ("".equals(msg)) {
            messageView.setText("内容");
        } else {
            buildAgreementText();
        }
        return this;
    }

    /**
     * Passes the flag straight to the Dialog, so build() must have run first.
     */
    public CustomAlertDialog setCancelable(boolean cancel)
    {
        dialog.setCancelable(cancel);
        return this;
    }

    public CustomAlertDialog setPositiveButton(String text,
                                                final View.OnClickListener listener)
    {
        positiveSet = true;
        if ("".equals(text)) {
            positiveButton.setText("确定");
        } else {
            positiveButton.setText(text);
        }
        // Runs the caller's listener first and then dismisses, so every tap on this button closes
        // the dialog.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public CustomAlertDialog setNegativeButton(String text,
                                                final View.OnClickListener listener)
    {
        negativeSet = true;
        if ("".equals(text)) {
            negativeButton.setText("取消");
        } else {
            negativeButton.setText(text);
        }
        // Same pattern as the positive button: the caller's listener runs, then the dialog is
        // dismissed.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    // 控制标题、内容和按钮显示
    private void updateVisibility() {
        // With neither a title nor a message set, the title view still appears, showing "提示", so
        // the dialog is never empty.
        if (!titleSet && !messageSet) {
            titleView.setText("提示");
            titleView.setVisibility(View.VISIBLE);
        }
        if (titleSet) {
            titleView.setVisibility(View.VISIBLE);
        }
        if (messageSet) {
            messageView.setVisibility(View.VISIBLE);
        }

        // 按钮都未添加
        if (!positiveSet && !negativeSet) {
            // With no button set, a single "确定" button is shown, and tapping it only dismisses the
            // dialog.
            positiveButton.setText("确定");
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton
                    .setBackgroundResource(R.drawable.alertdialog_single_selector);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        // 按钮同时添加
        if (positiveSet && negativeSet) {
            // With both buttons set, they take the left and right backgrounds and the divider
            // between them is shown.
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton
                    .setBackgroundResource(R.drawable.alertdialog_right_selector);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton
                    .setBackgroundResource(R.drawable.alertdialog_left_selector);
            divider.setVisibility(View.VISIBLE);
        }
        // 设置确定按钮
        if (positiveSet && !negativeSet) {
            // A lone button, positive or negative, takes the single-button background.
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton
                    .setBackgroundResource(R.drawable.alertdialog_single_selector);
        }
        if (!positiveSet && negativeSet) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton
                    .setBackgroundResource(R.drawable.alertdialog_single_selector);
        }
    }

    /**
     * 展示
     */
    public void show() {
        // Visibility is decided here rather than in the setters, so the setters may be called in
        // any order before show().
        updateVisibility();
        dialog.show();
    }
    public interface LinkListener {
        void onUserAgreementClicked();
        void onPrivacyPolicyClicked();
    }
}

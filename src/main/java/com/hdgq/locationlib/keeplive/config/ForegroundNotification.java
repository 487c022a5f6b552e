/*
 * Immutable title, text and small-icon resource id for the foreground notification. The title also
 * names the notification channel on Android O and later.
 */
package com.hdgq.locationlib.keeplive.config;

/**
 * 前台服务通知栏内容
 */
public class ForegroundNotification {
    private final String title;
    private final String text;
    private final int icon;

    public ForegroundNotification(String title, String text, int icon) {
        this.title = title;
        this.text = text;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public int getIcon() {
        return icon;
    }
}

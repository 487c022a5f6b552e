/*
 * fastjson fills this bean from the share JSON through its setters. WxService.share then reads the
 * scene, url, title and description from it.
 */
package com.norvevo.tms.base.wx;

/**
 * 微信分享内容（H5 传入的 JSON）；登录回调也借用它携带授权结果
 */
public class ShareInfo {
    /** 分享场景：0 会话，1 朋友圈 */
    private int scene;
    private String url;
    private String type;
    private String description;
    private String title;

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    /**
     * The url becomes the address of the shared web page.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

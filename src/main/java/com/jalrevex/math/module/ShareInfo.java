package com.jalrevex.math.module;

/**
 * What a share dialog shares: a title, a text, an image and the page the share links to.
 */
public class ShareInfo {

    /**
     * All fields start null, and each getter returns null until its setter is called.
     */
    private String title;
    private String content;
    private String imageUrl;
    private String url;
    private String appName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * The page the share links to, as set with setUrl.
     */
    public String getTargetUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}

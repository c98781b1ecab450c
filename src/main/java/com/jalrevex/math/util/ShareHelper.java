package com.jalrevex.math.util;

import android.app.Activity;
import android.text.TextUtils;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Sets up the social-share service (QQ, Qzone, WeChat and WeChat moments) with what to share.
 */
public class ShareHelper {

    /**
     * @param boardTitle the title of the share board
     * @param title      the shared title
     * @param content    the shared text
     * @param targetUrl  the page the share links to
     * @param imageUrl   the shared image, or null
     */
    public static UMSocialService setupShare(Activity activity, String boardTitle, String title, String content,
                                             String targetUrl, String imageUrl) {
        UMSocialService service = UMServiceFactory.getUMSocialService("com.umeng.share");
        StringBuilder text = new StringBuilder();
        // Null or empty parts are skipped and the rest joined by newlines, never with a leading
        // one; a title and URL with no content give "title\nurl".
        for (String part : new String[]{title, content, targetUrl, imageUrl}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        service.setShareContent(text.toString());
        return service;
    }
}

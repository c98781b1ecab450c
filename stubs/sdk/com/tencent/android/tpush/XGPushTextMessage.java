// Stand-in for the Tencent XG push SDK's XGPushTextMessage (no registry serves this API).
package com.tencent.android.tpush;

/**
 * A text message from the push server.
 */
public class XGPushTextMessage {

    private final String title;
    private final String content;

    XGPushTextMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}

// Stand-in for the Umeng feedback SDK's Reply (no registry serves this API): one message of the
// conversation, from the user or from the developer.
package com.umeng.fb.model;

import java.util.Date;

/**
 * A message of the feedback conversation.
 */
public class Reply {

    public static final String TYPE_USER_REPLY = "user_reply";
    public static final String TYPE_DEV_REPLY = "dev_reply";

    final String type;
    final String content;
    final long time;
    /**
     * A user's reply: sent. A developer's reply: handed to the app.
     */
    boolean done;

    Reply(String type, String content, long time, boolean done) {
        this.type = type;
        this.content = content;
        this.time = time;
        this.done = done;
    }

    /**
     * TYPE_USER_REPLY or TYPE_DEV_REPLY.
     */
    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public Date getDatetime() {
        return new Date(time);
    }
}

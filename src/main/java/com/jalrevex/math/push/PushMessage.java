package com.jalrevex.math.push;

import java.io.Serializable;

/**
 * A text message from the push service, with the time it arrived as yyyy-MM-dd HH:mm:ss.
 */
public class PushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String title;
    private final String content;
    private final String time;

    /**
     * All fields are final, so a message does not change once built; time is display text, not a
     * timestamp.
     */
    public PushMessage(String title, String content, String time) {
        this.title = title;
        this.content = content;
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}

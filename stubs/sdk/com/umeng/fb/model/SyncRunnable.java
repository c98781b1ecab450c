// Part of the Umeng feedback SDK stand-in: one sync of the conversation, run on the main thread.
package com.umeng.fb.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks the user's unsent replies as sent and the developer's undelivered replies as delivered,
 * then tells the listener of both.
 */
class SyncRunnable implements Runnable {

    final Conversation conversation;
    final Conversation.SyncListener listener;

    SyncRunnable(Conversation conversation, Conversation.SyncListener listener) {
        this.conversation = conversation;
        this.listener = listener;
    }

    @Override
    public void run() {
        List<Reply> devReplies = new ArrayList<Reply>();
        List<Reply> userReplies = new ArrayList<Reply>();
        synchronized (Conversation.class) {
            List<Reply> replies = Conversation.load(conversation.context);
            for (Reply reply : replies) {
                if (!reply.done) {
                    reply.done = true;
                    (Reply.TYPE_DEV_REPLY.equals(reply.type) ? devReplies : userReplies).add(reply);
                }
            }
            Conversation.save(conversation.context, replies);
        }
        listener.onReceiveDevReply(devReplies);
        listener.onSendUserReply(userReplies);
    }
}

package com.jalrevex.math.push;

import android.content.Context;

import com.jalrevex.math.ui.listener.PushMessageListener;
import com.jalrevex.math.ui.listener.PushSwitchListener;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's push receiver, declared in the manifest for the push service's broadcasts (decoded by
 * XGPushBaseReceiver):
 * <ul>
 * <li>com.tencent.android.tpush.action.FEEDBACK, extras "operation" ("register" or "unregister") and
 * "errorCode" (int, 0 = success): the result of XGPushManager.registerPush/unregisterPush, handed to
 * each registered PushSwitchListener;</li>
 * <li>com.tencent.android.tpush.action.PUSH_MESSAGE, extras "title" and "content": a text message,
 * stored by PushManager with the time it arrived and handed to each registered PushMessageListener.</li>
 * </ul>
 * Broadcasts arrive on the main thread, so the listeners are called there.
 */
public class MessageReceiver extends XGPushBaseReceiver {

    /**
     * Held weakly so this static list never keeps a registered activity or fragment alive; entries
     * whose target was collected are dropped by unregister.
     */
    private static final List<WeakReference<Object>> listeners = new ArrayList<WeakReference<Object>>();

    /**
     * Adds a PushMessageListener or PushSwitchListener; it is held weakly.
     */
    public static synchronized void register(Object listener) {
        // Removing first means registering the same object twice leaves one entry, so it is called
        // once per broadcast.
        unregister(listener);
        listeners.add(new WeakReference<Object>(listener));
    }

    public static synchronized void unregister(Object listener) {
        // Walks backwards so removing index i does not shift the entries still to be visited.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            Object l = listeners.get(i).get();
            if (l == null || l == listener) {
                listeners.remove(i);
            }
        }
    }

    /**
     * Returns a copy of the live listeners, so dispatch runs outside the lock and a listener may
     * register or unregister while being called.
     */
    private static synchronized List<Object> getListeners() {
        List<Object> list = new ArrayList<Object>();
        for (WeakReference<Object> ref : listeners) {
            if (ref.get() != null) {
                list.add(ref.get());
            }
        }
        return list;
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result) {
        // true is the enable result; anything other than SUCCESS counts as failure.
        onSwitchResult(true, errorCode == SUCCESS);
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        onSwitchResult(false, errorCode == SUCCESS);
    }

    private void onSwitchResult(boolean isEnable, boolean isSuccess) {
        for (Object listener : getListeners()) {
            if (listener instanceof PushSwitchListener) {
                ((PushSwitchListener) listener).onPushSwitchResult(isEnable, isSuccess);
            }
        }
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // The arrival time is taken here, on the device clock, in a fixed locale so the stored
        // text does not vary with the device language.
        PushMessage msg = new PushMessage(message.getTitle(), message.getContent(),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        // Saved before the listeners run, so a listener that reads PushManager already sees this
        // message.
        PushManager.getInstance(context).save(msg);
        for (Object listener : getListeners()) {
            if (listener instanceof PushMessageListener) {
                ((PushMessageListener) listener).onPushMessage(msg);
            }
        }
    }
}

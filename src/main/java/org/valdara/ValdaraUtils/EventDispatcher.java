/*
 * Routes integer-typed events to registered listeners on the main thread. init must run first: it
 * builds MSGHandler on the application's main Looper. Every other method except destrory calls
 * check, which throws IllegalArgumentException while that handler is null. register files each
 * listener under its message type and receiver object. notify and notifyRightNow only enqueue a
 * Message, and MSGHandler later looks up that type's listeners and calls both onReceive forms on
 * each, with the subscription table guarded by the EventDispatcher class lock.
 */
package org.valdara.ValdaraUtils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * 全局消息总线
 */

public class EventDispatcher {
    /**
     * Message type codes, used both as SparseArray keys and as Message.what, so each must be
     * unique among the types sent through this class.
     */
    public static final int MSG_GET_WECHATINFO_COMPLETE = 1000;
    public static final int MSG_TOKEN_STATUS_CHANGE = 1001;
    public static final int MSG_TOKEN_SEARCH_STATUS_CHANGE = 1002;
    public static final int MSG_WALLET_CREATE_COMPLETE = 1003;
    public static final int MSG_DOWNLOAD_COMPLETE = 1004;

    public static final int MSG_USER_CREATE_COMPLETE = 1005;
    public static final int MSG_USER_GET_COMPLETE = 1006;
    public static final int MSG_TRANSACTION_ADD = 1007;
    public static final int MSG_TOKEN_ISSUE_COMPLETE = 1008;
    public static final int MSG_TRANSFER_COMPLETE = 1009;
    public static final int MSG_LOGOUT = 1010;
    public static final int MSG_TRANSFER_ADD = 1011;

    public static final int MSG_DOWNLOAD_STATUS_REFRESH = 1012;

    public static final int MSG_MISSION_COMPLETE = 1013;

    private static MSGHandler sMainHandler;

    /**
     * Maps each message type to a receiver-to-listener map; a receiver holds one listener per
     * type, and registering again replaces it.
     */
    private static SparseArray<HashMap<Object, MessageListener>> sSubscriptionArray = new SparseArray<>();

    private EventDispatcher() {

    }

    public static void init(Application application) {
        // A second init keeps the first handler.
        if (sMainHandler == null) {
            sMainHandler = new MSGHandler(application.getMainLooper());
        }
    }

    public static void destrory() {
        // Drops every subscription and the handler. Afterwards each method that calls check throws
        // until init runs again, and a message still queued finds no subscribers and is ignored.
        sSubscriptionArray.clear();
        if (sMainHandler != null) {
            sMainHandler = null;
        }
    }

    private static void check() throws IllegalArgumentException {
        if (sMainHandler == null) {
            throw new IllegalArgumentException("MSGHandOut main handler not init in application class");
        }
    }

    /**
     * 注册消息监听
     *
     * @param msgType  消息类型
     * @param object   消息接收对象
     * @param listener 消息监听和回调
     */
    public static void register(int msgType, Object object, MessageListener listener) {
        check();
        // check comes before the null test, so an uninitialized dispatcher throws even for null
        // arguments; null receivers or listeners are then ignored.
        if (object == null || listener == null) {
            return;
        }
        synchronized (EventDispatcher.class) {
            HashMap<Object, MessageListener> map = sSubscriptionArray.get(msgType);
            if (map == null) {
                map = new HashMap<>();
                sSubscriptionArray.append(msgType, map);
            }
            // Receivers are matched by equals and hashCode, so two equal objects share one slot.
            map.put(object, listener);
        }

    }

    /**
     * 解除所有消息监听
     *
     * @param object 消息接收对象
     * @return 被解除监听的消息类型数量
     */
    public static int unRegister(Object object) {
        check();
        synchronized (EventDispatcher.class) {
            int hasRegistMessageCount = 0;
            HashMap<Object, MessageListener> subscribers;
            int subscriptionArraySize = sSubscriptionArray.size();
            for (int index = 0; index < subscriptionArraySize; index++) {
                subscribers = sSubscriptionArray.valueAt(index);
                // A null receiver was never stored, so it matches nothing and the count is 0. Maps
                // emptied here stay in the array.
                if (subscribers != null && subscribers.remove(object) != null) {
                    hasRegistMessageCount++;
                }
            }
            return hasRegistMessageCount;
        }
    }

    /**
     * 解除特定消息监听
     *
     * @param msgType 消息类型
     * @param object  消息接收对象
     * @return 是否有消息被解除监听
     */
    public static boolean unRegister(int msgType, Object object) {
        check();
        if (object == null) {
            return false;
        }
        synchronized (EventDispatcher.class) {
            HashMap<Object, MessageListener> subscribers = sSubscriptionArray.get(msgType);
            if (subscribers != null) {
                return subscribers.remove(object) != null;
            }
            return false;
        }
    }

    /**
     * 发送消息
     *
     * @param msgType 消息类型
     */
    public static void notify(int msgType) {
        check();
        // Delivery is asynchronous: even when called on the main thread, the listeners run after
        // this call returns.
        sMainHandler.sendEmptyMessage(msgType);
    }

    public static void notify(int msgType, Object obj) {
        check();
        // obtainMessage takes a Message from the shared pool instead of allocating a new one.
        Message m = sMainHandler.obtainMessage(msgType, obj);
        sMainHandler.sendMessage(m);
    }

    public static void notify(int msgType, int arg1) {
        check();
        Message m = sMainHandler.obtainMessage(msgType);
        m.arg1 = arg1;
        sMainHandler.sendMessage(m);
    }

    public static void notify(int msgType, int arg1, int arg2) {
        check();
        Message m = sMainHandler.obtainMessage(msgType, arg1, arg2);
        sMainHandler.sendMessage(m);
    }

    public static void notify(int msgType, int arg1, int arg2, Object obj) {
        check();
        Message m = sMainHandler.obtainMessage(msgType, arg1, arg2, obj);
        sMainHandler.sendMessage(m);
    }

    /**
     * 紧急消息，插队
     */
    public static void notifyRightNow(int msgType) {
        check();
        Message m = sMainHandler.obtainMessage(msgType);
        // Goes ahead of every pending message, so two quick calls deliver in reverse order and the
        // later one runs first.
        sMainHandler.sendMessageAtFrontOfQueue(m);
    }

    public static void notifyRightNow(int msgType, Object obj) {
        check();
        Message m = sMainHandler.obtainMessage(msgType, obj);
        sMainHandler.sendMessageAtFrontOfQueue(m);
    }

    public static void notifyRightNow(int msgType, int arg1) {
        check();
        Message m = sMainHandler.obtainMessage(msgType);
        m.arg1 = arg1;
        sMainHandler.sendMessageAtFrontOfQueue(m);
    }

    public static void notifyRightNow(int msgType, int arg1, int arg2) {
        check();
        Message m = sMainHandler.obtainMessage(msgType, arg1, arg2);
        sMainHandler.sendMessageAtFrontOfQueue(m);
    }

    public static void notifyRightNow(int msgType, int arg1, int arg2, Object obj) {
        check();
        Message m = sMainHandler.obtainMessage(msgType, arg1, arg2, obj);
        sMainHandler.sendMessageAtFrontOfQueue(m);
    }

    /**
     * 删除消息
     *
     * @param msgType 消息类型
     */
    public static void removeMessages(int msgType) {
        check();
        sMainHandler.removeMessages(msgType);
    }

    public static void removeMessages(int msgType, Object object) {
        check();
        // Removes only pending messages of this type whose obj is the given object.
        sMainHandler.removeMessages(msgType, object);
    }

    public static boolean hasMessages(int msgType) {
        check();
        // Sees only messages still waiting; one already being handled is not counted.
        return sMainHandler.hasMessages(msgType);
    }


    /**
     * MSGHandler calls both methods for every delivery, the four-argument form first.
     */
    public interface MessageListener {
        //用于不使用message传递参数
        void onReceive(int msgType, int arg1, int arg2, Object obj);

        //用于使用message传递参数
        void onReceive(Message message);
    }


    /**
     * Supplies an empty onReceive(Message) so subclasses write only the four-argument form; a
     * subclass overriding both sees each event twice.
     */
    public static abstract class EventListener implements MessageListener {
        //一般情况下，只有一个会被实现，这里没有抽象方法，避免全部实现
        @Override
        public void onReceive(Message message) {
        }


    }

    private static class MSGHandler extends Handler {

        private MSGHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The lookup and a copy of the listeners are made under the lock.
            final Collection<MessageListener> listeners;
            synchronized (EventDispatcher.class) {
                HashMap<Object, MessageListener> subscribers = sSubscriptionArray.get(msg.what);
                if (subscribers == null) {
                    return;
                }
                // A listener unregistered by an earlier callback in this loop still gets this
                // message, since the copy was taken first.
                listeners = new ArrayList<>(subscribers.values());
            }
            // Catches a type whose receivers were all unregistered, since an emptied map stays in
            // the array.
            if (listeners == null || listeners.isEmpty()) {
                return;
            }
            // Callbacks run on the copy outside the lock, so listeners may register or unRegister
            // while this message is delivered.
            for (MessageListener listener : listeners) {
                // Listener order follows HashMap iteration and is unspecified.
                listener.onReceive(msg.what, msg.arg1, msg.arg2, msg.obj);
                listener.onReceive(msg);
            }
        }
    }
}

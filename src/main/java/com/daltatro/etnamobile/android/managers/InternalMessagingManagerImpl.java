/*
 * Routes Response objects to Android Handlers that subscribed to their ResponseType. subscribe
 * adds a Handler to a copy-on-write set for each listed type, kept in a synchronized map.
 * notifyListeners then posts the response to every Handler in that type's set, so each response is
 * handled on its Handler's own thread. When the async flag is true, subscribe and unsubscribe
 * change the map on a new thread rather than on the caller's. getInstance returns one shared
 * lazily created instance.
 */
package com.daltatro.etnamobile.android.managers;

import android.os.Handler;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.messaging.internal.InternalMessagingManager;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class InternalMessagingManagerImpl implements InternalMessagingManager {

    /**
     * volatile, so the double-checked creation in getInstance gives other threads a fully built
     * object.
     */
    private volatile static InternalMessagingManager instance;
    private static final Object mutex = new Object();

    /**
     * The constructor wraps this map as synchronized. Each set is copy-on-write, so
     * notifyListeners can iterate a set while handlers are added to or removed from it.
     */
    private Map<ResponseType, Set<Handler>> mResponseListeners;

    /**
     * Package-private and false by default. When true, subscribe and unsubscribe return before the
     * map has changed.
     */
    boolean async = false;

    public InternalMessagingManagerImpl() {
        mResponseListeners = Collections.synchronizedMap(new HashMap<ResponseType, Set<Handler>>());
    }

    /**
     * The local copy means the volatile field is read once on the fast path. The second check
     * inside the lock stops two racing threads from each creating an instance. The cast holds
     * because instance is private and is assigned only here, with this class.
     */
    public static InternalMessagingManagerImpl getInstance() {
        InternalMessagingManager result = instance;
        if (result == null) {
            synchronized (mutex) {

                result = instance;
                if (result == null) {
                    instance = result = new InternalMessagingManagerImpl();
                }
            }
        }

        return (InternalMessagingManagerImpl) result;
    }

    private class UnsubscribeHandlerRunnable implements Runnable {
        private Handler mMessageHandler;
        private List<ResponseType> mResponseTypes;

        UnsubscribeHandlerRunnable(Handler messageHandler, List<ResponseType> responseTypes) {
            mMessageHandler = messageHandler;
            mResponseTypes = responseTypes;
        }

        @Override
        public void run() {
            removeSubscriber(mMessageHandler, mResponseTypes);
        }
    }

    private class SubscribeHandlerRunnable implements Runnable {
        private Handler mMessageHandler;
        private List<ResponseType> mResponseTypes;

        SubscribeHandlerRunnable(Handler messageHandler, List<ResponseType> responseTypes) {
            mMessageHandler = messageHandler;
            mResponseTypes = responseTypes;
        }

        @Override
        public void run() {
            for (ResponseType responseType : mResponseTypes) {
                addSubscriber(mMessageHandler, responseType);
            }
        }
    }

    /**
     * Each handler gets a message with what set to 1 and obj set to the response. For example, a
     * type with two subscribed handlers yields two messages. A type with no entry is ignored.
     */
    public synchronized void notifyListeners(Response source) {
        if (mResponseListeners.containsKey(source.getResponseType())) {
            for (Handler handler : mResponseListeners.get(source.getResponseType())) {
                handler.sendMessage(handler.obtainMessage(1, source));
            }
        }
    }

    /**
     * Drops every subscription for every type; handlers get nothing until they subscribe again.
     */
    public void clearData() {
        mResponseListeners.clear();
    }

    /**
     * Subscribing the same handler twice for one type has no extra effect, because the set keeps a
     * single copy.
     */
    public void subscribe(Handler messageHandler, List<ResponseType> subscribedList) {
        if (async) {
            new Thread(new SubscribeHandlerRunnable(messageHandler, subscribedList)).start();
        } else {
            for (ResponseType responseType : subscribedList) {
                addSubscriber(messageHandler, responseType);
            }
        }
    }

    public void unsubscribe(Handler messageHandler, List<ResponseType> unsubscribedList) {
        if (async) {
            new Thread(new UnsubscribeHandlerRunnable(messageHandler, unsubscribedList)).start();
        } else {
            removeSubscriber(messageHandler, unsubscribedList);
        }
    }

    /**
     * The synchronized map locks on itself, so holding it makes the check-then-put atomic. Two
     * threads adding the first handler of a new type therefore cannot each install a set and lose
     * one.
     */
    private void addSubscriber(Handler messageHandler, ResponseType responseType) {
        synchronized (mResponseListeners) {
            if (!mResponseListeners.containsKey(responseType)) {
                mResponseListeners.put(responseType, new CopyOnWriteArraySet<Handler>());
            }

            mResponseListeners.get(responseType).add(messageHandler);
        }
    }

    /**
     * Types that have no set are skipped. An emptied set stays in the map.
     */
    private void removeSubscriber(Handler messageHandler, Collection<ResponseType> unsubscribedList) {
        for (ResponseType responseType : unsubscribedList) {
            if (mResponseListeners.containsKey(responseType)) {
                Set<Handler> handlerSet = mResponseListeners.get(responseType);
                handlerSet.remove(messageHandler);
            }
        }
    }
}

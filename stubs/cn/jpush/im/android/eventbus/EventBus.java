// Stand-in for the EventBus bundled in the JMessage SDK (cn.jpush.im.android.eventbus): receivers
// registered through JMessageClient get events by method name, onEvent(E) on the posting thread and
// onEventMainThread(E) on the main thread.
package cn.jpush.im.android.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {

    private static final EventBus defaultInstance = new EventBus();

    private final List<Object> subscribers = new ArrayList<>();

    public static EventBus getDefault() {
        return defaultInstance;
    }

    public synchronized boolean isRegistered(Object subscriber) {
        return subscribers.contains(subscriber);
    }

    /**
     * A repeated registration is quietly ignored here, whereas EventBus throws an exception for
     * it.
     */
    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event) {
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers);
        }
        for (final Object subscriber : targets) {
            // Only onEvent and onEventMainThread are called; EventBus also delivers to
            // onEventBackgroundThread and onEventAsync.
            for (final Method method : subscriber.getClass().getMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || !params[0].isInstance(event)) {
                    continue;
                }
                if (method.getName().equals("onEvent")) {
                    invoke(subscriber, method, event);
                } else if (method.getName().equals("onEventMainThread")) {
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        invoke(subscriber, method, event);
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (isRegistered(subscriber)) {
                                    invoke(subscriber, method, event);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    private static void invoke(Object subscriber, Method method, Object event) {
        try {
            method.invoke(subscriber, event);
        } catch (Exception e) {
            // A subscriber's exception reaches the poster here; EventBus by default logs it and
            // goes on.
            throw new RuntimeException("Could not dispatch event " + event.getClass() + " to " + method, e);
        }
    }
}

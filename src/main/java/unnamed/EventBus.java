/*
 * Process-wide publish/subscribe hub. Listeners register per integer event type, and post calls
 * every listener registered for that type in registration order. The lazily created singleton and
 * the listener map are guarded by synchronization, but the listeners themselves are called outside
 * the lock.
 */
package unnamed;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers numbered events to the listeners registered for them, on the caller's thread.
 */
public class EventBus {
    private static EventBus instance;
    /**
     * A list stays in the map once created, even after unregister empties it.
     */
    private final SparseArray<List<EventListener>> listeners = new SparseArray<>();

    public interface EventListener {
        void onEvent(int eventType, Object... data);
    }

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public synchronized void register(EventListener listener, int eventType) {
        List<EventListener> list = listeners.get(eventType);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(eventType, list);
        }
        // Registering the same listener twice for one type has no effect, so it is still called
        // once per post.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void unregister(EventListener listener, int eventType) {
        List<EventListener> list = listeners.get(eventType);
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * Works on a copy, so a listener may unregister while the event is delivered.
     */
    public void post(int eventType, Object... data) {
        List<EventListener> copy;
        synchronized (this) {
            List<EventListener> list = listeners.get(eventType);
            if (list == null) {
                return;
            }
            // Listeners run after the lock is released. Other threads can therefore register
            // meanwhile, and a listener added during a delivery only gets later posts.
            copy = new ArrayList<>(list);
        }
        for (EventListener listener : copy) {
            listener.onEvent(eventType, data);
        }
    }
}

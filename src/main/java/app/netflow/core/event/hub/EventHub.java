package app.netflow.core.event.hub;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.netflow.core.event.callback.StatusCallback;

/** Hands the connection state (from NetworkStateMonitor, on the main thread) to its callbacks. */
public class EventHub {
    private static final EventHub INSTANCE = new EventHub();
    public final List<StatusCallback> callbacks = new CopyOnWriteArrayList<>();
    public byte state = -1;
    public String name;

    public static EventHub getInstance() {
        return INSTANCE;
    }

    /** A new callback gets the latest state at once. */
    public void register(StatusCallback callback) {
        callbacks.add(callback);
        if (name != null) {
            callback.onStatus(state, name);
        }
    }

    public void unregister(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public void dispatch(byte state, String name) {
        this.state = state;
        this.name = name;
        for (StatusCallback callback : callbacks) {
            callback.onStatus(state, name);
        }
    }
}

package de.greenrobot.event;

/**
 * Stand-in for the shrunk name ("c") under which the journey library calls EventBus. Every call
 * hands on to the served de.greenrobot EventBus default instance, so subscribers registered here
 * and through EventBus.getDefault() share one bus.
 */
public final class c {

    private static final c sInstance = new c();

    private c() {
    }

    /**
     * The default bus (EventBus.getDefault()).
     */
    public static c a() {
        return sInstance;
    }

    /**
     * Registers the subscriber's onEvent methods (EventBus.register).
     */
    public void a(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    /**
     * Registers with a delivery priority; higher priorities are served first.
     */
    public void a(Object subscriber, int priority) {
        EventBus.getDefault().register(subscriber, priority);
    }

    /**
     * True when the subscriber is registered (EventBus.isRegistered).
     */
    public boolean b(Object subscriber) {
        return EventBus.getDefault().isRegistered(subscriber);
    }

    /**
     * Unregisters the subscriber (EventBus.unregister).
     */
    public void c(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    /**
     * Posts the event to every subscriber of its type (EventBus.post).
     */
    public void d(Object event) {
        EventBus.getDefault().post(event);
    }
}

package unnamed;

import de.greenrobot.event.EventBus;

/**
 * The event bus under its short name: a() gets it, a(Object) registers, c(Object) unregisters,
 * d(Object) posts, all on EventBus 2.x's default bus (the one EventBusHelper returns).
 */
public class mp {
    private static final mp sInstance = new mp();

    public static mp a() {
        return sInstance;
    }

    public void a(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public void c(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public void d(Object event) {
        EventBus.getDefault().post(event);
    }
}

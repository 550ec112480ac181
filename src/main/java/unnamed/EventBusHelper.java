package unnamed;

import de.greenrobot.event.EventBus;

/**
 * The app's event bus: EventBus 2.x's default bus (subscribers use onEventMainThread), the same
 * one that mp reaches.
 */
public class EventBusHelper {

    public static EventBus getDefault() {
        return EventBus.getDefault();
    }

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}

package alib.word.event;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one Otto bus: screens register their subscribers on resume, and cards post TTS and
 * list events on it from any thread.
 */
public final class EventBusProvider {

    /**
     * ThreadEnforcer.ANY allows posts from any thread; subscribers then run on the posting thread.
     */
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    private EventBusProvider() {
    }

    public static Bus getBus() {
        return BUS;
    }

    /**
     * Returns the same bus as getBus.
     */
    public static Bus getInstance() {
        return BUS;
    }
}

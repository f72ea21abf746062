// Stand-in for Fabric API's event (not the library): keeps its listeners in order; the example host fires them.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /**
     * Fabric API's Event has no such method; listeners there are fired through invoker().
     */
    public void invoke(Consumer<T> call) {
        listeners.forEach(call);
    }
}

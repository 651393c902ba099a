package eneter.net.system;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the messaging library's event: handlers subscribe, and the owner raises the event to
 * all of them in the order they subscribed.
 */
public class Event<T>
{
    private final CopyOnWriteArrayList<EventHandler<T>> mHandlers = new CopyOnWriteArrayList<>();

    public void subscribe(EventHandler<T> handler)
    {
        mHandlers.add(handler);
    }

    public void raise(Object sender, T e)
    {
        for (EventHandler<T> handler : mHandlers)
            handler.onEvent(sender, e);
    }
}

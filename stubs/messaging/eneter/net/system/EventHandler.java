package eneter.net.system;

/**
 * Stand-in for the messaging library's event handler: called with the sender and the event's data.
 */
public interface EventHandler<T>
{
    void onEvent(Object sender, T e);
}

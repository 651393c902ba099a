package eneter.messaging.messagingsystems.messagingsystembase;

/**
 * Stand-in for the messaging library's channel event data: raised when a connection closes.
 */
public class DuplexChannelEventArgs
{
}

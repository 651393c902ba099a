package eneter.messaging.endpoints.typedmessages;

import eneter.messaging.messagingsystems.messagingsystembase.DuplexChannelEventArgs;
import eneter.messaging.messagingsystems.messagingsystembase.IDuplexOutputChannel;
import eneter.net.system.Event;

/**
 * Stand-in for the messaging library's typed sender: sends requests over an attached channel and
 * raises an event for each response.
 */
public interface IDuplexTypedMessageSender<TResponse, TRequest>
{
    /**
     * Raised on the channel's reading thread for each response.
     */
    Event<TypedResponseReceivedEventArgs<TResponse>> responseReceived();

    /**
     * Raised on the channel's reading thread when the service closes the connection or it breaks;
     * not raised after detachDuplexOutputChannel.
     */
    Event<DuplexChannelEventArgs> connectionClosed();

    /**
     * Opens the connection; throws when the service can't be reached.
     */
    void attachDuplexOutputChannel(IDuplexOutputChannel duplexOutputChannel) throws Exception;

    void detachDuplexOutputChannel();

    void sendRequestMessage(TRequest message) throws Exception;
}

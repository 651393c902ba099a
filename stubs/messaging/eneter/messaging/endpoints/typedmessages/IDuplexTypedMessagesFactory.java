package eneter.messaging.endpoints.typedmessages;

/**
 * Stand-in for the messaging library's factory of typed senders.
 */
public interface IDuplexTypedMessagesFactory
{
    <TResponse, TRequest> IDuplexTypedMessageSender<TResponse, TRequest> createDuplexTypedMessageSender(Class<TResponse> responseMessageClazz, Class<TRequest> requestMessageClazz);
}

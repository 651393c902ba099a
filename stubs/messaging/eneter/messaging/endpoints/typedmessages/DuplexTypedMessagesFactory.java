package eneter.messaging.endpoints.typedmessages;

/**
 * Stand-in for the messaging library's factory of typed senders: each sender sends requests and
 * reads responses with FieldSerializer.
 */
public class DuplexTypedMessagesFactory implements IDuplexTypedMessagesFactory
{
    @Override
    public <TResponse, TRequest> IDuplexTypedMessageSender<TResponse, TRequest> createDuplexTypedMessageSender(Class<TResponse> responseMessageClazz, Class<TRequest> requestMessageClazz)
    {
        return new DuplexTypedMessageSender<>(responseMessageClazz);
    }
}

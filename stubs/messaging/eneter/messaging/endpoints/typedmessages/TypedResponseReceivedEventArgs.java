package eneter.messaging.endpoints.typedmessages;

/**
 * Stand-in for the messaging library's response event data. The message is null when a response
 * arrived that could not be read.
 */
public final class TypedResponseReceivedEventArgs<TResponse>
{
    private final TResponse mResponseMessage;

    public TypedResponseReceivedEventArgs(TResponse responseMessage)
    {
        mResponseMessage = responseMessage;
    }

    public TResponse getResponseMessage()
    {
        return mResponseMessage;
    }
}

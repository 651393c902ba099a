/*
 * Attaching opens a socket and starts a daemon thread that reads framed responses until the stream
 * fails. The thread raises responseReceived for each response, then raises connectionClosed once
 * unless detach set the flag first. Requests are written on the caller's thread, one at a time per
 * output stream.
 */
package eneter.messaging.endpoints.typedmessages;

import eneter.messaging.dataprocessing.serializing.FieldSerializer;
import eneter.messaging.messagingsystems.messagingsystembase.DuplexChannelEventArgs;
import eneter.messaging.messagingsystems.messagingsystembase.IDuplexOutputChannel;
import eneter.net.system.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Stand-in for the messaging library's typed sender over one socket. A reading thread raises
 * responseReceived for each framed response and connectionClosed when the link ends.
 */
class DuplexTypedMessageSender<TResponse, TRequest> implements IDuplexTypedMessageSender<TResponse, TRequest>
{
    private final Class<TResponse> mResponseClazz;
    private final Event<TypedResponseReceivedEventArgs<TResponse>> mResponseReceived = new Event<>();
    private final Event<DuplexChannelEventArgs> mConnectionClosed = new Event<>();
    private volatile Socket mSocket;
    private volatile boolean mDetached;

    DuplexTypedMessageSender(Class<TResponse> responseClazz)
    {
        mResponseClazz = responseClazz;
    }

    @Override
    public Event<TypedResponseReceivedEventArgs<TResponse>> responseReceived()
    {
        return mResponseReceived;
    }

    @Override
    public Event<DuplexChannelEventArgs> connectionClosed()
    {
        return mConnectionClosed;
    }

    @Override
    public void attachDuplexOutputChannel(IDuplexOutputChannel duplexOutputChannel) throws Exception
    {
        final Socket aSocket = duplexOutputChannel.openConnection();
        mSocket = aSocket;
        mDetached = false;
        Thread aReader = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    InputStream anInput = aSocket.getInputStream();
                    for (;;)
                        mResponseReceived.raise(DuplexTypedMessageSender.this, new TypedResponseReceivedEventArgs<>(FieldSerializer.readMessage(anInput, mResponseClazz)));
                }
                catch (IOException e)
                {
                    closeSocket(aSocket);
                    if (!mDetached)
                        mConnectionClosed.raise(DuplexTypedMessageSender.this, new DuplexChannelEventArgs());
                }
            }
        }, "ResponseReader " + aSocket.getRemoteSocketAddress());
        aReader.setDaemon(true);
        aReader.start();
    }

    @Override
    public void detachDuplexOutputChannel()
    {
        mDetached = true;
        closeSocket(mSocket);
    }

    @Override
    public void sendRequestMessage(TRequest message) throws Exception
    {
        Socket aSocket = mSocket;
        if (aSocket == null || aSocket.isClosed())
            throw new IllegalStateException("No open connection to send the request through.");
        OutputStream anOutput = aSocket.getOutputStream();
        synchronized (anOutput)
        {
            FieldSerializer.writeMessage(anOutput, message);
        }
    }

    private static void closeSocket(Socket socket)
    {
        try
        {
            if (socket != null)
                socket.close();
        }
        catch (IOException ignored)
        {
        }
    }
}

package eneter.messaging.messagingsystems.tcpmessagingsystem;

import eneter.messaging.messagingsystems.messagingsystembase.IDuplexOutputChannel;
import eneter.messaging.messagingsystems.messagingsystembase.IMessagingSystemFactory;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;

/**
 * Stand-in for the messaging library's TCP messaging system: a channel id "tcp://host:port/" becomes
 * a channel that connects a socket to that host and port.
 */
public class TcpMessagingSystemFactory implements IMessagingSystemFactory
{
    @Override
    public IDuplexOutputChannel createDuplexOutputChannel(String channelId) throws Exception
    {
        final URI address = new URI(channelId);
        if (!"tcp".equals(address.getScheme()) || address.getHost() == null || address.getPort() < 0)
            throw new IllegalArgumentException("Not a TCP address: " + channelId);

        return new IDuplexOutputChannel()
        {
            @Override
            public Socket openConnection() throws IOException
            {
                return new Socket(address.getHost(), address.getPort());
            }
        };
    }
}

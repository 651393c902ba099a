package eneter.messaging.messagingsystems.messagingsystembase;

import java.io.IOException;
import java.net.Socket;

/**
 * Stand-in for the messaging library's output channel: the address of a service, opened as a socket
 * when a sender attaches to it.
 */
public interface IDuplexOutputChannel
{
    Socket openConnection() throws IOException;
}

package eneter.messaging.messagingsystems.messagingsystembase;

/**
 * Stand-in for the messaging library's messaging system: makes output channels from addresses.
 */
public interface IMessagingSystemFactory
{
    IDuplexOutputChannel createDuplexOutputChannel(String channelId) throws Exception;
}

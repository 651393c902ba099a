/*
 * Each test starts the remote screen against a player set up to fail one way, or against an
 * address with no player. It then waits for the activity to finish and checks the toast it showed.
 */
package telnotra.at.edgeplayerremote;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import eneter.messaging.endpoints.typedmessages.DuplexTypedMessagesFactory;
import eneter.messaging.endpoints.typedmessages.IDuplexTypedMessageSender;
import eneter.messaging.messagingsystems.tcpmessagingsystem.TcpMessagingSystemFactory;
import telnotra.at.edgeplayerremote.core.objects.RemoteHeader;
import telnotra.at.edgeplayerremote.core.objects.RemoteRequest;
import telnotra.at.edgeplayerremote.core.objects.RemoteResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each way a session can fail closes the remote screen with its own message.
 */
public class ConnectionErrorsTest extends PlayerTestBase
{
    private void assertClosedWith(String toast)
    {
        // The failure reaches the activity from the messaging threads, so await must keep running
        // the main looper until finish is called.
        await(() -> mActivity.isFinishing());
        assertTrue(ShadowToast.showedToast(toast));
    }

    @Test
    public void wrongPassword() throws Exception
    {
        startPlayer("127.0.0.51", "1.0");
        startRemote("127.0.0.51", "wrong");
        assertClosedWith("The password is incorrect!");
    }

    @Test
    public void anotherDeviceConnected() throws Exception
    {
        startPlayer("127.0.0.52", "1.0");
        // A second client authenticates first and takes the player's device slot before the app
        // connects.
        IDuplexTypedMessageSender<RemoteResponse, RemoteRequest> otherDevice = new DuplexTypedMessagesFactory()
                .createDuplexTypedMessageSender(RemoteResponse.class, RemoteRequest.class);
        otherDevice.attachDuplexOutputChannel(new TcpMessagingSystemFactory().createDuplexOutputChannel("tcp://127.0.0.52:8060/"));
        RemoteRequest auth = new RemoteRequest();
        auth.Header = RemoteHeader.AUTH.id();
        auth.Content = PASSWORD;
        otherDevice.sendRequestMessage(auth);
        // Waiting until the player has received this AUTH makes sure the other device holds the
        // slot before the app tries to connect.
        await(() -> mPlayer.received().contains(RemoteHeader.AUTH));

        startRemote("127.0.0.52", PASSWORD);
        assertClosedWith("Connection refused! (A device is already connected)");
        otherDevice.detachDuplexOutputChannel();
    }

    @Test
    public void hostUnreachable()
    {
        startRemote("127.0.0.53", PASSWORD);
        assertClosedWith("Host unavailable!");
    }

    @Test
    public void playerNewerThanAppOpensStore() throws Exception
    {
        startPlayer("127.0.0.54", "1.1");
        // The player reports a version the app treats as newer than its own, so the app closes the
        // session and opens its store page through a market: link.
        startRemote("127.0.0.54", PASSWORD);
        assertClosedWith("App outdated! Connection closed.");
        Intent store = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=telnotra.at.edgeplayerremote", store.getDataString());
    }

    @Test
    public void lostLink() throws Exception
    {
        connected("127.0.0.55");
        // Closing the player drops the link without a disconnect message, which the app reports as
        // a lost connection rather than a closed one.
        mPlayer.close();
        assertClosedWith("Connection lost! ");
    }
}

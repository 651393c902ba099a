/*
 * Runs the launcher against sockets on loopback addresses to check the network scan. It checks
 * that a player which answers is listed, that the refresh button comes back when a scan ends or is
 * aborted, and that the placeholder item connects to nothing. It also checks that an answer
 * arriving only after the scan has moved on still lists its player and closes that probe.
 */
package telnotra.at.edgeplayerremote;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import eneter.messaging.dataprocessing.serializing.FieldSerializer;
import telnotra.at.edgeplayerremote.core.objects.RemoteHeader;
import telnotra.at.edgeplayerremote.core.objects.RemoteResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConnectActivityTest extends PlayerTestBase
{
    /** Gives the device the Wi-Fi address 127.0.0.2, so the scan probes loopback only. */
    static void setWifiAddress()
    {
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.ipAddress = 0x0200007F;
        // The scan reads the device address from this shadowed DhcpInfo, so it must be set before
        // the activity is built, because onCreate starts scanning at once.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcpInfo);
    }

    @Test
    public void scanListsPlayerRefreshesAndConnectStartsRemote() throws Exception
    {
        startPlayer("127.0.0.3", "1.0");
        setWifiAddress();
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.spinner_ip);
        ImageButton refresh = activity.findViewById(R.id.btn_refresh);

        await(() -> spinner.getCount() == 2);
        assertEquals("127.0.0.3 (Test Player)", spinner.getSelectedItem());
        // Finding a player does not end the scan; the refresh button stays disabled while it still
        // runs.
        assertFalse(refresh.isEnabled());

        ((EditText) activity.findViewById(R.id.txt_password)).setText(PASSWORD);
        activity.findViewById(R.id.btn_connect).performClick();
        // The started intent is only recorded, not launched, so its extras can be read directly.
        Intent remote = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemoteActivity.class.getName(), remote.getComponent().getClassName());
        assertEquals("127.0.0.3", remote.getStringExtra(RemoteActivity.EXTRA_IP));
        assertEquals(PASSWORD, remote.getStringExtra(RemoteActivity.EXTRA_PASSWORD));

        // Connecting aborted the scan, which gives the refresh button back.
        await(refresh::isEnabled);
        // A new scan resets the spinner to the placeholder "-", which has no " (" in it, so
        // connect returns before starting anything.
        refresh.performClick();
        assertEquals("-", spinner.getSelectedItem());
        // The placeholder connects to nothing.
        activity.findViewById(R.id.btn_connect).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        await(() -> spinner.getCount() == 2);
        // Connecting aborts the running scan through abortScan, so the test does not leave it
        // probing.
        activity.findViewById(R.id.btn_connect).performClick();
    }

    @Test
    public void lateAnswerClosesItsOwnProbe() throws Exception
    {
        // 127.0.0.4 answers only once the scan has gone on to probe 127.0.0.5.
        try (ServerSocket late = new ServerSocket(8060, 1, InetAddress.getByName("127.0.0.4"));
             ServerSocket next = new ServerSocket(8060, 1, InetAddress.getByName("127.0.0.5"))) {
            setWifiAddress();
            ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
            Socket link = late.accept();
            next.accept();
            RemoteResponse ping = new RemoteResponse();
            ping.Header = RemoteHeader.PING.id();
            ping.Content = "Late Player";
            // The reply is a PING response whose content is the player name; the launcher lists it
            // as "ip (name)".
            FieldSerializer.writeMessage(link.getOutputStream(), ping);

            // The app closes the link that answered; the bound only ends a failing run.
            link.setSoTimeout(20000);
            // read returning -1 means the app closed the connection from its side.
            assertEquals(-1, link.getInputStream().read());
            Spinner spinner = activity.findViewById(R.id.spinner_ip);
            await(() -> spinner.getCount() == 2);
            assertEquals("127.0.0.4 (Late Player)", spinner.getSelectedItem());
            activity.findViewById(R.id.btn_connect).performClick();
        }
    }

    @Test
    public void scanWithoutNetworkGivesRefreshBack()
    {
        // No Wi-Fi address is set, so the device has none.
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        // With no device address the scan ends at once, leaving only the placeholder and an
        // enabled refresh button.
        assertTrue(activity.findViewById(R.id.btn_refresh).isEnabled());
        assertEquals("-", ((Spinner) activity.findViewById(R.id.spinner_ip)).getSelectedItem());
    }
}

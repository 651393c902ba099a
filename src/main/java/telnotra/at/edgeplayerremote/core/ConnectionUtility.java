package telnotra.at.edgeplayerremote.core;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import telnotra.at.edgeplayerremote.R;
import telnotra.at.edgeplayerremote.core.objects.RemoteHeader;
import telnotra.at.edgeplayerremote.core.objects.RemoteRequest;
import telnotra.at.edgeplayerremote.core.objects.RemoteResponse;

import eneter.messaging.endpoints.typedmessages.DuplexTypedMessagesFactory;
import eneter.messaging.endpoints.typedmessages.IDuplexTypedMessageSender;
import eneter.messaging.endpoints.typedmessages.IDuplexTypedMessagesFactory;
import eneter.messaging.endpoints.typedmessages.TypedResponseReceivedEventArgs;
import eneter.messaging.messagingsystems.messagingsystembase.IDuplexOutputChannel;
import eneter.messaging.messagingsystems.messagingsystembase.IMessagingSystemFactory;
import eneter.messaging.messagingsystems.tcpmessagingsystem.TcpMessagingSystemFactory;
import eneter.net.system.EventHandler;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Scans the local /24 network for hosts that answer a ping request on TCP port 8060. Each
 * responder is listed in the IP spinner.
 */
public class ConnectionUtility
{
    private Activity activity;
    private ImageButton refreshBtn;
    private ArrayList<String> addresses;
    private Spinner spinner;
    private ArrayAdapter<String> spinnerAdapter;
    private boolean hasNetworkFound;

    private String baseAddress;
    private String localAddress;

    private volatile boolean mAbort;

    /**
     * Initializes a new ConnectionUtility
     *
     * @param activity The activity
     * @param refreshBtn Button to refresh addresses
     */
    public ConnectionUtility(Activity activity, ImageButton refreshBtn)
    {
        this.activity = activity;
        this.refreshBtn = refreshBtn;

        addresses = new ArrayList<>();
        // Placeholder at index 0 keeps the spinner non-empty. updateSpinner swaps it for "Nothing
        // selected" once the first host answers.
        addresses.add("-");

        this.spinner = activity.findViewById(R.id.spinner_ip);

        spinnerAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, addresses);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
    }

    /**
     * Starts a new scan for IPs
     */
    public void getIPAddresses()
    {
        refreshBtn.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.rotate));
        refreshBtn.setEnabled(false);

        addresses.clear();
        addresses.add("-");
        Log.i("CONN LIST", "Count: " + addresses.size());

        hasNetworkFound = false;
        updateSpinner();

        spinner.setSelection(0);

        if(!isWifiOn())
            localAddress = getMobileAddress();
        else
            localAddress = getWifiAddress(activity);
        // Without an address there is no network to scan, so the refresh button is given back.
        if (localAddress.isEmpty())
        {
            refreshBtn.clearAnimation();
            refreshBtn.setEnabled(true);
            return;
        }
        baseAddress = localAddress.substring(0, localAddress.lastIndexOf("."));

        Log.i("IP_ADDR", "Local address is " + localAddress);

        // Reset before the scan thread starts. The field is volatile so that thread sees
        // abortScan() calls made from the UI thread.
        mAbort = false;
        // Runs off the UI thread because the scan pauses 50 ms per address, about 12.7 s for all
        // 254.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getAllIPs();
            }
        }).start();
    }

    /**
     * Aborts the running scan
     */
    public void abortScan()
    {
        mAbort = true;
    }

    /**
     * Checks if wifi is enabled or not
     *
     * @return If wifi is on, true, else false
     */
    private boolean isWifiOn()
    {
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.isWifiEnabled();
    }

    private void updateSpinner()
    {
        // Replaces the placeholder only once, on the first real address (size > 1).
        // hasNetworkFound prevents a second swap.
        if (!hasNetworkFound && addresses.size() > 1)
        {
            addresses.remove(0);
            addresses.add(0, "Nothing selected");
            hasNetworkFound = true;
        }

        spinner.setSelection(1);

        spinnerAdapter.notifyDataSetChanged();
    }

    /**
     * Gets all the IP addresses in the given network range
     */
    private void getAllIPs()
    {
        // Host numbers 1 to 254. 0 and 255 are the network and broadcast addresses of a /24.
        for(int i = 1; i < 255; i++)
        {
            if(mAbort)
            {
                // View changes must run on the UI thread, hence post(). break stops new probes,
                // but probes already started keep running.
                refreshBtn.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        refreshBtn.clearAnimation();
                        refreshBtn.setEnabled(true);
                    }
                });
                break;
            }

            ping(i);
        }
    }

    /**
     * Checks, if the given IP sub-address is valid. If it is, it is added to the spinner
     *
     * @param subAddress The IP sub-address
     */
    private void ping(final int subAddress)
    {
        // Each address gets its own thread, so a slow connection attempt doesn't hold up the loop.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final String address = baseAddress + "." + subAddress;

                // The device's own address is not probed.
                if (!address.equals(localAddress))
                {
                    try
                    {
                        Log.i("CHECKING IP (SND_PING)", address);
                        initConnection(address);
                    }
                    catch (Exception ex)
                    {
                        Log.i("PING (SND_PING)", address + " FAILED! " + ex.getMessage());
                    }
                }

                // The thread for host number 254 restores the refresh button and logs the list.
                // After an abort, the loop does the restore instead.
                if (subAddress == 254)
                {
                    refreshBtn.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            refreshBtn.clearAnimation();
                            refreshBtn.setEnabled(true);

                            // The list is read on the UI thread, where it is changed.
                            StringBuilder stringBuilder = new StringBuilder();

                            for (String ip : addresses)
                                stringBuilder.append(ip).append(";");

                            Log.i("DETECTED IPS (SND_PING)", stringBuilder.toString());
                        }
                    });
                }
            }
        }).start();

        // Short pause between starting the ping threads
        try
        {
            // Staggers thread starts. 254 × 50 ms ≈ 12.7 s until the last probe is launched.
            Thread.sleep(50);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends a ping to the given address and waits for the answer. If successful, the address will be added to the list
     *
     * @param address The address to ping
     * @throws Exception
     */
    private void initConnection(final String address) throws Exception
    {
        IDuplexTypedMessagesFactory aSenderFactory = new DuplexTypedMessagesFactory();
        // One sender per probe, so each answer detaches its own channel.
        final IDuplexTypedMessageSender<RemoteResponse, RemoteRequest> connection = aSenderFactory.createDuplexTypedMessageSender(RemoteResponse.class, RemoteRequest.class);

        connection.responseReceived().subscribe(new EventHandler<TypedResponseReceivedEventArgs<RemoteResponse>>()
        {
            @Override
            public void onEvent(Object sender, TypedResponseReceivedEventArgs<RemoteResponse> e)
            {
                final RemoteResponse response = e.getResponseMessage();

                Log.i("REMOTE PING (SND_PING)", "Received answer from " + address);
                Log.i("REMOTE PING (SND_PING)", "Header: " + response.Header + "; Content: " + response.Content);
                if (response.Header == RemoteHeader.PING.id())
                {
                    connection.detachDuplexOutputChannel();

                    Log.i("PING (SND_PING)", "SUCCESS!");

                    // The response arrives on a messaging thread, so the list and spinner update
                    // are posted to the UI thread, where the adapter reads the list.
                    spinner.post(new Runnable() {
                        @Override
                        public void run() {
                            addresses.add(address + " (" + response.Content + ")");
                            updateSpinner();
                        }
                    });
                }
            }
        });

        IMessagingSystemFactory aMessaging = new TcpMessagingSystemFactory();
        // The remote side is expected to listen on port 8060.
        IDuplexOutputChannel anOutputChannel = aMessaging.createDuplexOutputChannel("tcp://" + address + ":8060/");

        // Attaching opens the connection. A failure throws into ping(), which logs it and moves
        // on.
        connection.attachDuplexOutputChannel(anOutputChannel);
    }

    /**
     * Get the local Wifi IP of the device
     *
     * @param context The context of the activity
     * @return The local Wifi IP
     */
    private String getWifiAddress(Context context)
    {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String address = "";

        try
        {
            DhcpInfo dhcpInfo = wifi.getDhcpInfo();

            // Converts the int IPv4 address from DhcpInfo to dotted form. If no DHCP info is
            // available, an empty string is returned.
            address = Formatter.formatIpAddress(dhcpInfo.ipAddress);
        }
        catch (NullPointerException e) { }

        return address;
    }

    /**
     * Get the first non-loopback IPv4 address of the device
     *
     * @return The local IPv4 address
     */
    private static String getMobileAddress()
    {
        try
        {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            // Walks interfaces from last to first. The first non-loopback IPv4 address found in
            // that order wins.
            for (int i = interfaces.size() - 1; i >= 0; i--)
            {
                NetworkInterface intf = interfaces.get(i);

                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs)
                {
                    if (!addr.isLoopbackAddress())
                    {
                        String hostAddress = addr.getHostAddress();
                        // IPv6 text forms contain ':', IPv4 ones never do.
                        boolean isIPv4 = hostAddress.indexOf(':') < 0;

                        if (isIPv4)
                            return hostAddress;
                    }
                }
            }
        }
        catch (Exception e) { }
        // Empty when no IPv4 address exists or enumeration threw.
        return "";
    }
}

package telnotra.at.edgeplayerremote.core.events;

import telnotra.at.edgeplayerremote.core.objects.RemoteHeader;

/**
 *
 * Used to notify listener to send a command over connection
 * {@see RemoteHeader}
 *
 */

public interface SendCommandEventListener {
    /**
     * The header names the command. Content carries its payload as text.
     */
    void onSendCommand(RemoteHeader header, String content);
}

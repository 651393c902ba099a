package telnotra.at.edgeplayerremote.core.objects;

/**
 * Remote object for requests
 */
public class RemoteRequest {
    public String Content;
    /**
     * Header is a raw int; RemoteHeader.id() produces it.
     */
    public int Header;
    public String Version;
}

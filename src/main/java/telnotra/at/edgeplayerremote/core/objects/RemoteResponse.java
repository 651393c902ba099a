/*
 * Carries one response's header id, text, item strings, version and bitmap bytes.
 */
package telnotra.at.edgeplayerremote.core.objects;

/**
 * Remote object for responses
 */
public class RemoteResponse {
    public byte[] Bmp;
    public String Content;
    public int Header;
    public String[] Items;
    public String Version;
}

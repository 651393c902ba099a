/*
 * Keeps one shared playlist list bound to a RemoteManager, created lazily by get and cleared by
 * destroy; setPlaylists refills it and then notifies the optional listener.
 */
package telnotra.at.edgeplayerremote.core.storage;

import telnotra.at.edgeplayerremote.core.RemoteManager;
import telnotra.at.edgeplayerremote.core.events.ItemsChangedEventListener;
import telnotra.at.edgeplayerremote.core.objects.Playlist;

import java.util.ArrayList;
import java.util.List;

public class PlaylistStorage {

    private static PlaylistStorage sPlaylistStorage;
    private List<Playlist> mPlaylists = new ArrayList<>();
    private ItemsChangedEventListener mItemsChangedEventListener;
    private RemoteManager mRemoteManager;

    public void setItemsChangedEventListener(ItemsChangedEventListener itemsChangedEventListener) {
        this.mItemsChangedEventListener = itemsChangedEventListener;
    }

    /**
     * Returns the live list, not a copy, so callers see later setPlaylists updates.
     */
    public List<Playlist> getPlaylists() {
        return mPlaylists;
    }

    public ArrayList<String> getPlaylistNames() {
        ArrayList<String> names = new ArrayList<>();
        for(Playlist playlist: mPlaylists) {
            names.add(playlist.getName());
        }
        return names;
    }

    public int getCount() {
        return mPlaylists.size();
    }

    /**
     * Copies into the existing list rather than swapping it, so lists already returned by
     * getPlaylists stay current; the listener fires even for an empty input.
     */
    public void setPlaylists(List<Playlist> mPlaylists) {
        if(this.mPlaylists != null) {
            this.mPlaylists.clear();
            this.mPlaylists.addAll(mPlaylists);
        } else {
            this.mPlaylists = mPlaylists;
        }
        if(this.mItemsChangedEventListener != null)
            this.mItemsChangedEventListener.onItemsChanged();
    }

    public RemoteManager getRemoteManager() {
        return mRemoteManager;
    }

    /**
     * Only the first call with a non-null manager creates the instance; later managers are
     * ignored, and a null one before creation yields null.
     */
    public static PlaylistStorage get(RemoteManager mRemoteManager) {
        if(sPlaylistStorage == null && mRemoteManager != null) {
            sPlaylistStorage = new PlaylistStorage(mRemoteManager);
        }
        return sPlaylistStorage;
    }

    public static void destroy() {
        sPlaylistStorage = null;
    }

    private PlaylistStorage(RemoteManager mRemoteManager) {
        this.mRemoteManager = mRemoteManager;
    }
}

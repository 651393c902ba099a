/*
 * Keeps one shared song list bound to a RemoteManager, created lazily by get and cleared by
 * destroy; setSongs refills it, setCoverOnSong updates a single song's cover, and both notify the
 * optional listener.
 */
package telnotra.at.edgeplayerremote.core.storage;

import android.graphics.Bitmap;

import telnotra.at.edgeplayerremote.core.RemoteManager;
import telnotra.at.edgeplayerremote.core.events.ItemsChangedEventListener;
import telnotra.at.edgeplayerremote.core.objects.Song;

import java.util.ArrayList;
import java.util.List;

public class SongStorage {
    private static SongStorage sSongStorage;
    private List<Song> mSongs = new ArrayList<>();
    private ItemsChangedEventListener mItemsChangedEventListener;
    private RemoteManager mRemoteManager;

    public void setItemsChangedEventListener(ItemsChangedEventListener itemsChangedEventListener) {
        this.mItemsChangedEventListener = itemsChangedEventListener;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Song> getSongs() {
        return mSongs;
    }

    public int getCount() {
        return mSongs.size();
    }

    public RemoteManager getRemoteManager() {
        return mRemoteManager;
    }

    /**
     * Copies into the existing list so references from getSongs stay valid, then notifies the
     * listener.
     */
    public void setSongs(List<Song> mSongs) {
        if(this.mSongs != null) {
            this.mSongs.clear();
            this.mSongs.addAll(mSongs);
        } else {
            this.mSongs = mSongs;
        }
        if(this.mItemsChangedEventListener != null)
            this.mItemsChangedEventListener.onItemsChanged();
    }

    /**
     * Only the first song whose path equals the given one gets the bitmap, and the listener fires
     * only when such a match exists; with no match nothing changes.
     */
    public void setCoverOnSong(Bitmap bitmap, String path) {
        for(Song song: mSongs) {
            if(song.getPath().equals(path)) {
                song.setCover(bitmap);
                if(this.mItemsChangedEventListener != null)
                    this.mItemsChangedEventListener.onItemsChanged();
                break;
            }
        }
    }

    /**
     * A null manager before any instance exists returns null; once created, the argument is
     * ignored until destroy.
     */
    public static SongStorage get(RemoteManager mRemoteManager) {
        if(sSongStorage == null && mRemoteManager != null) {
            sSongStorage = new SongStorage(mRemoteManager);
        }
        return sSongStorage;
    }

    public static void destroy() {
        sSongStorage = null;
    }

    private SongStorage(RemoteManager mRemoteManager) {
        this.mRemoteManager = mRemoteManager;
    }
}

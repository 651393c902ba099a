/*
 * Shows a list of Playlist objects in a RecyclerView: each row is inflated from item_playlist into
 * a PlaylistHolder and filled from the list entry at its position.
 */
package telnotra.at.edgeplayerremote.core.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import telnotra.at.edgeplayerremote.R;
import telnotra.at.edgeplayerremote.core.objects.Playlist;

import java.util.List;

/**
 * This class provides a list for the user to navigate through the playlists
 *
 */

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistHolder> {

    //region Member Variables

    private List<Playlist> mPlaylists;

    //endregion

    public PlaylistAdapter(List<Playlist> playlists) {
        // Keeps the given list itself, so later edits to it show only once the adapter is told of
        // them.
        mPlaylists = playlists;
    }

    @Override
    public PlaylistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false attaches nothing yet; RecyclerView adds the row to its parent itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_playlist, parent, false);
        return new PlaylistHolder(v);
    }

    @Override
    public void onBindViewHolder(PlaylistHolder holder, int position) {
        Playlist playlist = mPlaylists.get(position);
        holder.bindPlaylist(playlist);
    }

    @Override
    public int getItemCount() {
        return mPlaylists.size();
    }
}

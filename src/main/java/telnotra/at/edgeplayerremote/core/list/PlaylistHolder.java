/*
 * Binds one Playlist to a row, showing its name and count, and on a tap asks the shared
 * PlaylistStorage's remote manager to send TOGGLE_PLAYLIST with that playlist's index.
 */
package telnotra.at.edgeplayerremote.core.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import telnotra.at.edgeplayerremote.R;
import telnotra.at.edgeplayerremote.core.objects.Playlist;
import telnotra.at.edgeplayerremote.core.objects.RemoteHeader;
import telnotra.at.edgeplayerremote.core.storage.PlaylistStorage;

/**
 *
 * This class holds the data for the item used by {@link telnotra.at.edgeplayerremote.core.list.PlaylistAdapter PlaylistAdapter}
 *
 */

class PlaylistHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    //region Member Variables

    private Playlist mPlaylist;

    private TextView mName;
    private TextView mCount;

    //endregion

    PlaylistHolder(View v) {
        super(v);

        mName = v.findViewById(R.id.lbl_item_name);
        mCount = v.findViewById(R.id.lbl_item_count);

        // The whole row is the click target, handled by onClick below.
        v.setOnClickListener(this);
    }

    void bindPlaylist(Playlist playlist) {
        // Kept so onClick acts on the playlist this row shows now, since RecyclerView reuses
        // holders for other positions.
        mPlaylist = playlist;

        mName.setText(mPlaylist.getName());
        mCount.setText(mPlaylist.getCount());
    }

    //region Events

    @Override
    public void onClick(View v) {
        // The index goes out as decimal text, so index 3 sends "3".
        PlaylistStorage.get(null)
                .getRemoteManager()
                .sendMessage(RemoteHeader.TOGGLE_PLAYLIST, String.valueOf(mPlaylist.getIndex() ));
    }

    //endregion
}

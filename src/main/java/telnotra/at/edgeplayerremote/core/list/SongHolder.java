/*
 * Binds one Song to a row, showing its title, artist and cover bitmap, and on a tap sends
 * TOGGLE_SONG with the song's path through the remote manager held by the shared SongStorage
 * instance.
 */
package telnotra.at.edgeplayerremote.core.list;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import telnotra.at.edgeplayerremote.R;
import telnotra.at.edgeplayerremote.core.objects.RemoteHeader;
import telnotra.at.edgeplayerremote.core.objects.Song;
import telnotra.at.edgeplayerremote.core.storage.SongStorage;

/**
 *
 * This class holds the data for the item used by {@link telnotra.at.edgeplayerremote.core.list.SongAdapter SongAdapter}
 *
 */

class SongHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    //region Member Variables

    private Song mSong;

    private TextView mTitle;
    private TextView mArtist;
    private ImageView mCover;

    //endregion


    SongHolder(View v) {
        super(v);

        mTitle = v.findViewById(R.id.lbl_item_title);
        mArtist = v.findViewById(R.id.lbl_item_artist);
        mCover = v.findViewById(R.id.item_cover);

        // The whole row is the click target, handled by onClick below.
        v.setOnClickListener(this);
    }

    void bindSong(Song song) {
        // Remembered so a tap acts on the song bound now, since RecyclerView reuses holders for
        // other positions.
        mSong = song;

        mTitle.setText(mSong.getTitle());
        mArtist.setText(mSong.getArtist());
        mCover.setImageBitmap(mSong.getCover());
    }

    //region Events

    @Override
    public void onClick(View v) {
        Log.i("SONG_HOLDER", "Item clicked!");
        SongStorage songStorage = SongStorage.get(null);
        // Logs whether the storage and its remote manager exist before the message is sent.
        Log.i("SONG_STORAGE", "Is null: " + (songStorage == null) + "; Remote manager is null: " + (songStorage.getRemoteManager() == null));
        // The song's path, not its title, is what the message carries.
        SongStorage.get(null)
                .getRemoteManager()
                .sendMessage(RemoteHeader.TOGGLE_SONG, mSong.getPath());
    }

    //endregion
}

package telnotra.at.edgeplayerremote.core.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import telnotra.at.edgeplayerremote.R;
import telnotra.at.edgeplayerremote.core.objects.Song;

import java.util.List;

/**
 * This class provides a list for the user to navigate through the songs
 *
 */

public class SongAdapter extends RecyclerView.Adapter<SongHolder> {

    //region Member Variables

    private List<Song> mSongs;

    //endregion

    public SongAdapter(List<Song> songs) {
        // Kept by reference: SongStorage refills this list in place and notifies the adapter.
        mSongs = songs;
    }

    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_song, parent, false);
        return new SongHolder(v);
    }

    @Override
    public void onBindViewHolder(SongHolder holder, int position) {
        holder.bindSong(mSongs.get(position));
    }

    @Override
    public int getItemCount() {
        return mSongs.size();
    }
}

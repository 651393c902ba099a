/*
 * Shows the stored songs in a scrolling list with their count, and lets the back key unwind the
 * fragment stack. onCreateView inflates the layout and registers a storage callback that refreshes
 * the adapter and the count. onActivityCreated finds the list and count views, then builds the
 * adapter through updateUI, and onResume runs updateUI again. The callback uses mAdapter and
 * mItemsCount, which only onActivityCreated and updateUI fill in.
 */
package telnotra.at.edgeplayerremote;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import telnotra.at.edgeplayerremote.core.Util;
import telnotra.at.edgeplayerremote.core.events.ItemsChangedEventListener;
import telnotra.at.edgeplayerremote.core.list.SongAdapter;
import telnotra.at.edgeplayerremote.core.objects.Song;
import telnotra.at.edgeplayerremote.core.storage.SongStorage;

import java.util.List;

public class SongListFragment extends Fragment
    implements View.OnKeyListener
{
    private RecyclerView mRecyclerView;
    private SongAdapter mAdapter;
    private SongStorage mSongStorage;

    private TextView mItemsCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.recycler_songs, container, false);
        // The view takes focus so that the key listener set next receives the back key.
        view.requestFocus();
        view.setOnKeyListener(this);
        mSongStorage = SongStorage.get(null);
        mSongStorage.setItemsChangedEventListener(new ItemsChangedEventListener() {
            @Override
            public void onItemsChanged() {
                Log.i("StorageChanged", "Songs onItemsChanged() triggered");
                mAdapter.notifyDataSetChanged();
                mItemsCount.setText(String.valueOf(mSongStorage.getCount()));
            }
        });

        return view;
    }

    /**
     * Event listener which triggers the action for the defined key-event
     *
     * @param v This view
     * @param keyCode The pressed button
     * @param event The event
     * @return If event is handled, true; otherwise, false
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // Only the back key's key-up is handled: it hides the quickbar and pops the whole back
        // stack. Every other event returns false, so default handling goes on.
        return Util.handleBackPressed(this, keyCode, event);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        mRecyclerView = getView().findViewById(R.id.recyclerview_songs);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mItemsCount = getView().findViewById(R.id.txt_itemsCount);

        updateUI();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updateUI();
    }

    /**
     * The adapter is built once per view, from the list returned on the first call. Later calls
     * only notify it, so it keeps that list.
     */
    private void updateUI()
    {
        List<Song> songs = mSongStorage.getSongs();
        // A fresh view has a new RecyclerView with no adapter, so this branch runs once per view.
        if(mRecyclerView.getAdapter() == null){
            mAdapter = new SongAdapter(songs);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // The count shown comes from the storage, not from the adapter.
        mItemsCount.setText(String.valueOf(mSongStorage.getCount()));
    }

    @Override
    public String toString()
    {
        return "fragment_songs";
    }
}

package telnotra.at.edgeplayerremote;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import telnotra.at.edgeplayerremote.core.Util;
import telnotra.at.edgeplayerremote.core.events.ItemsChangedEventListener;
import telnotra.at.edgeplayerremote.core.list.PlaylistAdapter;
import telnotra.at.edgeplayerremote.core.storage.PlaylistStorage;

/**
 * Shows the playlists held in PlaylistStorage and their count. The view refreshes when the storage
 * reports a change.
 */
public class PlaylistListFragment extends Fragment
    implements View.OnKeyListener
{
    private RecyclerView mRecyclerView;
    private PlaylistAdapter mAdapter;
    private PlaylistStorage mPlaylistStorage;

    private TextView mItemsCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.recycler_playlists, container, false);
        view.requestFocus();
        view.setOnKeyListener(this);
        mPlaylistStorage = PlaylistStorage.get(null);
        mPlaylistStorage.setItemsChangedEventListener(new ItemsChangedEventListener() {
            @Override
            public void onItemsChanged() {
                updateUI();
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
        return Util.handleBackPressed(this, keyCode, event);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        mRecyclerView = getView().findViewById(R.id.recyclerview_playlists);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mItemsCount = getView().findViewById(R.id.txt_itemsCount);

        updateUI();
    }

    /**
     * Each view gets an adapter on the storage's list, which the storage refills in place.
     */
    private void updateUI()
    {
        if(mRecyclerView.getAdapter() == null){
            mAdapter = new PlaylistAdapter(mPlaylistStorage.getPlaylists());
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        mItemsCount.setText(String.valueOf(mPlaylistStorage.getCount()));
    }
}

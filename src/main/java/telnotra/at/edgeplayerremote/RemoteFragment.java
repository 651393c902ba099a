package telnotra.at.edgeplayerremote;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The remote screen: the player controls. Its buttons call RemoteActivity.sendRequest (android:onClick
 * in the layout); PlaybackConfig and SongConfig bind its other views.
 */
public class RemoteFragment extends Fragment
{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_remote, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The view is attached by now, so the configs can reach the activity's quickbar through
        // the root view.
        ((RemoteActivity) getActivity()).onRemoteViewCreated(this);
    }
}

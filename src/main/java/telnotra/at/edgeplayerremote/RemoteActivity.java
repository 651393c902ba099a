package telnotra.at.edgeplayerremote;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import telnotra.at.edgeplayerremote.core.RemoteManager;
import telnotra.at.edgeplayerremote.core.Util;
import telnotra.at.edgeplayerremote.core.objects.RemoteHeader;
import telnotra.at.edgeplayerremote.core.objects.config.PlaybackConfig;

/**
 * Hosts the remote screen, the song, playlist and settings tabs and the quickbar, and owns the
 * RemoteManager of the session.
 */
public class RemoteActivity extends AppCompatActivity
    implements BottomNavigationView.OnNavigationItemSelectedListener, SearchView.OnQueryTextListener
{
    public static final String EXTRA_IP = "ip";
    public static final String EXTRA_PASSWORD = "pass";

    private RemoteManager mRemoteManager;
    private BottomNavigationView mNavigation;
    private boolean mConnectionStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote);

        mRemoteManager = new RemoteManager(this, getIntent().getStringExtra(EXTRA_IP),
                getIntent().getStringExtra(EXTRA_PASSWORD), Util.getAppVersion(this));

        mNavigation = findViewById(R.id.navigation);
        mNavigation.setOnNavigationItemSelectedListener(this);

        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new RemoteFragment()).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.remote, menu);
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() != R.id.menu_disconnect)
            return super.onOptionsItemSelected(item);
        mRemoteManager.sendMessage(RemoteHeader.DISCONNECT, "");
        return true;
    }

    /**
     * Searches the player's library; its answer fills the songs tab.
     */
    @Override
    public boolean onQueryTextSubmit(String query)
    {
        mRemoteManager.sendMessage(RemoteHeader.SEARCH, query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        return false;
    }

    /**
     * Called each time the remote screen's view is built: the first time it connects, later it
     * rebinds the controls to the new views.
     *
     * @param fragment The remote screen
     */
    void onRemoteViewCreated(RemoteFragment fragment)
    {
        if (mConnectionStarted) {
            mRemoteManager.refresh(fragment);
        } else {
            mConnectionStarted = true;
            mRemoteManager.setPlaybackConfig(PlaybackConfig.get(fragment.getView()));
            mRemoteManager.establishConnection();
        }
    }

    /**
     * Button handler of the remote screen (android:onClick)
     *
     * @param v The pressed button
     */
    public void sendRequest(View v)
    {
        mRemoteManager.sendRequest(v);
    }

    /**
     * Selects the tab and shows its screen
     *
     * @param id The id of the tab's menu item
     */
    public void setSelectedTab(int id)
    {
        mNavigation.setSelectedItemId(id);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Back to the remote screen first, so the back stack holds one tab at most.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        Fragment tab = null;
        switch (item.getItemId()) {
            case R.id.menu_songs:
                tab = new SongListFragment();
                break;
            case R.id.menu_playlists:
                tab = new PlaylistListFragment();
                break;
            case R.id.menu_settings:
                tab = new SettingsFragment();
                break;
        }

        findViewById(R.id.quickbar).setVisibility(tab == null ? View.GONE : View.VISIBLE);
        if (tab != null)
            fragmentManager.beginTransaction().replace(R.id.fragment_container, tab).addToBackStack(null).commit();
        return true;
    }

    /**
     * On a tab the back key returns to the remote screen; on the remote screen it ends the session.
     */
    @Override
    public void onBackPressed()
    {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof RemoteFragment)
            mRemoteManager.destroy();
        else
            Util.handleBackPressed(fragment, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}

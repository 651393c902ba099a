package telnotra.at.edgeplayerremote;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import standin.StandInPlayer;
import telnotra.at.edgeplayerremote.core.RemoteManager;
import telnotra.at.edgeplayerremote.core.objects.config.PlaybackConfig;
import telnotra.at.edgeplayerremote.core.storage.PlaylistStorage;
import telnotra.at.edgeplayerremote.core.storage.SongStorage;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in player on a loopback address and the app's remote screen against it, as the
 * launcher does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestBase
{
    protected static final String PASSWORD = "secret";

    protected StandInPlayer mPlayer;
    protected RemoteActivity mActivity;

    StandInPlayer startPlayer(String address, String version) throws Exception
    {
        return mPlayer = new StandInPlayer(address, 8060, PASSWORD, "Test Player", version, new File("stubs/player/library.txt"));
    }

    RemoteActivity startRemote(String address, String password)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemoteActivity.class)
                .putExtra(RemoteActivity.EXTRA_IP, address).putExtra(RemoteActivity.EXTRA_PASSWORD, password);
        return mActivity = Robolectric.buildActivity(RemoteActivity.class, intent).setup().get();
    }

    /** Connects to a new player and waits until the lists and the cover have arrived. */
    protected RemoteActivity connected(String address) throws Exception
    {
        startPlayer(address, "1.0");
        startRemote(address, PASSWORD);
        await(() -> SongStorage.get(null).getCount() == 5 && PlaylistStorage.get(null).getCount() == 2
                && !PlaybackConfig.get(null).getSongConfig().isCoverEmpty());
        return mActivity;
    }

    RemoteManager manager()
    {
        return SongStorage.get(null).getRemoteManager();
    }

    /** Runs the main looper until the condition holds: answers arrive on the messaging threads. */
    protected static void await(BooleanSupplier condition)
    {
        for (int i = 0; ; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (i == 4000)
                fail("Condition not met");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    void click(int id)
    {
        mActivity.findViewById(id).performClick();
    }

    String text(int id)
    {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    int image(int id)
    {
        return shadowOf(((ImageView) mActivity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    boolean shown(int id)
    {
        return mActivity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Ends an open session first, so that closing the player doesn't reach the next test as a lost link. */
    @After
    public void stopPlayer()
    {
        if (SongStorage.get(null) != null)
            manager().destroy();
        if (mPlayer != null)
            mPlayer.close();
    }
}

/*
 * Drives NotificationService by calling onStartCommand directly. After connecting, the test hands
 * the service the intents the app started and reads the foreground notification's big view for
 * title, artist, cover and button icons. Button actions reach the service the same way, and each
 * await keeps redelivering newly started intents until the view shows the player's answer. The
 * second test sends only PlayPause and Favorite data and checks that no foreground notification
 * exists afterwards.
 */
package telnotra.at.edgeplayerremote.core.notification;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import telnotra.at.edgeplayerremote.PlayerTestBase;
import telnotra.at.edgeplayerremote.R;
import telnotra.at.edgeplayerremote.RemoteActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationServiceTest extends PlayerTestBase
{
    private NotificationService mService;

    @Test
    public void notificationShowsSongAndItsButtonsActOnPlayer() throws Exception
    {
        connected("127.0.0.31");
        // setupService creates the service and runs onCreate; intents the app already started stay
        // queued until deliver() hands them over.
        mService = Robolectric.setupService(NotificationService.class);
        deliver();

        assertTrue(shows("Morning Light", "Anna Berg"));
        assertNotNull(((ImageView) notificationView().findViewById(R.id.status_bar_album_art)).getDrawable());
        assertEquals(R.drawable.ic_notification_play, image(R.id.status_bar_play));
        // A Metadata value of only ";" has an empty title and artist, which the notification shows
        // as "Unknown".
        mService.onStartCommand(data("Metadata", ";"), 0, 0);
        assertTrue(shows("Unknown", "Unknown"));

        // A tap on the notification brings the remote screen back.
        shadowOf(mService).getLastForegroundNotification().contentIntent.send();
        assertEquals(RemoteActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        press(Constants.ACTION.PLAY_ACTION);
        // deliver() always returns true, so each poll first passes on newly started intents and
        // only then checks the view.
        await(() -> deliver() && image(R.id.status_bar_play) == R.drawable.ic_notification_pause);
        press(Constants.ACTION.NEXT_ACTION);
        await(() -> deliver() && shows("Paper Boats", "Lukas Vehr"));
        press(Constants.ACTION.FAVORITE_ACTION);
        await(() -> deliver() && image(R.id.status_bar_favorite) == R.drawable.ic_notification_favorite_on);
        press(Constants.ACTION.PREV_ACTION);
        await(() -> deliver() && shows("Morning Light", "Anna Berg"));

        // Stopping foreground must finish the remote activity. Whatever was started meanwhile is
        // then delivered, after which the service must have called stopSelf.
        press(Constants.ACTION.STOPFOREGROUND_ACTION);
        await(() -> mActivity.isFinishing());
        deliver();
        assertTrue(shadowOf(mService).isStoppedBySelf());
    }

    @Test
    public void stateUpdatesBeforeTheNotificationIsShownAreDropped()
    {
        mService = Robolectric.setupService(NotificationService.class);
        mService.onStartCommand(data("PlayPause", "1"), 0, 0);
        mService.onStartCommand(data("Favorite", "true"), 0, 0);
        // Neither state update put the service in the foreground, so no notification was posted.
        assertNull(shadowOf(mService).getLastForegroundNotification());
    }

    private Intent data(String key, String value)
    {
        // Uses the GET_DATA action with the field name under "Key" and its text under "Value", the
        // same extras lastServiceIntent reads in SettingsFragmentTest.
        return new Intent(mService, NotificationService.class).setAction(Constants.ACTION.GET_DATA).putExtra("Key", key).putExtra("Value", value);
    }

    private void press(String action)
    {
        mService.onStartCommand(new Intent(mService, NotificationService.class).setAction(action), 0, 0);
    }

    /** Hands the service the intents that the app started it with, as the system does. */
    private boolean deliver()
    {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            mService.onStartCommand(intent, 0, 0);
        return true;
    }

    private View notificationView()
    {
        // Builds a fresh view from the latest foreground notification on each call, so every check
        // reads the state at that moment.
        return shadowOf(mService).getLastForegroundNotification().bigContentView.apply(mService, new FrameLayout(mService));
    }

    /** Whether the track line shows the title and the artist line the artist. */
    private boolean shows(String title, String artist)
    {
        View view = notificationView();
        return ((TextView) view.findViewById(R.id.status_bar_track_name)).getText().toString().equals(title)
                && ((TextView) view.findViewById(R.id.status_bar_artist_name)).getText().toString().equals(artist);
    }

    private int image(int id)
    {
        // Robolectric records which resource a drawable was created from, so icons compare as
        // R.drawable ids.
        return shadowOf(((ImageView) notificationView().findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}

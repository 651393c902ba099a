/*
 * Checks the remote screen against a connected player. It covers the state shown after connecting,
 * each control's effect on the player and on its icons, the sliders, cover swipes and the cover
 * cache. It also covers the tabs with the back key and search, and both ways a session ends. Each
 * test uses its own loopback address; answers come in on messaging threads, so every check after
 * an action waits with await instead of asserting at once.
 */
package telnotra.at.edgeplayerremote;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import android.os.Looper;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import telnotra.at.edgeplayerremote.core.objects.RemoteHeader;
import telnotra.at.edgeplayerremote.core.objects.config.PlaybackConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RemoteActivityTest extends PlayerTestBase
{
    @Test
    public void connectsWithPasswordAndShowsPlayerState() throws Exception
    {
        connected("127.0.0.11");

        assertFalse(shown(R.id.waiter));
        assertFalse(shown(R.id.quickbar));
        assertEquals("Morning Light - Anna Berg", text(R.id.lbl_currentSong));
        assertEquals("0:00", text(R.id.lbl_timeStart));
        assertEquals("3:05", text(R.id.lbl_timeEnd));
        assertEquals(R.drawable.ic_play, image(R.id.btn_play));
        assertEquals(R.drawable.ic_volume_low, image(R.id.btn_volume));
        assertEquals(R.drawable.ic_favorite_on, image(R.id.btn_favorite));
        // Connecting sends exactly these five requests in this order; any other request during
        // connect would change this list.
        assertEquals(Arrays.asList(RemoteHeader.AUTH, RemoteHeader.INIT, RemoteHeader.SONGS, RemoteHeader.PLAYLISTS,
                RemoteHeader.COVER), mPlayer.received());
    }

    @Test
    public void controlsActOnPlayerAndAnswersRedrawIcons() throws Exception
    {
        connected("127.0.0.12");

        click(R.id.btn_play);
        // The icon changes only when the player's answer comes back, so this wait also proves the
        // round trip; the quickbar's button follows the same state.
        await(() -> image(R.id.btn_play) == R.drawable.ic_pause);
        assertEquals(R.drawable.ic_pause, image(R.id.quickbar_play));
        assertTrue(mPlayer.isPlaying());

        click(R.id.btn_next);
        await(() -> text(R.id.lbl_currentSong).equals("Paper Boats - Lukas Vehr"));
        // The second song is not a favourite, so its state answer turns the favourite icon off.
        assertEquals(R.drawable.ic_favorite_off, image(R.id.btn_favorite));
        click(R.id.btn_prev);
        await(() -> text(R.id.lbl_currentSong).equals("Morning Light - Anna Berg"));

        click(R.id.btn_favorite);
        // The first song was a favourite at connect (ic_favorite_on above), so one click toggles
        // it off.
        await(() -> image(R.id.btn_favorite) == R.drawable.ic_favorite_off);
        click(R.id.btn_shuffle);
        await(() -> image(R.id.btn_shuffle) == R.drawable.ic_shuffle_active);
        click(R.id.btn_loop);
        await(() -> image(R.id.btn_loop) == R.drawable.ic_loop_one);
        click(R.id.btn_volume);
        await(() -> image(R.id.btn_volume) == R.drawable.ic_volume_mute);
        assertTrue(mPlayer.isMuted());

        // The quickbar's play button sends the same toggle, so the main play icon returns to
        // ic_play.
        click(R.id.quickbar_play);
        await(() -> image(R.id.btn_play) == R.drawable.ic_play);

        click(R.id.btn_stop);
        // After stop the player has no song, and the quickbar falls back to its empty texts.
        await(() -> text(R.id.quickbar_title).equals("No song"));
        assertEquals("No artist", text(R.id.quickbar_artist));
        assertNull(mPlayer.getTitle());
    }

    @Test
    public void slidersSeekAndSetVolume() throws Exception
    {
        connected("127.0.0.13");

        drag(R.id.slider_audio, 65);
        // Slider progress is in seconds: 65 shows as 1:05, in the same m:ss form as 3:05 above.
        await(() -> text(R.id.lbl_timeStart).equals("1:05"));
        assertEquals(65, mPlayer.getPosition());

        drag(R.id.slider_volume, 20);
        // A volume of 20 is expected to show ic_volume_zero, an icon separate from the mute state
        // that the volume button set earlier.
        await(() -> image(R.id.btn_volume) == R.drawable.ic_volume_zero);
        assertEquals(20, mPlayer.getVolume());
    }

    /** Moves the slider as the user's finger does. */
    private void drag(int id, int progress)
    {
        SeekBar slider = mActivity.findViewById(id);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(slider).getOnSeekBarChangeListener();
        // Calling the listener directly with fromUser set to true imitates a finger drag;
        // setProgress alone reports fromUser as false.
        listener.onStartTrackingTouch(slider);
        slider.setProgress(progress);
        listener.onProgressChanged(slider, progress, true);
        listener.onStopTrackingTouch(slider);
    }

    @Test
    public void swipesOnCoverSkipSongs() throws Exception
    {
        connected("127.0.0.14");

        // From 400 to 50 is 350 px to the left in 40 ms, about 8750 px/s. That is past both
        // thresholds of 100 in OnSwipeTouchListener, with no vertical movement, so it sends
        // TOGGLE_NEXT; 50 to 400 is the mirror case and sends TOGGLE_PREV.
        swipe(400, 50);
        await(() -> text(R.id.lbl_currentSong).equals("Paper Boats - Lukas Vehr"));
        swipe(50, 400);
        await(() -> text(R.id.lbl_currentSong).equals("Morning Light - Anna Berg"));
    }

    private void swipe(float fromX, float toX)
    {
        View cover = mActivity.findViewById(R.id.songCover);
        // The event times of 0, 20 and 40 ms let the GestureDetector compute a fling velocity, and
        // the ACTION_MOVE between them gives it a tracked path.
        cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        cover.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        cover.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void nowPlayingShowsSongAndCachesItsCover() throws Exception
    {
        connected("127.0.0.15");
        assertEquals("Morning Light", text(R.id.quickbar_title));
        assertEquals("Anna Berg", text(R.id.quickbar_artist));
        // assertSame checks that the cover view shows the very bitmap held by the song config.
        assertSame(PlaybackConfig.get(null).getSongConfig().getCover(),
                ((BitmapDrawable) ((ImageView) mActivity.findViewById(R.id.songCover)).getDrawable()).getBitmap());

        click(R.id.btn_next);
        // After connect COVER is at index 4 and TOGGLE_NEXT lands at 5, so index 6 is the cover
        // request for the next song.
        await(() -> mPlayer.received().lastIndexOf(RemoteHeader.COVER) == 6);
        click(R.id.btn_prev);
        await(() -> text(R.id.quickbar_title).equals("Morning Light"));
        // The shuffle round trip gives any cover request caused by going back time to arrive
        // before the count below.
        click(R.id.btn_shuffle);
        await(() -> image(R.id.btn_shuffle) == R.drawable.ic_shuffle_active);

        // The first song's cover comes from the cache: no third COVER request.
        assertEquals(2, Collections.frequency(mPlayer.received(), RemoteHeader.COVER));
        assertFalse(PlaybackConfig.get(null).getSongConfig().isCoverEmpty());
    }

    @Test
    public void tabsShowQuickbarAndBackReturnsToRemote() throws Exception
    {
        connected("127.0.0.16");

        click(R.id.menu_settings);
        // Opening a tab shows the quickbar, which is hidden on the remote screen.
        assertTrue(shown(R.id.quickbar));
        assertTrue(fragment() instanceof SettingsFragment);

        // On a tab, back pops to the remote screen instead of finishing. The rebuilt
        // RemoteFragment calls onRemoteViewCreated again, which refreshes the session rather than
        // reconnecting.
        mActivity.onBackPressed();
        assertTrue(fragment() instanceof RemoteFragment);
        assertFalse(shown(R.id.quickbar));
        assertFalse(mActivity.isFinishing());
        // The rebuilt remote screen shows the song again.
        assertEquals("Morning Light - Anna Berg", text(R.id.lbl_currentSong));

        // The user submits a search in the action bar.
        click(R.id.search_button);
        TextView query = mActivity.findViewById(R.id.search_src_text);
        query.setText("quiet");
        // Submitting sends a SEARCH; the songs tab is shown, and its count becomes 1 once the
        // player's answer arrives.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(fragment() instanceof SongListFragment);
        await(() -> text(R.id.txt_itemsCount).equals("1"));
    }

    private Fragment fragment()
    {
        // Fragment transactions commit asynchronously, so the main looper is idled first to let
        // pending ones take effect.
        shadowOf(Looper.getMainLooper()).idle();
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void backKeyOnRemoteScreenEndsSession() throws Exception
    {
        connected("127.0.0.17");

        // On the remote screen the back key calls RemoteManager.destroy, which ends the session.
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
        // The player's device slot is free again.
        startRemote("127.0.0.17", PASSWORD);
        // The first INIT is at index 1, so a later one shows that a new session was accepted on
        // the freed slot.
        await(() -> mPlayer.received().lastIndexOf(RemoteHeader.INIT) > 1);
    }

    @Test
    public void playerDisconnectClosesScreenWithToast() throws Exception
    {
        connected("127.0.0.18");

        // The disconnect menu item sends DISCONNECT; for this orderly end the closed message must
        // show, not the lost one.
        click(R.id.menu_disconnect);
        await(() -> mActivity.isFinishing());
        assertTrue(ShadowToast.showedToast("Connection closed!"));
        assertFalse(ShadowToast.showedToast("Connection lost! "));
    }
}

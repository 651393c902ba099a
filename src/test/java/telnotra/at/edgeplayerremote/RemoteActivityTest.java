package telnotra.at.edgeplayerremote;

import org.junit.Test;

import java.util.Arrays;

import telnotra.at.edgeplayerremote.core.objects.RemoteHeader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
        assertEquals(Arrays.asList(RemoteHeader.AUTH, RemoteHeader.INIT, RemoteHeader.SONGS, RemoteHeader.PLAYLISTS,
                RemoteHeader.COVER), mPlayer.received());
    }
}

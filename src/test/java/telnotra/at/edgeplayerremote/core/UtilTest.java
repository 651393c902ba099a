/*
 * Pins the Util behaviour that the app relies on: mapping player state texts and volume levels to
 * drawables, splitting content on the degree sign, formatting times, and packing version strings
 * into comparable ints. It also covers the cover cache, which is keyed by a song's path. The tests
 * run under Robolectric, so Bitmap and an application Context with a cache directory are available
 * for saving and loading files.
 */
package telnotra.at.edgeplayerremote.core;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import telnotra.at.edgeplayerremote.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilTest
{
    @Test
    public void stateTextsBecomeIcons()
    {
        // The digit means different things per control: "1" shows pause for play/pause but
        // inactive for shuffle, where "0" is active.
        assertEquals(R.drawable.ic_pause, Util.parseButtonState("1"));
        assertEquals(R.drawable.ic_play, Util.parseButtonState("0"));
        assertEquals(R.drawable.ic_shuffle_active, Util.parseShuffleState("0"));
        assertEquals(R.drawable.ic_shuffle_inactive, Util.parseShuffleState("1"));
        assertEquals(R.drawable.ic_loop_all, Util.parseLoopState("0"));
        assertEquals(R.drawable.ic_loop_one, Util.parseLoopState("1"));
        assertEquals(R.drawable.ic_loop_none, Util.parseLoopState("2"));
        // The capitalised "True" gives on and the lowercase "false" gives off.
        assertEquals(R.drawable.ic_favorite_on, Util.parseFavorite("True"));
        assertEquals(R.drawable.ic_favorite_off, Util.parseFavorite("false"));
    }

    @Test
    public void volumeIconFollowsLevelAndMute()
    {
        // Mute wins over level, since 80 while muted still gives the mute icon. Unmuted, the
        // tested edges are 29 zero, 30 and 69 low, and 70 full.
        assertEquals(R.drawable.ic_volume_mute, Util.parseVolume(0, false));
        assertEquals(R.drawable.ic_volume_mute, Util.parseVolume(80, true));
        assertEquals(R.drawable.ic_volume_zero, Util.parseVolume(29, false));
        assertEquals(R.drawable.ic_volume_low, Util.parseVolume(30, false));
        assertEquals(R.drawable.ic_volume_low, Util.parseVolume(69, false));
        assertEquals(R.drawable.ic_volume_full, Util.parseVolume(70, false));
    }

    @Test
    public void contentAndTimesAreSplitAndFormatted()
    {
        // The degree sign splits the text into two fields, and the dot in a time turns into a
        // colon on display.
        assertArrayEquals(new String[]{"65", "1.05"}, Util.parseContent("65\u00B01.05"));
        assertEquals("1:05", Util.parseAudioText("1.05"));
    }

    @Test
    public void versionsArePaddedBeforeComparing()
    {
        // Parts become digits: with 2, both "1" and "1.0" give 10, so a missing part counts as 0
        // and "1.1" sorts after "1.0". With 0, "1.2" still gives 12.
        assertEquals(10, Util.parseVersion("1", 2));
        assertEquals(10, Util.parseVersion("1.0", 2));
        assertTrue(Util.parseVersion("1.0", 2) < Util.parseVersion("1.1", 2));
        assertEquals(12, Util.parseVersion("1.2", 0));
    }

    @Test
    public void coverCacheFindsSavedCoverByItsPath()
    {
        Context context = RuntimeEnvironment.getApplication();
        String path = "C:\\Music\\Anna Berg - Morning Light, Live.mp3";
        // Before anything is saved, loading finds nothing, and a null path is reported as absent
        // rather than throwing.
        assertNull(Util.loadFile(context, path));
        assertFalse(Util.fileExists(context, null));

        Util.saveFile(context, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), path);
        assertNotNull(Util.loadFile(context, path));
        // A different path misses, so a saved cover is found only through its own path.
        assertNull(Util.loadFile(context, "C:\\Music\\Other.mp3"));
        // Spaces around the path are trimmed alike on saving and loading.
        Util.saveFile(context, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), " C:\\Music\\Slow River.mp3 ");
        assertNotNull(Util.loadFile(context, " C:\\Music\\Slow River.mp3 "));

        // deleteCache drops saved covers, so the first path loads null again.
        Util.deleteCache(context);
        assertNull(Util.loadFile(context, path));
    }
}

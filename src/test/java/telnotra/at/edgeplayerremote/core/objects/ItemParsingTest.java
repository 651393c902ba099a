/*
 * Checks how Song and Playlist read the fields of one split item. For a song these are title,
 * artist, album, liked flag, space-separated tags and path. For a playlist they are name, count
 * text and index.
 */
package telnotra.at.edgeplayerremote.core.objects;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Items of the SONGS and PLAYLISTS answers, split on '/' as RemoteManager does.
 */
public class ItemParsingTest
{
    @Test
    public void songItemGivesFieldsTagsAndLiked()
    {
        Song song = new Song("Iron Orchard/The Quiet Foxes/Rust and Bloom/TRUE/rock live/C:\\Music\\Iron.mp3".split("/"), null);
        assertEquals("Iron Orchard", song.getTitle());
        assertEquals("The Quiet Foxes", song.getArtist());
        assertEquals("Rust and Bloom", song.getAlbum());
        assertTrue(song.isLiked());
        assertEquals("C:\\Music\\Iron.mp3", song.getPath());
        assertArrayEquals(new String[]{"rock", "live"}, song.getTags());
        // A query of several words can match, as "pop  liv" does against the tags rock and live
        // although neither word equals a tag, while "jazz" does not.
        assertTrue(song.containsTag("pop  liv"));
        assertFalse(song.containsTag("jazz"));

        // An empty tag field gives null tags rather than an empty array, and the lowercase "false"
        // reads as not liked.
        Song untagged = new Song("Slow River/Mira Talven/Northern Lines/false//C:\\Music\\Slow.mp3".split("/"), null);
        assertNull(untagged.getTags());
        assertFalse(untagged.isLiked());
        assertFalse(untagged.containsTag("rock"));
    }

    @Test
    public void playlistItemGivesNameCountAndIndex()
    {
        Playlist playlist = new Playlist("Road Trip/2 songs/2".split("/"));
        assertEquals("Road Trip", playlist.getName());
        assertEquals("2 songs", playlist.getCount());
        // The index text becomes an int, while the count stays text.
        assertEquals(2, playlist.getIndex());
    }
}

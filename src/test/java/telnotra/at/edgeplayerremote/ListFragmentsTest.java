/*
 * Opens the song and playlist tabs on a connected session and checks the count label and the texts
 * of one row. It then taps the row and waits until the quickbar shows the song the player started.
 */
package telnotra.at.edgeplayerremote;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ListFragmentsTest extends PlayerTestBase
{
    @Test
    public void songListShowsCountAndPlaysTappedSong() throws Exception
    {
        connected("127.0.0.21");

        click(R.id.menu_songs);
        // Rows are the RecyclerView's laid-out children, so position counts from the first visible
        // row; row 1 is the second song.
        View row = row(R.id.recyclerview_songs, 1);
        assertEquals("5", text(R.id.txt_itemsCount));
        assertEquals("Paper Boats", ((TextView) row.findViewById(R.id.lbl_item_title)).getText());
        assertEquals("Lukas Vehr", ((TextView) row.findViewById(R.id.lbl_item_artist)).getText());

        row.performClick();
        await(() -> text(R.id.quickbar_title).equals("Paper Boats"));
        assertEquals("Paper Boats", mPlayer.getTitle());
    }

    @Test
    public void playlistListShowsCountAndPlaysTappedPlaylist() throws Exception
    {
        connected("127.0.0.22");

        click(R.id.menu_playlists);
        View row = row(R.id.recyclerview_playlists, 0);
        assertEquals("2", text(R.id.txt_itemsCount));
        assertEquals("Quiet Evening", ((TextView) row.findViewById(R.id.lbl_item_name)).getText());
        assertEquals("3 songs", ((TextView) row.findViewById(R.id.lbl_item_count)).getText());

        row.performClick();
        await(() -> text(R.id.quickbar_title).equals("Slow River"));
    }

    private View row(int recyclerId, int position)
    {
        // Rows exist only after the adapter has data and layout has run on the main looper, so
        // this polls until enough children are present.
        await(() -> ((RecyclerView) mActivity.findViewById(recyclerId)).getChildCount() > position);
        return ((RecyclerView) mActivity.findViewById(recyclerId)).getChildAt(position);
    }
}

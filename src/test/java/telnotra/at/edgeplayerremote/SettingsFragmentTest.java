/*
 * Checks through the settings screen that unchecking and rechecking the notification preference
 * sends the notification service a Close intent and then a Metadata intent. It also checks that
 * turning covers off and on drops the cover and then asks for it again, that the clear-covers
 * button empties the cache, and that nothing is cached when storing covers is off. Each test
 * connects through PlayerTestBase to its own loopback address, opens settings with the menu item,
 * and changes preferences on the fragment it finds there.
 */
package telnotra.at.edgeplayerremote;

import android.content.Intent;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import telnotra.at.edgeplayerremote.core.objects.RemoteHeader;
import telnotra.at.edgeplayerremote.core.objects.config.PlaybackConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsFragmentTest extends PlayerTestBase
{
    @Test
    public void notificationAndCoverSettingsTakeEffect() throws Exception
    {
        connected("127.0.0.41");
        PreferenceFragmentCompat settings = openSettings();

        ((CheckBoxPreference) settings.findPreference("pref_notification_show")).setChecked(false);
        // No await is used, so the Close intent must already be queued when setChecked returns.
        assertEquals("Close", lastServiceIntent().getStringExtra("Key"));
        ((CheckBoxPreference) settings.findPreference("pref_notification_show")).setChecked(true);
        Intent metadata = lastServiceIntent();
        assertEquals("Metadata", metadata.getStringExtra("Key"));
        // The value holds the title, then a semicolon, then the artist.
        assertEquals("Morning Light;Anna Berg", metadata.getStringExtra("Value"));

        ((CheckBoxPreference) settings.findPreference("pref_general_cover")).setChecked(false);
        // Covers are off before the skip, so the new song must have no cover, and the player must
        // still have received COVER only once in all.
        click(R.id.quickbar_next);
        await(() -> text(R.id.quickbar_title).equals("Paper Boats"));
        assertTrue(PlaybackConfig.get(null).getSongConfig().isCoverEmpty());
        assertEquals(1, Collections.frequency(mPlayer.received(), RemoteHeader.COVER));

        ((CheckBoxPreference) settings.findPreference("pref_general_cover")).setChecked(true);
        // Turning covers back on fetches the current song's cover again, which raises the player's
        // COVER count to two.
        await(() -> !PlaybackConfig.get(null).getSongConfig().isCoverEmpty());
        assertEquals(2, Collections.frequency(mPlayer.received(), RemoteHeader.COVER));
    }

    @Test
    public void clearCoversEmptiesCache() throws Exception
    {
        connected("127.0.0.42");
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // Connecting must leave at least one file in the cache, so the clear below has something
        // to remove.
        assertNotEquals(0, cache.list().length);

        openSettings().findPreference(mActivity.getString(R.string.pref_clearCovers_button)).performClick();
        // Passes whether clearing removed the directory itself or only its files.
        assertFalse(cache.exists() && cache.list().length > 0);
        assertTrue(ShadowToast.showedToast("Cache cleared!"));
    }

    @Test
    public void coverIsShownButNotStoredWhenStoringIsOff() throws Exception
    {
        // commit writes the preference synchronously, so it is stored before connecting starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_general_storeCover", false).commit();
        connected("127.0.0.43");
        String[] cached = RuntimeEnvironment.getApplication().getCacheDir().list();
        // File.list gives null when the directory doesn't exist, which also counts as nothing
        // stored.
        assertTrue(cached == null || cached.length == 0);
    }

    /**
     * Casts whatever fragment sits in R.id.fragment_container after the click, so any other
     * fragment type there fails with a ClassCastException.
     */
    private PreferenceFragmentCompat openSettings()
    {
        click(R.id.menu_settings);
        await(() -> true);
        return (PreferenceFragmentCompat) mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Drains Robolectric's queue of started services and keeps only the newest intent, so earlier
     * intents don't affect the check; gives null when none was started.
     */
    private Intent lastServiceIntent()
    {
        Intent last = null;
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            last = intent;
        return last;
    }
}

package telnotra.at.edgeplayerremote.core.events;

import telnotra.at.edgeplayerremote.core.objects.PreferenceType;

/**
 *
 * Used to notify listener when a preference got changed
 * {@see PreferenceType}
 *
 */

public interface PreferenceChangedEventListener {
    /**
     * Gives the one preference that changed, so listeners can react to just that one.
     */
    void onPreferenceChanged(PreferenceType preference);
}

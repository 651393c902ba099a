package telnotra.at.edgeplayerremote.core.events;

/**
 *
 * Used to invoke an update of the current displayed list, if the underlying data changed
 *
 */

public interface ItemsChangedEventListener {

    /**
     * Called after the underlying data changed, so the displayed list can refresh.
     */
    void onItemsChanged();
}

package telnotra.at.edgeplayerremote.core.objects;

/**
 * Type of preference
 */
public enum PreferenceType {
    /**
     * Load cover
     */
    LOAD_COVER,
    /**
     * Sync theme
     */
    THEME_SYNC,
    /**
     * Internal theme index
     */
    THEME_INDEX,
    /**
     * Sync language
     */
    LANGUAGE_SYNC,
    /**
     * Use default language
     */
    LANGUAGE_USEDEFAULT,
    /**
     * Internal language index
     */
    LANGUAGE_INDEX,
    /**
     * Show notification
     */
    SHOW_NOTIFICATION,
    /**
     * Store cover
     */
    STORE_COVERS
}

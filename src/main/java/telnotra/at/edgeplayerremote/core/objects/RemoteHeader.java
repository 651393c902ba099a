package telnotra.at.edgeplayerremote.core.objects;

/**
 * Corresponding headers for EdgePlayer
 */
public enum RemoteHeader {
    /**
     * The numbers are the message ids that fromId matches against, so changing one changes which
     * header an incoming id maps to.
     */
    UNKNOWN(0),
    SONG(1),
    SONGS(2),
    COVER(3),
    STATE_MEDIASTATE(4),
    STATE_SHUFFLESTATE(5),
    STATE_REPEATSTATE(6),
    STATE_FAVORITE(7),

    VOLUME(8),
    AUDIO(9),
    SEARCH(10),
    DISCONNECT(11),
    INIT(12),
    PING(13),
    ACCEPTED(14),
    WRONG_PASSWORD(15),
    ACCESS_DENIED(16),
    PLAYLIST(17),
    PLAYLISTS(18),

    TOGGLE_STOP(19),
    TOGGLE_PLAYPAUSE(20),
    TOGGLE_NEXT(21),
    TOGGLE_PREV(22),
    TOGGLE_SONG(23),
    TOGGLE_MUTE(24),
    AUTH(25),
    TOGGLE_VOLUME(26),
    TOGGLE_AUDIO(27),
    TOGGLE_PLAYLIST(28);

    private int mValue;

    RemoteHeader(int id) {
        mValue = id;
    }

    /**
     * Get msg id from header
     *
     * @return internal id
     */
    public int id() {
        return mValue;
    }

    /**
     * Get corresponding header from msg id
     *
     * @param id msg id
     * @return header
     */
    public static RemoteHeader fromId(int id) {
        // Linear scan over all headers. An id not listed here yields UNKNOWN instead of throwing,
        // so callers must handle UNKNOWN.
        for (RemoteHeader h : values()) {
            if (h.mValue == id) return h;
        }
        return UNKNOWN;
    }
}

package telnotra.at.edgeplayerremote.core.objects;

/**
 * Playlist holder object
 */
public class Playlist {

    private String mName;
    private String mCount;
    private int mIndex;

    /**
     * Playlist name
     *
     * @return name
     */
    public String getName() {
        return mName;
    }

    /**
     * Pretty song count
     *
     * @return pretty count
     */
    public String getCount() {
        return mCount;
    }

    /**
     * Playlist index
     *
     * @return index
     */
    public int getIndex() {
        return mIndex;
    }

    public Playlist(String mName, String mCount, int mIndex) {
        this.mName = mName;
        this.mCount = mCount;
        this.mIndex = mIndex;
    }

    /**
     * Expects at least three entries in the order name, pretty count, index. The third must parse
     * as an int, or NumberFormatException is thrown.
     */
    public Playlist(String[] mData) {
        mName = mData[0];
        mCount = mData[1];
        mIndex = Integer.parseInt(mData[2]);
    }
}

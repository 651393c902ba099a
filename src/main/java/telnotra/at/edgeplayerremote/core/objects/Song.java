package telnotra.at.edgeplayerremote.core.objects;

import android.graphics.Bitmap;

public class Song {
    private String mPath;
    private String mTitle;
    private String mArtist;
    private String mAlbum;
    private boolean mIsLiked;
    private Bitmap mCover;
    private String[] mTags;

    /**
     * actual path
     *
     * @return path
     */
    public String getPath() {
        return mPath;
    }

    /**
     * song title
     *
     * @return title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * song artist
     *
     * @return artist
     */
    public String getArtist() {
        return mArtist;
    }

    /**
     * song album
     *
     * @return album
     */
    public String getAlbum() {
        return mAlbum;
    }

    /**
     * if the song is currently liked
     *
     * @return true if song is liked
     */
    public boolean isLiked() {
        return mIsLiked;
    }

    /**
     * bitmap cover
     *
     * @return bitmap
     */
    public Bitmap getCover() {
        return mCover;
    }

    /**
     * set new cover
     *
     * @param mCover new bitmap cover
     */
    public void setCover(Bitmap mCover) {
        this.mCover = mCover;
    }

    /**
     * song tags
     *
     * @return tags as array or null if there are no tags
     */
    public String[] getTags() {
        return mTags;
    }

    /**
     * Split tags
     *
     * @param tagsRaw tags splitted by whitespace
     */
    private void setTags(String tagsRaw) {
        // Null or empty input leaves mTags null, so getTags returns null rather than an empty
        // array.
        if (tagsRaw != null && !tagsRaw.isEmpty())
            this.mTags = tagsRaw.split(" ");
    }

    /**
     * Parse string to song
     *
     * @param mData song as string
     */
    public Song(String[] mData, Bitmap cover) {
        // Expects at least six entries in the order title, artist, album, liked, tags, path. Null
        // string entries become empty strings. Liked is true only for "true", ignoring case.
        this.mTitle = checkString(mData[0]);
        this.mArtist = checkString(mData[1]);
        this.mAlbum = checkString(mData[2]);
        this.mIsLiked = Boolean.parseBoolean(mData[3]);
        setTags(checkString(mData[4]));
        this.mPath = checkString(mData[5]);
        this.mCover = cover;
    }

    /**
     * Check if song contains a tag
     *
     * @param tags target tags (spaces splitted)
     * @return true if found
     */
    public boolean containsTag(String tags) {
        // The tags argument must not be null. A match needs any non-empty term to be a substring
        // of a lowercased tag; the terms themselves are not lowercased.
        if (mTags == null || tags.isEmpty()) return false;
        // Repeated spaces produce empty terms, which the check below skips.
        for (String t : tags.split(" "))
            for (String mTag : mTags)
                if (!t.isEmpty() && mTag.toLowerCase().contains(t))
                    return true;
        return false;
    }

    private String checkString(String data) {
        return data == null ? "" : data;
    }
}

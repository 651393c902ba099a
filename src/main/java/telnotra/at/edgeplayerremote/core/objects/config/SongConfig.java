/*
 * Binds the current-song views, meaning the title label, favorite button and cover under a view
 * plus the quickbar title, artist and cover under its root view, and keeps the last values written
 * so refresh can write them again once the views are looked up anew. One shared instance is
 * created through get and cleared by destroy, and PlaybackConfig drives both and passes in the
 * command listener. Each bind attaches an OnSwipeTouchListener to the cover that receives this
 * instance.
 */
package telnotra.at.edgeplayerremote.core.objects.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import telnotra.at.edgeplayerremote.R;
import telnotra.at.edgeplayerremote.core.Util;
import telnotra.at.edgeplayerremote.core.events.OnSwipeTouchListener;
import telnotra.at.edgeplayerremote.core.events.SendCommandEventListener;

/**
 * Controller class that handles the current song views
 */
public class SongConfig {
    /**
     * Created by the first get and cleared by the package-private destroy.
     */
    private static SongConfig sSongConfig;

    //Quickbar
    private TextView mQuickbarTitle;
    private TextView mQuickbarArtist;
    private ImageView mQuickbarCover;

    //Favorite control
    private ImageButton mLikedPath;
    private int mLikedResourceId;

    //Cover
    private ImageView mCover;

    //Song description
    private TextView mTitle;
    /**
     * Last title, artist and cover written; refresh reapplies them to freshly bound views.
     */
    private String mArtistString;
    private String mTitleString;
    private Bitmap mCoverBitmap;

    //Listener
    private SendCommandEventListener mSendCommandEventListener;

    //Raw path
    private String mSourcePath;

    //Formatted title
    private String mFormattedTitle;

    /**
     * Null until the package-private setter is called.
     */
    public SendCommandEventListener getSendCommandEventListener() {
        return mSendCommandEventListener;
    }

    /**
     * Set Listener for music commands
     *
     * @param mSendCommandEventListener Listener
     */
    void setSendCommandEventListener(SendCommandEventListener mSendCommandEventListener) {
        this.mSendCommandEventListener = mSendCommandEventListener;
    }

    /**
     * Get singleton instance
     *
     * @param view Root view/Activity view
     * @return instance
     */
    public static SongConfig get(View view) {
        // The view is used only on first creation; later calls return the existing instance
        // unchanged.
        if (sSongConfig == null)
            sSongConfig = new SongConfig(view);
        return sSongConfig;
    }

    /**
     * Called from PlaybackConfig.destroy so both singletons are rebuilt together.
     */
    static void destroy() {
        sSongConfig = null;
    }

    /**
     * private constructor
     *
     * @param view Root view/Activity view
     */
    private SongConfig(View view) {
        registerConfig(view);
    }

    /**
     * Register every view
     *
     * @param view Root view/Activity
     */
    private void registerConfig(View view) {
        mTitle = view.findViewById(R.id.lbl_currentSong);
        mQuickbarTitle = view.getRootView().findViewById(R.id.quickbar_title);
        mQuickbarArtist = view.getRootView().findViewById(R.id.quickbar_artist);
        mLikedPath = view.findViewById(R.id.btn_favorite);
        mCover = view.findViewById(R.id.songCover);
        mQuickbarCover = view.getRootView().findViewById(R.id.quickbar_cover);


        // Every bind attaches a new swipe listener holding this instance and the view's context.
        mCover.setOnTouchListener(new OnSwipeTouchListener(view.getContext(), this));
    }

    /**
     * Refresh and build controller
     *
     * @param view Root view/Activity
     */
    void refresh(View view) {
        // Rebinds first, then writes the stored title and artist, liked icon and cover into the
        // new views.
        registerConfig(view);
        setTitleAndArtist(mTitleString, mArtistString);
        setLikedPath(mLikedResourceId);
        setCover(mCoverBitmap);
    }

    /**
     * Updates only the quickbar title; the main label is written by setTitleAndArtist.
     */
    private void setTitle(String mTitle) {
        this.mTitleString = mTitle;
        this.mQuickbarTitle.setText(mTitle);
    }

    private void setArtist(String mArtist) {
        this.mArtistString = mArtist;
        this.mQuickbarArtist.setText(mArtist);
    }

    public void setTitleAndArtist(String title, String artist) {
        setTitle(title);
        setArtist(artist);
        // A null or blank artist shows the title alone, e.g. artist "  " leaves just the title;
        // otherwise Util.formatTitle builds the label text.
        if (artist == null || artist.trim().equals("")) mFormattedTitle = title;
        else mFormattedTitle = Util.formatTitle(title, artist);
        this.mTitle.setText(mFormattedTitle);
    }

    //Favorite control
    public void setLikedPath(int liked) {
        this.mLikedResourceId = liked;
        // The id is kept so refresh can restore the favorite icon.
        this.mLikedPath.setImageResource(liked);
    }

    //Cover
    public void setCover(Bitmap bmp) {
        // A null bitmap is stored as is, makes isCoverEmpty true, and shows default_cover on both
        // image views.
        mCoverBitmap = bmp;
        if (bmp != null) {
            mCover.setImageBitmap(bmp);
            mQuickbarCover.setImageBitmap(bmp);
        } else {
            mCover.setImageResource(R.drawable.default_cover);
            mQuickbarCover.setImageResource(R.drawable.default_cover);
        }
    }

    public Bitmap getCover() {
        return mCoverBitmap;
    }

    public String getSourcePath() {
        return mSourcePath;
    }

    public void setSourcePath(String mSourcePath) {
        // Stored only; no view shows it.
        this.mSourcePath = mSourcePath;
    }

    public boolean isCoverEmpty() {
        return mCoverBitmap == null;
    }

    /**
     * Null until setTitleAndArtist runs.
     */
    public String getFormattedTitle() {
        return mFormattedTitle;
    }

    public String getNotificationData() {
        // Title first, for example title "T" and artist "A" give "T;A". Null fields appear as "null".
        return mTitleString + ";" + mArtistString;
    }

    /**
     * Only the cover and the quickbar texts change here; the main title label and the formatted
     * title are left as they were until the next refresh rebuilds them from these placeholder
     * strings.
     */
    public void reset(Context context) {
        setCover(null);
        setTitle(context.getResources().getString(R.string.noSong));
        setArtist(context.getResources().getString(R.string.noAuthor));
    }

    @Override
    public String toString() {
        // Only the title is included, e.g. "Song config:\nTitle: T".
        return "Song config:\nTitle: " + mTitleString;
    }
}

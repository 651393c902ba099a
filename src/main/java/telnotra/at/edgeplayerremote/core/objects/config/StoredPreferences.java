/*
 * Mirrors the app's default SharedPreferences into typed fields and keeps them current: the
 * constructor registers this object for changes and loads every value, and a change to any key
 * reloads all of them. Each of the eight settings with a PreferenceType is stored through a
 * private setter that tells the PreferenceChangedEventListener its type; save-data and refresh
 * rate are stored without telling anyone. The listener can only be set after construction, so the
 * first load notifies nobody, while each later reload fires all eight notifications whatever key
 * changed. Numeric settings are kept as strings and parsed with Integer.parseInt.
 */
package telnotra.at.edgeplayerremote.core.objects.config;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import telnotra.at.edgeplayerremote.core.events.PreferenceChangedEventListener;
import telnotra.at.edgeplayerremote.core.objects.PreferenceType;

public class StoredPreferences implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Save data enabled
     */
    private boolean mSaveData;
    /**
     * Refresh rate
     */
    private int mRefreshRate;

    /**
     * Load cover enabled
     */
    private boolean mLoadCover;
    /**
     * On/Off Storage covers
     */
    private boolean mStoreCovers;

    /**
     * On/Off theme sync
     */
    private boolean mThemeSync;
    /**
     * Internal theme index
     */
    private int mThemeIndex;

    /**
     * On/Off language sync
     */
    private boolean mLanguageSync;
    /**
     * Use system language
     */
    private boolean mUseDefaultLanguage;
    /**
     * Internal language index
     */
    private int mLanguageIndex;

    /**
     * Music Notification enabled
     */
    private boolean mShowNotification;

    /**
     * SharedPreferences for future changes
     */
    private SharedPreferences mSharedPreferences;

    //Listener
    private PreferenceChangedEventListener mPreferenceChangedEventListener;

    /**
     * Replaces any earlier listener; with null, changes are still loaded but nobody is told.
     */
    public void setPreferenceChangedEventListener(PreferenceChangedEventListener preferenceChangedEventListener) {
        this.mPreferenceChangedEventListener = preferenceChangedEventListener;
    }

    public boolean isSaveData() {
        return mSaveData;
    }

    /**
     * Parsed from a string preference that defaults to "1".
     */
    public int getRefreshRate() {
        return mRefreshRate;
    }

    public boolean isLoadCover() {
        return mLoadCover;
    }

    public boolean isStoreCovers() {
        return mStoreCovers;
    }

    public boolean isThemeSync() {
        return mThemeSync;
    }

    public int getThemeIndex() {
        return mThemeIndex;
    }

    public boolean isLanguageSync() {
        return mLanguageSync;
    }

    public boolean isUseDefaultLanguage() {
        return mUseDefaultLanguage;
    }

    /**
     * Defaults to -1 when no language has been stored.
     */
    public int getLanguageIndex() {
        return mLanguageIndex;
    }

    public boolean isShowNotification() {
        return mShowNotification;
    }

    /**
     * Each private setter stores the value and then notifies, even when the value has not changed.
     */
    private void setLoadCover(boolean mLoadCover) {
        this.mLoadCover = mLoadCover;
        onPreferenceChanged(PreferenceType.LOAD_COVER);
    }

    private void setStoreCovers(boolean mStoreCovers) {
        this.mStoreCovers = mStoreCovers;
        onPreferenceChanged(PreferenceType.STORE_COVERS);
    }

    private void setThemeSync(boolean mThemeSync) {
        this.mThemeSync = mThemeSync;
        onPreferenceChanged(PreferenceType.THEME_SYNC);
    }

    private void setThemeIndex(int mThemeIndex) {
        this.mThemeIndex = mThemeIndex;
        onPreferenceChanged(PreferenceType.THEME_INDEX);
    }

    private void setLanguageSync(boolean mLanguageSync) {
        this.mLanguageSync = mLanguageSync;
        onPreferenceChanged(PreferenceType.LANGUAGE_SYNC);
    }

    private void setUseDefaultLanguage(boolean mUseDefaultLanguage) {
        this.mUseDefaultLanguage = mUseDefaultLanguage;
        onPreferenceChanged(PreferenceType.LANGUAGE_USEDEFAULT);
    }

    private void setLanguageIndex(int mLanguageIndex) {
        this.mLanguageIndex = mLanguageIndex;
        onPreferenceChanged(PreferenceType.LANGUAGE_INDEX);
    }

    private void setShowNotification(boolean mShowNotification) {
        this.mShowNotification = mShowNotification;
        onPreferenceChanged(PreferenceType.SHOW_NOTIFICATION);
    }

    public StoredPreferences(Activity activity) {
        // Registering before the first load means no change that comes in during construction is
        // lost; the preferences object keeps only a weak reference to listeners, so this object
        // must stay referenced to keep getting updates.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
        loadPreferences();
    }

    private void loadPreferences() {
        // Save-data and refresh rate have no PreferenceType, so they are written straight to the
        // fields without a notification.
        mSaveData = mSharedPreferences.getBoolean("pref_general_savedata", false);
        // The value is stored as text, e.g. "5" gives 5; text that is not a number makes parseInt
        // throw out of the constructor or the change callback.
        mRefreshRate = Integer.parseInt(mSharedPreferences.getString("pref_general_refreshrate", "1"));

        // Cover loading and storing both default to on when never set.
        setLoadCover(mSharedPreferences.getBoolean("pref_general_cover", true));
        setStoreCovers(mSharedPreferences.getBoolean("pref_general_storeCover", true));

        setThemeSync(mSharedPreferences.getBoolean("pref_general_themesync", true));
        // Theme index defaults to 0 when no theme has been stored.
        setThemeIndex(Integer.parseInt(mSharedPreferences.getString("pref_design_theme", "0")));

        setLanguageSync(mSharedPreferences.getBoolean("pref_general_langsync", true));
        setUseDefaultLanguage(mSharedPreferences.getBoolean("pref_design_lang_default", true));
        // Language index defaults to -1, stored as text like the other numbers.
        setLanguageIndex(Integer.parseInt(mSharedPreferences.getString("pref_design_lang", "-1")));

        setShowNotification(mSharedPreferences.getBoolean("pref_notification_show", true));
    }

    /**
     * Inform listener
     */
    private void onPreferenceChanged(PreferenceType preferenceType) {
        // Nothing is sent until a listener has been set.
        if (mPreferenceChangedEventListener != null) {
            mPreferenceChangedEventListener.onPreferenceChanged(preferenceType);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The changed key is ignored; every field is reloaded and every notification fires again.
        loadPreferences();
    }
}

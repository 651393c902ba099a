/*
 * Binds the playback widgets found under a view (volume, shuffle, repeat and play buttons, time
 * slider and labels, plus the quickbar under the root view), copies every value written to them
 * into fields, and writes those fields back in refresh after the views are looked up again. Slider
 * moves are sent through the SendCommandEventListener on release, and only when the user made
 * them; quickbar taps go to the remote manager held by SongStorage. One shared instance owns the
 * SongConfig singleton and hands it the same listener; destroy clears both, so the next get builds
 * both from the new view. Setters touch widgets directly, so get must first run with a view that
 * holds these ids.
 */
package telnotra.at.edgeplayerremote.core.objects.config;

import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import telnotra.at.edgeplayerremote.R;
import telnotra.at.edgeplayerremote.core.Util;
import telnotra.at.edgeplayerremote.core.events.SendCommandEventListener;
import telnotra.at.edgeplayerremote.core.objects.RemoteHeader;
import telnotra.at.edgeplayerremote.core.storage.SongStorage;

/**
 * Controller class that handles the playback controller
 */
public class PlaybackConfig implements View.OnClickListener {
    /**
     * Created by the first get and cleared by destroy.
     */
    private static PlaybackConfig sPlaybackConfig;
    /**
     * Set from fromUser on every progress change, so the last change decides; setProgress calls
     * made by this class therefore never send a command back on release.
     */
    private boolean mUserChange_volume;
    private boolean mUserChange_audio;

    //Song control
    private ImageButton mVolumePath;
    /**
     * Drawable id last shown on the play buttons; reapplied by refresh and read by getMediaState.
     */
    private int mPlayResourceId;
    private ImageButton mShuffleStatePath;
    private int mShuffleStateResourceId;
    private int mRepeatStateResourceId;
    private ImageButton mRepeatStatePath;

    //Quickbar
    private ImageButton mQuickbarPlayPath;
    /**
     * Last volume written; refresh sets it again on the new slider.
     */
    private int mVolumeSliderValue;
    private ImageButton mPlayPath;

    //Volume control
    private SeekBar mVolumeSlider;
    /**
     * Read only when setVolumeSliderValue next runs, so setMuted alone leaves the volume icon as
     * it is.
     */
    private boolean mMuted;

    //Time control
    private TextView mTimeCurrent;
    private TextView mTimeLength;
    private String mTimeCurrentString;
    private String mTimeLengthString;
    private SeekBar mTimeSlider;
    /**
     * Raw slider position and maximum, kept apart from the display strings so refresh can restore
     * both.
     */
    private int mTimeSliderValue;
    private int mTimeSliderLength;

    //Listener
    private SendCommandEventListener mSendCommandEventListener;

    //Device description
    private String mDeviceName;
    private SongConfig mSongConfig;

    /**
     * Set Listener for music commands
     *
     * @param sendCommandEventListener Listener
     */
    public void setSendCommandEventListener(SendCommandEventListener sendCommandEventListener) {
        this.mSendCommandEventListener = sendCommandEventListener;
        // mSongConfig is set in the constructor, so it exists here; both controllers end up using
        // the same listener.
        this.mSongConfig.setSendCommandEventListener(sendCommandEventListener);
    }

    public SongConfig getSongConfig() {
        return mSongConfig;
    }

    /**
     * Get singleton instance
     *
     * @param view Root view/Activity view
     * @return instance
     */
    public static PlaybackConfig get(View view) {
        // The view is used only when the instance is created; later calls ignore it, and refresh
        // is what rebinds to new views.
        if (sPlaybackConfig == null)
            sPlaybackConfig = new PlaybackConfig(view);
        return sPlaybackConfig;
    }

    public static void destroy() {
        // Clearing SongConfig too keeps the pair in step: the next get builds a new SongConfig for
        // the new view instead of reusing one bound to old views.
        SongConfig.destroy();
        sPlaybackConfig = null;
    }

    /**
     * private constructor
     *
     * @param view Root view/Activity view
     */
    private PlaybackConfig(View view) {
        // The song controller is obtained before this class binds its own views; an existing
        // SongConfig instance is reused as is.
        this.mSongConfig = SongConfig.get(view);
        registerConfig(view);
    }

    /**
     * Register every view
     *
     * @param view Root view/Activity
     */
    private void registerConfig(View view) {
        mVolumeSlider = view.findViewById(R.id.slider_volume);
        mVolumePath = view.findViewById(R.id.btn_volume);
        mShuffleStatePath = view.findViewById(R.id.btn_shuffle);
        mRepeatStatePath = view.findViewById(R.id.btn_loop);
        mPlayPath = view.findViewById(R.id.btn_play);

        mTimeCurrent = view.findViewById(R.id.lbl_timeStart);
        mTimeLength = view.findViewById(R.id.lbl_timeEnd);
        mTimeSlider = view.findViewById(R.id.slider_audio);

        //Quickbar
        mQuickbarPlayPath = view.getRootView().findViewById(R.id.quickbar_play);
        // Quickbar prev, next and play are looked up from the root view rather than the given
        // view, and all three route to onClick below.
        view.getRootView().findViewById(R.id.quickbar_prev).setOnClickListener(this);
        view.getRootView().findViewById(R.id.quickbar_next).setOnClickListener(this);
        mQuickbarPlayPath.setOnClickListener(this);

        mTimeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mUserChange_audio = fromUser;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the final position as a decimal string, e.g. releasing at progress 95
                // sends "95" with TOGGLE_AUDIO.
                if (mUserChange_audio && mSendCommandEventListener != null)
                    mSendCommandEventListener.onSendCommand(RemoteHeader.TOGGLE_AUDIO, String.valueOf(seekBar.getProgress()));
            }
        });

        mVolumeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mUserChange_volume = fromUser;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same rule for volume: a release at 40 after a user drag sends TOGGLE_VOLUME with
                // "40".
                if (mUserChange_volume && mSendCommandEventListener != null)
                    mSendCommandEventListener.onSendCommand(RemoteHeader.TOGGLE_VOLUME, String.valueOf(seekBar.getProgress()));
            }
        });
    }

    /**
     * Refresh and build controller
     *
     * @param view Root view/Activity
     */
    public void refresh(View view) {
        // Views are bound again first, which also attaches fresh listeners, and only then are the
        // stored values written back into them.
        mSongConfig.refresh(view);
        registerConfig(view);
        Log.i("SONG_CONFIG", "");

        setVolumeSliderValue(mVolumeSliderValue);
        setShuffleStatePath(mShuffleStateResourceId);
        setRepeatStatePath(mRepeatStateResourceId);
        setPlayPath(mPlayResourceId);
        // The length first: the slider clamps the position to its maximum.
        setTimeLengthValue(mTimeSliderLength);
        setTimeCurrentValue(mTimeSliderValue);
        setTimeCurrent(mTimeCurrentString);
        setTimeLength(mTimeLengthString);
    }

    public void setVolumeSliderValue(int mVolumeSliderValue) {
        this.mVolumeSliderValue = mVolumeSliderValue;
        this.mVolumeSlider.setProgress(mVolumeSliderValue);

        // The icon comes from Util.parseVolume using both the value and the current mute flag.
        this.setVolumePath(Util.parseVolume(mVolumeSliderValue, mMuted));
    }

    public void setMuted(boolean mMuted) {
        this.mMuted = mMuted;
    }

    public void setShuffleStatePath(int mShuffleStatePath) {
        this.mShuffleStateResourceId = mShuffleStatePath;
        this.mShuffleStatePath.setImageResource(mShuffleStatePath);
    }

    public void setRepeatStatePath(int mRepeatStatePath) {
        this.mRepeatStateResourceId = mRepeatStatePath;
        this.mRepeatStatePath.setImageResource(mRepeatStatePath);
    }

    public void setPlayPath(int mPlayPath) {
        this.mPlayResourceId = mPlayPath;
        this.mPlayPath.setImageResource(mPlayPath);
        // The same drawable goes to the main and the quickbar play button so they always match.
        this.mQuickbarPlayPath.setImageResource(mPlayPath);
    }

    public int getMediaState() {
        // Returns 1 only while the play button shows ic_pause; any other drawable, including the
        // initial 0, gives 0.
        return mPlayResourceId == R.drawable.ic_pause ? 1 : 0;
    }

    private void setVolumePath(int mVolumePath) {
        this.mVolumePath.setImageResource(mVolumePath);
    }

    public void setTimeCurrent(String mTimeCurrent) {
        this.mTimeCurrentString = mTimeCurrent;
        // The string is kept so refresh can restore the label.
        this.mTimeCurrent.setText(mTimeCurrent);
    }

    public void setTimeLength(String mTimeLength) {
        this.mTimeLengthString = mTimeLength;
        this.mTimeLength.setText(mTimeLength);
    }

    public void setTimeCurrentValue(int mTimeCurrentValue) {
        this.mTimeSliderValue = mTimeCurrentValue;
        // The slider clamps this to its current maximum, which is why refresh sets the length
        // first.
        this.mTimeSlider.setProgress(mTimeCurrentValue);
    }

    public void setTimeLengthValue(int mTimeLengthValue) {
        this.mTimeSliderLength = mTimeLengthValue;
        // Lowering the maximum below the current position also pulls the position down.
        this.mTimeSlider.setMax(mTimeLengthValue);
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String mDeviceName) {
        // Stored only; nothing in this class reads it except the getter.
        this.mDeviceName = mDeviceName;
    }

    @Override
    public String toString() {
        // Debug dump, e.g. "TimeSlider: 1:05/3:20(Raw values: 65/200)" followed by the volume and
        // the song config text.
        return "TimeSlider: " + mTimeCurrentString + "/" + mTimeLengthString + "(Raw values: " +
                mTimeSliderValue + "/" + mTimeSliderLength + ")" + "\nVolumeSlider: " + mVolumeSliderValue +
                "\n" + mSongConfig.toString();
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while SongStorage has no remote manager; otherwise the clicked view
        // itself is passed on.
        if (SongStorage.get(null).getRemoteManager() != null) {
            Log.i("PLAYBACK_CONFIG", "Found remote manager!");
            SongStorage.get(null).getRemoteManager().sendRequest(v);
        }
    }
}

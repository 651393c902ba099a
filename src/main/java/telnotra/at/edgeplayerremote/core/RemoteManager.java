/*
 * Runs one remote-control session with a media player over a TCP duplex typed-message channel, and
 * copies the player's state into the UI and a notification service. establishConnection opens the
 * channel on a background thread. With a password it subscribes the response and disconnect
 * handlers and sends AUTH. Every reply is posted through mRefreshUI and dispatched by header:
 * ACCEPTED loads preferences and asks for INIT, INIT fills the PlaybackConfig and requests lists
 * and the cover, and later headers update single fields. Outgoing commands from views, local
 * broadcasts and the PlaybackConfig listener all pass through sendMessage, and teardown always
 * passes through unregisterReceiver.
 */
package telnotra.at.edgeplayerremote.core;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import telnotra.at.edgeplayerremote.R;
import telnotra.at.edgeplayerremote.RemoteActivity;
import telnotra.at.edgeplayerremote.RemoteFragment;
import telnotra.at.edgeplayerremote.core.events.PreferenceChangedEventListener;
import telnotra.at.edgeplayerremote.core.events.SendCommandEventListener;
import telnotra.at.edgeplayerremote.core.notification.NotificationService;
import telnotra.at.edgeplayerremote.core.objects.Playlist;
import telnotra.at.edgeplayerremote.core.objects.PreferenceType;
import telnotra.at.edgeplayerremote.core.objects.RemoteHeader;
import telnotra.at.edgeplayerremote.core.objects.RemoteRequest;
import telnotra.at.edgeplayerremote.core.objects.RemoteResponse;
import telnotra.at.edgeplayerremote.core.objects.Song;
import telnotra.at.edgeplayerremote.core.objects.config.PlaybackConfig;
import telnotra.at.edgeplayerremote.core.objects.config.StoredPreferences;
import telnotra.at.edgeplayerremote.core.storage.PlaylistStorage;
import telnotra.at.edgeplayerremote.core.storage.SongStorage;

import eneter.messaging.endpoints.typedmessages.DuplexTypedMessagesFactory;
import eneter.messaging.endpoints.typedmessages.IDuplexTypedMessageSender;
import eneter.messaging.endpoints.typedmessages.IDuplexTypedMessagesFactory;
import eneter.messaging.endpoints.typedmessages.TypedResponseReceivedEventArgs;
import eneter.messaging.messagingsystems.messagingsystembase.DuplexChannelEventArgs;
import eneter.messaging.messagingsystems.messagingsystembase.IDuplexOutputChannel;
import eneter.messaging.messagingsystems.messagingsystembase.IMessagingSystemFactory;
import eneter.messaging.messagingsystems.tcpmessagingsystem.TcpMessagingSystemFactory;
import eneter.net.system.EventHandler;

import java.util.ArrayList;

/**
 * Acts as the preference listener, so settings changed during a session can start or close the
 * notification, or fetch a missing cover, without reconnecting.
 */
public class RemoteManager implements PreferenceChangedEventListener {
    //MEMBER
    private PlaybackConfig mPlaybackConfig;
    private RemoteActivity mActivity;
    /**
     * oldTitle is the formatted title of the song whose cover was last applied. SONG replies
     * compare against it so that a cover is loaded only when the track changes.
     */
    private String oldTitle, version, ip, pass;
    private SongStorage mSongStorage;
    private PlaylistStorage mPlaylistStorage;
    /**
     * Set true when the INIT reply arrives and reset by unregisterReceiver. establishConnection
     * checks it so an open session is not connected a second time.
     */
    private boolean connectionOpen;
    /**
     * Stays null until an ACCEPTED reply runs initializeSettings. The INIT, COVER and SONG
     * branches and onPreferenceChanged read it, so they depend on ACCEPTED having come first.
     */
    private StoredPreferences mPreferences;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this manager. All
     * response handling and disconnect teardown are posted to it and run there one at a time, in
     * arrival order.
     */
    private Handler mRefreshUI = new Handler();

    //IO
    private IDuplexTypedMessageSender<RemoteResponse, RemoteRequest> connection;
    /**
     * Subscribed only when a password is given. A dropped channel then ends the session with a
     * "Connection lost!" toast.
     */
    private EventHandler<DuplexChannelEventArgs> disconnectHandler = new EventHandler<DuplexChannelEventArgs>() {
        @Override
        public void onEvent(Object sender, DuplexChannelEventArgs e) {
            // Raised on the messaging thread; the toast and finish need the UI thread.
            mRefreshUI.post(new Runnable() {
                @Override
                public void run() {
                    destroy("Connection lost! ");
                }
            });
        }
    };
    /**
     * Subscribed when a password is given, and forwards replies to the shared handling in
     * onResponseReceived.
     */
    private EventHandler<TypedResponseReceivedEventArgs<RemoteResponse>> responseHandler = new EventHandler<TypedResponseReceivedEventArgs<RemoteResponse>>() {
        @Override
        public void onEvent(Object o, TypedResponseReceivedEventArgs<RemoteResponse> e) {
            onResponseReceived(o, e);
        }
    };
    /**
     * Subscribed instead of responseHandler when no password is given. It feeds the same
     * onResponseReceived handling, but no disconnect handler is attached in that mode.
     */
    private EventHandler<TypedResponseReceivedEventArgs<RemoteResponse>> pingHandler = new EventHandler<TypedResponseReceivedEventArgs<RemoteResponse>>() {
        @Override
        public void onEvent(Object o, TypedResponseReceivedEventArgs<RemoteResponse> e) {
            onResponseReceived(o, e);
        }
    };
    /**
     * Receives the local "RemoteMessage" broadcasts registered in openConnection and turns the
     * integer HEADER extra into a command. DISCONNECT ends the session locally without sending
     * anything to the player. Every other header is sent with empty content.
     */
    private BroadcastReceiver remoteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 999 is only the fallback used when the intent carries no HEADER extra. Which header
            // it becomes is decided by Util.getRemoteHeader.
            RemoteHeader header = Util.getRemoteHeader(intent.getIntExtra("HEADER", 999));
            if (header == RemoteHeader.DISCONNECT) {
                Log.i("REMOTEMANAGER", "unregisterReceiver() is being called by remoteReceiver!");
                unregisterReceiver();
                Util.destroy(mActivity);
            } else
                sendMessage(header, "");
        }
    };


    //CONSTRUCTOR
    public RemoteManager(RemoteActivity activity, String ip, String pass, String version) {
        // Only stores the endpoint, password and app version; nothing touches the network until
        // establishConnection. The storages receive this manager, and unregisterReceiver later
        // clears them through their static destroy calls.
        this.mActivity = activity;
        this.version = version;
        this.ip = ip;
        this.pass = pass;
        mSongStorage = SongStorage.get(this);
        mPlaylistStorage = PlaylistStorage.get(this);
    }

    //GETTER
    public boolean getConnectionOpen() {
        return connectionOpen;
    }

    //SETTER
    public void setPlaybackConfig(PlaybackConfig playbackConfig) {
        // Must be called before any reply is handled, because every response branch dereferences
        // mPlaybackConfig. The listener sends each command raised by the config to the player
        // through sendMessage.
        this.mPlaybackConfig = playbackConfig;
        mPlaybackConfig.setSendCommandEventListener(new SendCommandEventListener() {
            @Override
            public void onSendCommand(RemoteHeader header, String content) {
                sendMessage(header, content);
            }
        });


    }

    public void refresh(RemoteFragment fragment) {
        // Re-applies the stored playback state to the fragment's view, so a recreated fragment
        // shows the current values. The state is logged before and after.
        Log.i("REFRESH", "Before refresh: " + mPlaybackConfig.toString());
        mPlaybackConfig.refresh(fragment.getView());
        Log.i("REFRESH", "After refresh: " + mPlaybackConfig.toString());

    }

    //METHOD
    public void establishConnection() {
        // Connecting runs on a new thread, so the caller is not blocked by the network work in
        // openConnection. Any exception from it ends the session with the host-unavailable
        // message.
        if (!connectionOpen)
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        openConnection(ip, pass);
                    } catch (Exception e) {
                        // Gives this worker thread a looper before the teardown runs here, away
                        // from the handler's thread. The thread ends right afterwards, so prepare
                        // is called at most once on it.
                        Looper.prepare();
                        Log.i("REMOTEMANAGER", "unregisterReceiver() is being called by establishConnection()!");
                        unregisterReceiver();
                        Util.destroy(mActivity, mActivity.getString(R.string.remote_hostUnavailable));
                    }

                }
            }).start();
    }

    /**
     * Shared teardown for every error path: it releases the session, then lets Util.destroy close
     * the activity and show the given toast.
     */
    private void destroy(final String toastMessage) {
        Log.i("REMOTEMANAGER", "unregisterReceiver() is being called by destroy(String)!");
        unregisterReceiver();
        Util.destroy(mActivity, toastMessage);
    }

    /**
     * Same teardown as the private overload, without a toast message.
     */
    public void destroy() {
        Log.i("REMOTEMANAGER", "unregisterReceiver() is being called by destroy()!");
        unregisterReceiver();
        Util.destroy(mActivity);
    }

    /**
     * Order of release: stop the local broadcasts, detach the channel so no more replies arrive,
     * close the notification, then clear the song, playlist and playback singletons. Resetting
     * connectionOpen last lets a later establishConnection open a new session.
     */
    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(remoteReceiver);
        connection.detachDuplexOutputChannel();
        sendServiceMessage("Close", "");
        SongStorage.destroy();
        PlaylistStorage.destroy();
        PlaybackConfig.destroy();
        connectionOpen = false;
    }

    /**
     * Builds a typed sender that sends RemoteRequest and receives RemoteResponse. Exceptions, for
     * example from attaching to an unreachable host, propagate to establishConnection.
     */
    private void openConnection(String ip, String pass) throws Exception {
        IDuplexTypedMessagesFactory senderFactory = new DuplexTypedMessagesFactory();
        connection = senderFactory.createDuplexTypedMessageSender(RemoteResponse.class, RemoteRequest.class);
        // A null password means only pingHandler is subscribed and no AUTH is sent, so the channel
        // opens without a login and without disconnect detection.
        if (pass != null) {
            connection.responseReceived().subscribe(responseHandler);
            connection.connectionClosed().subscribe(disconnectHandler);
        } else
            connection.responseReceived().subscribe(pingHandler);

        IMessagingSystemFactory messagingFactory = new TcpMessagingSystemFactory();
        // The host comes from the ip argument and the port is always 8060.
        IDuplexOutputChannel outputChannel = messagingFactory.createDuplexOutputChannel("tcp://" + ip + ":8060/");
        connection.attachDuplexOutputChannel(outputChannel);
        // The receiver is registered only after the channel is attached, so broadcast commands
        // cannot reach sendMessage before a connection exists.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(remoteReceiver, new IntentFilter("RemoteMessage"));
        // The player answers AUTH with ACCEPTED, WRONG_PASSWORD or ACCESS_DENIED, and each is
        // handled in onResponseReceived. This call runs on the connecting worker thread.
        if (pass != null)
            sendMessage(RemoteHeader.AUTH, pass);
    }

    /**
     * Maps a clicked view to a command header. The quickbar and main-screen buttons share headers,
     * for example quickbar_play and btn_play both send TOGGLE_PLAYPAUSE. A null view or an
     * unlisted id still sends UNKNOWN with empty content.
     */
    public void sendRequest(View v) {
        RemoteHeader header = RemoteHeader.UNKNOWN;
        if (v != null)
            switch (v.getId()) {
                case R.id.quickbar_prev:
                case R.id.btn_prev:
                    header = RemoteHeader.TOGGLE_PREV;
                    break;
                case R.id.quickbar_play:
                case R.id.btn_play:
                    header = RemoteHeader.TOGGLE_PLAYPAUSE;
                    break;
                case R.id.quickbar_next:
                case R.id.btn_next:
                    header = RemoteHeader.TOGGLE_NEXT;
                    break;
                case R.id.btn_stop:
                    header = RemoteHeader.TOGGLE_STOP;
                    break;
                case R.id.btn_volume:
                    header = RemoteHeader.TOGGLE_MUTE;
                    break;
                // Shuffle, loop and favorite are sent as STATE_* headers, and the player's
                // matching STATE_* replies update the button images.
                case R.id.btn_shuffle:
                    header = RemoteHeader.STATE_SHUFFLESTATE;
                    break;
                case R.id.btn_loop:
                    header = RemoteHeader.STATE_REPEATSTATE;
                    break;
                case R.id.btn_favorite:
                    header = RemoteHeader.STATE_FAVORITE;
                    break;
            }

        sendMessage(header, "");
    }

    /**
     * Wraps header id, content and the app version into one RemoteRequest. Callers include the UI
     * thread, the connecting worker thread and the response handler itself, for example INIT
     * asking for SONGS and PLAYLISTS.
     */
    public void sendMessage(RemoteHeader header, String content) {
        Log.i("SEND_MESSAGE", "Trying to send message: " + header.toString() + "(Message: " + content + ")");
        RemoteRequest requestMsg = new RemoteRequest();
        requestMsg.Version = version;
        requestMsg.Header = header.id();
        requestMsg.Content = content;
        // Local side effects happen before the send: DISCONNECT closes the notification, and
        // SEARCH switches to the songs tab, where results are expected.
        if (header == RemoteHeader.DISCONNECT)
            sendServiceMessage("Close", "");
        else if (header == RemoteHeader.SEARCH)
            mActivity.setSelectedTab(R.id.menu_songs);
        // Any send failure ends the whole session with "Can't reach host!".
        try {
            connection.sendRequestMessage(requestMsg);
        } catch (Exception e) {
            destroy("Can't reach host!");
        }
    }

    /**
     * Each notification update is a separate startService call carrying Key and Value extras with
     * the getdata action. The keys used here are Close, PlayPause, Metadata, Cover and Favorite.
     */
    private void sendServiceMessage(String key, String value) {
        Intent intent = new Intent(mActivity.getApplicationContext(), NotificationService.class);
        intent.putExtra("Key", key);
        intent.putExtra("Value", value);
        intent.setAction("at.telnotra.edgeplayerremote.action.getdata");
        mActivity.startService(intent);
    }


    /**
     * Replies arrive on the messaging thread. Posting to mRefreshUI moves every state change and
     * view access onto that handler's thread. A null message ends the session with "Fatal error
     * occurred!!".
     */
    private void onResponseReceived(Object sender, final TypedResponseReceivedEventArgs<RemoteResponse> e) {


        mRefreshUI.post(new Runnable() {
            @Override
            public void run() {
                RemoteResponse response = e.getResponseMessage();
                Log.i("RESPONSE", "IsNull: " + (response == null));
                if (response != null) {
                    Log.i("RESPONSE (VERSION)", "Player: " + Util.parseVersion(response.Version, 2) + "; App: " + Util.parseVersion(version, 2));
                    Log.i("RESPONSE (HEADER)", Util.getRemoteHeader(response.Header).toString());

                    // Each version string is reduced by Util.parseVersion with argument 2 and
                    // compared as a number. Only a player value higher than the app's opens the
                    // store page and closes the session; equal or lower values continue to header
                    // dispatch.
                    if (Util.parseVersion(version, 2) < Util.parseVersion(response.Version, 2)) {
                        final String appPackageName = mActivity.getPackageName(); // getPackageName() from Context or Activity object
                        // The market: URI needs an installed store app. If no activity handles it,
                        // ActivityNotFoundException falls back to the https store page.
                        try {
                            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        destroy("App outdated! Connection closed.");
                    } else {
                        Log.i("RESPONSE_HEADER", "Header is " + Util.getRemoteHeader(response.Header).toString());
                        switch (Util.getRemoteHeader(response.Header)) {
                            // INIT content is a list of "Key:values" items. Splitting with limit 2
                            // cuts only at the first colon, and the rest is split on '|', escaped
                            // because split takes a regex. Example: "Volume:40|false" gives
                            // details ["40","false"], so the player is unmuted and the slider is
                            // set to 40.
                            case INIT: {
                                connectionOpen = true;
                                String[] data = Util.parseContent(response.Content);
                                // Set by the Song item. AudioInfo reads it while the loop runs, so
                                // the placeholder times apply only if Song comes before AudioInfo
                                // in the list.
                                boolean isStopped = false;

                                //SETUP CONTENT
                                for (String item : data) {
                                    String[] content = item.split(":", 2);
                                    String[] details = content[1].split("\\|");

                                    switch (content[0]) {
                                        case "Device":
                                            mPlaybackConfig.setDeviceName(details[0]);
                                            break;
                                        case "Volume":
                                            mPlaybackConfig.setMuted(Boolean.parseBoolean(details[1]));
                                            mPlaybackConfig.setVolumeSliderValue(Integer.parseInt(details[0]));
                                            break;
                                        case "AudioInfo":
                                            // While playing, details hold position value, length
                                            // value, position text and length text. When stopped,
                                            // both values become 0 and both texts become "--:--".
                                            if (!isStopped) {
                                                mPlaybackConfig.setTimeLengthValue(Integer.parseInt(details[1]));
                                                mPlaybackConfig.setTimeCurrentValue(Integer.parseInt(details[0]));
                                                mPlaybackConfig.setTimeCurrent(Util.parseAudioText(details[2]));
                                                mPlaybackConfig.setTimeLength(Util.parseAudioText(details[3]));
                                            } else {
                                                mPlaybackConfig.setTimeCurrentValue(0);
                                                mPlaybackConfig.setTimeLengthValue(0);
                                                mPlaybackConfig.setTimeCurrent("--:--");
                                                mPlaybackConfig.setTimeLength("--:--");
                                            }
                                            break;
                                        case "States":
                                            // details[0] is the play state, details[1] shuffle and
                                            // details[2] repeat. The raw play state is also passed
                                            // to the notification unchanged.
                                            String playStatus = details[0];
                                            mPlaybackConfig.setPlayPath(Util.parseButtonState(details[0]));
                                            sendServiceMessage("PlayPause", playStatus);

                                            mPlaybackConfig.setShuffleStatePath(Util.parseShuffleState(details[1]));
                                            mPlaybackConfig.setRepeatStatePath(Util.parseLoopState(details[2]));
                                            break;
                                        case "Song":
                                            // The literal value "EMPTY" means nothing is loaded.
                                            // Otherwise details hold title, artist and favorite
                                            // flag.
                                            isStopped = content[1].equals("EMPTY");
                                            Log.i("IS STOPPED (SONG)", "content[1]:" + content[1] + "; isStopped: " + isStopped);
                                            if (!isStopped) {
                                                mPlaybackConfig.getSongConfig().setTitleAndArtist(details[0], details[1]);

                                                //OVERWRITE OLD TITLE
                                                oldTitle = mPlaybackConfig.getSongConfig().getFormattedTitle();

                                                mPlaybackConfig.getSongConfig().setLikedPath(Util.parseFavorite(details[2]));
                                                sendServiceMessage("Metadata", details[0] + ";" + details[1]);
                                            } else {
                                                oldTitle = "";
                                                mPlaybackConfig.getSongConfig().reset(mActivity);
                                                sendServiceMessage("Metadata", "Nothing is playing!;");
                                            }
                                            break;
                                    }

                                }

                                //HIDE LOADING
                                mActivity.findViewById(R.id.waiter).setVisibility(View.GONE);

                                //REQUEST LISTS
                                sendMessage(RemoteHeader.SONGS, "");
                                // The song and playlist lists are always requested after INIT. The
                                // cover is requested only when the load-cover preference is on.
                                sendMessage(RemoteHeader.PLAYLISTS, "");
                                if (mPreferences.isLoadCover())
                                    sendMessage(RemoteHeader.COVER, "");

                                break;
                            }
                            // Both refusals end the session right away with a specific toast.
                            case WRONG_PASSWORD:
                                Log.i("CONN_DECLINED", "User provided wrong password!");
                                destroy("The password is incorrect!");
                                break;
                            case ACCESS_DENIED:
                                Log.i("CONN_DECLINED", "A device is already connected!");
                                destroy("Connection refused! (A device is already connected)");
                                break;
                            // initializeSettings must run first, because the notification check
                            // here and the INIT branch that follows read mPreferences.
                            case ACCEPTED:
                                initializeSettings();

                                sendMessage(RemoteHeader.INIT, "");
                                if (mPreferences.isShowNotification()) {
                                    Intent startIntent = new Intent(mActivity.getApplicationContext(), NotificationService.class);
                                    startIntent.setAction("at.telnotra.edgeplayerremote.action.startforeground");
                                    mActivity.startService(startIntent);
                                }
                                break;
                            // AUDIO content is the position value, then its display text; the
                            // length is left unchanged.
                            case AUDIO: {
                                String[] content = Util.parseContent(response.Content);
                                mPlaybackConfig.setTimeCurrentValue(Integer.parseInt(content[0]));
                                mPlaybackConfig.setTimeCurrent(Util.parseAudioText(content[1]));
                                break;
                            }
                            // VOLUME content is the level, then the mute flag, in the same order
                            // as INIT's Volume item.
                            case VOLUME: {
                                String[] content = Util.parseContent(response.Content);
                                mPlaybackConfig.setMuted(Boolean.parseBoolean(content[1]));
                                mPlaybackConfig.setVolumeSliderValue(Integer.parseInt(content[0]));
                                break;
                            }
                            // Ignored entirely while the save-data preference is on. Content names
                            // the cover: a file already stored under that name is loaded instead
                            // of decoding the received bytes. New covers are saved only when the
                            // store-covers preference is on.
                            case COVER:
                                if (!mPreferences.isSaveData()) {
                                    System.gc();
                                    if (response.Bmp != null) {
                                        Bitmap bmp = null;
                                        if (Util.fileExists(mActivity, response.Content))
                                            bmp = Util.loadFile(mActivity, response.Content);
                                        else {
                                            bmp = BitmapFactory.decodeByteArray(response.Bmp, 0, response.Bmp.length);
                                            if (mPreferences.isStoreCovers())
                                                Util.saveFile(mActivity, bmp, response.Content);
                                        }
                                        mPlaybackConfig.getSongConfig().setCover(bmp);
                                        // The bitmap is also attached to the matching song in
                                        // storage, looked up by the same Content name.
                                        mSongStorage.setCoverOnSong(bmp, response.Content);

                                        sendServiceMessage("Cover", "");
                                    } else
                                        mPlaybackConfig.getSongConfig().setCover(Util.decodeResource(mActivity, R.drawable.default_cover));
                                }
                                break;
                            case STATE_FAVORITE:
                                mPlaybackConfig.getSongConfig().setLikedPath(Util.parseFavorite(response.Content));
                                sendServiceMessage("Favorite", response.Content);
                                break;
                            case STATE_REPEATSTATE:
                                mPlaybackConfig.setRepeatStatePath(Util.parseLoopState(response.Content));
                                break;
                            case STATE_SHUFFLESTATE:
                                mPlaybackConfig.setShuffleStatePath(Util.parseShuffleState(response.Content));
                                break;
                            case STATE_MEDIASTATE:
                                String playStatus = response.Content;
                                Log.i("STATE_MEDIASTATE", playStatus);
                                mPlaybackConfig.setPlayPath(Util.parseButtonState(playStatus));
                                sendServiceMessage("PlayPause", playStatus);
                                break;
                            // Each item is split on '/' into the fields passed to Song, with no
                            // cover. The new list replaces whatever SongStorage held.
                            case SONGS:
                                ArrayList<Song> songs = new ArrayList<Song>();

                                for (String item : response.Items) {
                                    songs.add(new Song(item.split("/"), null));
                                }
                                mSongStorage.setSongs(songs);


                                break;
                            // Each item is split on '/' into the fields passed to Playlist, and
                            // the result replaces the stored playlists. The counts are logged
                            // before and after parsing.
                            case PLAYLISTS:
                                ArrayList<Playlist> playlists = new ArrayList<Playlist>();

                                Log.i("Playlists", "Received " + response.Items.length + " playlists!");

                                for (String item : response.Items) {
                                    playlists.add(new Playlist(item.split("/")));
                                }

                                Log.i("Playlists", "Parsed " + playlists.size() + " playlists!");

                                mPlaylistStorage.setPlaylists(playlists);
                                break;
                            // The check matches "EMPTY" anywhere in the content. Otherwise the
                            // fields are title, artist, favorite flag, source path, length value
                            // and length text, in that order.
                            case SONG:
                                if (!response.Content.contains("EMPTY")) {
                                    String[] content = Util.parseContent(response.Content);
                                    mPlaybackConfig.getSongConfig().setTitleAndArtist(content[0], content[1]);
                                    mPlaybackConfig.getSongConfig().setLikedPath(Util.parseFavorite(content[2]));
                                    mPlaybackConfig.getSongConfig().setSourcePath(content[3]);
                                    mPlaybackConfig.setTimeLengthValue(Integer.parseInt(content[4]));
                                    mPlaybackConfig.setTimeLength(Util.parseAudioText(content[5]));
                                    // The cover is reloaded only when the formatted title differs
                                    // from oldTitle. Otherwise the current cover stays.
                                    if (!oldTitle.equals(mPlaybackConfig.getSongConfig().getFormattedTitle())) {
                                        // A stored file named by the source path is used first. If
                                        // none exists and cover loading is on, the default cover
                                        // is shown while COVER is requested. If loading is off,
                                        // the possibly null result is set as is.
                                        Bitmap bmp = Util.loadFile(mActivity, content[3]);
                                        if (bmp == null && mPreferences.isLoadCover()) {
                                            mPlaybackConfig.getSongConfig().setCover(Util.decodeResource(mActivity, R.drawable.default_cover));

                                            sendServiceMessage("Cover", "");

                                            sendMessage(RemoteHeader.COVER, "");
                                        } else {
                                            mPlaybackConfig.getSongConfig().setCover(bmp);
                                            sendServiceMessage("Cover", "");
                                        }

                                        oldTitle = mPlaybackConfig.getSongConfig().getFormattedTitle();
                                    }

                                    // The notification always gets the new metadata and favorite
                                    // flag, even when the title has not changed.
                                    sendServiceMessage("Metadata", content[0] + ";" + content[1]);
                                    sendServiceMessage("PlayPause", "0");
                                    sendServiceMessage("Favorite", content[2]);
                                } else {
                                    mPlaybackConfig.getSongConfig().reset(mActivity);
                                    sendServiceMessage("Metadata", "Nothing is playing!;");
                                }
                                break;
                            // A DISCONNECT sent by the player ends the session locally with
                            // "Connection closed!".
                            case DISCONNECT:
                                destroy("Connection closed!");
                                break;
                        }
                    }
                } else
                    destroy("Fatal error occurred!!");
            }
        });
    }


    /**
     * Reads the stored preferences and registers this manager for change callbacks. It runs on
     * each ACCEPTED reply.
     */
    private void initializeSettings() {

        mPreferences = new StoredPreferences(mActivity);
        mPreferences.setPreferenceChangedEventListener(this);
    }

    @Override
    public void onPreferenceChanged(PreferenceType type) {
        switch (type) {
            case SHOW_NOTIFICATION:
                Log.i("PREFERENCE_CHANGED", "Show notification: " + mPreferences.isShowNotification());
                if (mPreferences.isShowNotification()) {
                    Intent startIntent = new Intent(mActivity.getApplicationContext(), NotificationService.class);
                    startIntent.setAction("at.telnotra.edgeplayerremote.action.startforeground");
                    mActivity.startService(startIntent);
                    sendServiceMessage("PlayPause", String.valueOf(mPlaybackConfig.getMediaState()));
                    sendServiceMessage("Metadata", mPlaybackConfig.getSongConfig().getNotificationData());
                } else
                    sendServiceMessage("Close", "");
                break;
            case LOAD_COVER:
                if (mPreferences.isLoadCover())
                    if(mPlaybackConfig.getSongConfig().isCoverEmpty())
                       sendMessage(RemoteHeader.COVER, "");
                break;
        }
    }
}

/*
 * Runs a foreground service that shows a custom playback notification and relays its button taps.
 * A STARTFOREGROUND_ACTION intent builds the compact and expanded RemoteViews layouts and posts
 * the notification. GET_DATA intents then carry a Key and Value pair that changes text, icons or
 * the cover in those layouts and reposts it. Button taps come back to this same service as
 * PendingIntents whose actions are turned into local "RemoteMessage" broadcasts carrying a
 * RemoteHeader id. The views, bigViews and status fields are shared state, so the update helpers
 * do nothing until showNotification has created them.
 */
package telnotra.at.edgeplayerremote.core.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;

import telnotra.at.edgeplayerremote.R;
import telnotra.at.edgeplayerremote.RemoteActivity;
import telnotra.at.edgeplayerremote.core.objects.RemoteHeader;
import telnotra.at.edgeplayerremote.core.objects.config.PlaybackConfig;

/**
 *
 * This class is the foreground service for showing a {@see notification}
 *
 */

public class NotificationService extends Service {
    /**
     * Built in showNotification and posted again after each change, since edits to its RemoteViews
     * appear only when the notification is posted anew.
     */
    Notification status;
    /**
     * Compact layout; bigViews is the expanded one, and both stay null until showNotification
     * runs.
     */
    private RemoteViews views;
    private RemoteViews bigViews;

    /**
     * Writes two texts into both layouts and reposts; before showNotification it silently does
     * nothing, so the update is lost.
     */
    private void setText(int id1, int id2, String text1, String text2) {
        if (views != null && bigViews != null){
            views.setTextViewText(id1, text1);
            views.setTextViewText(id2, text2);
            bigViews.setTextViewText(id1, text1);
            bigViews.setTextViewText(id2, text2);
            startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, status);
        }
    }

    /**
     * Swaps an icon in whichever layouts exist, then re-posts the notification once it is shown.
     */
    private void setPathData(int id1, int value) {
        if (views != null){
            views.setImageViewResource(id1, value);
        }
        if (bigViews != null){
            bigViews.setImageViewResource(id1, value);
        }
        if (status != null){
            startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, status);
        }
    }

    /**
     * Takes the bitmap from the PlaybackConfig song config, not from the intent, so the Cover
     * value itself is ignored.
     */
    private void setCover(){
        Log.i("NOTIFICATION", "views null: " + (views == null || bigViews == null));
        if (views != null && bigViews != null){
            Log.i("NOTIFICATION", "Cover null: " + (PlaybackConfig.get(null).getSongConfig().getCover() == null));
            views.setImageViewBitmap(R.id.status_bar_album_art, PlaybackConfig.get(null).getSongConfig().getCover());
            bigViews.setImageViewBitmap(R.id.status_bar_album_art, PlaybackConfig.get(null).getSongConfig().getCover());
            startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, status);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started with intents, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent
        if (intent != null && intent.getAction() != null) {
            Log.i("NOTIFY_SERVICE", "Intent action: " + intent.getAction());
            if (intent.getAction().equals(Constants.ACTION.GET_DATA)) {

                // Key must be non-null, since a switch on a null String throws
                // NullPointerException; keys matching no case are ignored.
                String key = intent.getStringExtra("Key");
                String value = intent.getStringExtra("Value");
                Log.i("NOTIFY_SERVICE", "Key: " + key);
                Log.i("NOTIFY_SERVICE", "Value: " + value);

                switch (key) {
                    case "Metadata":
                        // Value is "title;artist". E.g. "Song;Band" shows Song and Band, ";Band"
                        // shows Unknown and Band, "Song" or "Song;" shows Song and Unknown, and ";"
                        // shows Unknown twice. The -1 limit keeps empty parts.
                        String[] values = value.split(";", -1);
                        if (values.length > 1 && !values[1].trim().equals("")) {
                            if (!values[0].trim().equals("")) {
                                setText(R.id.status_bar_track_name, R.id.status_bar_artist_name, values[0], values[1]);
                            } else {
                                setText(R.id.status_bar_track_name, R.id.status_bar_artist_name, "Unknown", values[1]);
                            }
                        } else {
                            if (!values[0].trim().equals("")) {
                                setText(R.id.status_bar_track_name, R.id.status_bar_artist_name, values[0], "Unknown");
                            } else {
                                setText(R.id.status_bar_track_name, R.id.status_bar_artist_name, "Unknown", "Unknown");
                            }
                        }
                        break;
                    case "PlayPause":
                        Log.i("NOTIFICATION", "PlayPause value: " + value);
                        // "1" means playing, so the button shows pause; any other value, including
                        // "0", shows play.
                        if (value.equals("1")) {
                            setPathData(R.id.status_bar_play, R.drawable.ic_notification_pause);
                        } else {
                            setPathData(R.id.status_bar_play, R.drawable.ic_notification_play);
                        }
                        break;
                    case "Favorite":
                        Log.i("NOTIFICATION", "Favorite value: " + value);
                        // Compared case-insensitively, so "TRUE" turns the heart on while "yes" or
                        // "1" turn it off.
                        if (value.toLowerCase().equals("true")) {
                            setPathData(R.id.status_bar_favorite, R.drawable.ic_notification_favorite_on);
                        } else {
                            setPathData(R.id.status_bar_favorite, R.drawable.ic_notification_favorite_off);
                        }
                        break;
                    case "Cover":
                        Log.i("NOTIFICATION", "Updating cover!");
                        setCover();
                        break;
                    case "Close":
                        Log.i("NOTIFICATION", "Closing notification!");
                        // Removes the notification with the foreground state, then ends the
                        // service.
                        stopForeground(true);
                        stopSelf();
                        break;
                }

            } else if (intent.getAction().equals(Constants.ACTION.STARTFOREGROUND_ACTION)) {
                // Must come before any GET_DATA update, because the helpers skip work while the
                // layouts are null.
                showNotification();
            } else if (intent.getAction().equals(Constants.ACTION.PREV_ACTION)) {
                // The remaining actions come from the notification's own buttons via makeIntent.
                sendMessage(RemoteHeader.TOGGLE_PREV);
            } else if (intent.getAction().equals(Constants.ACTION.PLAY_ACTION)) {
                sendMessage(RemoteHeader.TOGGLE_PLAYPAUSE);
            } else if (intent.getAction().equals(Constants.ACTION.NEXT_ACTION)) {
                sendMessage(RemoteHeader.TOGGLE_NEXT);
            } else if (intent.getAction().equals(Constants.ACTION.FAVORITE_ACTION)) {
                sendMessage(RemoteHeader.STATE_FAVORITE);
            } else if (intent.getAction().equals(Constants.ACTION.STOPFOREGROUND_ACTION)) {
                // The close button only asks for a disconnect; the service keeps running here
                // until a Close key arrives.
                sendMessage(RemoteHeader.DISCONNECT);
            }
        }
        // Asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    private void sendMessage(RemoteHeader header) {
        Log.i("NOTIFICATION", "Sending broadcast... (Header: " + header.toString() + ")");
        // Only receivers registered through LocalBroadcastManager in this app for "RemoteMessage"
        // get this, reading the header id from the "HEADER" extra.
        Intent intent = new Intent("RemoteMessage");
        intent.putExtra("HEADER", header.id());

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void showNotification() {
        Log.i("NOTIFICATION", "Building notification...");

        // Fresh layouts replace any earlier ones, so texts and icons set before show the layout
        // defaults until new GET_DATA intents arrive.
        views = new RemoteViews(getPackageName(), R.layout.status_layout);
        bigViews = new RemoteViews(getPackageName(), R.layout.status_bar_expanded);

        Log.i("NOTIFICATION", "Registering intents...");
        // All use request code 0 but differ in action, so Android keeps them as separate
        // PendingIntents instead of one overwriting another.
        PendingIntent pendingPrevIntent = makeIntent(Constants.ACTION.PREV_ACTION);
        PendingIntent pendingPlayIntent = makeIntent(Constants.ACTION.PLAY_ACTION);
        PendingIntent pendingNextIntent = makeIntent(Constants.ACTION.NEXT_ACTION);
        PendingIntent pendingFavoriteIntent = makeIntent(Constants.ACTION.FAVORITE_ACTION);
        PendingIntent pendingCloseIntent = makeIntent(Constants.ACTION.STOPFOREGROUND_ACTION);

        views.setOnClickPendingIntent(R.id.status_bar_play, pendingPlayIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_play, pendingPlayIntent);
        views.setOnClickPendingIntent(R.id.status_bar_next, pendingNextIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_next, pendingNextIntent);
        // Previous and favorite exist only in the expanded layout, so they are wired on bigViews
        // alone.
        bigViews.setOnClickPendingIntent(R.id.status_bar_prev, pendingPrevIntent);
        views.setOnClickPendingIntent(R.id.status_bar_collapse, pendingCloseIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_collapse, pendingCloseIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_favorite, pendingFavoriteIntent);

        Log.i("NOTIFICATION", "Finishing stuff...");

        // API 24 and up wraps the custom views in the system decoration with the device name as
        // subtext; API 16 to 23 assigns the view fields directly; older versions get only the
        // compact view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            status = new Notification.Builder(this).setStyle(new Notification.DecoratedCustomViewStyle()).setSubText(PlaybackConfig.get(null).getDeviceName()).setSmallIcon(R.drawable.ic_push_icon).setCustomContentView(views).setCustomBigContentView(bigViews).setColor(getResources().getColor(R.color.darkOrangeColorAccent)).build();
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            status = new Notification.Builder(this).setContentTitle(PlaybackConfig.get(null).getDeviceName()).setSmallIcon(R.drawable.ic_push_icon).build();
            status.bigContentView = bigViews;
            status.contentView = views;
        } else {
            status = new Notification.Builder(this).getNotification();
            status.contentView = views;
        }
        // Assignment replaces any flags the builder set, leaving the notification ongoing so the
        // user cannot swipe it away.
        status.flags = Notification.FLAG_ONGOING_EVENT;
        status.icon = R.drawable.ic_push_icon;
        // A tap brings the running remote screen back to the front.
        status.contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, RemoteActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        // Posting under the fixed id makes the service foreground and shows the notification.
        startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, status);

        Log.i("NOTIFICATION", "Notification is up!");

    }

    private PendingIntent makeIntent(String act) {
        // -1 means no intent flags are set.
        return makeIntent(act, -1);
    }

    /**
     * The flags go on the Intent, not the PendingIntent, and the intent targets this service so
     * each tap arrives back in onStartCommand.
     */
    private PendingIntent makeIntent(String act, int flags) {
        Intent intent = new Intent(this, NotificationService.class);
        intent.setAction(act);
        if (flags != -1) {
            intent.setFlags(flags);
        }
        return PendingIntent.getService(this, 0, intent, 0);
    }
}

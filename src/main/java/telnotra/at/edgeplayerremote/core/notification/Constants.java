/*
 * Holds the intent action strings and the notification id that NotificationService uses, plus a
 * helper that loads the default cover bitmap.
 */
package telnotra.at.edgeplayerremote.core.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import telnotra.at.edgeplayerremote.R;

/**
 *
 * This Class contains constants for {@link telnotra.at.edgeplayerremote.core.notification.NotificationService NotificationService}
 *
 */

public class Constants {
    /**
     * Each action is matched with equals in NotificationService.onStartCommand; the notification
     * buttons send PREV, PLAY, NEXT, FAVORITE and STOPFOREGROUND back to the service.
     */
    public interface ACTION {
        String MAIN_ACTION = "at.telnotra.edgeplayerremote.action.main";
        String PREV_ACTION = "at.telnotra.edgeplayerremote.action.prev";
        String PLAY_ACTION = "at.telnotra.edgeplayerremote.action.play";
        String NEXT_ACTION = "at.telnotra.edgeplayerremote.action.next";
        String FAVORITE_ACTION = "at.telnotra.edgeplayerremote.action.favorite";
        String STARTFOREGROUND_ACTION = "at.telnotra.edgeplayerremote.action.startforeground";
        String STOPFOREGROUND_ACTION = "at.telnotra.edgeplayerremote.action.stopforeground";
        String GET_DATA = "at.telnotra.edgeplayerremote.action.getdata";
        String HIDEFOREGROUND_ACTION = "at.telnotra.edgeplayerremote.action.hideforeground";
    }

    public interface NOTIFICATION_ID {
        /**
         * Id passed to every startForeground call in NotificationService, so each call replaces
         * the one notification instead of adding another.
         */
        int FOREGROUND_SERVICE = 101;
        String NOTIFICATION_GROUP = "Vibrance Remote";
    }

    static Bitmap getDefaultAlbumArt(Context context) {
        // Stays null if decoding throws anything, Errors included, so callers must handle a null
        // bitmap.
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            bm = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.default_cover, options);
        } catch (Error | Exception ignored) {
        }
        return bm;
    }
}

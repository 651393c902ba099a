package telnotra.at.edgeplayerremote.core.events;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import telnotra.at.edgeplayerremote.core.objects.RemoteHeader;
import telnotra.at.edgeplayerremote.core.objects.config.SongConfig;

/**
 * Turns horizontal swipes on the cover into commands: a swipe left sends TOGGLE_NEXT, a swipe
 * right TOGGLE_PREV, through the song config's listener.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector mGestureDetector;
    private final SongConfig mSongConfig;

    public OnSwipeTouchListener(Context context, SongConfig songConfig) {
        mSongConfig = songConfig;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claims the gesture, so the detector gets the moves that follow.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) <= Math.abs(e2.getY() - e1.getY()) || Math.abs(diffX) <= SWIPE_THRESHOLD
                        || Math.abs(velocityX) <= SWIPE_VELOCITY_THRESHOLD)
                    return false;
                onSwipe(diffX < 0 ? RemoteHeader.TOGGLE_NEXT : RemoteHeader.TOGGLE_PREV);
                return true;
            }
        });
    }

    private void onSwipe(RemoteHeader header) {
        // The listener is set once the remote manager has the playback config.
        SendCommandEventListener listener = mSongConfig.getSendCommandEventListener();
        if (listener != null)
            listener.onSendCommand(header, "");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }
}

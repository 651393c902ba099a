/*
 * Drives one whole session the way a user would. The launcher scans, and the remote screen is
 * built from the intent that the launcher started. The run then prints what the player reports,
 * saves a screenshot and ends with the back key. If the remote screen closes first, it prints the
 * latest toast and stops instead.
 */
package telnotra.at.edgeplayerremote;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import telnotra.at.edgeplayerremote.core.objects.config.PlaybackConfig;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with Robolectric as its host (not part of the default test run):
 * mvn -B test -Dtest=AppStart -Dpassword=secret, with the stand-in player running on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
    @Test
    public void run() throws Exception
    {
        ConnectActivityTest.setWifiAddress();
        ConnectActivity launcher = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        Spinner spinner = launcher.findViewById(R.id.spinner_ip);
        // The run treats a spinner count above one as the scan having listed a player, and prints
        // item 1 as that player.
        PlayerTestBase.await(() -> spinner.getCount() > 1);
        System.out.println("Players found: " + spinner.getItemAtPosition(1));

        ((EditText) launcher.findViewById(R.id.txt_password)).setText(System.getProperty("password", "secret"));
        launcher.findViewById(R.id.btn_connect).performClick();
        // Under Robolectric, performClick only records the started intent, so the remote activity
        // is built from that recorded intent and gets the same address and password extras.
        RemoteActivity remote = Robolectric.buildActivity(RemoteActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Either outcome ends the wait: a failed session finishes the activity, and a working one
        // hides the waiter view.
        PlayerTestBase.await(() -> remote.isFinishing() || remote.findViewById(R.id.waiter).getVisibility() == View.GONE);
        if (remote.isFinishing()) {
            System.out.println("Remote screen closed: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        // COVER is the last request of the start sequence (see the order checked in
        // RemoteActivityTest), so once a cover is held, the labels read below are filled.
        PlayerTestBase.await(() -> !PlaybackConfig.get(null).getSongConfig().isCoverEmpty());
        System.out.println("Now playing: " + ((TextView) remote.findViewById(R.id.lbl_currentSong)).getText()
                + " (" + ((TextView) remote.findViewById(R.id.lbl_timeStart)).getText()
                + " / " + ((TextView) remote.findViewById(R.id.lbl_timeEnd)).getText() + ")");

        View screen = remote.getWindow().getDecorView();
        // With ARGB_8888 and the NATIVE graphics mode, draw renders real pixels into the bitmap;
        // PNG is lossless, so the quality of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is the project root when the run is
        // started with Maven.
        try (FileOutputStream out = new FileOutputStream("target/app.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/app.png");
        // On the remote screen the back key destroys the session, so the player's device slot is
        // free again afterwards.
        remote.onBackPressed();
    }
}

package telnotra.at.edgeplayerremote.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import telnotra.at.edgeplayerremote.R;
import telnotra.at.edgeplayerremote.core.objects.RemoteHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static helpers for toasts, parsing remote state strings into drawables, the cover cache,
 * versions and back navigation.
 */
public class Util
{
    /**
     * Displays a toast popup with the specified message, for the specified duration.
     *
     * @param act The activity
     * @param message The message to display
     * @param duration The duration to show it
     */
    private static void showToast(final Activity act, final String message, final int duration)
    {
        Toast.makeText(act, message, duration).show();
    }

    /**
     * Displays a toast popup with the specified message, for a long duration.
     *
     * @param act The activity
     * @param message The message to display
     */
    public static void showToast(Activity act, String message)
    {
        showToast(act, message, Toast.LENGTH_LONG);
    }

    /**
     * Displays a toast with the given message and finishes the activity.
     *
     * @param activity The activity
     * @param message The message to display
     */
    static void destroy(final Activity activity, final String message)
    {
        showToast(activity, message, Toast.LENGTH_SHORT);
        destroy(activity);
    }

    /**
     * Terminate the application.
     *
     * @param activity App's activity.
     */
    public static void destroy(Activity activity)
    {
        activity.finish();
    }

    /**
     * Parses the string and determine the id of the corresponding button image
     *
     * @param newState The new state as string
     * @return The reference to the resource as integer
     */
    static int parseButtonState(String newState)
    {
        int state;
        // Throws NumberFormatException for non-numeric input. "1" gives the pause icon; any other
        // number gives play.
        switch (Integer.parseInt(newState))
        {
            case 1:
                state = R.drawable.ic_pause;
                break;
            default:
                state = R.drawable.ic_play;
        }

        return state;
    }

    /**
     * Parses the string and determine the id of the corresponding shuffle button image
     *
     * @param newState The new state as string
     * @return The reference to the resource as integer
     */
    static int parseShuffleState(String newState)
    {
        // "0" gives the active shuffle icon, any other number the inactive one. Non-numeric input
        // throws.
        return Integer.parseInt(newState) == 0 ? R.drawable.ic_shuffle_active : R.drawable.ic_shuffle_inactive;
    }

    /**
     * Parses the string and determine the id of the corresponding loop/repeat button image
     *
     * @param newState The new state as string
     * @return The reference to the resource as integer
     */
    static int parseLoopState(String newState)
    {
        int state;
        // "1" → loop one, "2" → loop none, any other number → loop all.
        switch (Integer.parseInt(newState))
        {
            case 1:
                state = R.drawable.ic_loop_one;
                break;
            case 2:
                state = R.drawable.ic_loop_none;
                break;
            default:
                state = R.drawable.ic_loop_all;
        }

        return state;
    }

    /**
     * Parses the string and determine the id of the corresponding favorite button image
     *
     * @param newState The new state as string
     * @return The reference to the resource as integer
     */
    static int parseFavorite(String newState)
    {
        // Case-insensitive substring match, so "TRUE" and "untrue" both count as favorite.
        return newState.toLowerCase().contains("true") ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off;
    }

    /**
     * Parses the string and determine the id of the corresponding volume button image
     *
     * @param volume The volume
     * @param isMuted Is muted?
     * @return The reference to the resource as integer
     */
    public static int parseVolume(int volume, boolean isMuted)
    {
        // 0 or muted → mute; 1–29 → zero; 30–69 → low; 70 and above → full. E.g. 45 gives the low
        // icon.
        return volume == 0 || isMuted ? R.drawable.ic_volume_mute
                : volume < 30 ? R.drawable.ic_volume_zero
                : volume < 70 ? R.drawable.ic_volume_low
                : R.drawable.ic_volume_full;
    }

    /**
     * Apply some simple formatting to the timestamp string
     *
     * @param s The source string
     * @return The formatted string
     */
    static String parseAudioText(String s)
    {
        // E.g. "3.45" becomes "3:45". Every dot is replaced.
        return s.replace(".", ":");
    }

    /**
     * Splits and returns the content of the given string
     *
     * @param content The content
     * @return The array of strings
     */
    static String[] parseContent(String content)
    {
        // Fields are separated by '°'. String.split drops trailing empty fields, e.g. "a°b°°"
        // gives ["a", "b"].
        return content.split("°");
    }

    /**
     * Concatenate track name and artist name
     *
     * @param name The track name
     * @param artistName The artist name
     * @return The combined string
     */
    public static String formatTitle(String name, String artistName)
    {
        return name + " - " + artistName;
    }

    /**
     * Save the played track's bitmap icon in the cache
     *
     * @param act The app's context
     * @param bitmap The track's icon
     * @param song The name of the song
     */
    static void saveFile(Context act, Bitmap bitmap, String song)
    {
        // Every character other than letters, digits, '.' and '-' becomes '_', then getFileName
        // drops '-', e.g. "My Song-1!" → "My_Song1_.png", the name loadFile looks for.
        String filename = getFileName(act, song.trim().replaceAll("[^a-zA-Z0-9.\\-]", "_"));
        File file = new File(filename);

        // An existing cover is never overwritten.
        if(!file.exists())
        {
            FileOutputStream fosCompressed = null;
            try
            {
                fosCompressed = new FileOutputStream(filename);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fosCompressed);
                fosCompressed.flush();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                try {
                    if (fosCompressed != null)
                        fosCompressed.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the file from the file system
     *
     * @param context Context of activity
     * @param song Name of the song
     * @return The bitmap icon
     */
    static Bitmap loadFile(Context context, String song)
    {
        // Stays null when no cached file exists or decoding runs out of memory.
        Bitmap bitmap = null;
        String fileName = song.trim().replaceAll("[^a-zA-Z0-9.\\-]", "_");

        try
        {
            if(fileExists(context, fileName))
                bitmap = BitmapFactory.decodeFile(getFileName(context, fileName));
        }
        catch (OutOfMemoryError error)
        {
            // Ignore
        }

        return bitmap;
    }

    /**
     * Checks, if an file already exists
     *
     * @param context Context of activity
     * @param title Name of the file
     * @return True, if exists; otherwise false
     */
    static boolean fileExists(Context context, String title)
    {
        // A null title counts as not existing.
        return title != null && new File(getFileName(context, title)).exists();
    }

    /**
     * Build the file name
     *
     * @param context Context of activity
     * @param title The title of the track
     * @return The file name
     */
    private static String getFileName(Context context, String title)
    {
        // Trims and strips commas and hyphens, e.g. "a-b,c" → "<cacheDir>/abc.png".
        title = title.trim().replace(",", "").replace("-", "");
        return context.getCacheDir() + "/" + title + ".png";
    }

    /**
     * Parses a drawable resource.
     *
     * @param context Context of activity
     * @param resource Reference to the drawable resource
     * @return The bitmap icon
     */
    static Bitmap decodeResource(Context context, int resource)
    {
        return BitmapFactory.decodeResource(context.getResources(), resource);
    }

    /**
     * Retrieves the app version
     *
     * @param ctx Context of the activity
     * @return The app version as string
     */
    public static String getAppVersion(Context ctx)
    {
        // "999" is returned if the package lookup fails.
        String version = "999";
        try
        {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Ignore exception
        }

        return version;
    }

    /**
     * Serializes the given version string to a minimum amount of numbers, separated by a dot (.)
     *
     * @param version The version as string with dots separating the sub numbers
     * @param minimumAmountofNumbers The minimum amount of required number in the version number
     * @return The serialized version string
     */
    private static String serializeVersionNumber(String version, int minimumAmountofNumbers)
    {
        StringBuilder sb = new StringBuilder(version);

        // Appends ".0" until the part count reaches the minimum, e.g. "1.2" with 3 → "1.2.0".
        // Longer versions are left as is.
        for (int i = version.split("\\.").length; i < minimumAmountofNumbers; i++)
            sb.append(".0");

        return sb.toString();
    }

    /**
     * Parses the app version string to an integer
     *
     * @param versionStr The app version as string
     * @param minimumAmountofNumbers The required number of sub numbers
     * @return The app version as integer
     */
    static int parseVersion(String versionStr, int minimumAmountofNumbers)
    {
        // Dots are removed after padding, e.g. "1.2" with 3 → 120 and with 0 → 12. Non-digit parts
        // throw NumberFormatException.
        return minimumAmountofNumbers > 0
                ? Integer.parseInt(serializeVersionNumber(versionStr, minimumAmountofNumbers).replace(".", ""))
                : Integer.parseInt(versionStr.replace(".", ""));
    }

    /**
     * Retrieves the Remote-Header for the given id
     *
     * @param key The specified header as int
     * @return The parsed header
     */
    public static RemoteHeader getRemoteHeader(int key)
    {
        return RemoteHeader.fromId(key);
    }

    /**
     * Integrated the back-button as a global back-navigation button
     *
     * @param fragment The fragment
     * @param keyCode The pressed key
     * @param event The event, represented as KeyEvent
     * @return True, if the key was the back-button; otherwise false
     */
    public static boolean handleBackPressed(Fragment fragment, int keyCode, KeyEvent event)
    {
        // Acts only on ACTION_UP, so one press pops once, not on both down and up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {
            // The quickbar is hidden first: the pop detaches the fragment from its activity.
            // With a null name it pops the entire back stack.
            fragment.getActivity().findViewById(R.id.quickbar).setVisibility(View.GONE);
            fragment.getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        else
            return false;

        return true;
    }

    /**
     * Deletes the cache directory
     *
     * @param context The activity context
     */
    public static void deleteCache(Context context)
    {
        try
        {
            File dir = context.getCacheDir();
            // Removes the cache directory itself along with its contents. Any exception is
            // swallowed.
            deleteDir(dir);
        }
        catch (Exception ignored) {}
    }

    /**
     * Deletes the given directory and all its subdirectories
     *
     * @param dir The directory which contents are to be deleted
     * @return If content was deleted or not as boolean
     */
    private static boolean deleteDir(File dir)
    {
        // Depth-first. Deletion stops at the first failure, and true only means everything
        // including dir was deleted. A null or missing path gives false.
        if (dir != null && dir.isDirectory())
        {
            String[] children = dir.list();
            for (String child : children)
            {
                boolean success = deleteDir(new File(dir, child));

                if (!success)
                    return false;
            }
            return dir.delete();
        }
        else if(dir!= null && dir.isFile())
            return dir.delete();
        else
            return false;
    }
}

package app.playback;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lannolio.ampwifi.R;
import com.lannolio.ampwifi.mediaplayerservice.ServiceMediaPlayer;

import com.lannolio.ampwifi.App;

/**
 * Utility collection for media player related helpers.
 */
public class PlayerUtils {

    /**
     * Checks whether the app has been granted the supplied permission.
     *
     * @param permission Permission to test against.
     * @return true if permission granted.
     */
    public static boolean hasPermission(String permission) {
        // Returns false while no context is held.
        Context context = App.instance;
        // Checks the calling process during IPC, otherwise this app itself.
        return (context != null) && (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    // Only the first two objects are checked.
    public static boolean allNonNull(Object... objects) {
        // Fewer than two arguments throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 2; i++) {
            if (objects[i] == null) return false;
        }
        return true;
    }

    // Only the first four strings are checked.
    public static boolean allNotEmpty(String... strings) {
        // null and "" both count as empty; fewer than four arguments throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 4; i++) {
            if (TextUtils.isEmpty(strings[i])) return false;
        }
        return true;
    }

    public static int getVolumeIcon(int level) {
        // Levels above 171 give icon 3, 87 to 171 icon 2, 2 to 86 icon 1, and 1 or less icon 0;
        // for example 100 gives icon 2.
        return level > 171
                ? R.drawable.ic_media_volume_3
                : level > 86
                ? R.drawable.ic_media_volume_2
                : level > 1
                ? R.drawable.ic_media_volume_1
                : R.drawable.ic_media_volume_0;
    }

    public static void bindPlayerService(Context context, ServiceConnection conn) {
        // BIND_AUTO_CREATE starts the service if needed; a false return means no connection will
        // arrive, so it fails loudly.
        if (!context.bindService(new Intent(context, ServiceMediaPlayer.class), conn, Context.BIND_AUTO_CREATE)) {
            throw new RuntimeException("Failed to bind to ServiceMediaPlayer");
        }
    }

}

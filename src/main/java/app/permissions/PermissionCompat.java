package app.permissions;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

/**
 * Picks one implementation per process by SDK level and exposes it as IMPL; callers go through
 * IMPL rather than the nested classes.
 */
@Deprecated
public class PermissionCompat {
    /**
     * The IMPL fallback below API level M: it never shows a prompt and only reports what is
     * already granted.
     */
    public static class BaseImpl implements PermissionImpl {
        /**
         * Reports the current grant state of the requested permissions to the fragment,
         * which must implement {@link RequestPermissionsResultCallback}.
         *
         * @param fragment    The fragment that receives the result.
         * @param permissions The requested permissions.
         * @param requestCode Request code passed back with the result.
         */
        @Override
        public void requestPermissions(
                final Fragment fragment,
                final String[] permissions,
                final int requestCode) {
            // The result is posted to the main looper; each permission is reported as the
            // package manager currently grants it, or as denied when the fragment has no activity.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    final int[] grantResults;


                    // One slot per permission, in the same order, so the callback can index both
                    // arrays together; an empty request still gets a callback.
                    grantResults = new int[permissions.length];

                    // A fragment that is not attached to an activity has no context to check
                    // against.
                    final Context context = fragment.getActivity();
                    if (context != null) {
                        PackageManager packageManager = context.getPackageManager();
                        String packageName = context.getPackageName();

                        final int permissionCount = permissions.length;
                        for (int i = 0; i < permissionCount; i++) {
                            grantResults[i] = packageManager.checkPermission(
                                    permissions[i], packageName);
                        }
                    } else {
                        // Without a context every permission is reported as denied rather than
                        // left at the array's default of 0.
                        Arrays.fill(grantResults, PackageManager.PERMISSION_DENIED);
                    }

                    ((RequestPermissionsResultCallback) fragment).onRequestPermissionsResult(
                            requestCode, permissions, grantResults);
                }
            });
        }
    }

    /**
     * Hands off to the framework's Fragment.requestPermissions, so the result arrives through the
     * fragment's own framework callback, not through RequestPermissionsResultCallback.
     */
    public static class Api23Impl extends BaseCompat {
        @Override
        public void requestPermissions(Fragment fragment,
                                       String[] permissions, int requestCode) {

                fragment.requestPermissions(permissions, requestCode);
        }
    }

    public static class BaseCompat extends BaseImpl {

    }

    /**
     * Adds nothing, so N and later behave exactly like M.
     */
    public static class Api24Impl extends Api23Impl {

    }

    public interface PermissionImpl {
        void requestPermissions(Fragment fragment,
                                String[] permissions, int requestCode);
    }
    @Deprecated
    public interface RequestPermissionsResultCallback {
        @Deprecated
         void onRequestPermissionsResult(int requestCode,
                                                         String[] permissions,
                                                         int[] grantResults);
    }

    /**
     * Fixed once at class load; the checks run from the highest level down so newer devices match
     * first.
     */
    public static final PermissionImpl IMPL;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            IMPL = new Api24Impl();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            IMPL = new Api23Impl();
        } else {
            IMPL = new BaseCompat();
        }
    }
}

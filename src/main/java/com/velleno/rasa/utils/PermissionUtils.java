/*
 * Checks Android runtime permissions and asks the user only for those still missing. When
 * something is missing, request finds or adds one retained, view-less PermissionFragment on the
 * activity under FRAGMENT_TAG and hands it the missing permissions and the callback. The fragment
 * holds that callback until onRequestPermissionsResult, then calls it once with a single verdict
 * for the whole group. Below Android 6 (M), and for an empty storage list on Android 10 and later,
 * every check counts as granted.
 */
package com.velleno.rasa.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks. Each check answers at once when everything is already granted;
 * otherwise a headless fragment asks the user and answers from onRequestPermissionsResult.
 */
public class PermissionUtils {
    private static final String FRAGMENT_TAG = "PermissionUtils_request";
    /**
     * Lets the fragment tell its own permission result apart from those of other requests, which
     * it ignores.
     */
    private static final int REQUEST_CODE = 0x5e1;

    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    public static void checkAudioPermission(Activity activity, PermissionCallback callback) {
        request(activity, callback, Manifest.permission.RECORD_AUDIO);
    }

    public static void checkPermissionForCamera(Activity activity, PermissionCallback callback) {
        request(activity, callback, Manifest.permission.CAMERA);
    }

    public static void checkLocationPermission(Activity activity, PermissionCallback callback) {
        request(activity, callback, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * From Android 10 on the app saves through MediaStore and reads its own files, which needs
     * no storage permission.
     */
    public static void checkStoragePermission(Activity activity, PermissionCallback callback) {
        request(activity, callback, storagePermissions());
    }

    public static boolean hasAudioPermission(Context context) {
        return isGranted(context, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean hasStoragePermission(Context context) {
        return isGranted(context, storagePermissions());
    }

    private static String[] storagePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // With no permissions to check, isGranted returns true, so checkStoragePermission
            // answers true at once and shows no dialog.
            return new String[0];
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    private static boolean isGranted(Context context, String... permissions) {
        // A null context counts as not granted rather than throwing.
        if (context == null) {
            return false;
        }
        // Before Android 6 (M) permissions are granted at install and checkSelfPermission does not
        // exist, so everything counts as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static void request(Activity activity, PermissionCallback callback, String... permissions) {
        if (callback == null) {
            return;
        }
        // A finishing activity gets no dialog; the caller is told false at once.
        if (activity == null || activity.isFinishing()) {
            callback.onResult(false);
            return;
        }
        if (isGranted(activity, permissions)) {
            callback.onResult(true);
            return;
        }
        // Only permissions not yet granted are asked for; for location with fine missing and
        // coarse granted, the dialog asks for fine alone.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        FragmentManager manager = activity.getFragmentManager();
        // Reusing the fragment by tag keeps a single fragment on the activity across repeated
        // checks.
        PermissionFragment fragment = (PermissionFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            // Runs the add immediately, so the fragment is attached before ask calls
            // requestPermissions.
            manager.executePendingTransactions();
        }
        fragment.ask(missing.toArray(new String[0]), callback);
    }

    /**
     * Holds the pending callback while the system dialog is shown.
     */
    public static class PermissionFragment extends Fragment {
        private PermissionCallback pending;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps the same fragment instance, and with it the pending callback, when the
            // activity is recreated while the dialog is open.
            setRetainInstance(true);
        }

        void ask(String[] permissions, PermissionCallback callback) {
            // Only one callback is held; a second ask before the first answer replaces it.
            pending = callback;
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || pending == null) {
                return;
            }
            // An empty result array, as when the request is interrupted, counts as denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            PermissionCallback callback = pending;
            // Cleared before the call, so a repeated result finds pending null and each callback
            // runs only once.
            pending = null;
            callback.onResult(granted);
        }
    }
}

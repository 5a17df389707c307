/*
 * Checks whether external storage write permission is granted. When it is missing, the check also
 * starts the system permission request for the given activity.
 */
package com.evleno.wallp.pro;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks the storage permission that saving and cropping need, and asks for it with request
 * code 1 when it is missing.
 */
class StoragePermissionChecker {
    private final Activity activity;

    StoragePermissionChecker(Activity activity) {
        this.activity = activity;
    }

    /** 0 when the permission is not granted (it has then been asked for), 1 when it is. */
    int checkPermission() {
        // Callers get the answer only as an int flag, 1 for granted and 0 for not, rather than a
        // boolean.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return 1;
        // The request is asynchronous, and its result goes to the activity's
        // onRequestPermissionsResult with request code 1. This call has returned 0 by then, so the
        // action has to be started again after the grant.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        return 0;
    }
}

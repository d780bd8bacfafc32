/*
 * Checks the CAMERA runtime grant; false means it was never asked for, or was refused.
 */
package com.evnozo.Interlocution.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/** Whether the app may use the camera. */
public class CameraPermission {

    public static boolean isGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
}

package com.seltetra.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.tubicast.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the app's runtime permissions in one request. Each permission has a hint in
 * R.array.permissions (same order as REQUEST_PERMISSIONS) that is shown when it is refused.
 */
public class PermissionUtils {
    public static final int CODE_MULTI_PERMISSION = 100;

    private static final String[] REQUEST_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    /**
     * Requests every permission not granted yet; if all are granted already, tells the grant at
     * once.
     */
    public static void requestMultiPermissions(Activity activity, PermissionGrant grant) {
        List<String> notGranted = new ArrayList<>();
        for (String permission : REQUEST_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        if (notGranted.isEmpty()) {
            grant.onPermissionGranted(CODE_MULTI_PERMISSION);
        } else {
            ActivityCompat.requestPermissions(activity, notGranted.toArray(new String[notGranted.size()]),
                    CODE_MULTI_PERMISSION);
        }
    }

    /**
     * Handles the answer to requestMultiPermissions: all granted tells the grant; otherwise the
     * hints of the refused permissions are shown with a way to the app's settings.
     */
    public static void requestPermissionsResult(final Activity activity, int requestCode, String[] permissions,
            int[] grantResults, PermissionGrant grant) {
        if (requestCode != CODE_MULTI_PERMISSION || activity == null) {
            return;
        }
        String[] hints = activity.getResources().getStringArray(R.array.permissions);
        StringBuilder refused = new StringBuilder();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                for (int j = 0; j < REQUEST_PERMISSIONS.length; j++) {
                    if (REQUEST_PERMISSIONS[j].equals(permissions[i]) && j < hints.length) {
                        refused.append(hints[j]).append('\n');
                    }
                }
            }
        }
        if (refused.length() == 0) {
            grant.onPermissionGranted(requestCode);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(refused.toString().trim())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}

// A small stand-in for the maker's library (com.lb.library), written from its callers.
package com.lb.library.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lb.library.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: checks, requests (with an optional rationale dialog first) and results.
 */
public final class PermissionHelper {

    public interface Callbacks {
        /** Some permissions were refused. */
        void onPermissionRequestNeeded(int requestCode, List<String> permissions);

        void onPermissionGranted(int requestCode, List<String> permissions);
    }

    private PermissionHelper() {
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * With dialog params the dialog is shown first and its positive button asks the system;
     * without them the system is asked at once.
     */
    public static void request(PermissionRequest request) {
        CommonDialog.Params given = request.getDialogParams();
        if (given == null) {
            requestNow(request);
            return;
        }
        CommonDialog.Params params = new CommonDialog.Params();
        params.title = given.title;
        params.message = given.message;
        params.positiveText = given.positiveText;
        params.negativeText = given.negativeText;
        params.positiveListener = (dialog, which) -> {
            if (given.positiveListener != null) {
                given.positiveListener.onClick(dialog, which);
            }
            requestNow(request);
        };
        CommonDialog.show(request.getActivity(), params);
    }

    private static void requestNow(PermissionRequest request) {
        Activity activity = request.getActivity();
        ActivityCompat.requestPermissions(activity, request.getPermissions(), request.getRequestCode());
    }

    /**
     * Granted permissions go to onPermissionGranted, refused ones to onPermissionRequestNeeded.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Callbacks callbacks) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!granted.isEmpty()) {
            callbacks.onPermissionGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            callbacks.onPermissionRequestNeeded(requestCode, denied);
        }
    }
}

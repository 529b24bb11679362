// A small stand-in for the maker's library (com.lb.library), written from its callers.
package com.lb.library.permission;

import android.app.Activity;

import com.lb.library.dialog.CommonDialog;

/**
 * What to ask for: activity, request code, permissions and an optional rationale dialog.
 */
public final class PermissionRequest {

    private final Activity activity;
    private final int requestCode;
    private final String[] permissions;
    private final CommonDialog.Params dialogParams;

    private PermissionRequest(Builder builder) {
        activity = builder.activity;
        requestCode = builder.requestCode;
        permissions = builder.permissions;
        dialogParams = builder.dialogParams;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public CommonDialog.Params getDialogParams() {
        return dialogParams;
    }

    public static class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;
        private CommonDialog.Params dialogParams;

        public Builder(Activity activity, int requestCode, String... permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        public Builder setDialogParams(CommonDialog.Params params) {
            this.dialogParams = params;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}

// A small stand-in for the maker's library (com.lb.library), written from its callers.
package com.lb.library.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lb.library.dialog.CommonDialog;

/**
 * Dialog whose positive button opens this app's details screen in the system settings, for
 * result under the given request code.
 */
public final class AppSettingsDialog {

    private final Activity activity;
    private final CommonDialog.Params dialogParams;
    private final int requestCode;

    private AppSettingsDialog(Builder builder) {
        activity = builder.activity;
        dialogParams = builder.dialogParams;
        requestCode = builder.requestCode;
    }

    public void show() {
        CommonDialog.Params params = new CommonDialog.Params();
        if (dialogParams != null) {
            params.title = dialogParams.title;
            params.message = dialogParams.message;
            params.positiveText = dialogParams.positiveText;
            params.negativeText = dialogParams.negativeText;
        }
        params.positiveListener = (dialog, which) -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, requestCode);
        };
        CommonDialog.show(activity, params);
    }

    public static class Builder {
        private final Activity activity;
        private CommonDialog.Params dialogParams;
        private int requestCode;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setDialogParams(CommonDialog.Params params) {
            this.dialogParams = params;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }
}

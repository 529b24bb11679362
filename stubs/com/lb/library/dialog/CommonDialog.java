// A small stand-in for the maker's library (com.lb.library), written from its callers.
package com.lb.library.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * An AlertDialog built from Params and registered with DialogManager.
 */
public final class CommonDialog {

    /**
     * Texts of the dialog. Missing button texts fall back to android.R.string.ok and cancel.
     */
    public static class Params {
        public String title;
        public String message;
        public String positiveText;
        public String negativeText;
        public DialogInterface.OnClickListener positiveListener;
    }

    private CommonDialog() {
    }

    public static AlertDialog show(Activity activity, Params params) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (params.title != null) {
            builder.setTitle(params.title);
        }
        builder.setMessage(params.message);
        builder.setPositiveButton(params.positiveText != null
                ? params.positiveText : activity.getString(android.R.string.ok), params.positiveListener);
        builder.setNegativeButton(params.negativeText != null
                ? params.negativeText : activity.getString(android.R.string.cancel), null);
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(d -> DialogManager.remove(dialog));
        DialogManager.add(dialog);
        dialog.show();
        return dialog;
    }
}

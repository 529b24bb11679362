// A small stand-in for the maker's library (com.lb.library), written from its callers.
package com.lb.library.dialog;

import android.app.Activity;
import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the library's open dialogs.
 */
public final class DialogManager {

    private static final List<Dialog> DIALOGS = new ArrayList<>();

    private DialogManager() {
    }

    static void add(Dialog dialog) {
        DIALOGS.add(dialog);
    }

    static void remove(Dialog dialog) {
        DIALOGS.remove(dialog);
    }

    public static void dismissAll() {
        for (Dialog dialog : new ArrayList<>(DIALOGS)) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        DIALOGS.clear();
    }

    /**
     * Called when a dialog of the activity goes away: forgets that activity's dialogs that are no
     * longer showing.
     */
    public static void onDialogDestroyed(Activity activity) {
        for (Dialog dialog : new ArrayList<>(DIALOGS)) {
            if (dialog.getOwnerActivity() == activity && !dialog.isShowing()) {
                DIALOGS.remove(dialog);
            }
        }
    }
}

/*
 * Keeps one Toast per instance. The first show builds it, and later calls swap its text and show
 * it again. cancel drops it, so the next show builds a new one. It holds the application context
 * when one exists, otherwise the given context.
 */
package app.base.core.util;

import android.content.Context;
import android.widget.Toast;

/**
 * A short toast that is reused, so fast updates (a dial value while turning) replace the text
 * instead of queueing new toasts.
 */
public class CustomToast {
    private final Context context;
    private Toast toast;

    public CustomToast(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void show(CharSequence text) {
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    public void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}

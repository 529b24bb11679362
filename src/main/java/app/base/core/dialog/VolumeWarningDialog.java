/*
 * Builds the warning dialog's view in code: a vertical stack of title, message and a right-aligned
 * Cancel/OK row. The user's choice goes to a Callback set by the caller. Both buttons and the
 * cancel path funnel into sendResult, whose flag lets only the first report through. For the
 * choice to reach anyone, setCallback must run before the user can act.
 */
package app.base.core.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlelor.library.activity.base.BaseDialogFragment;

import sound.amplifier.volume.booster.R;

/**
 * Asks before the strongest preset is applied. Accepting reports {@code onResult(false)};
 * Cancel, Back or a tap outside report {@code onResult(true)}. The callback runs once.
 */
public class VolumeWarningDialog extends BaseDialogFragment {
    private static final String ARG_TYPE = "type";

    /**
     * Held in a plain field, not in the arguments; while it is null the result is dropped.
     */
    private Callback callback;
    /**
     * Set on the first sendResult, so later calls report nothing, such as a cancel arriving after
     * a button tap.
     */
    private boolean resultSent;

    public interface Callback {
        void onResult(boolean cancelled);
    }

    /**
     * The type goes into the arguments Bundle, which the fragment framework restores after
     * recreation, unlike a constructor argument.
     */
    public static VolumeWarningDialog newInstance(int type) {
        VolumeWarningDialog dialog = new VolumeWarningDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // At density 2.0, dp(20) is 40 px. The bottom padding is only dp(8) because the button row
        // brings its own dp(10) padding.
        int padding = dp(20);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, dp(8));

        TextView title = createText(R.string.audio_volume_warning_title, 18);
        root.addView(title);

        TextView message = createText(R.string.audio_volume_warning_message, 15);
        message.setPadding(0, dp(12), 0, dp(12));
        root.addView(message);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // END puts the buttons at the trailing edge, which is the right in left-to-right layouts,
        // with Cancel first and OK last.
        buttons.setGravity(Gravity.END);
        TextView cancel = createButton(R.string.audio_volume_warning_cancel);
        // The platform's standard negative and positive button ids.
        cancel.setId(android.R.id.button2);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports before dismissing. dismiss() does not go through onCancel, so this is
                // the only report from this button.
                sendResult(true);
                dismiss();
            }
        });
        TextView ok = createButton(R.string.audio_volume_warning_ok);
        ok.setId(android.R.id.button1);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult(false);
                dismiss();
            }
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons);
        return root;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        sendResult(true);
    }

    private void sendResult(boolean cancelled) {
        if (!resultSent) {
            resultSent = true;
            if (callback != null) {
                callback.onResult(cancelled);
            }
        }
    }

    private TextView createText(int resId, int sp) {
        TextView text = new TextView(activity);
        text.setText(resId);
        text.setTextColor(Color.WHITE);
        // The size is in sp, so the text follows the user's font scale.
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return text;
    }

    private TextView createButton(int resId) {
        TextView button = createText(resId, 15);
        button.setPadding(dp(16), dp(10), dp(16), dp(10));
        button.setClickable(true);
        button.setFocusable(true);
        return button;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: at density 1.5, dp(10) is 15, and dp(9) is 13.5, rounded to
        // 14.
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }
}

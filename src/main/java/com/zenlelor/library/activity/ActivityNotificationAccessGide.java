/*
 * Overlay activity showing a formatted message and two close targets. A static flag records
 * whether an instance exists, so callers can check it before starting another.
 */
package com.zenlelor.library.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lb.library.AndroidUtil;

import sound.amplifier.volume.booster.R;

/**
 * A translucent hint shown over the system's notification-access list: it tells the user to find
 * this app there and switch it on. A tap anywhere closes it, leaving the system list in front.
 */
public class ActivityNotificationAccessGide extends AppCompatActivity {

    /**
     * Shared by all instances; set in onCreate and cleared in onDestroy.
     */
    private static boolean showing;

    public static void start(Context context) {
        AndroidUtil.start(context, ActivityNotificationAccessGide.class);
    }

    /**
     * True from this screen's creation until it is destroyed.
     */
    public static boolean isShowing() {
        return showing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so isShowing is already true while the screen is being
        // created.
        showing = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screens_notification_access_guide);
        TextView message = findViewById(R.id.screens_access_guide_message);
        // The app's label fills the message's format argument, so the text names this app as it
        // appears in the system list.
        message.setText(getString(R.string.screens_access_guide_message, getApplicationInfo().loadLabel(getPackageManager())));
        View.OnClickListener close = v -> finish();
        // Both the root and the OK button finish the activity, so any tap closes it.
        findViewById(R.id.screens_access_guide_root).setOnClickListener(close);
        findViewById(R.id.screens_access_guide_ok).setOnClickListener(close);
    }

    @Override
    protected void onDestroy() {
        showing = false;
        super.onDestroy();
    }
}

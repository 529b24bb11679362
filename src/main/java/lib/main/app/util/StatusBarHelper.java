/*
 * Static helpers for screens drawn behind the system bars. They size a spacer view to the status
 * bar, choose the status-bar icon mode, and forward the bottom window inset to a listener.
 */
package lib.main.app.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.lb.library.SystemBarUtil;

/**
 * Status-bar spacer, status-bar icon mode and navigation-bar insets.
 */
public final class StatusBarHelper {

    /**
     * Told when the navigation bar's inset at the bottom of the screen changes.
     */
    public interface NavigationBarListener {
        void onNavigationBarChanged(boolean visible, int bottom);
    }

    private StatusBarHelper() {
    }

    /**
     * Makes the spacer as tall as the status bar, which the content is drawn behind.
     */
    public static void fitStatusBar(Activity activity, View spacer) {
        ViewGroup.LayoutParams params = spacer.getLayoutParams();
        // The spacer must already have layout params, so call this after it has been inflated into
        // its parent.
        params.height = getStatusBarHeight(activity);
        spacer.setLayoutParams(params);
    }

    /**
     * Light mode gives dark status-bar icons.
     */
    public static void setLightMode(Activity activity, boolean light) {
        SystemBarUtil.setStatusBarMode(activity, light);
    }

    /**
     * Reports the navigation bar's bottom inset now and whenever the window insets change.
     */
    public static void addNavigationBarListener(Activity activity, final NavigationBarListener listener) {
        View content = activity.findViewById(android.R.id.content);
        // Replaces any insets listener already set on the content view.
        ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> {
            int bottom = insets.getSystemWindowInsetBottom();
            // Any positive bottom inset counts as visible; 0 reports false with a bottom of 0.
            listener.onNavigationBarChanged(bottom > 0, bottom);
            // The insets are returned unconsumed, so child views still receive them.
            return insets;
        });
        // Asks for an insets pass now, so the listener also fires for the current state without
        // waiting for a change.
        ViewCompat.requestApplyInsets(content);
    }

    private static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist. The height is then 0 and the
        // spacer collapses.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}

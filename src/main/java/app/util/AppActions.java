package app.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.lb.library.MarketUtils;
import com.lb.library.dialog.CommonDialog;

import lib.main.app.util.AppSettings;

import sound.amplifier.volume.booster.R;

/**
 * Entry points the maker's ad, tracking and rating services hook into. This app has none of those
 * services, so navigation runs at once, tracking does nothing, rating opens the store page and
 * quitting asks first.
 */
public final class AppActions {

    private AppActions() {
    }

    public static void init(Application application) {
    }

    public static void initTracking(Context context) {
    }

    public static void initReporting(Context context) {
    }

    /**
     * Nothing is shown before leaving (no exit ad), so the finish action runs at once.
     */
    public static void handleBackPressed(Activity activity, Runnable finishAction) {
        finishAction.run();
    }

    /**
     * No ad service follows the main screen's resume or the app's own navigation.
     */
    public static void onMainResume(Activity activity) {
    }

    public static void setInternalNavigation(boolean internal) {
    }

    /**
     * Runs an action that would follow an interstitial ad; with no ads it runs at once.
     */
    public static void runAction(Activity activity, Runnable action) {
        action.run();
    }

    /**
     * Opens this app's store page.
     */
    public static void rateApp(Activity activity) {
        MarketUtils.openLink(activity, MarketUtils.getMarketLink(activity.getPackageName()));
    }

    /**
     * Asks the user to confirm; the exit action runs only on the positive button.
     */
    public static void confirmExit(Activity activity, final Runnable exitAction) {
        CommonDialog.Params params = AppSettings.createDialogParams(activity);
        params.title = activity.getString(R.string.screens_exit_title);
        params.message = activity.getString(R.string.screens_exit_message);
        params.positiveText = activity.getString(R.string.screens_exit_positive);
        params.positiveListener = (dialog, which) -> exitAction.run();
        CommonDialog.show(activity, params);
    }
}

/*
 * Builds the settings screen and keeps each row in step with system state. initView wires the rows
 * to the shared onClick switch, and onResume re-reads the update reminder, notification access,
 * notification permission and battery state each time the screen returns, because several rows
 * open other screens whose outcome shows only on return. The battery flow runs from
 * showAvoidStopDialog to requestBatteryOptimizationExemption, which sets pendingBatteryCheck so
 * the next onResume can confirm the result once. Notification access uses request code 123 in both
 * onClick and onActivityResult. Play-state and theme events arrive through the @Subscribe methods
 * and restyle the layout.
 */
package com.zenlelor.library.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import lib.bus.base.Subscribe;
import app.dialog.player.WidgetGuideDialog;
import lib.app.base.model.event.ThemeChangeEvent;
import lib.main.app.feature.permission.PermissionInfo;
import lib.main.app.feature.permission.PermissionManager;
import app.theme.ThemeApplier;
import app.theme.ThemeStyle;
import lib.main.app.util.AppSettings;
import lib.main.app.util.StatusBarHelper;
import app.lifecycle.LifecycleHooks;
import lib.audio.base.event.PlayStateEvent;
import lib.shared.player.manager.ToolbarHelper;
import lib.shared.update.UpdateManager;

import com.zenlelor.library.activity.base.BaseActivity;
import com.zenlelor.library.activity.ipad.ActivitySettingsIpad;
import com.zenlelor.library.view.PreferenceItemView;
import com.ijoysoft.appwall.AppWallManager;
import com.ijoysoft.equalizer.service.EqualizerService;
import com.ijoysoft.privacy.PrivacyParams;
import com.ijoysoft.privacy.PrivacyPolicyActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.ScreenUtil;
import com.lb.library.LogUtil;
import com.lb.library.RomUtil;
import com.lb.library.ToastUtil;
import com.lb.library.ViewUtils;
import com.lb.library.dialog.CommonDialog;
import com.lb.library.dialog.DialogManager;

import sound.amplifier.volume.booster.R;

/**
 * Click rows go through one onClick switch keyed on view id; only the English-language row reports
 * through onPreferenceChanged instead.
 */
public class ActivitySettings extends BaseActivity implements View.OnClickListener, PreferenceItemView.OnPreferenceChangedListener {

    private PreferenceItemView prefUpdateReminder;
    private PreferenceItemView prefNotificationUse;
    private View notificationUseDivider;
    private PreferenceItemView prefUseEnglish;
    private PreferenceItemView prefNotificationAccess;
    private View notificationAccessDivider;

    private PermissionManager permissionManager;
    /**
     * Set when a battery-exemption screen is launched and cleared by the next onResume, which then
     * checks the outcome once; false means no check is pending.
     */
    private boolean pendingBatteryCheck;

    /**
     * Picks ActivitySettingsIpad when ScreenUtil reports a pad, so callers never choose the class
     * themselves.
     */
    public static void start(Context context) {
        AndroidUtil.start(context, ScreenUtil.isPad(context) ? ActivitySettingsIpad.class : ActivitySettings.class);
    }

    @Override
    protected void initView(final View view, Bundle savedInstanceState) {
        // Pad layouts hide the status-bar spacer; other layouts let StatusBarHelper size it to the
        // status bar.
        if (AppSettings.isPadLayout(this)) {
            ViewUtils.setGone(findViewById(R.id.status_bar_space), true);
        } else {
            StatusBarHelper.fitStatusBar(this, findViewById(R.id.status_bar_space));
        }


        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.settings);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_theme);
        ToolbarHelper.tintMenu(toolbar);

        // refreshPermissionItems, called from onResume, reads this manager.
        permissionManager = PermissionManager.getInstance();
        prefNotificationUse = view.findViewById(R.id.pref_notification_use);
        prefNotificationUse.setOnClickListener(this);
        notificationUseDivider = view.findViewById(R.id.pref_notification_use_divider);
        prefUseEnglish = view.findViewById(R.id.pref_use_english);
        prefNotificationAccess = view.findViewById(R.id.pref_notification_access);
        prefNotificationAccess.setOnClickListener(this);
        notificationAccessDivider = view.findViewById(R.id.notification_access_divider);
        prefUpdateReminder = view.findViewById(R.id.pref_update_reminder);
        prefUpdateReminder.setOnClickListener(this);
        view.findViewById(R.id.pref_check_update).setOnClickListener(this);
        // The English row is a toggle, so it reports state changes rather than clicks and is left
        // out of the onClick switch.
        prefUseEnglish.setOnPreferenceChangedListener(this);
        view.findViewById(R.id.pref_tips).setOnClickListener(this);
        view.findViewById(R.id.pref_hot_app).setOnClickListener(this);
        view.findViewById(R.id.pref_privacy_policy).setOnClickListener(this);

        View alwaysRunItem = view.findViewById(R.id.pref_always_run);
        View alwaysRunDivider = view.findViewById(R.id.pref_always_run_divider);
        // The always-run row and its divider appear only from API 23, where
        // PowerManager.isIgnoringBatteryOptimizations exists; below that both are gone and the row
        // gets no click listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alwaysRunItem.setVisibility(View.VISIBLE);
            alwaysRunDivider.setVisibility(View.VISIBLE);
            alwaysRunItem.setOnClickListener(this);
        } else {
            alwaysRunItem.setVisibility(View.GONE);
            alwaysRunDivider.setVisibility(View.GONE);
        }

        // The check is asynchronous; the callback hides the check_update_new badge when there is
        // no newer version and shows it when there is one.
        UpdateManager.getInstance().checkNewVersion(this, update -> {
            boolean newVersion = update.hasNewVersion();
            ViewUtils.setGone(view.findViewById(R.id.check_update_new),
                    !newVersion);
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView item, boolean isSelected) {
        // Changing the language notifies LifecycleHooks and sends ACTION_UPDATE_NOTIFICATION to
        // EqualizerService with no extras.
        if (item.getId() == R.id.pref_use_english) {
            LifecycleHooks.notifyLanguageChanged(this);
            EqualizerService.sendCommand(this, EqualizerService.ACTION_UPDATE_NOTIFICATION, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 is the code passed to requestNotificationAccess in onClick; when access is now
        // granted the row is marked selected, otherwise a warning toast shows. Other codes reach
        // only the super call.
        if (requestCode == 123) {
            if (AppSettings.hasNotificationAccess(this)) {
                prefNotificationAccess.setSelected(true);
            } else {
                ToastUtil.showWarning(this, R.string.play_bar_permission_error);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Flips the stored flag and mirrors it on the row: an enabled reminder becomes
            // disabled and the row deselected. onResume reads the flag again on every return.
            case R.id.pref_update_reminder:
                boolean value = UpdateManager.getInstance().isReminderEnabled();
                UpdateManager.getInstance().setReminderEnabled(!value);
                prefUpdateReminder.setSelected(!value);
                break;
            case R.id.pref_hot_app:
                AppWallManager.getInstance().showAppWall(this);
                break;
            case R.id.pref_always_run:
                // If the app is already exempt only the success toast shows; otherwise the
                // explanatory dialog runs before any system screen opens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    if (powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                        ToastUtil.show(this, R.string.avoid_success);
                    } else {
                        showAvoidStopDialog();
                    }
                }
                break;
            case R.id.pref_privacy_policy:
                // The privacy page gets a title and two policy text addresses, the second set
                // through setUrlCn.
                PrivacyParams info = new PrivacyParams();
                info.setTitle(getString(R.string.privacy_policy_title));
                info.setUrlCn("https://docs.example/equalizer/AppPrivacy_cn.txt");
                info.setUrl("https://docs.example/equalizer/AppPrivacy.txt");
                PrivacyPolicyActivity.start(this, info);
                break;
            case R.id.pref_check_update:
                UpdateManager.getInstance().checkUpdate(this);
                break;
            case R.id.pref_tips:
                new WidgetGuideDialog().show(getSupportFragmentManager(), "DialogHelp");
                break;
            case R.id.pref_notification_access:
                // Starts the access request under code 123, then opens
                // ActivityNotificationAccessGide on top of it; the result returns to
                // onActivityResult.
                AppSettings.requestNotificationAccess(this, 123);
                ActivityNotificationAccessGide.start(this);
                break;
            case R.id.pref_notification_use:
                // A dialog explains the request before the system prompt; the granted state is
                // picked up later by refreshPermissionItems in onResume.
                showNotificationPermissionDialog(PermissionInfo.of(PermissionInfo.ID_POST_NOTIFICATIONS));
                break;
        }
    }

    @Subscribe
    public void onPlayStateChanged(PlayStateEvent event) {
        updateEdgeLighting(event.isPlaying());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reads the state again, since rows may have changed while system screens or
        // other activities were in front.
        prefUpdateReminder.setSelected(UpdateManager.getInstance().isReminderEnabled());
        prefNotificationAccess.refresh();
        prefUseEnglish.refresh();
        refreshPermissionItems();
        // Once access is granted the row and its divider are hidden; otherwise both show, with the
        // row deselected.
        if (AppSettings.hasNotificationAccess(this)) {
            prefNotificationAccess.setVisibility(View.GONE);
            notificationAccessDivider.setVisibility(View.GONE);
        } else {
            prefNotificationAccess.setVisibility(View.VISIBLE);
            prefNotificationAccess.setSelected(false);
            notificationAccessDivider.setVisibility(View.VISIBLE);
        }

        // The flag is cleared before the check so the toast appears at most once per launched
        // request; if the app is still not exempt nothing is shown.
        if (pendingBatteryCheck) {
            pendingBatteryCheck = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                    ToastUtil.show(this, R.string.avoid_success);
                }
            }
        }
    }

    @Subscribe
    @Override
    public void onThemeChange(ThemeChangeEvent event) {
        super.onThemeChange(event);
        // Reapplies the theme to the whole layout; ImageViews keyed "flagColor" get a lighting
        // filter whose multiply colour depends on isSpecialTheme, with white for other themes.
        ThemeApplier.getInstance().applyThemeWithListener(getLayoutView(), new ThemeApplier.ThemeListener() {
            @Override
            public void apply(ThemeStyle style, Object key, View view) {
                if ("flagColor".equals(key) && view instanceof ImageView) {
                    int color = style.isSpecialTheme() ? 0x33000000 : Color.WHITE;
                    ((ImageView) view).setColorFilter(new LightingColorFilter(color, 1));
                }
            }
        });
    }

    private void showNotificationPermissionDialog(final PermissionInfo info) {
        // The message formats the permission label into the template. The positive button requests
        // the permission, then dismisses every dialog DialogManager tracks; the negative button
        // has no listener here.
        CommonDialog.Params params = AppSettings.createDialogParams(this);
        params.title = getString(R.string.float_window_permission_title);
        params.message = getString(R.string.notification_permission_tip, info.getLabel());
        params.positiveText = getString(R.string.permission_open);
        params.negativeText = getString(R.string.cancel);
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionManager.requestPermission(ActivitySettings.this, info);
                DialogManager.dismissAll();
            }
        };
        CommonDialog.show(this, params);
    }

    private void refreshPermissionItems() {
        // Granted hides the row and its divider; any other state shows it.
        boolean hideNotificationUse = permissionManager.getPermission(this, PermissionInfo.ID_POST_NOTIFICATIONS).getState() == PermissionInfo.STATE_GRANTED;
        ViewUtils.setGone(prefNotificationUse, hideNotificationUse);
        ViewUtils.setGone(notificationUseDivider, hideNotificationUse);
    }


    /**
     * Tries up to three screens in order and returns true as soon as one starts: the ROM-specific
     * app page when RomUtil.isMiui holds, then the direct exemption request, then the general
     * optimization list. It returns false below API 23 or when all of them throw.
     */
    @SuppressLint("BatteryLife")
    private boolean requestBatteryOptimizationExemption(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Mark that we're waiting for a battery optimization result
            pendingBatteryCheck = true;

            // MIUI-specific handling - open the MIUI permission page directly
            if (RomUtil.isMiui()) {
                // Any exception here, such as the component not being present, is logged and the
                // method falls through to the standard request.
                try {
                    Intent miuiIntent = new Intent();
                    miuiIntent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
                    miuiIntent.putExtra("package_name", context.getPackageName());
                    miuiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(miuiIntent);
                    return true;
                } catch (Exception e) {
                    LogUtil.e(getClass().getSimpleName(), e);
                    // If direct MIUI handling fails, try the standard method
                }
            }

            // Standard request ignore battery optimizations
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // The request action names the target app through a package: scheme URI built from
                // this app's package name.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                LogUtil.e(getClass().getSimpleName(), e);
                // If direct request fails, open battery optimization settings
                try {
                    // The last option opens the general optimization list, where the user has to
                    // find the app.
                    Intent settingsIntent = new Intent();
                    settingsIntent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(settingsIntent);
                    return true;
                } catch (Exception ex) {
                    LogUtil.e(getClass().getSimpleName(), ex);
                }
            }
        }
        // Reached below API 23, or after all the launch attempts have thrown.
        return false;
    }

    /**
     * The positive button dismisses all dialogs before launching the request and shows a failure
     * toast when no screen could be started.
     */
    private void showAvoidStopDialog() {
        final CommonDialog.Params params = AppSettings.createDialogParams(this);
        params.title = getString(R.string.avoid_stop_title);
        params.message = getString(R.string.avoid_stop_content);
        params.positiveText = getString(R.string.grant_permission);
        params.negativeText = getString(R.string.cancel);
        params.positiveListener = (dialog, which) -> {
            DialogManager.dismissAll();
            boolean success = requestBatteryOptimizationExemption(ActivitySettings.this);
            if (!success) {
                ToastUtil.show(ActivitySettings.this, R.string.open_permission_failed);
            }
        };
        CommonDialog.show(this, params);
    }
}

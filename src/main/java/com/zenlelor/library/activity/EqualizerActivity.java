/*
 * Hosts the main equalizer screen: a toolbar, a start-side drawer holding the sidebar, a
 * theme-dependent main fragment and a control fragment. BaseActivity.onCreate drives setup by
 * calling interceptCreate, which prepares EqualizerController, and then initView. From there the
 * activity keeps the controller's enabled state in step with the record-audio permission across
 * first launch, the runtime request, the app-settings screen and every resume. The drawer's open
 * state survives recreation through the "show_menu" bundle key. A theme change swaps the main
 * fragment only when the theme key differs from currentTheme, and the remote equalizer service is
 * started on resume when settings ask for it and stopped in onDestroy.
 */
package com.zenlelor.library.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.zenlelor.library.activity.base.BaseActivity;
import com.zenlelor.library.activity.base.BaseFragment;
import com.zenlelor.library.activity.base.MyApplication;
import com.zenlelor.library.activity.ipad.EqualizerActivityIpad;
import com.zenlelor.library.activity.volume.ControlFragment;
import com.zenlelor.library.activity.volume.SidebarFragment;
import com.zenlelor.library.activity.volume.VolumeBoosterFragment;
import com.zenlelor.library.activity.volume.VolumeFragment;
import com.zenlelor.library.activity.volume.VolumeFragment05;
import com.zenlelor.library.activity.volume.VolumeFragment06;
import com.zenlelor.library.activity.volume.VolumeRotaryStereoAltFragment;
import com.zenlelor.library.activity.volume.VolumeRotaryStereoFragment;
import com.ijoysoft.appwall.display.GiftActivity;
import com.ijoysoft.equalizer.service.EqualizerRemoteService;
import com.ijoysoft.equalizer.service.EqualizerService;
import com.lb.library.AndroidUtil;
import com.lb.library.ClassUtil;
import com.lb.library.DisplayUtils;
import com.lb.library.MainThreadHandler;
import com.lb.library.ScreenUtil;
import com.lb.library.dialog.CommonDialog;
import com.lb.library.permission.AppSettingsDialog;
import com.lb.library.permission.PermissionHelper;
import com.lb.library.permission.PermissionRequest;

import app.equalizer.core.manager.EqualizerController;
import lib.audio.base.event.PlayStateEvent;
import lib.bus.base.Subscribe;
import app.launch.LaunchHandler;
import app.theme.ThemeApplier;
import app.theme.ThemeStyle;
import lib.app.base.model.event.ThemeChangeEvent;
import app.util.AppActions;
import lib.main.app.util.AppSettings;
import app.base.core.util.PreferenceManager;

import java.util.List;

import sound.amplifier.volume.booster.R;

public class EqualizerActivity extends BaseActivity {

    /**
     * The one permission checked and requested throughout this activity; request code 12580 is
     * shared by the runtime request and the app-settings dialog.
     */
    private static final String[] audioPermissions = new String[]{Manifest.permission.RECORD_AUDIO};

    /**
     * Key of the theme whose fragment was last created for main_container; written only by
     * createThemeFragment and compared in onThemeChange.
     */
    private String currentTheme;
    private DrawerLayout drawerLayout;

    /**
     * Records the key before choosing, so currentTheme matches whatever fragment is returned. For
     * example "theme_03" yields VolumeBoosterFragment; an unknown or null key falls through to
     * VolumeFragment but is still recorded, so a later event carrying that same key does not swap
     * again.
     */
    private BaseFragment createThemeFragment(String themeKey) {
        currentTheme = themeKey;
        if ("theme_01".equals(themeKey)) {
            return new VolumeFragment();
        }
        if ("theme_02".equals(themeKey)) {
            return new VolumeRotaryStereoFragment();
        }
        if ("theme_03".equals(themeKey)) {
            return new VolumeBoosterFragment();
        }
        if ("theme_04".equals(themeKey)) {
            return new VolumeRotaryStereoAltFragment();
        }
        if ("theme_05".equals(themeKey)) {
            return new VolumeFragment05();
        }
        if ("theme_06".equals(themeKey)) {
            return new VolumeFragment06();
        }
        return new VolumeFragment();
    }

    /**
     * Opens the tablet variant when ScreenUtil reports a pad, otherwise this class.
     */
    public static void start(Context context) {
        AndroidUtil.start(context, ScreenUtil.isPad(context) ? EqualizerActivityIpad.class : EqualizerActivity.class);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.library_toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrawer();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_main2);

        drawerLayout = findViewById(R.id.main_drawer_layout);
        drawerLayout.setDrawerElevation(DisplayUtils.dp2px(this, 4.0f));
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        View leftMenu = findViewById(R.id.main_menu_container);
        // The drawer panel gets 80% of the screen width, truncated to int, e.g. 864 px on a 1080
        // px wide screen.
        DrawerLayout.LayoutParams leftParams = new DrawerLayout.LayoutParams((int) (ScreenUtil.getScreenWidth(this) * 0.8f), ViewGroup.LayoutParams.MATCH_PARENT);
        leftParams.gravity = Gravity.START;
        leftMenu.setLayoutParams(leftParams);

        // Reopens the drawer without animation after recreation, using the flag stored by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("show_menu")) {
                drawerLayout.openDrawer(Gravity.START, false);
            }
        }

        // Consumes every touch on the drawer panel, so touches on empty parts of the drawer do not
        // reach the content underneath.
        findViewById(R.id.main_menu_container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Fragments are added only on a fresh start, because after recreation the FragmentManager
        // restores them and adding them again would stack duplicates; createThemeFragment is
        // skipped in that case.
        if (savedInstanceState == null) {
            BaseFragment mainFragment = createThemeFragment(ThemeApplier.getInstance().getTheme().getThemeKey());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main_container, mainFragment, mainFragment.getClass().getSimpleName());
            ft.replace(R.id.main_control_container, ControlFragment.newInstance(), ControlFragment.class.getSimpleName());
            ft.replace(R.id.main_menu_container, new SidebarFragment(), SidebarFragment.class.getSimpleName());
            ft.commit();
        }

        // On the very first run the flag is cleared before asking, so this prompt appears once;
        // later launches never prompt here and only restore the equalizer when the permission is
        // already held.
        if (PreferenceManager.getInstance().isFirstPermissionRequest()) {
            PreferenceManager.getInstance().setFirstPermissionRequest(false);
            requestRecordPermission();
        } else if (hasRecordPermission()) {
            EqualizerController.getInstance().restore();
        }

        LaunchHandler.getInstance().onMainCreate(this, savedInstanceState);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        // Prepares the controller before super applies orientation; returning super's value, false
        // in BaseActivity, lets onCreate continue.
        EqualizerController.getInstance().prepare();
        return super.interceptCreate(savedInstanceState);
    }

    @Override
    public void onPermissionRequestNeeded(int requestCode, List<String> permissions) {
        // Shows an app-settings dialog under request code 12580, so returning from the settings
        // screen lands in onActivityResult, which re-checks the permission.
        CommonDialog.Params params = AppSettings.createDialogParams(this);
        params.message = getString(R.string.record_permission_message2);
        AppSettingsDialog.Builder builder = new AppSettingsDialog.Builder(EqualizerActivity.this);
        builder.setDialogParams(params);
        builder.setRequestCode(12580);
        builder.build().show();
    }

    public void requestRecordPermission() {
        // When the permission is missing this starts the runtime request, whose result comes back
        // through BaseActivity.onRequestPermissionsResult; when it is already held the equalizer
        // is enabled at once.
        if (!hasRecordPermission()) {
            CommonDialog.Params params = AppSettings.createDialogParams(this);
            params.message = getString(R.string.record_permission_message);
            PermissionRequest.Builder request = new PermissionRequest.Builder(EqualizerActivity.this, 12580, audioPermissions);
            request.setDialogParams(params);
            PermissionHelper.request(request.build());
        } else {
            updateEqualizerState(true);
        }
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.START);
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> permissions) {
        // Re-checks instead of trusting the callback, and falls back to the settings dialog if the
        // permission is still absent.
        if (hasRecordPermission()) {
            updateEqualizerState(true);
        } else {
            onPermissionRequestNeeded(requestCode, permissions);
        }
    }

    public boolean hasRecordPermission() {
        return PermissionHelper.hasPermissions(this, audioPermissions);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.START);
    }

    public void replaceMainFragment(BaseFragment baseFragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_container, baseFragment, baseFragment.getClass().getSimpleName());
        // commitAllowingStateLoss lets the swap run even after state has been saved, as can happen
        // for a theme change posted to the main thread; such a swap may be missing from the saved
        // state.
        ft.commitAllowingStateLoss();
    }

    public void startEqualizerService() {
        // Paired with stopService in onDestroy; onResume calls this on every resume where
        // needsService is true.
        startService(new Intent(this, EqualizerRemoteService.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the app-settings dialog uses this code here, so after the user returns the
        // equalizer is enabled or disabled to match the permission.
        if (requestCode == 12580) {
            updateEqualizerState(hasRecordPermission());
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; otherwise AppActions decides, with finish handed over
        // as the action to run.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            AppActions.handleBackPressed(this, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including recreation, after which onResume may start the service
        // again.
        stopService(new Intent(this, EqualizerRemoteService.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The menu key toggles the drawer and is consumed; every other key, volume keys
            // included, goes to BaseActivity.
            case KeyEvent.KEYCODE_MENU:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe
    public void onPlayStateChanged(PlayStateEvent event) {
        // Through BaseActivity.updateEdgeLighting the overlay shows only while playing and only if
        // edge lighting is enabled in preferences.
        updateEdgeLighting(event.isPlaying());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Mirrors the restore in initView; drawerLayout is checked because it is assigned only
        // once initView has run.
        if (drawerLayout != null && savedInstanceState != null) {
            if (savedInstanceState.getBoolean("show_menu")) {
                drawerLayout.openDrawer(Gravity.START, false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces the equalizer off on each resume while the permission is missing, for example
        // after it was revoked in system settings.
        if (!hasRecordPermission()) {
            EqualizerController.getInstance().setEnabled(false, true);
        }
        if (!EqualizerService.isRunning()) {
            EqualizerController.getInstance().refresh();
        }
        AppActions.onMainResume(this);
        // needsService is a process-wide flag, re-evaluated on each resume before deciding whether
        // to start the service.
        MyApplication.needsService = AppSettings.shouldStartRemoteService(this);
        if (MyApplication.needsService) {
            startEqualizerService();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState == null) {
            outState = new Bundle();
        }
        if (drawerLayout != null) {
            // Stores the drawer state under the key read by initView and onRestoreInstanceState.
            outState.putBoolean("show_menu", drawerLayout.isDrawerOpen(Gravity.START));
        }
    }

    /**
     * Posted through MainThreadHandler so the fragment swap runs on the main thread. After
     * recreation currentTheme is null, because initView skips createThemeFragment. The event
     * BaseActivity.onCreate sends therefore swaps in a fresh theme fragment.
     */
    @Override
    @Subscribe
    public void onThemeChange(ThemeChangeEvent event) {
        super.onThemeChange(event);
        ThemeStyle theme = event.getTheme();
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // An equal key means the shown fragment already matches the theme, so nothing is
                // replaced.
                if (!theme.getThemeKey().equals(currentTheme)) {
                    replaceMainFragment(createThemeFragment(theme.getThemeKey()));
                }
            }
        });
    }

    private void updateEqualizerState(boolean enable) {
        // Sets the enabled state first, then refreshes so the controller reflects the new state.
        EqualizerController.getInstance().setEnabled(enable, true);
        EqualizerController.getInstance().refresh();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.startActivity also routes through this overload, so plain starts are seen too.
        // After launching, a target whose class is a BaseActivity or GiftActivity subtype marks
        // the navigation as internal; intents with no explicit component are never marked.
        super.startActivityForResult(intent, requestCode, options);
        ComponentName componentName = intent.getComponent();
        if (componentName != null) {
            if (ClassUtil.isAssignableTo(componentName.getClassName(), BaseActivity.class) || ClassUtil.isAssignableTo(componentName.getClassName(), GiftActivity.class)) {
                AppActions.setInternalNavigation(true);
            }
        }
    }
}

/*
 * Base for the app's activities, driven as a template from onCreate: it sets up activity tracking
 * and, once per process, analytics, then asks interceptCreate whether to stop. If not stopped, it
 * registers on the theme and event buses, inflates getLayoutId, optionally overlays an
 * EdgeLightingView, and calls the subclass's initView. It finally pushes the current theme and
 * edge-lighting state through onThemeChange and onLightingStateChanged. It also turns volume keys
 * into a volume dialog plus a one-step equalizer volume change, and gives subclasses empty
 * permission callbacks and overridable flags.
 */
package com.zenlelor.library.activity.base;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.equalizer.core.manager.EqualizerController;
import app.equalizer.core.manager.PlayerLauncher;
import app.bus.EventBus;
import lib.bus.base.Subscribe;
import app.lifecycle.LifecycleHooks;
import app.lighting.ThemeEventBus;
import app.lighting.ThemeListener;
import app.theme.ThemeApplier;
import lib.app.base.model.event.ThemeChangeEvent;
import app.util.AppActions;
import lib.main.app.util.AppSettings;
import app.base.core.util.PreferenceManager;
import lib.main.app.util.StatusBarHelper;

import com.zenlelor.library.activity.ActivityNotificationAccessGide;
import com.zenlelor.library.activity.ActivityThemeGuide;
import com.zenlelor.library.activity.ActivityVolumeDialog;
import com.zenlelor.library.activity.ActivityWelcome;
import com.zenlelor.library.model.lighting.view.EdgeLightingView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lb.library.ActivityTracker;
import com.lb.library.DebugConfig;
import com.lb.library.SystemBarUtil;
import com.lb.library.VersionUtil;
import com.lb.library.permission.PermissionHelper;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements PermissionHelper.Callbacks, ThemeListener {
    /**
     * The inflated subclass layout without the edge-lighting wrapper; theme changes are applied to
     * this tree.
     */
    private View layoutView;
    /**
     * Null when hasEdgeLighting returns false or onCreate stopped early, so each use checks for
     * null first.
     */
    private EdgeLightingView edgeLightingView;
    /**
     * Backs isDestroyed below API 17; set by finish and onDestroy, cleared in onCreate.
     */
    private boolean destroyed;
    /**
     * Result of interceptCreate; when true the bus registrations never happened, and onDestroy
     * uses it to skip the EventBus unregister.
     */
    protected boolean skipCreate;

    static {
        // Enables AppCompat vector drawables loaded from resources, once when the class is loaded.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void applyOrientation() {
        try {
            // Sensor rotation when either setting allows it. On Android O, or while the volume
            // dialog or the notification-access guide is showing, the requested orientation is
            // left as it is; otherwise portrait. Any exception is swallowed and logged only in
            // debug builds.
            if (AppSettings.isSensorOrientationEnabled(this) || AppSettings.isSensorOrientationForced(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                    || ActivityVolumeDialog.isShowing()
                    || ActivityNotificationAccessGide.isShowing()) {
                // 不做处理
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            if (DebugConfig.debug) {
                Log.e("AppLog", e.getMessage());
            }
        }
    }

    protected abstract void initView(View rootView, Bundle savedInstanceState);

    protected abstract int getLayoutId();

    public View getLayoutView() {
        return layoutView;
    }

    public EdgeLightingView getEdgeLightingView() {
        return edgeLightingView;
    }

    protected void initAnalytics() {
        // The tracker's initialized flag makes this run once per process rather than once per
        // activity.
        if (!ActivityTracker.getInstance().isInitialized()) {
            FirebaseAnalytics.getInstance(this);
            AppActions.initTracking(getApplicationContext());
            AppActions.initReporting(getApplicationContext());
            ActivityTracker.getInstance().setInitialized(true);
        }
    }

    /**
     * Returning true stops onCreate right after analytics, before any view or bus setup;
     * overriders should call super to keep the orientation handling.
     */
    protected boolean interceptCreate(Bundle savedInstanceState) {
        applyOrientation();
        return false;
    }

    protected boolean shouldSkipAnalytics() {
        return false;
    }

    protected boolean isEdgeLightingAlwaysOn() {
        return false;
    }

    protected boolean hasEdgeLighting() {
        return true;
    }

    protected boolean shouldInitStatusBar() {
        return true;
    }

    protected boolean isLightStatusBar() {
        return false;
    }

    public void updateEdgeLighting(boolean playing) {
        // Visible only when the preference is on and playback is active; enabled but paused gives
        // GONE.
        setEdgeLightingVisible(PreferenceManager.getInstance().isEdgeLightingEnabled() && playing);
    }

    public void setEdgeLightingVisible(boolean visible) {
        if (edgeLightingView != null) {
            edgeLightingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPermissionRequestNeeded(int requestCode, List<String> permissions) {

    }

    @Override
    public void onLightingStateChanged(boolean opened) {
        // Unless lighting is always on for this activity, an open request also needs the player to
        // be playing; opened true with nothing playing hides the view.
        if (!isEdgeLightingAlwaysOn()) {
            opened = opened && PlayerLauncher.isPlaying();
        }
        setEdgeLightingVisible(opened);
    }

    @Override
    public void finish() {
        destroyed = true;
        super.finish();
    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> permissions) {

    }

    @Override
    public boolean isDestroyed() {
        // The framework method exists from API 17; older devices fall back to the local flag.
        if (VersionUtil.isAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            return super.isDestroyed();
        }
        return destroyed;
    }

    @Override
    public void setEdgeLightingColors(int[] rgb) {
        if (edgeLightingView != null) {
            edgeLightingView.setColors(rgb);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LifecycleHooks.onActivityConfigurationChanged(this, newConfig);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lifecycle hooks and the tracker run before interceptCreate, so activities that stop
        // early are still registered with them.
        LifecycleHooks.onActivityCreate(this, savedInstanceState);
        ActivityTracker.getInstance().init(getApplication());
        destroyed = false;
        if (!shouldSkipAnalytics()) {
            initAnalytics();
        }
        skipCreate = interceptCreate(savedInstanceState);
        if (skipCreate) {
            return;
        }
        if (shouldInitStatusBar()) {
            SystemBarUtil.setup(this, false);
        }
        ThemeEventBus.getInstance().register(this);
        EventBus.getInstance().register(this);
        // Inflated without a parent; the result becomes the content directly or the bottom child
        // of a FrameLayout.
        layoutView = getLayoutInflater().inflate(getLayoutId(), null);
        View contentView;
        if (hasEdgeLighting()) {
            // The overlay starts hidden and is added after the layout, so it draws on top of it
            // once made visible.
            edgeLightingView = new EdgeLightingView(this);
            edgeLightingView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            edgeLightingView.setVisibility(View.GONE);
            edgeLightingView.refresh();

            FrameLayout fl = new FrameLayout(this);
            fl.addView(layoutView);
            fl.addView(edgeLightingView);
            contentView = fl;
        } else {
            contentView = layoutView;
        }
        setContentView(contentView);
        // initView receives the inner layout, not the wrapper, and runs before the initial theme
        // event, so a subclass's onThemeChange sees its views already set up.
        initView(layoutView, savedInstanceState);
        onThemeChange(new ThemeChangeEvent(ThemeApplier.getInstance().getTheme()));
        onLightingStateChanged(PreferenceManager.getInstance().isEdgeLightingEnabled());
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        LifecycleHooks.onActivityDestroy(this);
        ThemeEventBus.getInstance().unregister(this);
        // Matches the EventBus registration that onCreate skips when interceptCreate returned
        // true.
        if (!skipCreate) {
            EventBus.getInstance().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The welcome and theme-guide screens keep default key handling.
        if (this instanceof ActivityWelcome || this instanceof ActivityThemeGuide) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume keys open the volume dialog if it is not already showing, step the
                // equalizer volume by 1 up or down, and are consumed so default handling does not
                // run.
                if (!ActivityVolumeDialog.isShowing()) {
                    ActivityVolumeDialog.show(this);
                }
                EqualizerController.getInstance().adjustVolume(keyCode == KeyEvent.KEYCODE_VOLUME_UP, 1);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the results to PermissionHelper with this activity as the Callbacks to notify.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleHooks.onActivityResume(this);
    }

    @Subscribe
    public void onThemeChange(ThemeChangeEvent event) {
        // Also called directly from onCreate with the current theme: status-bar icon mode comes
        // from isLightStatusBar, bar mode from whether the theme is special, and then the whole
        // layout tree is themed.
        StatusBarHelper.setLightMode(this, isLightStatusBar());
        SystemBarUtil.setStatusBarMode(this, event.getTheme().isSpecialTheme());
        ThemeApplier.getInstance().applyThemeToTree(layoutView, event.getTheme(), null);
    }

    @Override
    public void restartEdgeLighting() {
        if (edgeLightingView != null) {
            edgeLightingView.refresh();
        }
    }
}

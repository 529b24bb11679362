/*
 * Drawer menu of the equalizer screen, with rows for vibration, visualizer, edge lighting, theme,
 * app wall, rating, settings and quit, all handled by one click switch. When the host is an
 * EqualizerActivity, initView registers the fragment as that activity's drawer listener and
 * onDestroyView removes it. Each time the drawer opens, the gift-wall animation starts and the
 * edge-light preview colours are reloaded. The switch states are read from VibrationPrefs and
 * EqualizerController at start, and after that the visualizer switch follows VisualizerStateEvent.
 * Bottom padding follows orientation and the navigation bar.
 */
package com.zenlelor.library.activity.volume;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import lib.app.base.model.VibrationHelper;
import lib.app.base.model.data.EdgeLightColorStore;
import lib.app.base.model.prefs.VibrationPrefs;
import app.util.AppActions;
import lib.main.app.util.AppSettings;
import lib.main.app.util.StatusBarHelper;
import app.equalizer.core.event.VisualizerStateEvent;
import app.equalizer.core.manager.EqualizerController;
import lib.app.base.model.event.ThemeChangeEvent;
import lib.main.app.feature.thread.BackgroundExecutor;
import lib.bus.base.Subscribe;

import com.zenlelor.library.activity.ActivityEdgeLighting;
import com.zenlelor.library.activity.ActivitySettings;
import com.zenlelor.library.activity.ActivityTheme;
import com.zenlelor.library.activity.EqualizerActivity;
import com.zenlelor.library.activity.base.BaseFragment;
import com.zenlelor.library.view.edge.EdgeLightColorPreView;
import com.ijoysoft.appwall.AppWallManager;
import com.ijoysoft.appwall.AppWallSidebarAnimLayout;
import com.lb.library.DisplayUtils;
import com.lb.library.ScreenUtil;
import com.lb.library.MainThreadHandler;

import java.util.List;

import sound.amplifier.volume.booster.R;

public class SidebarFragment extends BaseFragment implements View.OnClickListener, DrawerLayout.DrawerListener {

    /**
     * 礼物墙
     */
    private AppWallSidebarAnimLayout giftWall;

    /**
     * Set only when the host is an EqualizerActivity; otherwise it stays null, which onDestroyView
     * checks before removing the listener.
     */
    private DrawerLayout drawerLayout;

    private SwitchCompat visualizerSwitch, vibrationSwitch;

    private EdgeLightColorPreView previewView;

    private View menuRootView;

    /**
     * Pad layouts in landscape get 100dp of bottom padding and every other case gets 50dp; for
     * example, a phone in landscape still gets 50dp.
     */
    private void updatePadding(boolean landscape) {
        if (AppSettings.isPadLayout(activity) && landscape) {
            menuRootView.setPadding(0, 0, 0, DisplayUtils.dp2px(activity, 100.0F));
        } else {
            menuRootView.setPadding(0, 0, 0, DisplayUtils.dp2px(activity, 50.0F));
        }
    }

    public void loadPreviewColors() {
        // Colours are read on BackgroundExecutor and then applied through the main thread handler, so
        // the view is touched only on the main thread.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<Integer> colors = EdgeLightColorStore.getInstance().getColors();
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        previewView.setPreviewColors(colors);
                    }
                });
            }
        });
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // The gift-wall animation is started again and the colours are reloaded on every opening,
        // so the preview shows the stored colours as they are at that moment.
        giftWall.startAnimation();
        loadPreviewColors();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sliding_vibration:
                // The switch is flipped first, and its new state is then written to the prefs and
                // to VibrationHelper, so all three agree.
                vibrationSwitch.setChecked(!vibrationSwitch.isChecked());
                VibrationPrefs.setEnabled(vibrationSwitch.isChecked());
                VibrationHelper.getInstance().setEnabled(vibrationSwitch.isChecked());
                break;
            case R.id.sliding_visualizer:
                // Turning the visualizer on needs the record permission; without it, the
                // permission is requested and the switch is left as it was. Turning it off never
                // asks.
                if (!visualizerSwitch.isChecked() && !((EqualizerActivity) activity).hasRecordPermission()) {
                    ((EqualizerActivity) activity).requestRecordPermission();
                    break;
                }
                visualizerSwitch.setChecked(!visualizerSwitch.isChecked());
                EqualizerController.getInstance().setVisualizerEnabled(visualizerSwitch.isChecked(), true);
                break;
            case R.id.sliding_lighting:
                ((EqualizerActivity) activity).closeDrawer();
                MainThreadHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppActions.runAction(activity, new Runnable() {
                            @Override
                            public void run() {
                                ActivityEdgeLighting.start(activity);
                            }
                        });
                    }
                }, 300);
                break;
            case R.id.sliding_theme:
                ((EqualizerActivity) activity).closeDrawer();
                MainThreadHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppActions.runAction(activity, new Runnable() {
                            @Override
                            public void run() {
                                ActivityTheme.start(activity);
                            }
                        });
                    }
                }, 300);
                break;
            case R.id.sliding_hot_app:
                // The app wall, rating and settings rows act at once, without closing the drawer.
                AppWallManager.getInstance().showAppWall(activity);
                break;
            case R.id.sliding_rate_for_us:
                AppActions.rateApp(activity);
                break;
            case R.id.sliding_setting:
                ActivitySettings.start(activity);
                break;
            case R.id.sliding_quit:
                // The controller exits only from the confirm callback, so dismissing the prompt
                // leaves the app running.
                AppActions.confirmExit(activity, new Runnable() {
                    @Override
                    public void run() {
                        EqualizerController.getInstance().exit();
                    }
                });
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePadding(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The field is null when the host was not an EqualizerActivity, and then there is no
        // listener to remove.
        if (drawerLayout != null) {
            drawerLayout.removeDrawerListener(this);
        }
    }

    @Override
    @Subscribe
    public void onThemeChange(ThemeChangeEvent event) {
        super.onThemeChange(event);
    }

    /**
     * Keeps the switch in line with the controller's visualizer state whenever the event is
     * posted.
     */
    @Subscribe
    public void onVisualizerStateChanged(VisualizerStateEvent event) {
        visualizerSwitch.setChecked(event.isEnabled());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    public void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        menuRootView = view.findViewById(R.id.slidingmenu_root_view);
        updatePadding(ScreenUtil.isLandscape(activity));
        final ImageView album = view.findViewById(R.id.slidingmenu_album);
        // The listener removes itself on the first layout pass, so the resize happens once. Height
        // is 9/16 of the measured width in integer maths: width 360 gives 360*9 = 3240, and
        // 3240/16 = 202.5, truncated to 202. The new LayoutParams replaces any margins or weight
        // set in the layout file.
        album.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                album.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = album.getWidth();
                int height = width * 9 / 16;
                album.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            }
        });
        giftWall = view.findViewById(R.id.sliding_gift_wall);

        // Only an EqualizerActivity host is hooked to the drawer, so on any other host the
        // drawer-open refresh never runs.
        if (activity instanceof EqualizerActivity) {
            drawerLayout = ((EqualizerActivity) activity).getDrawerLayout();
            drawerLayout.addDrawerListener(this);
        }

        view.findViewById(R.id.sliding_vibration).setOnClickListener(this);
        view.findViewById(R.id.sliding_visualizer).setOnClickListener(this);
        view.findViewById(R.id.sliding_lighting).setOnClickListener(this);
        view.findViewById(R.id.sliding_theme).setOnClickListener(this);
        view.findViewById(R.id.sliding_hot_app).setOnClickListener(this);
        view.findViewById(R.id.sliding_rate_for_us).setOnClickListener(this);
        view.findViewById(R.id.sliding_setting).setOnClickListener(this);
        view.findViewById(R.id.sliding_quit).setOnClickListener(this);

        final View parentLayout = view.findViewById(R.id.parent_layout);
        // While the navigation bar is visible, its reported height becomes the layout's bottom
        // padding; when it is hidden, the padding goes back to zero.
        StatusBarHelper.addNavigationBarListener(activity,
                (visible, bottom) -> {
                    if (visible) {
                        parentLayout.setPadding(0, 0, 0, bottom);
                    } else {
                        parentLayout.setPadding(0, 0, 0, 0);
                    }
                });

        vibrationSwitch = view.findViewById(R.id.sliding_vibration_switch);
        // Initial switch states come from stored settings and are not read again here; later
        // changes go through onClick or the visualizer event.
        vibrationSwitch.setChecked(VibrationPrefs.isEnabled());

        visualizerSwitch = view.findViewById(R.id.sliding_visualizer_switch);
        visualizerSwitch.setChecked(EqualizerController.getInstance().isVisualizerEnabled());

        previewView = view.findViewById(R.id.color_preView);
        // The colours load once here and again on each drawer opening.
        loadPreviewColors();
    }

}

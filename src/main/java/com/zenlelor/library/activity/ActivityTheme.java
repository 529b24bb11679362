/*
 * Shows a grid of six fixed theme skins and applies the one the user taps. initView sets up the
 * toolbar, calls updateGridLayout to build the layout manager, and attaches ThemeAdapter.
 * loadThemes then builds the list on BackgroundExecutor and hands it to the adapter on the UI
 * thread, scrolling to the current theme. Tapping a ThemeHolder stores the key in ThemeApplier,
 * tells EqualizerController, and rebinds every row so the check mark moves. A configuration change
 * rebuilds the grid for the new orientation.
 */
package com.zenlelor.library.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.bus.base.Subscribe;
import lib.app.base.model.event.ThemeChangeEvent;
import app.theme.ThemeApplier;
import app.theme.ThemeStyle;
import lib.main.app.feature.thread.BackgroundExecutor;
import lib.main.app.util.AppSettings;
import lib.main.app.util.StatusBarHelper;
import lib.audio.base.event.PlayStateEvent;
import app.equalizer.core.manager.EqualizerController;
import lib.shared.player.manager.ToolbarHelper;

import com.zenlelor.library.activity.base.BaseActivity;
import com.zenlelor.library.activity.ipad.ActivityThemeIpad;
import com.zenlelor.library.entity.ThemeEntity;
import com.zenlelor.library.view.recycler.BaseRecyclerAdapter;
import com.zenlelor.library.view.recycler.SpaceItemDecoration;
import com.lb.library.AndroidUtil;
import com.lb.library.ScreenUtil;
import com.lb.library.DisplayUtils;
import com.lb.library.SystemBarUtil;

import java.util.ArrayList;
import java.util.List;

import sound.amplifier.volume.booster.R;

public class ActivityTheme extends BaseActivity {

    private RecyclerView recyclerView;
    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * Replaced on every updateGridLayout call; scrollToCurrentTheme scrolls through whichever
     * instance is current.
     */
    private GridLayoutManager layoutManager;
    private ThemeAdapter themeAdapter;
    /**
     * Written by loadThemes's background task and read on the UI thread by scrollToCurrentTheme;
     * null until that task has run.
     */
    private List<ThemeEntity> themes;

    public static void start(Context context) {
        AndroidUtil.start(context, ScreenUtil.isPad(context) ? ActivityThemeIpad.class : ActivityTheme.class);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarHelper.fitStatusBar(this, findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.setting_theme);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_theme);
        ToolbarHelper.tintMenu(toolbar);

        recyclerView = view.findViewById(R.id.recyclerview);
        // Must run before loadThemes, because scrollToCurrentTheme needs layoutManager to be set.
        updateGridLayout(ScreenUtil.isLandscape(this));
        themeAdapter = new ThemeAdapter(getLayoutInflater());
        recyclerView.setAdapter(themeAdapter);

        loadThemes();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateGridLayout(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Subscribe
    public void onPlayStateChanged(PlayStateEvent event) {
        updateEdgeLighting(event.isPlaying());
    }

    @Subscribe
    @Override
    public void onThemeChange(ThemeChangeEvent event) {
        super.onThemeChange(event);
        // After the base handling, the status bar mode is set with false and ImageViews keyed
        // "flagColor" get a lighting filter with white as the multiply colour.
        SystemBarUtil.setStatusBarMode(this, false);
        ThemeApplier.getInstance().applyThemeWithListener(getLayoutView(), new ThemeApplier.ThemeListener() {
            @Override
            public void apply(ThemeStyle style, Object key, View view) {
                if ("flagColor".equals(key) && view instanceof ImageView) {
                    ((ImageView) view).setColorFilter(new LightingColorFilter(Color.WHITE, 1));
                }
            }
        });
    }

    private void loadThemes() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The order here is the grid order, with theme_05 first; an adapter position
                // equals its index in this list.
                themes = new ArrayList<>(6);
                themes.add(new ThemeEntity("theme_05", R.drawable.theme_skin_05));
                themes.add(new ThemeEntity("theme_02", R.drawable.theme_skin_02));
                themes.add(new ThemeEntity("theme_03", R.drawable.theme_skin_03));
                themes.add(new ThemeEntity("theme_04", R.drawable.theme_skin_04));
                themes.add(new ThemeEntity("theme_01", R.drawable.theme_skin_01));
                themes.add(new ThemeEntity("theme_06", R.drawable.theme_skin_06));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        themeAdapter.setThemes(themes);
                        // Runs after setThemes so the positions exist when the scroll happens.
                        scrollToCurrentTheme();
                    }
                });
            }
        });
    }

    /**
     * Linear search for the current theme key: the first match is scrolled to, for example
     * "theme_02" at index 1, and no match leaves the grid where it is.
     */
    private void scrollToCurrentTheme() {
        for (int i = 0; i < themes.size(); i++) {
            if (ThemeApplier.getInstance().getTheme().getThemeKey().equals(themes.get(i).getKey())) {
                layoutManager.scrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Uses 8dp as both padding and item spacing, for example 16px at density 2. The old decoration
     * is removed first so the spacing does not stack on each orientation change. Four columns
     * appear only when the layout is pad or large and landscape; every other case, such as a phone
     * in landscape, keeps two.
     */
    private void updateGridLayout(boolean landscape) {
        int itemSpace = DisplayUtils.dp2px(this, 8);
        recyclerView.setPadding(itemSpace, itemSpace, itemSpace, itemSpace);
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        itemDecoration = new SpaceItemDecoration(itemSpace);
        recyclerView.addItemDecoration(itemDecoration);
        boolean isTablet = AppSettings.isPadLayout(this) || AppSettings.isLargeLayout(this);
        int spanCount = 2;
        if (isTablet && landscape) {
            spanCount = 4;
        }
        layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Holds the list reference passed to setThemes; the count is 0 until then.
     */
    private final class ThemeAdapter extends BaseRecyclerAdapter {

        private final LayoutInflater inflater;
        private List<ThemeEntity> themes;

        public ThemeAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getDataCount() {
            return themes != null ? themes.size() : 0;
        }

        @Override
        public void bindHolder(BaseHolder holder, int position) {
            ((ThemeHolder) holder).bind(themes.get(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Every row returns the same view type, so one holder layout serves the whole grid.
            return 2;
        }

        @Override
        public ThemeHolder createHolder(ViewGroup parent, int viewType) {
            return new ThemeHolder(inflater.inflate(R.layout.activity_theme_item, parent, false));
        }

        public void setThemes(List<ThemeEntity> themes) {
            this.themes = themes;
            notifyDataSetChanged();
        }
    }

    private class ThemeHolder extends BaseRecyclerAdapter.BaseHolder implements View.OnClickListener {

        ImageView image;
        ImageView checkView;
        View selectView;
        ThemeEntity theme;

        public ThemeHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.theme_image);
            selectView = itemView.findViewById(R.id.theme_item_select);
            checkView = itemView.findViewById(R.id.theme_check);
            itemView.setOnClickListener(this);
        }

        void bind(ThemeEntity theme) {
            this.theme = theme;
            image.setImageResource(theme.getImageRes());
            // The highlight and check mark show only on the row whose key matches the current
            // theme; other rows hide both.
            int visibility = ThemeApplier.getInstance().getTheme().getThemeKey().equals(theme.getKey()) ? View.VISIBLE : View.GONE;
            selectView.setVisibility(visibility);
            checkView.setVisibility(visibility);
        }

        @Override
        public void onClick(View v) {
            // Applies the tapped theme, has EqualizerController react and apply changes with the
            // flags true, true, false, then rebinds all rows so the highlight moves to the new
            // row.
            ThemeApplier.getInstance().setTheme(theme.getKey());
            EqualizerController.getInstance().onThemeChanged();
            EqualizerController.getInstance().applyChanges(true, true, false);
            themeAdapter.notifyDataSetChanged();
        }
    }
}

/*
 * Presents the theme picker as a guide screen that leads into EqualizerActivity. It lists the same
 * six skins in key order theme_01 to theme_06, and tapping one applies it at once through
 * ThemeApplier and EqualizerController. The OK button clears the show-theme-guide preference,
 * opens EqualizerActivity with a zoom animation and ends this screen, while Back ends it without
 * touching the preference. Loading and grid sizing follow the theme screen's pattern, with no
 * scroll to the current theme and rounded images.
 */
package com.zenlelor.library.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.bus.base.Subscribe;
import lib.app.base.model.event.ThemeChangeEvent;
import lib.main.app.feature.image.ImageLoader;
import app.theme.ThemeApplier;
import lib.main.app.feature.thread.BackgroundExecutor;
import lib.main.app.util.AppSettings;
import app.base.core.util.PreferenceManager;
import lib.main.app.util.StatusBarHelper;
import lib.audio.base.event.PlayStateEvent;
import app.equalizer.core.manager.EqualizerController;

import com.zenlelor.library.activity.base.BaseActivity;
import com.zenlelor.library.entity.ThemeEntity;
import com.zenlelor.library.view.recycler.BaseRecyclerAdapter;
import com.zenlelor.library.view.recycler.SpaceItemDecoration;
import com.lb.library.AndroidUtil;
import com.lb.library.ScreenUtil;
import com.lb.library.DisplayUtils;
import com.lb.library.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import sound.amplifier.volume.booster.R;

public class ActivityThemeGuide extends BaseActivity {

    private RecyclerView recyclerView;
    private RecyclerView.ItemDecoration itemDecoration;
    private GuideThemeAdapter themeAdapter;
    private List<ThemeEntity> themes;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Pad layouts hide the status-bar spacer; other layouts let StatusBarHelper size it to the
        // status bar.
        if (AppSettings.isPadLayout(this)) {
            ViewUtils.setGone(findViewById(R.id.status_bar_space), true);
        } else {
            StatusBarHelper.fitStatusBar(this, findViewById(R.id.status_bar_space));
        }

        view.findViewById(R.id.theme_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is cleared first, then EqualizerActivity starts;
                // overridePendingTransition comes right after startActivity so that zoom_in
                // applies to the screen being entered.
                PreferenceManager.getInstance().setShowThemeGuide(false);
                EqualizerActivity.start(ActivityThemeGuide.this);
                overridePendingTransition(R.anim.zoom_in, 0);
                AndroidUtil.end(ActivityThemeGuide.this);
            }
        });

        recyclerView = view.findViewById(R.id.recyclerview);
        updateGridLayout(ScreenUtil.isLandscape(this));
        themeAdapter = new GuideThemeAdapter(getLayoutInflater());
        recyclerView.setAdapter(themeAdapter);
        loadThemes();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme_guide;
    }

    @Override
    public void onBackPressed() {
        // Ends through AndroidUtil.end without clearing the show-theme-guide preference and
        // without opening EqualizerActivity.
        AndroidUtil.end(this);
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
        // Subscribed only so theme events reach the base handling; nothing is restyled here beyond
        // that.
        super.onThemeChange(event);
    }

    private void loadThemes() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The list is built off the UI thread and handed to the adapter on the UI thread;
                // unlike the theme screen, nothing scrolls afterwards.
                themes = new ArrayList<>(6);
                themes.add(new ThemeEntity("theme_01", R.drawable.theme_skin_01));
                themes.add(new ThemeEntity("theme_02", R.drawable.theme_skin_02));
                themes.add(new ThemeEntity("theme_03", R.drawable.theme_skin_03));
                themes.add(new ThemeEntity("theme_04", R.drawable.theme_skin_04));
                themes.add(new ThemeEntity("theme_05", R.drawable.theme_skin_05));
                themes.add(new ThemeEntity("theme_06", R.drawable.theme_skin_06));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        themeAdapter.setThemes(themes);
                    }
                });
            }
        });
    }

    /**
     * Same spacing and column rule as the theme screen, two columns unless pad or large and
     * landscape; no layout manager field is kept because nothing here scrolls.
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
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
    }

    private final class GuideThemeAdapter extends BaseRecyclerAdapter {

        private final LayoutInflater inflater;
        private List<ThemeEntity> themes;

        public GuideThemeAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getDataCount() {
            return themes != null ? themes.size() : 0;
        }

        @Override
        public void bindHolder(BaseHolder holder, int position) {
            ((GuideThemeHolder) holder).bind(themes.get(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 2;
        }

        @Override
        public GuideThemeHolder createHolder(ViewGroup parent, int viewType) {
            return new GuideThemeHolder(inflater.inflate(R.layout.activity_theme_item, parent, false));
        }

        public void setThemes(List<ThemeEntity> themes) {
            this.themes = themes;
            notifyDataSetChanged();
        }
    }

    private class GuideThemeHolder extends BaseRecyclerAdapter.BaseHolder implements View.OnClickListener {

        ImageView image;
        ImageView checkView;
        View selectView;
        ThemeEntity theme;

        public GuideThemeHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.theme_image);
            selectView = itemView.findViewById(R.id.theme_item_select);
            checkView = itemView.findViewById(R.id.theme_check);
            itemView.setOnClickListener(this);
        }

        void bind(ThemeEntity theme) {
            this.theme = theme;
            // Images load with 9dp rounded corners through ImageLoader instead of being set
            // directly.
            ImageLoader.loadRound(image, theme.getImageRes(), DisplayUtils.dp2px(ActivityThemeGuide.this, 9));
            int visibility = ThemeApplier.getInstance().getTheme().getThemeKey().equals(theme.getKey()) ? View.VISIBLE : View.GONE;
            selectView.setVisibility(visibility);
            checkView.setVisibility(visibility);
        }

        @Override
        public void onClick(View v) {
            // Applies the tapped theme at once, calling applyChanges with all three flags false,
            // unlike the theme screen, then rebinds every row so the check mark follows the
            // selection.
            ThemeApplier.getInstance().setTheme(theme.getKey());
            EqualizerController.getInstance().onThemeChanged();
            EqualizerController.getInstance().applyChanges(false, false, false);
            themeAdapter.notifyDataSetChanged();
        }
    }
}

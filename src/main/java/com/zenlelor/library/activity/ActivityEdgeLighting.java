/*
 * Settings screen for edge lighting. initView first shows the stored switch state and colour set,
 * then attaches listeners. A switch change goes to setLightingEnabled and a palette tap goes to
 * onItemSelected; each writes its store before telling ThemeEventBus. showColors keeps the preview
 * and the group's selection in step with a colour list. PALETTES and PALETTE_ITEM_IDS are parallel
 * arrays indexed by the same position.
 */
package com.zenlelor.library.activity;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.base.core.util.PreferenceManager;
import app.lighting.ThemeEventBus;
import lib.app.base.model.data.EdgeLightColorStore;
import lib.audio.base.event.PlayStateEvent;
import lib.bus.base.Subscribe;
import lib.main.app.util.StatusBarHelper;

import com.zenlelor.library.activity.base.BaseActivity;
import com.zenlelor.library.view.EqualizerSingleGroup2;
import com.zenlelor.library.view.edge.EdgeLightColorPreView;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import sound.amplifier.volume.booster.R;

/**
 * Edge-lighting screen: a switch for the edge-lighting preference and a choice of colour sets.
 * Both changes are stored and passed to every open screen through ThemeEventBus, so their
 * overlays follow at once.
 */
public class ActivityEdgeLighting extends BaseActivity implements EqualizerSingleGroup2.OnSingleSelectListener {

    /**
     * The colour sets, in the order of the items in the layout. The first is the store's default.
     */
    private static final int[][] PALETTES = {
            {0xFFFF2D95, 0xFF7B4DFF, 0xFF00E5FF, 0xFF39FF6A},
            {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF},
            {0xFF00C6FF, 0xFF0072FF, 0xFF00E5A0},
            {0xFFFF512F, 0xFFF09819, 0xFFDD2476},
            {0xFF6A59F3, 0xFFFA4054},
    };

    /**
     * Must have the same length and order as PALETTES: initView reads PALETTE_ITEM_IDS[i] for
     * every palette index, and onItemSelected trusts the group's position.
     */
    private static final int[] PALETTE_ITEM_IDS = {
            R.id.screens_edge_palette_0,
            R.id.screens_edge_palette_1,
            R.id.screens_edge_palette_2,
            R.id.screens_edge_palette_3,
            R.id.screens_edge_palette_4,
    };

    private SwitchCompat lightingSwitch;
    private EqualizerSingleGroup2 colorGroup;
    private EdgeLightColorPreView colorPreview;

    public static void start(Context context) {
        AndroidUtil.start(context, ActivityEdgeLighting.class);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarHelper.fitStatusBar(this, rootView.findViewById(R.id.screens_edge_status_space));
        Toolbar toolbar = rootView.findViewById(R.id.screens_edge_toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.screens_edge_title);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // The stored state is shown before the listener is set, so showing it changes nothing.
        lightingSwitch = rootView.findViewById(R.id.screens_edge_switch);
        lightingSwitch.setChecked(PreferenceManager.getInstance().isEdgeLightingEnabled());
        lightingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> setLightingEnabled(isChecked));
        // Tapping the whole row toggles the switch, which runs the same listener as a direct tap
        // on the switch.
        rootView.findViewById(R.id.screens_edge_switch_row).setOnClickListener(v -> lightingSwitch.toggle());

        colorPreview = rootView.findViewById(R.id.screens_edge_preview);
        colorGroup = rootView.findViewById(R.id.screens_edge_colors);
        for (int i = 0; i < PALETTES.length; i++) {
            // Each item's first child is the ImageView it uses as its icon.
            ImageView icon = (ImageView) ((ViewGroup) rootView.findViewById(PALETTE_ITEM_IDS[i])).getChildAt(0);
            // Each icon shows its set as a circle of its own colours.
            icon.setImageDrawable(createPaletteDrawable(PALETTES[i]));
        }
        colorGroup.setOnSingleSelectListener(this);
        // The group reflects the stored colours at start; a stored list equal to PALETTES[2]
        // selects the third item.
        showColors(EdgeLightColorStore.getInstance().getColors());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_screens_edge_lighting;
    }

    @Subscribe
    public void onPlayStateChanged(PlayStateEvent event) {
        // Called by the bus on each PlayStateEvent; passes whether playback is running to the
        // base's updateEdgeLighting.
        updateEdgeLighting(event.isPlaying());
    }

    @Override
    public void onItemSelected(EqualizerSingleGroup2 group, int index) {
        List<Integer> colors = toList(PALETTES[index]);
        // Stored before the notification, so any listener that reads EdgeLightColorStore already
        // gets the new list.
        EdgeLightColorStore.getInstance().setColors(colors);
        showColors(colors);
        // A clone is sent, so no receiver can change the shared constant array.
        ThemeEventBus.getInstance().notifyEdgeLightingColors(PALETTES[index].clone());
    }

    @Override
    public boolean onInterceptSelect(EqualizerSingleGroup2 group, int index) {
        // Returns false for every index, so no selection is held back.
        return false;
    }

    private void setLightingEnabled(boolean enabled) {
        // Stored first, then broadcast, so open screens and later ones agree.
        PreferenceManager.getInstance().setEdgeLightingEnabled(enabled);
        ThemeEventBus.getInstance().notifyLightingStateChanged(enabled);
    }

    /**
     * Previews the colours and selects the set they match, or none for colours of no set.
     */
    private void showColors(List<Integer> colors) {
        colorPreview.setPreviewColors(colors);
        // List.equals compares element by element in order, so the same colours in another order
        // match no set; PALETTES[4] reversed leaves -1.
        int selected = -1;
        for (int i = 0; i < PALETTES.length; i++) {
            if (toList(PALETTES[i]).equals(colors)) {
                selected = i;
                break;
            }
        }
        colorGroup.setSelectIndex(selected);
    }

    private static List<Integer> toList(int[] palette) {
        // Boxes each int, so the result compares with the store's List<Integer> through equals.
        List<Integer> colors = new ArrayList<>(palette.length);
        for (int color : palette) {
            colors.add(color);
        }
        return colors;
    }

    private static GradientDrawable createPaletteDrawable(int[] palette) {
        // The sweep type lays the colours round the oval's centre, so each set reads as a colour
        // ring.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, palette);
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setGradientType(GradientDrawable.SWEEP_GRADIENT);
        return drawable;
    }
}

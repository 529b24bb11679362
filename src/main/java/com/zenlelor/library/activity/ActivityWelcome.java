/*
 * Routing activity: interceptCreate starts the next screen, finishes and returns true, so none of
 * its view methods do any work.
 */
package com.zenlelor.library.activity;

import android.os.Bundle;
import android.view.View;

import app.base.core.util.PreferenceManager;

import com.zenlelor.library.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

/**
 * The launcher. It shows nothing itself: while the theme-guide flag is set (the first launches)
 * it opens the theme guide, otherwise the main screen, and then finishes.
 */
public class ActivityWelcome extends BaseActivity {

    /**
     * Routing happens here, so onCreate stops before any layout or bus registration.
     */
    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        super.interceptCreate(savedInstanceState);
        if (PreferenceManager.getInstance().isShowThemeGuide()) {
            // Reads PreferenceManager, which AppInitializer sets up before anything else.
            AndroidUtil.start(this, ActivityThemeGuide.class);
        } else {
            EqualizerActivity.start(this);
        }
        // Finished so that Back from the next screen does not return here.
        finish();
        return true;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
    }

    /**
     * Never inflated, since interceptCreate always ends onCreate.
     */
    @Override
    protected int getLayoutId() {
        return 0;
    }
}

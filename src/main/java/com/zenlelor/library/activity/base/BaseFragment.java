/*
 * Base for fragments hosted by a BaseActivity. onCreateView inflates getLayoutId, lets the
 * subclass fill it through initView, applies the current theme and only then registers on the
 * event bus. It unregisters in onDestroyView, so events reach only fragments with a live view. The
 * hidden flag is saved in the bundle and re-applied after the view state is restored.
 */
package com.zenlelor.library.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.bus.EventBus;
import lib.bus.base.Subscribe;
import app.theme.ThemeApplier;
import lib.app.base.model.event.ThemeChangeEvent;

import com.lb.library.SystemBarUtil;

public abstract class BaseFragment extends Fragment {
    /**
     * Host activity; the cast requires every host to be a BaseActivity, and it is fetched again in
     * onCreate and onCreateView if onAttach did not set it.
     */
    protected BaseActivity activity;
    protected View rootView;

    private View createContentView(LayoutInflater inflater) {
        return inflater.inflate(getLayoutId(), null);
    }

    protected abstract void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState);

    protected abstract int getLayoutId();

    protected FragmentManager getActivityFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = (BaseActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null) {
            activity = (BaseActivity) getActivity();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            activity = (BaseActivity) getActivity();
        }
        rootView = createContentView(inflater);
        initView(rootView, inflater, savedInstanceState);
        onThemeChange(new ThemeChangeEvent(ThemeApplier.getInstance().getTheme()));
        EventBus.getInstance().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView.
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onViewStateRestored to hide the fragment again.
        outState.putBoolean("KEY_HIDDEN", isHidden());
    }

    @Subscribe
    public void onThemeChange(ThemeChangeEvent event) {
        SystemBarUtil.setStatusBarMode(activity, event.getTheme().isSpecialTheme());
        ThemeApplier.getInstance().applyThemeToTree(rootView, event.getTheme(), null);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("KEY_HIDDEN", false)) {
                // Hides through a new activity-level transaction; commitAllowingStateLoss lets it
                // commit during restoration.
                FragmentTransaction ft = getActivityFragmentManager().beginTransaction();
                ft.hide(this);
                ft.commitAllowingStateLoss();
            }
        }
    }
}

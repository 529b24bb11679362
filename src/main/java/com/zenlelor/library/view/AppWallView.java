/*
 * A clickable layout that opens the app wall when tapped and shows a count badge taken from
 * AppWallManager's new-app count. The badge child is looked up once inflation finishes. The view
 * refreshes the badge and registers for data changes while attached, and unregisters on detach.
 */
package com.zenlelor.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ijoysoft.appwall.AppWallManager;
import com.ijoysoft.appwall.data.AppWallData;

import sound.amplifier.volume.booster.R;

public class AppWallView extends RelativeLayout implements View.OnClickListener, AppWallData.OnDataChangedListener {


    private AppWallCountView countView;

    public AppWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        // The badge is refreshed before registering, so it shows the current count at once rather
        // than waiting for the next change event.
        onDataChanged();
        AppWallManager.getInstance().addListener(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
        AppWallManager.getInstance().showAppWall(this.getContext());
    }

    @Override
    public void onDataChanged() {
        // countView is null until onFinishInflate runs, or if the layout has no main_gift_count
        // child; badge updates are then skipped.
        if (countView != null) {
            int number = AppWallManager.getInstance().getNewAppCount();
            if (number > 0) {
                countView.setText(String.valueOf(number));
                countView.setVisibility(VISIBLE);
            } else {
                countView.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pairs with the addListener in onAttachedToWindow.
        AppWallManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        countView = this.findViewById(R.id.main_gift_count);
    }
}

/*
 * Shows a square dialog that steps through four illustrated tips on adding the widget.
 * onCreateView builds the pager, its adapter and one indicator dot per tip, then calls
 * onPageSelected(0) so that the dots, caption and arrows reflect the first page. After that,
 * onPageSelected keeps this state in sync whether the page changes by swiping or through the arrow
 * buttons, which move the pager one step in onClick. The dialog's shape follows the orientation
 * and is reapplied when the configuration changes.
 */
package app.dialog.player;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.zenlelor.library.activity.base.BaseDialogFragment;
import com.ijoysoft.music.view.square.SquareFrameLayout;
import com.ijoysoft.music.view.square.SquareMeasure;
import com.lb.library.DisplayUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ScreenUtil;
import com.lb.library.SelectorUtils;
import com.lb.library.dialog.DialogManager;

import java.util.ArrayList;
import java.util.List;

import sound.amplifier.volume.booster.R;

public class WidgetGuideDialog extends BaseDialogFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private LinearLayout indicatorLayout;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private SquareFrameLayout squareLayout;
    private ViewPager pager;

    /**
     * Tip list shared by the indicator loop, onPageSelected and the bounds checks in onClick; the
     * adapter holds its own copy.
     */
    private List<TipItem> tips;
    private TextView tipsText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_widget, container, false);
        // The inflated root must be a SquareFrameLayout, or this cast fails.
        squareLayout = (SquareFrameLayout) view;

        // Applied before anything else, so the first measure already uses the ratio for the
        // current orientation.
        updateSquareSize(activity.getResources().getConfiguration());

        squareLayout.setBackground(DrawableUtils.createRoundSelector(Color.WHITE, Color.WHITE, DisplayUtils.dp2px(activity, 10f)));
        tipsText = view.findViewById(R.id.tips);
        leftArrow = view.findViewById(R.id.dialog_widget_left);
        leftArrow.setOnClickListener(this);
        rightArrow = view.findViewById(R.id.dialog_widget_right);
        rightArrow.setOnClickListener(this);
        pager = view.findViewById(R.id.dialog_widget_pager);
        pager.addOnPageChangeListener(this);

        // The adapter starts empty and receives the tips through setTips once they are built
        // below.
        TipPagerAdapter pagerAdapter = new TipPagerAdapter();
        pager.setAdapter(pagerAdapter);

        tips = new ArrayList<>();
        tips.add(new TipItem(R.string.dlg_add_widget_tips_1, R.drawable.widget_tips_01));
        tips.add(new TipItem(R.string.dlg_add_widget_tips_2, R.drawable.widget_tips_02));
        tips.add(new TipItem(R.string.dlg_add_widget_tips_3, R.drawable.widget_tips_03));
        tips.add(new TipItem(R.string.dlg_add_widget_tips_4, R.drawable.widget_tips_04));
        pagerAdapter.setTips(tips);

        indicatorLayout = view.findViewById(R.id.dialog_widget_indicator);
        int indicatorSize = DisplayUtils.dp2px(activity, 6);
        int indicatorMargin = DisplayUtils.dp2px(activity, 10);
        // One dot per tip, each 6dp square; every dot after the first gets a 10dp left margin, so
        // four tips give three gaps.
        for (int i = 0; i < tips.size(); i++) {
            AppCompatImageView indicatorImage = new AppCompatImageView(activity);
            indicatorImage.setImageResource(R.drawable.shape_indicator_circle);
            // Each dot's colour follows its selected state, which onPageSelected toggles.
            ImageViewCompat.setImageTintList(indicatorImage, SelectorUtils.createSelectedColors(0xff1c1c1c, 0xff858585));
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
            if (i > 0) {
                imageParams.leftMargin = indicatorMargin;
            }
            indicatorLayout.addView(indicatorImage, imageParams);
        }

        // Disabled arrows take the fainter tint, so when onPageSelected disables an end arrow it
        // also dims it.
        ImageViewCompat.setImageTintList(leftArrow, SelectorUtils.createEnabledColors(0xde000000, 0x66000000));
        ImageViewCompat.setImageTintList(rightArrow, SelectorUtils.createEnabledColors(0xde000000, 0x66000000));

        // A page-change listener is not called for the initial page, so the first page is applied
        // by hand; this must run last because it touches the dots, caption and arrows set up
        // above.
        onPageSelected(0);
        return view;
    }

    private void updateSquareSize(Configuration conf) {
        // Guards against calls that arrive before any view exists, such as a configuration change
        // before onCreateView.
        if (squareLayout != null) {
            // Landscape passes 0.5625 as the second argument to SquareMeasure.create; every other
            // orientation passes 1.56.
            SquareMeasure.Spec size = SquareMeasure.create(0, ScreenUtil.isLandscape(conf) ? 0.5625f : 1.56f);
            squareLayout.setSquare(size);
        }
    }

    @Override
    public void onDestroyView() {
        // Tells DialogManager this dialog is gone before the fragment tears down its view.
        DialogManager.onDialogDestroyed(activity);
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSquareSize(newConfig);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Marks only the dot at position as selected; with four tips and position 2, dots 0, 1 and
        // 3 are cleared.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            indicatorLayout.getChildAt(i).setSelected(i == position);
        }
        tipsText.setText(tips.get(position).titleRes);
        // Each arrow is enabled only when a neighbouring page exists: page 0 disables the left
        // arrow, and page 3 of four disables the right one.
        leftArrow.setEnabled(position > 0);
        rightArrow.setEnabled(position < tips.size() - 1);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        int position;
        if (v.getId() == R.id.dialog_widget_left) {
            // The bounds checks keep the target passed to setCurrentItem within 0 to tips.size() -
            // 1, and any other view id does nothing.
            position = pager.getCurrentItem() - 1;
            if (position < 0) {
                return;
            }
        }
        else if (v.getId() == R.id.dialog_widget_right) {
            position = pager.getCurrentItem() + 1;
            if (position >= tips.size()) {
                return;
            }
        }
        else {
            return;
        }
        pager.setCurrentItem(position);
    }

    /**
     * Pairs a caption string resource, shown by onPageSelected, with an image resource, shown on
     * the adapter's page.
     */
    private class TipItem {
        private int titleRes;
        private int imageRes;

        public TipItem(int titleRes, int imageRes) {
            this.titleRes = titleRes;
            this.imageRes = imageRes;
        }
    }

    private class TipPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        /**
         * Private copy filled by setTips, so later changes to the dialog's list reach the pager
         * only through another setTips.
         */
        private final List<TipItem> tipItems = new ArrayList<>();

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return tipItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TipItem item = tipItems.get(position);
            // Inflated without attaching and then added explicitly; the item layout's root must be
            // an ImageView for the cast below.
            View view = getLayoutInflater().inflate(R.layout.dialog_widget_item, container, false);
            ((ImageView) view).setImageResource(item.imageRes);
            container.addView(view);
            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity and destroyItem casts the key back to a View.
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void setTips(List<TipItem> items) {
            // Replaces the contents rather than appending, then notifies the pager so it rereads
            // getCount.
            tipItems.clear();
            tipItems.addAll(items);
            notifyDataSetChanged();
        }
    }
}

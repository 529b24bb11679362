/*
 * Lays out and draws a seek bar from one progress value, and turns touches and programmatic calls
 * into changes of that value. Every change goes through setProgressValue, which clamps, rebuilds
 * the track, progress and thumb rectangles in updateLayout, redraws and notifies the listener.
 * onDraw then paints ticks, the progress drawable, the thumb and the pressed label, each reading
 * the rectangles that updateLayout left behind. Touch handling keeps the last accepted touch
 * point, so a drag is measured as a delta from it, while a press away from the thumb jumps
 * straight there through seekToTouch. setStyleType swaps in a theme's drawables and sizes and then
 * runs the layout itself.
 */
package com.zenlelor.library.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Keep;

import app.common.ui.VisualizerStyleable;
import app.theme.ThemeStyle;

import com.lb.library.DisplayUtils;
import com.lb.library.StateSets;

/**
 * A seek bar that runs horizontally or vertically, can draw tick lines, and shows a value label
 * while pressed. Progress is kept within 0..max.
 */
public class HorizontalSeekBar extends View {
    /**
     * Chooses the axis for layout, touch mapping, clip level and the theme gradient; only the
     * constructor sets it.
     */
    private boolean vertical = false;
    private boolean showTicks = false;

    /**
     * Upper bound of progress; setMax keeps it at 1 or more.
     */
    private int max = 100;
    /**
     * Current value; setProgressValue and setMax keep it within 0..max.
     */
    private int progress = 0;

    /**
     * The three rectangles are rebuilt together by updateLayout; drawing and touch code only read
     * them, so they stay empty until the view has a size.
     */
    private Rect trackRect = new Rect();
    private Rect progressRect = new Rect();
    private Rect thumbRect = new Rect();

    /**
     * The drawable's intrinsic aspect ratio sets the thumb's length along the track.
     */
    private Drawable thumb;
    /**
     * Either a LayerDrawable with background and progress layers, as setStyleType builds, or any
     * drawable stretched to progressRect.
     */
    private Drawable progressDrawable;

    /**
     * Point a drag is measured from; set on press and after each move that changed the step count.
     */
    private PointF touchPoint = new PointF();
    private boolean pressed;

    /**
     * Track size across the axis in px; 0 makes updateLayout use a quarter of the height.
     */
    private int trackThickness = 0;
    // Thumb height as a multiple of the track thickness; 0 lets the thumb fill the content height.
    private float thumbScale = 0;

    /**
     * May be null; gets touch start and stop and every applied progress change.
     */
    private OnSeekChangeListener listener;

    /**
     * Both paints are created on first use and reused on later draws.
     */
    private Paint textPaint;
    private Paint tickPaint;

    /**
     * Label range; both 0, or a min not below the max, turns the label off.
     */
    private int displayMin;
    private int displayMax;

    /**
     * Kept so a later setProgressAnimated call can cancel an animation that is still running.
     */
    private ObjectAnimator animator;
    // The first programmatic update is applied without animation
    private boolean ready = true;

    public HorizontalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The numeric indices are positions within the VisualizerStyleable.SeekBar attribute
        // array, so they must follow that array's order.
        TypedArray typedArray = getResources().obtainAttributes(attrs, VisualizerStyleable.SeekBar);
        thumb = typedArray.getDrawable(8);
        progressDrawable = typedArray.getDrawable(6);
        progress = typedArray.getInt(5, progress);
        displayMin = typedArray.getInt(4, displayMin);
        displayMax = typedArray.getInt(0, displayMax);
        trackThickness = typedArray.getDimensionPixelOffset(7, trackThickness);
        max = typedArray.getInt(3, max);
        vertical = typedArray.getBoolean(2, vertical);
        showTicks = typedArray.getBoolean(1, showTicks);
        // The TypedArray must be recycled once all values have been read out of it.
        typedArray.recycle();
        setEnabled(isEnabled());
    }

    /*
    seek to touch
     */
    private void seekToTouch(float x, float y) {
        // Local value shadows the field; only setProgressValue writes the field.
        int progress;
        // A horizontal press within 8 px of the thumb edges does not jump, so grabbing the thumb
        // starts a drag without moving it. Out-of-range results are clamped in setProgressValue.
        if (!vertical && (x < thumbRect.left - 8 || x > thumbRect.right + 8)) {
            // Example: track left 20, width 200, touch at x 120 and max 100 give progress 50.
            progress = (int) ((x - trackRect.left) / trackRect.width() * max);
        } else if (vertical && (y < thumbRect.top || y > thumbRect.bottom)) {
            // The vertical axis is inverted, so touches near the bottom give low progress. Only
            // the thumb's own span is excluded here, with no extra margin.
            progress = (int) ((trackRect.bottom - thumbRect.height() - y) / (trackRect.height() - thumbRect.height()) * max);
        } else {
            // A press on the thumb leaves progress as it is; the drag that follows moves it.
            return;
        }
        // Reported as a user change, so a press that maps to the current value is ignored.
        setProgressValue(progress, true);
    }

    /**
     * Converts movement since touchPoint into whole steps. Returns true when the move is at least
     * one step, even if clamping then leaves progress unchanged.
     */
    private boolean dragBy(float dx, float dy) {
        int delta = 0;
        if (!vertical) {
            // Truncation drops moves smaller than one step. The caller then keeps the old touch
            // point, so small moves add up. Example: max 100 over 400 px is 4 px per step, so a 3
            // px move returns false.
            delta = (int) (dx * max / trackRect.width());
        } else {
            // Screen y grows downward, so dragging up raises progress.
            delta = -(int) (dy * max / trackRect.height());
        }
        if (delta != 0) {
            // Adds to the current value, so the step is relative to where the drag began.
            setProgressValue(progress + delta, true);
            return true;
        }
        return false;
    }

    /**
     * Draws 31 horizontal lines. Every fifth spans the content width and the rest cover only its
     * middle half.
     */
    private void drawTicks(Canvas canvas) {
        if (!showTicks) {
            return;
        }

        if (tickPaint == null) {
            tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            tickPaint.setStyle(Paint.Style.STROKE);
            tickPaint.setStrokeWidth(1);
            // Fixed colour and a 1 px stroke.
            tickPaint.setColor(0xFF434347);
        }

        float startX = getPaddingLeft();
        float stopX = getWidth() - getPaddingRight();
        // Example: content width 400 with no padding puts the short ticks from 100 to 300.
        float start1X = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 4f;
        float stop1X = start1X + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;

        // Ticks begin half a thumb height below the track top, where the thumb centre sits at max
        // progress.
        float startY = thumbRect.height() / 2f + trackRect.top;
        // stopY is the span shared by 30 gaps. Example: track top 20, thumb height 40 and track
        // height 400 give startY 40, a span of 320 and a gap of about 10.67.
        float stopY = trackRect.height() - 2f * startY;
        int count = 30;
        float gapY = stopY / count;
        // Every fifth tick is drawn full width
        for (int i = 0; i <= count; i++) {
            if (i % 5 == 0) {
                canvas.drawLine(startX, startY, stopX, startY, tickPaint);
            } else {
                canvas.drawLine(start1X, startY, stop1X, startY, tickPaint);
            }
            startY += gapY;
        }
    }

    private void drawProgress(Canvas canvas) {
        if (progressDrawable == null) {
            return;
        }
        Drawable d = progressDrawable;
        // The background layer fills the whole track. A ClipDrawable progress layer is clipped by
        // level over the full track, and any other drawable is stretched to progressRect.
        if (d instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) d;
            // Layers are found by id, so a LayerDrawable from XML must use android.R.id.background
            // and android.R.id.progress.
            Drawable background = layerDrawable.findDrawableByLayerId(android.R.id.background);
            if (background != null) {
                background.setBounds(trackRect);
                background.draw(canvas);
            }

            d = layerDrawable.findDrawableByLayerId(android.R.id.progress);
            if (d == null) {
                // Without a progress layer only the background is drawn.
                return;
            }
            // The state lets a selector in the progress layer show a disabled look.
            if (!isEnabled()) {
                d.setState(StateSets.DISABLED);
            } else {
                d.setState(StateSets.ENABLED);
            }
            if (d instanceof ClipDrawable) {
                d.setBounds(trackRect);
                int level = 0;
                if (!vertical) {
                    // Level uses the 0..10000 scale, shortened by half the thumb size. Example:
                    // progress 50 of 100, track 200 and thumb 40 give 5000 * 180 / 200 = 4500.
                    level = (int) (progress * 10000f / max * ((trackRect.width() - thumbRect.width() / 2)) / trackRect.width());
                } else {
                    // Same scaling along the height, with the thumb height in place of its width.
                    level = (int) (progress * 10000f / max * ((trackRect.height() - thumbRect.height() / 2)) / trackRect.height());
                }
                d.setLevel(level);
            } else {
                // A progress layer that is not a ClipDrawable is stretched to progressRect like a
                // plain drawable.
                d.setBounds(progressRect);
            }
        } else {
            d.setBounds(progressRect);
        }
        d.draw(canvas);
    }

    private void drawText(Canvas canvas) {
        // The label is shown only during a touch.
        if (!isPressed()) {
            return;
        }
        String s = getText();
        // null means no label range is set.
        if (s == null) {
            return;
        }

        if (textPaint == null) {
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(Color.WHITE);
            // Text size is 20 sp, converted to pixels once when the paint is created.
            textPaint.setTextSize(DisplayUtils.sp2px(getContext(), 20));
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        }

        float textSize = textPaint.getTextSize();

        float x;
        float y;
        if (vertical) {
            // A vertical bar's label is centred across the width.
            x = getWidth() / 2;
            // The label sits 16 px above the thumb but never closer than 8 px to the top padding.
            y = Math.max(getPaddingTop() + textSize / 2 + 8, thumbRect.top - 16 - textSize / 2);
            y = DisplayUtils.getTextBaseline(textPaint, y);
        } else {
            float textWidth = textPaint.measureText(s);
            // The label sits 16 px right of the thumb but stays 8 px inside the right padding.
            x = Math.min(getWidth() - getPaddingRight() - textWidth / 2 - 8, thumbRect.right + 16 + textWidth / 2);
            // A horizontal bar's label is centred on the view height.
            y = getHeight() / 2;
            y = DisplayUtils.getTextBaseline(textPaint, y);
        }
        canvas.drawText(s, x, y, textPaint);
    }

    /**
     * Drawn after the progress, so the thumb sits on top of it; the state switches between
     * disabled and default.
     */
    private void drawThumb(Canvas canvas) {
        if (thumb != null) {
            if (!isEnabled()) {
                thumb.setState(StateSets.DISABLED);
            } else {
                thumb.setState(StateSets.DEFAULT);
            }
            thumb.setBounds(thumbRect);
            thumb.draw(canvas);
        }
    }

    /**
     * Maps progress linearly onto displayMin..displayMax and returns null for an empty or reversed
     * range, so no label is drawn. Example: -10..10 at progress 75 of 100 gives "+5". The cast
     * truncates toward zero.
     */
    private String getText() {
        if (displayMin == 0 && displayMax == 0) {
            return null;
        }
        if (displayMin >= displayMax) {
            return null;
        }
        float p = (float) progress / max;
        int v = (int) (p * (displayMax - displayMin) + displayMin);
        // Positive values get a plus sign; zero and negatives print as they are.
        return v > 0 ? ("+" + v) : String.valueOf(v);
    }

    /**
     * Clamps to 0..max. A user change equal to the current value is ignored, but a programmatic
     * call always relayouts and notifies, even without a change.
     */
    private void setProgressValue(int progress, boolean user) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        if (user && progress == this.progress) {
            return;
        }
        this.progress = progress;
        // Rectangles are rebuilt before invalidate, so the next onDraw uses the new positions.
        updateLayout(getWidth(), getHeight());
        invalidate();
        if (listener != null) {
            // The listener receives the clamped value.
            listener.onProgressChanged(this, progress, user);
        }
    }

    /**
     * Does nothing until the view has a size. A zero track thickness is replaced by a quarter of
     * the height once and kept after that.
     */
    private void updateLayout(int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }
        if (trackThickness == 0) {
            trackThickness = height / 4;
        }
        // p stays 0 when max is 0, which avoids a division by zero.
        float p = 0;
        if (max > 0) {
            p = (float) progress / max;
        }
        int thumbDimen;
        if (!vertical) {
            int availableHeight = height - getPaddingTop() - getPaddingBottom();
            if (thumbScale > 0) {
                // Example: thickness 8 and thumb scale 3 cap the thumb height at 24.
                availableHeight = Math.min(availableHeight, (int) (trackThickness * thumbScale));
            }
            if (thumb != null) {
                // The thumb width keeps the drawable's aspect ratio at the available height.
                // Example: height 40 and an intrinsic size of 20x40 give 20.
                thumbDimen = (int) (availableHeight * ((float) thumb.getIntrinsicWidth() / thumb.getIntrinsicHeight()));
            } else {
                thumbDimen = availableHeight;
            }
            // The track is shortened by the thumb size and shifted by half of it, so the thumb,
            // centered on the progress end, stays inside the padding at 0 and at max.
            int trackWidth = width - getPaddingLeft() - getPaddingRight() - thumbDimen;
            trackRect.set(0, 0, trackWidth, trackThickness);
            trackRect.offsetTo(getPaddingLeft() + thumbDimen / 2, (height - trackThickness) / 2);

            progressRect.set(trackRect);
            // Example: track left 30, width 340 and p 0.5 put the progress end at 200.
            progressRect.right = (int) (trackRect.left + trackRect.width() * p);

            thumbRect.set(0, 0, thumbDimen, availableHeight);
            // The thumb is centred on the progress end and centred vertically in the view.
            thumbRect.offsetTo(progressRect.right - thumbDimen / 2, (height - thumbRect.height()) / 2);
        } else {
            int availableWidth = width - getPaddingLeft() - getPaddingRight();
            if (thumbScale > 0) {
                availableWidth = Math.min(availableWidth, (int) (trackThickness * thumbScale));
            }
            if (thumb != null) {
                // For a vertical bar the thumb height keeps the drawable's aspect ratio at the
                // available width.
                thumbDimen = (int) (availableWidth * ((float) thumb.getIntrinsicHeight() / thumb.getIntrinsicWidth()));
            } else {
                thumbDimen = availableWidth;
            }
            int trackHeight = height - getPaddingTop() - getPaddingBottom() - thumbDimen;
            trackRect.set(0, 0, trackThickness, trackHeight);
            // The track is centred across the width and starts half a thumb below the top padding.
            trackRect.offsetTo((width - trackThickness) / 2, getPaddingTop() + thumbDimen / 2);

            progressRect.set(trackRect);
            // Vertical progress fills upward from the bottom.
            progressRect.top = (int) (trackRect.bottom - trackRect.height() * p);

            thumbRect.set(0, 0, availableWidth, thumbDimen);
            // The thumb is centred across the width and centred on the top of the progress.
            thumbRect.offsetTo((width - thumbRect.width()) / 2, progressRect.top - thumbDimen / 2);
        }
    }

    /**
     * Any call cancels a running animation. The first call, and any call with animate false, then
     * sets progress at once; otherwise the new animation starts from the current value. Animated
     * steps report user as false.
     */
    public void setProgressAnimated(int progress, boolean animate) {
        if (animator != null && (animator.isRunning() || animator.isStarted())) {
            animator.cancel();
        }
        if (!animate || ready) {
            // ready is cleared here, so only the first call overall skips the animation.
            ready = false;
            setProgressValue(progress, false);
            return;
        }
        // ObjectAnimator reaches setProgressInner by reflection on every frame, running from the
        // current value to the target.
        animator = ObjectAnimator.ofInt(this, "progressInner", this.progress, progress);
        // An animation lasts 800 ms.
        animator.setDuration(800);
        animator.start();
    }

    /**
     * ObjectAnimator finds this setter by the property name "progressInner", so it must keep this
     * name and must not be removed by code shrinking.
     */
    @Keep
    public void setProgressInner(int progress) {
        setProgressValue(progress, false);
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Pressed state is this view's own flag. setPressed below does not pass it on to View, and
     * drawText reads it.
     */
    @Override
    public boolean isPressed() {
        return pressed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing order sets stacking: ticks at the bottom, then progress, thumb and label.
        drawTicks(canvas);
        drawProgress(canvas);
        drawThumb(canvas);
        drawText(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The first real size arrives here; before it, updateLayout returns early and the
        // rectangles stay empty.
        updateLayout(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled bar's touches go to other views.
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setPressed(true);
            // touchPoint is set after this, so a following drag is measured from the press point.
            seekToTouch(event.getX(), event.getY());
            if (listener != null) {
                listener.onStartTrackingTouch(this);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            boolean valid = dragBy(event.getX() - touchPoint.x, event.getY() - touchPoint.y);
            // touchPoint stays unchanged so that sub-step moves accumulate.
            if (!valid) {
                return true;
            }
        } else {
            // Every other action, such as up or cancel, clears the pressed flag and ends tracking.
            setPressed(false);
            if (listener != null) {
                listener.onStopTrackingTouch(this);
            }
            // Returns before touchPoint is updated, since the gesture is over.
            return true;
        }
        touchPoint.set(event.getX(), event.getY());
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    public void setMax(int max) {
        // Values below 1 fall back to 100. Progress above the new max is lowered to it.
        if (max < 1) {
            max = 100;
        }
        if (this.max == max) {
            return;
        }
        this.max = max;
        // Progress is lowered without notifying the listener.
        progress = Math.min(progress, max);
        // Relayout is needed because the thumb position depends on progress divided by max.
        updateLayout(getWidth(), getHeight());
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
        // Redraws so the label appears or disappears.
        invalidate();
    }

    public void setProgress(int progress) {
        // Never animates, and it also uses up the first-call flag, so a later animated call can
        // animate.
        setProgressAnimated(progress, false);
    }

    public void setProgressDrawable(Drawable drawable) {
        this.progressDrawable = drawable;
        // Layout is not redone, since progressRect does not depend on the drawable.
        invalidate();
    }

    /**
     * Only redraws. The thumb size is recomputed on the next size or progress change.
     */
    public void setThumb(Drawable thumb) {
        this.thumb = thumb;
        invalidate();
    }

    /**
     * Takes the theme's look: its thumb selector, track thickness and thumb scale, a track in the
     * theme's track background colour and a progress layer over its track gradient.
     */
    public void setStyleType(ThemeStyle theme) {
        Context context = getContext();
        thumb = theme.getPressedDrawable(context);
        trackThickness = theme.getSeekBarHeight(context);
        thumbScale = theme.getThumbScale(context);

        // Half the thickness as the radius gives the track semicircular ends.
        float radius = trackThickness / 2f;
        GradientDrawable background = new GradientDrawable();
        background.setColor(theme.getProgressBackgroundColor());
        background.setCornerRadius(radius);
        GradientDrawable track = new GradientDrawable(vertical ? GradientDrawable.Orientation.BOTTOM_TOP
                : GradientDrawable.Orientation.LEFT_RIGHT, theme.getTrackColors());
        track.setCornerRadius(radius);
        // The clip grows from the start or the bottom, matching the levels drawProgress computes.
        ClipDrawable progress = new ClipDrawable(track, vertical ? Gravity.BOTTOM : Gravity.START,
                vertical ? ClipDrawable.VERTICAL : ClipDrawable.HORIZONTAL);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{background, progress});
        // The ids let drawProgress find the two layers.
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        progressDrawable = layers;

        // Picks up the new thickness and thumb, so the thumb size follows the theme at once.
        updateLayout(getWidth(), getHeight());
        invalidate();
    }

    /**
     * onStartTrackingTouch and onStopTrackingTouch bracket a touch gesture. onProgressChanged
     * comes for each applied value, with user true only for touch changes.
     */
    public interface OnSeekChangeListener {
        void onStartTrackingTouch(HorizontalSeekBar seekBar);

        void onProgressChanged(HorizontalSeekBar seekBar, int progress, boolean user);

        void onStopTrackingTouch(HorizontalSeekBar seekBar);
    }
}

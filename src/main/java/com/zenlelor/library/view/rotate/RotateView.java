/*
 * Turns a drag around the view's centre into a value from 0 to 100 and draws it as a 270 degree
 * ring with a rotating knob drawable. Each MOVE event measures how far the finger turned since the
 * last event and adds that to a fractional dragProgress. The dial therefore moves relative to the
 * finger instead of jumping to the touched spot. Only the rounded progress is drawn and reported
 * to the listener and the optional toast. setProgress changes the value silently from code, and
 * setStyleType swaps the knob and colours from a theme; both lead to onDraw.
 */
package com.zenlelor.library.view.rotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.base.core.util.CustomToast;
import app.theme.ThemeStyle;

import com.lb.library.DisplayUtils;

/**
 * A dial. Turning it around its centre sets progress 0..100 over a 270 degree sweep that starts at
 * the lower left and ends at the lower right. The knob drawable is drawn rotated to the current
 * angle, over a ring that shows the progress.
 */
public class RotateView extends View {

    /** Angle of progress 0, in canvas degrees (0 is 3 o'clock, clockwise). */
    private static final float START_ANGLE = 135f;
    /**
     * The ring leaves a 90 degree gap at the bottom. Since 270 degrees cover 100 steps, one step
     * is 2.7 degrees.
     */
    private static final float SWEEP_ANGLE = 270f;
    private static final int MAX = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by every onDraw, so drawing allocates nothing.
     */
    private final RectF ringRect = new RectF();

    /**
     * Null until setStyleType supplies one; without it only the ring is drawn.
     */
    private Drawable knob;
    private RotateChangedListener listener;
    private CustomToast customToast;

    private int progress;
    // The exact position while dragging, so that small turns add up.
    private float dragProgress;
    /**
     * Touch angle of the previous event, from 0 to 360. Each MOVE turns only the difference from
     * it into progress.
     */
    private float lastTouchAngle;

    public RotateView(Context context) {
        this(context, null);
    }

    public RotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both rings share a 4dp stroke with round caps. The colours set below hold until
        // setStyleType replaces them.
        float ringWidth = DisplayUtils.dp2px(context, 4);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(ringWidth);
        trackPaint.setColor(0xFF303445);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(ringWidth);
        progressPaint.setColor(0xFF00C0FF);
    }

    public void setOnRotateChangedListener(RotateChangedListener listener) {
        this.listener = listener;
    }

    public void setCustomToast(CustomToast customToast) {
        this.customToast = customToast;
    }

    /**
     * Takes the knob from the theme's state drawable, the ring from its track background colour
     * and the progress arc from its accent.
     */
    public void setStyleType(ThemeStyle theme) {
        // The theme may return null, and then the knob stops being drawn. Applying the current
        // drawable state at once keeps a new knob in step when the view is already pressed.
        knob = theme.getStateDrawable(getContext());
        if (knob != null) {
            knob.setState(getDrawableState());
        }
        trackPaint.setColor(theme.getProgressBackgroundColor());
        progressPaint.setColor(theme.getProgressColor());
        invalidate();
    }

    /**
     * Sets the dial without notifying the listener. Values are clamped to 0..100.
     */
    public void setProgress(int progress) {
        progress = clamp(progress);
        // dragProgress is reset even when the value is unchanged, so the next drag continues from
        // the set value and not from a leftover fraction.
        dragProgress = progress;
        if (this.progress != progress) {
            this.progress = progress;
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    /**
     * For example, 150 becomes 100 and -5 becomes 0.
     */
    private static int clamp(int value) {
        return Math.max(0, Math.min(MAX, value));
    }

    /** Angle of the touch point around the centre, in canvas degrees 0..360. */
    private float touchAngle(float x, float y) {
        // atan2 gives -180 to 180 with y growing downwards, so a point straight above the centre
        // gives -90, which becomes 270 here. The centre is taken from the full width and height,
        // with padding not subtracted.
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        return (float) (angle < 0 ? angle + 360 : angle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled dial returns false, so the event is not consumed and no drag starts.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture once the finger starts
                    // moving.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                // The drag starts from the shown value, dropping any fraction left by an earlier
                // drag.
                dragProgress = progress;
                lastTouchAngle = touchAngle(event.getX(), event.getY());
                // Returning true for DOWN is what makes the following MOVE events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float angle = touchAngle(event.getX(), event.getY());
                // For example, a turn from 350 to 10 degrees gives -340 here, which the check
                // below corrects to +20.
                float delta = angle - lastTouchAngle;
                // Take the short way round, so crossing 0/360 degrees is not a jump.
                if (delta > 180) {
                    delta -= 360;
                } else if (delta < -180) {
                    delta += 360;
                }
                lastTouchAngle = angle;
                // A 27 degree turn adds 27 * 100 / 270 = 10. The float itself is clamped, so
                // turning past an end does not pile up: as soon as the finger turns back, the
                // value drops again.
                dragProgress = Math.max(0, Math.min(MAX, dragProgress + delta * MAX / SWEEP_ANGLE));
                // Turns smaller than one step add up in dragProgress. Three 1 degree moves add
                // about 1.11, which moves the shown value by one.
                int value = Math.round(dragProgress);
                // Redraw, toast and listener happen only when the rounded value changes, and
                // setProgress never reaches them.
                if (value != progress) {
                    progress = value;
                    invalidate();
                    if (customToast != null) {
                        customToast.show(value + "%");
                    }
                    if (listener != null) {
                        listener.onRotateChanged(this, value);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (getParent() != null) {
                    // Hands interception back to the parent for the next gesture.
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Keeps the knob's pressed look in step with the setPressed calls in the touch handling.
        if (knob != null && knob.isStateful()) {
            knob.setState(getDrawableState());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The dial is a circle fitted into the smaller side of the padded area. Nothing is drawn
        // until layout gives it a size.
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float inset = trackPaint.getStrokeWidth() / 2f;
        // Half the stroke is taken off so the stroke stays inside the square. A 200 px square with
        // an 8 px stroke gives a radius of 96.
        float radius = size / 2f - inset;
        ringRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(ringRect, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        // Progress 40 gives a 108 degree arc starting at START_ANGLE.
        float sweep = SWEEP_ANGLE * progress / MAX;
        if (sweep > 0) {
            canvas.drawArc(ringRect, START_ANGLE, sweep, false, progressPaint);
        }

        if (knob != null) {
            // The knob's mark points up at the middle of the sweep (progress 50).
            int knobRadius = (int) (radius - trackPaint.getStrokeWidth() * 2);
            // Same example: 96 - 2 * 8 gives the knob a radius of 80, clear of the ring.
            knob.setBounds((int) cx - knobRadius, (int) cy - knobRadius, (int) cx + knobRadius, (int) cy + knobRadius);
            // restore undoes the rotation, so it affects only the knob.
            canvas.save();
            // Progress 0 rotates by -135 degrees, 50 by 0 and 100 by +135, so the knob's mark
            // follows the end of the arc.
            canvas.rotate(sweep - SWEEP_ANGLE / 2f, cx, cy);
            knob.draw(canvas);
            canvas.restore();
        }
    }
}

/*
 * A circular seek bar that draws a full background ring and a progress arc running clockwise from
 * 12 o'clock, with an optional thumb and icon rotated to the progress angle. Progress is kept as a
 * fraction from 0 to 1 and reported to the listener scaled by max. Dragging starts only on the
 * thumb, and each move adds the signed angle turned about the centre. Behind the ring it can draw
 * vertical visualizer bars clipped to the circle. The bar levels are set by setRandomProgress and
 * decay to zero through animationRunnable whenever the view is not attached, enabled, showing the
 * visualizer and playing together.
 */
package com.zenlelor.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Keep;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import app.common.ui.VisualizerStyleable;

import com.lb.library.SelectorUtils;


public class CircularSeekBar extends View {

    public interface OnCircleSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser);

        void onTrackingChanged(CircularSeekBar seekBar, boolean tracking);
    }

    private final Rect bounds = new Rect();
    private final Rect thumbBounds = new Rect();
    private Drawable thumbDrawable;
    private Drawable iconDrawable;
    private final Paint paint;
    private int thumbSize = 90;
    private float progressStrokeWidth = 30f;
    private int max = 100;
    /**
     * Fraction of a full turn, kept in [0, 1] by setProgressInternal; 0.25 is a quarter turn.
     */
    private float progress;
    /**
     * Finger position of the last applied drag step; it moves only when a step is applied, so
     * small moves add up.
     */
    private final PointF lastTouch = new PointF();
    private boolean tracking;
    private final RectF arcBounds = new RectF();
    private OnCircleSeekBarChangeListener listener;
    private int progressBackgroundColor = Color.GRAY;
    private int progressColor = Color.GREEN;
    private final PointF vectorStart = new PointF();
    private final PointF vectorEnd = new PointF();
    private boolean attached;
    private boolean visualizerEnabled;
    private boolean playing;
    private final Path clipPath = new Path();
    /**
     * Current height of each bar as a fraction of the arc height; drawVisualizer skips values of 0
     * or below.
     */
    private final float[] visualizerLevels;
    private final float[] visualizerFrom;
    private final float[] visualizerTo;
    private int visualizerBarCount = 5;
    private float visualizerBarWidth;
    private int visualizerColor = 0x4D33B5E5;
    private int visualizerSpacing = 2;
    private int visualizerDuration = 500;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, VisualizerStyleable.CircularSeekBar);
            progressStrokeWidth = ta.getDimension(8, progressStrokeWidth);
            progressBackgroundColor = ta.getColor(0, progressBackgroundColor);
            progressColor = ta.getColor(7, progressColor);
            thumbSize = ta.getDimensionPixelOffset(11, thumbSize);
            int thumbSrc = ta.getResourceId(9, 0);
            if (thumbSrc != 0) {
                thumbDrawable = AppCompatResources.getDrawable(context, thumbSrc);
            }
            int iconSrc = ta.getResourceId(10, 0);
            if (iconSrc != 0) {
                iconDrawable = AppCompatResources.getDrawable(context, iconSrc);
            }
            visualizerBarCount = ta.getInt(2, visualizerBarCount);
            visualizerColor = ta.getColor(1, visualizerColor);
            visualizerSpacing = ta.getDimensionPixelSize(4, visualizerSpacing);
            visualizerDuration = ta.getInt(3, visualizerDuration);
            // max is read before the initial progress, so setProgress below divides by the
            // configured max.
            max = ta.getInteger(5, max);
            int p = ta.getInteger(6, 0);
            ta.recycle();
            setProgress(p);
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // The three arrays are sized from the bar count read above, and onSizeChanged and
        // drawVisualizer use the same count.
        visualizerLevels = new float[visualizerBarCount];
        visualizerFrom = new float[visualizerBarCount];
        visualizerTo = new float[visualizerBarCount];
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    private boolean hitTestThumb(float x, float y) {
        // The thumb centre is found on the arc circle, measured clockwise from the top. With
        // progress 0.25 the angle is 90, so cx is centerX plus the radius and cy is centerY, the 3
        // o'clock point. The touch counts as a hit inside a square of side thumbSize around it.
        int angle = (int) (progress * 360);
        float cy = (float) (arcBounds.centerY() - arcBounds.width() / 2.0f * Math.cos(Math.toRadians(angle)));
        float cx = (float) (arcBounds.centerX() + arcBounds.width() / 2.0f * Math.sin(Math.toRadians(angle)));
        float offset = thumbSize / 2.0f;
        return x >= cx - offset
                && x <= cx + offset
                && y >= cy - offset
                && y <= cy + offset;
    }

    private void updateAnimationState() {
        // With all four conditions true, any pending decay is cancelled. Otherwise the decay
        // runnable is restarted, and it reschedules itself until every level is zero or below.
        if (attached && isEnabled() && visualizerEnabled && playing) {
            removeCallbacks(animationRunnable);
        } else {
            // let the bars decay to zero
            removeCallbacks(animationRunnable);
            post(animationRunnable);
        }
    }

    private void drawVisualizer(Canvas canvas) {
        paint.setColor(visualizerColor);
        paint.setStrokeWidth(visualizerBarWidth);
        canvas.save();
        canvas.clipPath(clipPath);
        float start = arcBounds.left + visualizerBarWidth / 2;
        float y = arcBounds.bottom;
        for (int i = 0; i < visualizerBarCount; i++) {
            if (visualizerLevels[i] > 0) {
                // Bar i sits at left + barWidth/2 + (barWidth + spacing) * i and grows upward from
                // the arc's bottom edge by level * arc height.
                float x = start + (visualizerBarWidth + visualizerSpacing) * i;
                canvas.drawLine(x, y, x, y - visualizerLevels[i] * arcBounds.height(), paint);
            }
        }
        canvas.restore();
    }

    private void drawProgress(Canvas canvas) {
        int angle = (int) (progress * 360);
        paint.setStrokeWidth(progressStrokeWidth);

        paint.setColor(progressBackgroundColor);
        // A -90 start angle puts 0 at 12 o'clock. The full 360 sweep is the background ring, and
        // the progress arc is drawn over it.
        canvas.drawArc(arcBounds, -90, 360, false, paint);

        paint.setColor(isEnabled() ? progressColor : 0xff808080);
        canvas.drawArc(arcBounds, -90, angle, false, paint);

        canvas.save();
        // thumbBounds sits at the top centre of the ring (set in onSizeChanged), so rotating the
        // canvas by the progress angle about the centre carries the thumb to the end of the arc.
        canvas.rotate(angle, arcBounds.centerX(), arcBounds.centerY());
        if (thumbDrawable != null) {
            thumbDrawable.setBounds(thumbBounds);
            thumbDrawable.draw(canvas);
        }
        if (iconDrawable != null) {
            iconDrawable.setBounds(thumbBounds);
            iconDrawable.setState(isEnabled() ? SelectorUtils.STATE_ENABLED : SelectorUtils.STATE_DISABLED);
            iconDrawable.draw(canvas);
        }
        canvas.restore();
    }

    private void notifyProgressChanged(boolean fromUser) {
        if (listener != null) {
            // The reported value is truncated: with max 100 and progress 0.457 the listener gets
            // 45.
            listener.onProgressChanged(this, (int) (max * progress), fromUser);
        }
    }

    private void notifyTrackingChanged(boolean tracking) {
        if (listener != null) {
            listener.onTrackingChanged(this, tracking);
        }
    }

    private void setProgressInternal(float set, boolean fromUser) {
        if (set > 1) {
            set = 1;
        } else if (set < 0) {
            set = 0;
        }
        // A redraw is requested only when the value changes, but the listener is told even when
        // the clamped value is unchanged.
        if (this.progress != set) {
            this.progress = set;
            postInvalidate();
        }
        notifyProgressChanged(fromUser);
    }

    /**
     * Returns the signed angle in degrees turned about the ring centre between two touch points.
     * acos of the normalised dot product gives 0 to 180, and the sign comes from the 2D cross
     * product, positive for clockwise on screen with y pointing down. For example, relative to the
     * centre, from (0, -10) to (10, 0) the dot product is 0, giving 90. The cross product is 0*0 -
     * (-10)*10 = 100, so the result is +90, a clockwise quarter turn.
     */
    public float angleBetween(float preX, float preY, float nowX, float nowY) {
        float midX = arcBounds.centerX();
        float midY = arcBounds.centerY();
        preX -= midX;
        nowX -= midX;
        preY -= midY;
        nowY -= midY;
        float denom = (float) Math.sqrt(preX * preX + preY * preY) * (float) Math.sqrt(nowX * nowX + nowY * nowY);
        // A point exactly at the centre gives a zero-length vector, so no turn (0) is returned
        // instead of dividing by zero.
        if (denom == 0) {
            return 0;
        }
        float result = (float) Math.toDegrees((float) Math.acos((preX * nowX + preY * nowY) / denom));
        vectorStart.set(preX, preY);
        vectorEnd.set(nowX, nowY);
        if (vectorStart.x * vectorEnd.y - vectorStart.y * vectorEnd.x < 0) {
            result = -result;
        }
        return result;
    }

    public int getMax() {
        return max;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        updateAnimationState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        updateAnimationState();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isInEditMode() && isEnabled() && visualizerEnabled) {
            drawVisualizer(canvas);
        }
        drawProgress(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A zero width or height leaves the previous geometry unchanged.
        if (w > 0 && h > 0) {
            int maxWidth = w - getPaddingLeft() - getPaddingRight();
            int maxHeight = h - getPaddingTop() - getPaddingBottom();
            // The ring uses the largest centred square inside the padding. It is inset by half the
            // thumb so the thumb never leaves the view. For w 300, h 200, no padding and thumbSize
            // 90, bounds is (50,0,250,200) and arcBounds is (95,45,205,155).
            int size = Math.min(maxWidth, maxHeight);
            int left = getPaddingLeft() + (maxWidth - size) / 2;
            int top = getPaddingTop() + (maxHeight - size) / 2;
            bounds.set(left, top, left + size, top + size);
            arcBounds.set(bounds);
            arcBounds.inset(thumbSize / 2.0f, thumbSize / 2.0f);
            clipPath.reset();
            clipPath.addCircle(arcBounds.centerX(), arcBounds.centerY(), arcBounds.width() / 2, Path.Direction.CW);
            thumbBounds.set(0, 0, thumbSize, thumbSize);
            thumbBounds.offsetTo((int) (arcBounds.centerX() - (thumbSize / 2)), bounds.top);
            // Bars fill the arc width with spacing between them: (110 - 4*2) / 5 = 20.4 px for an
            // arc 110 wide with 5 bars and spacing 2.
            visualizerBarWidth = (arcBounds.width() - (visualizerBarCount - 1) * visualizerSpacing) / visualizerBarCount;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // tracking is set by the hit test, so a press outside the thumb starts no drag and
                // later moves are ignored.
                if (tracking = hitTestThumb(event.getX(), event.getY())) {
                    lastTouch.set(event.getX(), event.getY());
                    notifyTrackingChanged(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    float delta = angleBetween(lastTouch.x, lastTouch.y, event.getX(), event.getY()) / 360.0f;
                    // Steps under 0.005 of a turn (1.8 degrees) are not applied. lastTouch stays
                    // put, so a slow drag still adds up until it passes the threshold.
                    if (Math.abs(delta) > 0.005f) {
                        setProgressInternal(progress + delta, true);
                        lastTouch.set(event.getX(), event.getY());
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (tracking) {
                    notifyTrackingChanged(false);
                }
                tracking = false;
                break;
        }
        // Every event is consumed while enabled, so the view keeps receiving the rest of the
        // gesture even when the press missed the thumb.
        return true;
    }

    public void setOnCircleSeekBarChangeListener(OnCircleSeekBarChangeListener l) {
        this.listener = l;
    }

    public void setPlaying(boolean playing) {
        if (this.playing != playing) {
            this.playing = playing;
            updateAnimationState();
        }
    }

    public void setProgress(int progress) {
        // Float division keeps partial steps: progress 30 with max 120 gives 0.25.
        setProgressInternal((float) progress / max, false);
    }

    public void setProgressBackgroundColor(int progressBackgroundColor) {
        this.progressBackgroundColor = progressBackgroundColor;
        postInvalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        // The visualizer reuses the progress colour at alpha 89 of 255, about 35% opacity.
        this.visualizerColor = Color.argb(89, Color.red(progressColor), Color.green(progressColor), Color.blue(progressColor));
        if (iconDrawable != null) {
            // The icon is wrapped and then tinted with the new colour when enabled and grey when
            // disabled; drawProgress sets the matching state before each draw.
            DrawableCompat.setTintList(iconDrawable = DrawableCompat.wrap(iconDrawable), SelectorUtils.createEnabledColors(this.progressColor, 0xff808080));
        }
        postInvalidate();
    }

    /**
     * Each tick lowers every positive level by 0.05 and redraws, then repeats after 50 ms while
     * any level is still above zero. A full-height bar takes 20 ticks, about one second. Levels
     * may end slightly below zero, and drawing skips those.
     */
    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            boolean allOver = true;
            for (int i = 0; i < visualizerLevels.length; i++) {
                if (visualizerLevels[i] > 0) {
                    visualizerLevels[i] -= 0.05F;
                }
                if (allOver) {
                    allOver = visualizerLevels[i] <= 0;
                }
            }
            postInvalidate();
            if (!allOver) {
                postDelayed(this, 50);
            }
        }
    };

    @Keep
    public void setRandomProgress(float animatedFraction) {
        for (int i = 0; i < visualizerLevels.length; i++) {
            visualizerLevels[i] = visualizerFrom[i] + (visualizerTo[i] - visualizerFrom[i]) * animatedFraction;
        }
        postInvalidate();
    }

    public void setShowVisualizer(boolean showVisualizer) {
        if (visualizerEnabled != showVisualizer) {
            visualizerEnabled = showVisualizer;
            updateAnimationState();
        }
    }
}

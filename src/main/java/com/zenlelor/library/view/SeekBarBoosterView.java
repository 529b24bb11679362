/*
 * Draws a vertical level meter with a draggable thumb and reports progress changes to a listener.
 * onSizeChanged sizes the thumb and centers the track rectangle; onDraw then paints the track,
 * tick lines on both sides, 39 stacked segments lit from the bottom in proportion to progress/max,
 * and finally the thumb. Segment drawing stores trackLength and segmentGap, which drawThumb and
 * touch dragging read later, so those values hold only after a first draw. A press at the thumb's
 * height starts a vertical drag, and moving up raises progress.
 */
package com.zenlelor.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.theme.ThemeApplier;
import app.theme.ThemeStyle;

import com.lb.library.StateSets;

public class SeekBarBoosterView extends View {
    private BoosterListener listener;
    public int max = 100;
    public int progress = 0;
    /**
     * Public; set by a down event inside the thumb's vertical span and cleared by the following up
     * or cancel.
     */
    public boolean touching;
    private int thumbWidth;
    private int thumbHeight;
    /**
     * Set on each drawThumb call and read by isTouchOnThumb, so hit testing uses the thumb
     * position from the last draw.
     */
    private Rect thumbBounds;
    private RectF trackRect;
    private RectF segmentRect;
    /**
     * Height available to the 39 segments, recomputed by every drawSegment call; drawThumb and
     * dragBy use the last value.
     */
    private float trackLength;
    private float segmentGap;
    private Paint paint;
    private Drawable thumbDrawable;
    private int[] gradientColors;
    /**
     * Point of the down event or of the last move that changed progress; drag deltas are measured
     * from it.
     */
    private PointF touchPoint;

    public SeekBarBoosterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarBoosterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        ThemeStyle theme = ThemeApplier.getInstance().getTheme();
        gradientColors = theme.getMaskColors();
        thumbDrawable = theme.getPressedDrawable(context);
        trackRect = new RectF();
        segmentRect = new RectF();
        thumbBounds = new Rect();
        touchPoint = new PointF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // Stroke width only affects the grid lines drawn with drawLines; filled rectangles ignore
        // it.
        paint.setStrokeWidth(2);
    }

    private boolean isTouchOnThumb(MotionEvent event) {
        // Only the vertical extent is checked, so a press anywhere across the width at the thumb's
        // height counts.
        if (event.getY() < thumbBounds.top || event.getY() > thumbBounds.bottom) {
            return false;
        } else {
            return true;
        }
    }

    private boolean dragBy(float dx, float dy) {
        // Scales the drag distance from track length to max and negates it so moving up increases
        // progress; the cast truncates toward zero. Example: max 100, trackLength 400, dy -10
        // gives -2.5, truncated to -2, so progress rises by 2.
        int delta = -(int) (dy * max / trackLength);
        if (delta != 0) {
            setProgressValue(progress + delta, true);
            return true;
        }
        // A move worth less than one unit returns false, so the caller keeps the old touch point
        // and small moves add up until they cross a unit.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawFilledSegments must run before drawThumb because it sets trackLength and segmentGap
        // used for the thumb position; the thumb is drawn last so it sits on top.
        drawTrack(canvas);
        drawGrid(canvas);
        drawFilledSegments(canvas);
        drawThumb(canvas);
    }

    private void drawFilledSegments(Canvas canvas) {
        paint.setColor(0xFF262626);
        paint.setShader(null);
        // Paints all 39 segments in dark grey first as the unlit background.
        drawSegments(canvas, 0, 39, 1.0f);
        setPaintShader(paint);
        float value = (float) progress / max;
        value = Math.max(0, Math.min(1, value));
        // Example: progress 50 of 100 gives 19.5, so positions 0 to 18 are filled fully and
        // position 19 gets half. With valueInt 0 the range 0 to -1 draws nothing.
        value = 39 * value;
        int valueInt = (int) value;
        drawSegments(canvas, 0, valueInt - 1, 1.0f);
        // The partially filled top segment
        value = value - valueInt;
        if (value > 0) {
            // The fraction scales the segment height from its bottom edge, so the partial segment
            // grows upward.
            drawSegments(canvas, valueInt, valueInt, value);
        }
    }

    private void drawTrack(Canvas canvas) {
        paint.setShader(null);
        paint.setColor(Color.BLACK);
        float d = trackRect.width() / 6f;
        canvas.drawRoundRect(trackRect, d, d, paint);
    }

    private void drawSegment(Canvas canvas, int i, float percentage) {
        float segmentWidth = trackRect.width() / 6f;
        segmentGap = segmentWidth / 2;

        // Four gaps are reserved at the ends, and 39 segments with 38 gaps fill the rest exactly.
        // Example: a 60 by 500 track gives segmentWidth 10, gap 5, trackLength 480, w 40 and h =
        // (480 - 190) / 39, about 7.4.
        trackLength = trackRect.height() - 4 * segmentGap;
        float w = segmentWidth * 4;
        float h = (trackLength - 38 * segmentGap) / 39;

        // Index 38 is the bottom segment, whose bottom edge lies at trackLength; each lower index
        // sits one segment plus one gap higher.
        float bottom = trackLength - (39 - i - 1) * (segmentGap + h);
        float top = bottom - h * percentage;
        segmentRect.set(0, top, w, bottom);

        // Centers the column of segments in the view both horizontally and vertically.
        segmentRect.offset((getWidth() - w) / 2, (getHeight() - trackLength) / 2);

        canvas.drawRect(segmentRect, paint);
    }

    private void drawGrid(Canvas canvas) {
        try {
            paint.setShader(null);
            paint.setColor(0x808D9193);
            // 23 lines spaced trackHeight/22 apart run from the track's top edge to its bottom
            // edge.
            int line = 22 + 1;
            float w = trackRect.width() / 6f;
            float h = trackRect.height() / 22f;
            // x8 and x5 lie one segment width outside the track; long ticks extend x1 (five sixths
            // of the track width) further out, short ticks half of that.
            float x1 = trackRect.width() - w;
            float x2 = x1 / 2;
            float x3 = trackRect.left - w - x1;
            float x4 = trackRect.left - w - x2;
            float x5 = trackRect.right + w;
            float x6 = trackRect.right + w + x1;
            float x7 = trackRect.right + w + x2;
            float x8 = trackRect.left - w;
            // Grid lines on both sides of the track; odd lines are shorter
            for (int i = 0; i < line; i++) {
                float y = i * h + trackRect.top;
                float[] temp = {
                        x3,
                        y,
                        x8,
                        y,
                        x5,
                        y,
                        x6,
                        y
                };
                if (i % 2 != 0) {
                    temp[0] = x4;
                    temp[6] = x7;
                }
                // drawLines reads the array as two segments, left (x3,y)-(x8,y) and right
                // (x5,y)-(x6,y).
                canvas.drawLines(temp, paint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawSegments(Canvas canvas, int start, int to, float percentage) {
        // Maps positions counted from the bottom to drawSegment indexes counted from the top, so
        // position 0 is index 38; positions above 38 give negative indexes and are skipped.
        for (int i = 38 - start; i >= 38 - to; i--) {
            if (i < 0) {
                continue;
            }
            drawSegment(canvas, i, percentage);
        }
    }

    private void drawThumb(Canvas canvas) {
        if (thumbDrawable != null) {
            float p = 1 - (float) progress / max;
            // p is 0 at max and 1 at zero progress, so the thumb's top moves down from paddingTop
            // + 2 * segmentGap by up to trackLength.
            int top = (int) (getPaddingTop() + p * trackLength + segmentGap * 2);
            thumbBounds.set(0, 0, thumbWidth, thumbHeight);
            thumbBounds.offsetTo((getWidth() - thumbWidth) / 2, top);
            thumbDrawable.setBounds(thumbBounds);
            if (!isEnabled()) {
                thumbDrawable.setState(StateSets.DISABLED);
            } else {
                thumbDrawable.setState(StateSets.ENABLED);
            }
            thumbDrawable.draw(canvas);
        }
    }

    private void setPaintShader(Paint paint) {
        if (paint != null) {
            // The gradient runs from the track's bottom to its top with colors spread evenly and
            // clamped beyond, so a segment's color depends on its height, not on progress.
            paint.setShader(new LinearGradient(trackRect.right / 2, trackRect.bottom, trackRect.right / 2, trackRect.top,
                    gradientColors, null, Shader.TileMode.CLAMP));
        }
    }

    public void setProgressValue(int progress, boolean user) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        // Nothing happens for an unchanged value, so the listener fires only on real changes.
        if (this.progress != progress) {
            this.progress = progress;
            // Recomputes thumb and track geometry from the current size before redrawing.
            onSizeChanged(getWidth(), getHeight(), 0, 0);
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(this, progress, user);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height from the parent's spec is kept and the width forced to a quarter of it,
        // ignoring the width spec; a height of 800 gives a 200 by 800 view.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(getMeasuredHeight() / 4, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The thumb is 4/6 of the width, with integer division first (w 200
        // gives 132), and a height from the drawable's aspect ratio. Without a thumb drawable the
        // height stays at its previous value.
        thumbWidth = w / 6 * 4;
        if (thumbDrawable != null) {
            thumbHeight = (int) (thumbWidth * ((float) thumbDrawable.getIntrinsicHeight() / thumbDrawable.getIntrinsicWidth()));
        }
        // The track is one third of the content width, shortened
        // by the thumb height and shifted down by half of it.
        float trackWidth = (w - getPaddingLeft() - getPaddingRight()) / 3f;
        float trackHeight = h - getPaddingTop() - getPaddingBottom() - thumbHeight;
        trackRect.set(0, 0, trackWidth, trackHeight);
        // Example: height 800, no padding and thumbHeight 100 give a track 700 high starting at y
        // 50.
        trackRect.offsetTo((w - trackWidth) / 2, getPaddingTop() + thumbHeight / 2f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false leaves the event unconsumed while disabled.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = isTouchOnThumb(event);
                if (touching) {
                    touchPoint.set(event.getX(), event.getY());
                    if (listener != null) {
                        listener.onStartTrackingTouch(this);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    boolean valid = dragBy(event.getX() - touchPoint.x, event.getY() - touchPoint.y);
                    if (valid) {
                        touchPoint.set(event.getX(), event.getY());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Runs even when the press missed the thumb, so onStopTrackingTouch can arrive
                // without a matching onStartTrackingTouch.
                touching = false;
                invalidate();
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        // Every event is consumed while enabled, including presses outside the thumb.
        return true;
    }

    public void setOnSeekBarChangeListener(SeekBarBoosterView.BoosterListener listener) {
        this.listener = listener;
    }

    /**
     * Programmatic setter: clamps like setProgressValue and reports the change with user set to
     * false.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        if (this.progress != progress) {
            setProgressValue(progress, false);
        }
    }

    public interface BoosterListener {
        void onStartTrackingTouch(SeekBarBoosterView seekBar);

        void onProgressChanged(SeekBarBoosterView seekBar, int progress, boolean user);

        void onStopTrackingTouch(SeekBarBoosterView seekBar);
    }
}

/*
 * Draws a vertical effect-strength seek bar whose progress runs from 0 to maxProgress (1000) and
 * is shown while dragging as a signed value from -15 to +15. onSizeChanged works out the thumb and
 * track sizes from the view size and the thumb drawable's aspect ratio. Each frame, drawBackground
 * sets trackRect, which the fill, tick marks, thumb and cached gradient all read. drawThumb then
 * sets thumbRect, which is used for hit-testing and for placing the value text. Vertical drags,
 * setProgress and an ObjectAnimator on the "progress" property all go through updateProgress,
 * which clamps, redraws and notifies the listener. Colours come from the current ThemeApplier
 * theme in the constructor and again in setColorTheme.
 */
package com.zenlelor.library.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Keep;

import app.common.ui.VisualizerStyleable;

import app.theme.ThemeApplier;
import app.theme.ThemeStyle;

import com.lb.library.DisplayUtils;
import com.lb.library.StateSets;

public class SeekBarEffect extends View {
    /**
     * maxProgress is the top of the progress range. updateProgress and the setters keep progress
     * within 0..maxProgress.
     */
    public int maxProgress = 1000, progress = 0;
    public boolean tracking;
    private OnEffectSeekListener listener;
    /**
     * Only one animation runs at a time: each setter cancels this animator before acting.
     */
    private ObjectAnimator progressAnimator;

    private final Rect thumbRect;
    private final RectF tempRect;
    private final RectF trackRect;
    private final PointF touchPoint;

    private final Paint trackPaint;
    private final Paint textPaint;

    private Drawable thumbDrawable;
    /**
     * Final and read once in the constructor, so setColorTheme does not change the gradient; when
     * it is null, drawTrackFill uses plain colours instead.
     */
    private final int[] gradientColors;
    /**
     * Each tick is two lines one strokeWidth apart, tickColorA above and tickColorB below.
     */
    private final int tickColorA, tickColorB;
    private final int strokeWidth;

    private int backgroundColor;//背景颜色
    private int progressColor;//选中之后滑轨的颜色
    private int disabledColor;

    private int minValue;
    private int maxValue;
    private float contentWidth;
    private float contentHeight;
    private float thumbWidth;
    private float thumbHeight;
    private float trackWidth;
    private float trackLength;
    /**
     * The track width and the base of the thumb width. It defaults to 12 dp when styled attributes
     * are present; without attributes it and thumbRatio stay 0.
     */
    private int thumbBaseWidth;
    private float thumbRatio;
    private LinearGradient trackGradient;
    private int markIndex;

    public SeekBarEffect(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarEffect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // Unlike obtainAttributes, obtainStyledAttributes also resolves theme and style
            // values.
            TypedArray a = context.obtainStyledAttributes(attrs, VisualizerStyleable.SeekBarEffect);
            thumbBaseWidth = a.getDimensionPixelOffset(0, DisplayUtils.dp2px(context, 12));
            thumbRatio = a.getFloat(1, 3.4f);
            a.recycle();
        }

        thumbRect = new Rect();
        trackRect = new RectF();
        tempRect = new RectF();

        touchPoint = new PointF();

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DisplayUtils.sp2px(context, 22));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        ThemeStyle theme = ThemeApplier.getInstance().getTheme();
        thumbDrawable = theme.getPressedDrawable(context);

        backgroundColor = theme.getProgressBackgroundColor();
        progressColor = theme.getProgressColor();
        disabledColor = ThemeApplier.getInstance().getTextColor();
        gradientColors = theme.getTrackColors();
        tickColorA = 0xFF19191C;
        tickColorB = 0xFF303033;
        strokeWidth = DisplayUtils.dp2px(context, 1);

        // Progress 0 shows "-15", the midpoint shows "0", and maxProgress shows "+15".
        setRange(-15, 15);
    }

    private boolean onDrag(float dx, float dy) {
        // For example, with maxProgress 1000 and trackLength 500, dy = -3 gives -(int)(-6) = 6.
        // Moves shorter than trackLength / maxProgress give 0, and the caller keeps the old touch
        // point so they add up.
        int delta = -(int) ((dy * maxProgress) / trackLength);
        if (delta != 0) {
            updateProgress(progress + delta, true);
            return true;
        }
        return false;
    }

    /**
     * 渐变色请设置此背景
     */
    private void drawTrackFill(Canvas canvas) {
        if (gradientColors != null) {
            // The gradient is used only when theme colours exist and the view is enabled; a
            // disabled view always uses disabledColor.
            if (isEnabled()) {
                setPaintShader(trackPaint);
            } else {
                trackPaint.setShader(null);
                trackPaint.setColor(disabledColor);
            }
        } else {
            trackPaint.setShader(null);
            trackPaint.setColor(isEnabled() ? progressColor : disabledColor);
        }

        // A maxProgress of 0 or less gives an empty fill.
        float ratio = maxProgress > 0 ? (float) progress / maxProgress : 0;

        tempRect.set(trackRect);
        // The fill grows up from the track bottom. For example, progress 250 of 1000 on a 400 px
        // track starts 100 px above the bottom, truncated to whole pixels.
        tempRect.top = (int) (trackRect.bottom - trackRect.height() * ratio);
        float radius = tempRect.width() / 2;
        canvas.drawRoundRect(tempRect, radius, radius, trackPaint);
    }

    /**
     * 滑轨背景
     */
    private void drawBackground(Canvas canvas) {
        trackPaint.setShader(null);
        trackPaint.setColor(backgroundColor);
        // The track is 5/6 of trackWidth wide, centred horizontally. trackLength is contentHeight
        // - thumbHeight, so centring it vertically leaves half a thumb above and below for the
        // thumb at the ends.
        float w = trackWidth * 5 / 6;
        float x = getPaddingLeft() + (contentWidth - w) / 2;
        float y = getPaddingTop();
        // drawBackground must run first: it is the only place trackRect is set.
        trackRect.set(0, 0, w, trackLength);
        trackRect.offsetTo(x, y + (contentHeight - trackLength) / 2);
        float radius = trackRect.width() / 2f;
        canvas.drawRoundRect(trackRect, radius, radius, trackPaint);
    }

    /**
     * 绘制滑轨两侧的刻度线
     */
    private void drawTicks(Canvas canvas) {
        try {
            trackPaint.setShader(null);
            trackPaint.setStrokeWidth(strokeWidth);
            // With trackWidth 30: yLength is 5 (the gap from the track), long marks reach 20 px
            // further out and short marks 10 px.
            float yLength = trackWidth / 6;
            // 19 lines spaced trackLength / 18 apart run exactly from the track top to the track
            // bottom.
            float gap = trackLength / 18;

            float yTop = trackRect.top;
            float yBottom = trackRect.top + trackPaint.getStrokeWidth();
            float xLeft1 = trackRect.left - yLength;
            float xLeft2 = xLeft1 - (trackWidth - yLength * 2) / 2;
            float xLeft1Offset = xLeft1 - trackWidth + yLength * 2;
            float xRight1 = trackRect.right + yLength;
            float xRight2 = xRight1 + (trackWidth - yLength * 2) / 2;
            float xRight1Offset = xRight1 + trackWidth - yLength * 2;

            float[] buffer1 = new float[8];
            float[] buffer2 = new float[8];
            int toggle = 0;
            for (int i = 0; i < 19; i++) {
                // toggle alternates from 0, so even lines are long (to xLeft1Offset) and odd lines
                // short (to xLeft2).
                if (toggle == 0) {
                    buffer1[0] = xLeft1Offset;
                    buffer1[6] = xRight1Offset;

                    buffer2[0] = xLeft1Offset;
                    buffer2[6] = xRight1Offset;
                } else {
                    buffer1[0] = xLeft2;
                    buffer1[6] = xRight2;

                    buffer2[0] = xLeft2;
                    buffer2[6] = xRight2;
                }
                toggle = 1 - toggle;

                float y = i * gap;
                // buffer1 is the upper line and buffer2 the lower one, one stroke width below,
                // each holding a left segment ending at xLeft1 and a right segment starting at
                // xRight1.
                buffer1[1] = buffer1[3] = buffer1[5] = buffer1[7] = (yTop + y);
                buffer2[1] = buffer2[3] = buffer2[5] = buffer2[7] = (yBottom + y);

                buffer1[2] = xLeft1;
                buffer1[4] = xRight1;

                buffer2[2] = xLeft1;
                buffer2[4] = xRight1;
                trackPaint.setColor(tickColorA);
                canvas.drawLines(buffer1, trackPaint);
                trackPaint.setColor(tickColorB);
                canvas.drawLines(buffer2, trackPaint);
            }
        } catch (Exception e) {
            // A failure while drawing the ticks is printed, and the thumb and text still draw.
            e.printStackTrace();
        }

    }

    /**
     * 绘制数值范围的加减增强量
     */
    private void drawValueText(Canvas canvas) {
        if (tracking) {
            try {
                textPaint.setColor(Color.WHITE);
                String text = getLabelText(progress, maxProgress);
                if (text != null) {
                    float fontHeight = textPaint.getTextSize();
                    // The text is centred on the view's width. Its centre line is 16 px above the
                    // thumb, or just below the top padding if that is lower, so it follows the
                    // thumb without leaving the top.
                    float x = getWidth() / 2f;
                    float y = getPaddingTop() + fontHeight / 2f + 8;
                    float aboveThumbY = thumbRect.top - 16 - fontHeight / 2;
                    canvas.drawText(text, x, DisplayUtils.getTextBaseline(textPaint, Math.max(y, aboveThumbY)), textPaint);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 绘制游标
     */
    private void drawThumb(Canvas canvas) {
        if (thumbDrawable != null) {
            // For example, progress 1000 gives ratio 0 and centres the thumb on trackRect.top,
            // while progress 0 centres it on the track bottom.
            float ratio = 1 - (float) progress / maxProgress;
            float y = trackRect.top + ratio * trackLength;
            float h = thumbHeight;
            thumbRect.set(0, 0, (int) thumbWidth, (int) h);
            thumbRect.offsetTo(
                    (int) (trackRect.left - (thumbWidth - trackRect.width()) / 2),
                    (int) (y - h / 2));
            thumbDrawable.setBounds(thumbRect);
            thumbDrawable.setState(isEnabled() ? StateSets.ENABLED : StateSets.DISABLED);
            thumbDrawable.draw(canvas);
        }
    }

    /**
     * 获取标尺刻度文本
     */
    private String getLabelText(int value, int maxValue) {
        if (minValue == 0 && this.maxValue == 0)
            return null;

        if (minValue >= this.maxValue)
            return null;

        // The int cast truncates toward zero. For example, 750 of 1000 gives 0.75 * 30 - 15 = 7.5,
        // shown as "+7", and 150 gives -10.5, shown as "-10".
        int shown = (int) ((value / (float) maxValue) * (this.maxValue - minValue) + minValue);
        // Positive values get a "+", negatives keep their own "-", and zero is shown plainly.
        return shown > 0 ? "+" + shown : String.valueOf(shown);
    }

    /**
     * 取得当前触点是否在游标内
     *
     * @param event 触摸事件
     */
    private boolean isTouchInThumb(MotionEvent event) {
        // Bounds are inclusive and use thumbRect from the last frame.
        return event.getX() >= thumbRect.left && event.getX() <= thumbRect.right
                && event.getY() >= thumbRect.top && event.getY() <= thumbRect.bottom;
    }

    private void setRange(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    private void setPaintShader(Paint paint) {
        // The gradient is built from the trackRect at first use and reused until onSizeChanged
        // drops it. Its first color is at the bottom.
        if (trackGradient == null) {
            trackGradient = new LinearGradient(trackRect.centerX(), trackRect.bottom, trackRect.centerX(), trackRect.top, gradientColors, null, Shader.TileMode.CLAMP);
        }
        if (paint != null) {
            paint.setShader(trackGradient);
        }
    }

    public int getMarkIndex() {
        return markIndex;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);//滑轨背景
        drawTrackFill(canvas);//渐变色部分 颜色
        drawTicks(canvas);//刻度线
        drawThumb(canvas);//游标
        drawValueText(canvas);//拖动时的数值文本
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This runs on real size changes and also from updateProgress and setColorTheme, which
        // pass the current size. So the thumb height and the gradient follow a new thumb drawable.
        contentWidth = w - getPaddingLeft() - getPaddingRight();
        contentHeight = h - getPaddingTop() - getPaddingBottom();
        thumbWidth = thumbBaseWidth * thumbRatio;
        if (thumbDrawable != null) {
            // The height keeps the thumb drawable's aspect ratio at thumbWidth and is truncated to
            // whole pixels. With no drawable it keeps its previous value.
            thumbHeight = (int) ((thumbDrawable.getIntrinsicHeight() /
                    (float) thumbDrawable.getIntrinsicWidth()) * thumbWidth);
        }
        trackWidth = thumbBaseWidth;
        trackLength = contentHeight - thumbHeight;
        // Dropping the cached gradient makes setPaintShader rebuild it from the new trackRect on
        // the next fill.
        trackGradient = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Dragging starts only when the down lands inside the thumb as last drawn.
                tracking = isTouchInThumb(event);
                if (tracking) {
                    touchPoint.set(event.getX(), event.getY());
                    if (listener != null) {
                        listener.onStartTrackingTouch(this);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // touchPoint moves only when a step was applied, so sub-step movement carries
                // over.
                if (tracking && onDrag(event.getX() - touchPoint.x, event.getY() - touchPoint.y)) {
                    touchPoint.set(event.getX(), event.getY());
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing tracking and invalidating hides the value text. onStopTrackingTouch
                // fires on every up or cancel.
                tracking = false;
                invalidate();
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }

        // Returning true keeps the whole gesture here, even when the down missed the thumb.
        return true;
    }

    //更新进度
    public void updateProgress(int progress, boolean fromUser) {
        // Input is clamped to 0..maxProgress. The redraw and callback happen only for a real
        // change.
        if (progress < 0) {
            progress = 0;
        }

        if (progress > maxProgress) {
            progress = maxProgress;
        }

        if (this.progress != progress) {
            this.progress = progress;
            onSizeChanged(getWidth(), getHeight(), 0, 0);
            invalidate();

            if (listener != null) {
                listener.onProgressChanged(this, progress, fromUser);
            }
        }

    }

    /**
     * A null theme leaves everything as it is. The thumb drawable and colours are re-read, and
     * onSizeChanged recomputes the thumb height for the new drawable.
     */
    public void setColorTheme(ThemeStyle theme) {
        if (theme != null) {
            thumbDrawable = theme.getPressedDrawable(getContext());
            backgroundColor = theme.getProgressBackgroundColor();
            progressColor = theme.getProgressColor();
            disabledColor = ThemeApplier.getInstance().getTextColor();

            onSizeChanged(getWidth(), getHeight(), 0, 0);
            invalidate();
        }
    }

    public void setMarkIndex(int markIndex) {
        this.markIndex = markIndex;
    }

    /**
     * 设置滚动监听器
     */
    public void setOnSeekBarChangeListener(OnEffectSeekListener listener) {
        this.listener = listener;
    }

    @Keep
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }

        if (progress > maxProgress) {
            progress = maxProgress;
        }

        // The value is compared after clamping. The ObjectAnimator in setProgressAnimation calls
        // this method by name on every frame, and @Keep keeps it from being removed.
        if (this.progress != progress) {
            updateProgress(progress, false);
        }
    }

    public void setProgressAnimation(int progress) {
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }

        if (progress < 0) {
            progress = 0;
        }

        if (progress > maxProgress) {
            progress = maxProgress;
        }

        if (this.progress != progress) {
            // The animation runs from the current progress to the clamped target over 1000 ms.
            // Each frame goes through setProgress, so the listener gets fromUser false for every
            // step.
            progressAnimator = ObjectAnimator.ofInt(this, "progress", getProgress(), progress);
            progressAnimator.setDuration(1000);
            progressAnimator.start();
        }
    }

    public void setProgressWithoutAnimation(int progress) {
        // Cancelling first stops a running animation from overwriting the value set here.
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
        setProgress(progress);
    }

    /**
     * 滚动监听器
     */
    public interface OnEffectSeekListener {
        /**
         * 正在滚动时触发
         */
        void onProgressChanged(SeekBarEffect seekBar, int progress, boolean fromUser);

        /**
         * 滚动触摸时触发
         */
        void onStartTrackingTouch(SeekBarEffect seekBar);

        /**
         * 滚动停止时触发
         */
        void onStopTrackingTouch(SeekBarEffect seekBar);
    }

}

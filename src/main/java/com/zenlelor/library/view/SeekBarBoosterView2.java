/*
 * Draws a vertical booster seek bar on the canvas and lets the user drag its marker to change
 * progress. onMeasure works out every size from the measured height, baseSize, scale, padding and
 * the label width. onDraw then paints the layers back to front. Later layers read rects that
 * earlier ones set: drawIndicator sets indicatorRect for the blocks, tick marks, track bar,
 * marker, labels and gradient, and drawHeader sets headerRect for the background and icon. A touch
 * that starts on the marker drags progress vertically, and updateProgress clamps it, redraws and
 * reports to the listener. While dragging, progress is shown as a percentage mapped onto the
 * 0..100 range that the constructor sets.
 */
package com.zenlelor.library.view;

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
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.common.ui.VisualizerStyleable;

import app.theme.ThemeApplier;

import com.lb.library.DisplayUtils;
import com.lb.library.StateSets;

/**
 * 增强器进度条 —— Booster 效果百分比
 */
public class SeekBarBoosterView2 extends View {
    /**
     * Top-to-bottom ruler texts. drawScaleLabels spaces them evenly, with "Max " at the top of the
     * track and "0 " at the bottom. onMeasure takes the entry with the most characters to size the
     * label column.
     */
    private static final String[] labels = {"Max ", "75 ", "50 ", "25 ", "0 "};
    /**
     * 当前滑动值
     */
    public int max = 100, progress = 0;
    /**
     * Set only by an ACTION_DOWN that lands on the marker and cleared on up or cancel;
     * drawValueText shows the percentage only while it is true.
     */
    public boolean dragging;

    private OnBoosterSeekListener listener;
    /**
     * Position where the last drag step was applied. onDrag measures from here, and it only moves
     * once a step is taken, so small moves add up instead of being lost.
     */
    private PointF touchPoint;

    /**
     * Set in drawHeader each frame; drawIcon and drawBarBackground place themselves inside it,
     * offset by thumbInset.
     */
    private Rect headerRect;//header 背景
    private Rect iconRect;//Icon
    private Rect trackRect;//进度横条图片
    /**
     * Bounds of the marker as last drawn; isTouchInMarker hit-tests against it and drawValueText
     * centres the text on it.
     */
    private Rect markerRect;//游标
    /**
     * Black track area set by drawIndicator. It is the origin for the tick blocks, tick marks,
     * labels, track bar, marker and gradient, so drawIndicator must run before all of them.
     */
    private RectF indicatorRect;//指示器
    private RectF tickRect;//一个刻度块
    private RectF trackRectF;//背景 滑块

    private Paint trackPaint;//滑轨绘制
    private Paint labelPaint, valuePaint;
    private Drawable headerDrawable;//header 背景
    /**
     * Theme colours, read once in the constructor. setPaintShader passes null positions, so they
     * are spread evenly from the bottom of the track to the top.
     */
    private int[] gradientColors;//渐变色
    private Drawable iconDrawable;//Icon

    private Drawable trackDrawable, markerDrawable;//进度横条图片, 游标
    /**
     * Width of every tick block and the tickWidth of the side marks; markWidth is baseSize *
     * scale.
     */
    private int baseSize;//基础大小(标尺刻度大小，Icon大小)
    private float scale;//marker的大小为baseSize的scale倍
    private int thumbInset;//刻度背景的间隔
    private int labelGap;//刻度文本到刻度条间的距离
    private float labelWidth;//刻度文本最大宽度
    private int minValue, maxValue;//放大器的最小和最大值（以百分比方式显示）

    //标尺刻度相关
    private int tickCount;//主滑轨的刻度数
    /**
     * Measured height minus top and bottom padding, stored by onMeasure for drawHeader.
     */
    private float contentHeight;//控件内容高度
    private float trackHeight;//主滑轨的高度
    private float innerHeight;//主滑轨 Icon的背景的高度
    private float padding;//刻度背景的padding
    private float trackWidth, innerWidth, thumbWidth, indicatorWidth;
    private float thumbHeight, tickSpacing, markHeight, indicatorHeight, tickHeight, markWidth;
    private int tickWidth, halfTickWidth;

    public SeekBarBoosterView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarBoosterView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // obtainAttributes reads the raw XML values without theme styling. Each getter keeps the
        // current field value when the attribute is absent, so baseSize, thumbInset and labelGap
        // stay 0 and scale falls back to 3.4.
        TypedArray typedArray = context.getResources().obtainAttributes(attrs, VisualizerStyleable.SeekBarBooster);
        if (typedArray != null) {
            max = typedArray.getInt(5, max);
            progress = typedArray.getInt(6, progress);
            headerDrawable = typedArray.getDrawable(2);
            iconDrawable = typedArray.getDrawable(3);
            trackDrawable = typedArray.getDrawable(0);
            markerDrawable = typedArray.getDrawable(8);
            baseSize = typedArray.getDimensionPixelOffset(7, baseSize);
            scale = typedArray.getFloat(9, 3.4f);
            thumbInset = typedArray.getDimensionPixelOffset(4, thumbInset);
            labelGap = typedArray.getDimensionPixelOffset(1, labelGap);
            typedArray.recycle();
        }

        headerRect = new Rect();
        iconRect = new Rect();
        trackRect = new Rect();
        markerRect = new Rect();
        indicatorRect = new RectF();
        tickRect = new RectF();
        trackRectF = new RectF();

        touchPoint = new PointF();
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.FILL);
        // labelPaint keeps the default left alignment, so drawScaleLabels subtracts each text's
        // width itself to right-align the labels against the label column.
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(DisplayUtils.sp2px(context, 12));
        labelPaint.setColor(Color.WHITE);

        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Centre alignment lets drawValueText pass the marker's centre x directly.
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(DisplayUtils.sp2px(context, 16));
        valuePaint.setColor(Color.WHITE);

        gradientColors = ThemeApplier.getInstance().getTheme().getTrackColors();
        // With 0..100, getLabelText turns progress into "+0%" through "+100%".
        setRange(0, 100);
    }

    /**
     * Only vertical movement counts; dx is ignored. Moving up gives a negative dy and so raises
     * progress. For example, with max 100 and trackHeight 400, dy = -10 gives -(int)(-2.5) = 2.
     * The int cast truncates toward zero, so a move shorter than trackHeight / max gives 0 and
     * returns false, and the caller then keeps the old touchPoint.
     */
    private boolean onDrag(float dx, float dy) {
        //取得移动距离与总高度的比率，当前高度 = 比率 * 滚动条总长
        int delta = -(int) ((dy * max) / trackHeight);
        if (delta != 0) {
            updateProgress(progress + delta, true);
            return true;
        }
        return false;
    }

    /**
     * 在刻度文本右侧绘制跟随进度位置的横条图片
     */
    private void drawTrack(Canvas canvas) {
        if (trackDrawable != null) {
            // r is the distance from the top as a fraction, and it uses the same formula as
            // drawMarker, so the bar and the marker share a centre line. For example, progress 25
            // of 100 with trackHeight 400 gives r = 0.75 and a centre 300 px below the track top.
            float r = 1 - (float) progress / max;
            float y = indicatorRect.top + padding + r * trackHeight;
            float w = thumbWidth;
            float h = thumbHeight;
            trackRect.set(0, 0, (int) w, (int) h);
            // The bar is thumbWidth = trackWidth + 2 * labelGap wide and starts at the end of the
            // label column, so it reaches past the header by one labelGap on each side.
            trackRect.offsetTo((int) (getPaddingLeft() + labelWidth), (int) (y - h / 2));
            trackDrawable.setBounds(trackRect);
            trackDrawable.draw(canvas);
        }
    }

    /**
     * 绘制Icon背景的Header图片
     */
    private void drawHeader(Canvas canvas) {
        if (headerDrawable != null) {
            // The header fills the full content height and sits one labelGap to the right of the
            // label column.
            headerRect.set(0, 0, (int) trackWidth, (int) contentHeight);
            headerRect.offsetTo((int) (getPaddingLeft() + labelWidth + labelGap), getPaddingTop());
            headerDrawable.setBounds(headerRect);
            headerDrawable.draw(canvas);
        }
    }

    /**
     * 绘制 Icon
     */
    private void drawIcon(Canvas canvas) {
        if (iconDrawable != null) {
            iconRect.set(0, 0, (int) innerWidth, (int) innerHeight);
            // The icon uses the same inset rect as drawBarBackground; it is drawn later in onDraw,
            // so it covers the blocks and tick marks below it.
            iconRect.offsetTo(headerRect.left + thumbInset, headerRect.top + thumbInset);
            iconDrawable.setBounds(iconRect);
            iconDrawable.draw(canvas);
        }
    }

    /**
     * 绘制标尺内容区域背景
     */
    private void drawBarBackground(Canvas canvas) {
        trackPaint.setShader(null);
        trackPaint.setColor(0xFF262623);
        trackRectF.set(0, 0, (int) innerWidth, (int) innerHeight);
        trackRectF.offsetTo(headerRect.left + thumbInset, headerRect.top + thumbInset);
        // The corner radius grows with the width: a tenth of innerWidth.
        final float r = innerWidth / 10;
        canvas.drawRoundRect(trackRectF, r, r, trackPaint);
    }

    /**
     * 绘制拖拉时 游标指针的百分比文本值
     */
    private void drawValueText(Canvas canvas) {
        // The text is drawn only during a drag, and only when getLabelText returns a string, that
        // is when the range is non-empty.
        if (dragging) {
            try {
                String text = getLabelText(progress, max);
                if (text != null) {
                    float fontHeight = valuePaint.getTextSize();
                    float x = markerRect.right - markerRect.width() / 2f;
                    // y keeps the text below the top padding, and aboveMarkerY places it 24 px above the
                    // marker top. Math.max picks the lower of the two, so the text follows the
                    // marker until it would leave the top.
                    float y = getPaddingTop() + fontHeight / 2f + 8;
                    float aboveMarkerY = markerRect.top - 24 - fontHeight / 2;
                    canvas.drawText(text, x, DisplayUtils.getTextBaseline(valuePaint, Math.max(y, aboveMarkerY)), valuePaint);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 绘制被选中 刻度块 的活动轨 矩形
     */
    private void drawProgressBar(Canvas canvas) {
        //先绘制 非活动轨状态下的 整体刻度块,之后再把 百分比 的刻度替换为渐变色
        trackPaint.setColor(0xFF262626);
        // First every block is painted dark, then the blocks covered by progress are repainted
        // with the gradient.
        trackPaint.setShader(null);
        drawSegments(canvas, 0, tickCount, 1);

        //绘制 百分比范围内的所有刻度区间
        setPaintShader(trackPaint);
        // r is clamped to 0..1. For example, tickCount 40 and progress 37 of 100 give r = 0.37 and
        // index = (int) 14.8 = 14, so blocks 0..13, counted from the bottom, are filled
        // completely.
        float r = Math.max(0, Math.min(1, (float) progress / max));
        int index = (int) (tickCount * r);
        // When index is 0 the range is 0..-1 and drawSegments draws nothing.
        drawSegments(canvas, 0, index - 1, 1);

        //绘制 当前百分比所在刻度块 显示的部分
        float alpha = r * tickCount - index;
        if (alpha > 0) {
            drawSegments(canvas, index, index, alpha);
        }
    }

    /**
     * 绘制活动轨整体黑色背景
     */
    private void drawIndicator(Canvas canvas) {
        trackPaint.setShader(null);
        trackPaint.setColor(Color.BLACK);
        // innerWidth is baseSize + 5 * tickWidth + 4 * padding and the indicator is baseSize + 2 *
        // padding wide. Starting 2.5 tickWidths plus padding in leaves the same 2.5 tickWidths
        // plus padding on the right, so the indicator is centred horizontally.
        float x = trackRectF.left + (tickWidth * 2.5f) + padding;
        // innerHeight is trackHeight + markHeight + 2 * padding, so starting markHeight / 2 down
        // leaves half a marker of room above and below. This keeps the marker inside the
        // background at both ends.
        float y = trackRectF.top + markHeight / 2f;
        indicatorRect.set(0, 0, indicatorWidth, indicatorHeight);
        indicatorRect.offsetTo(x, y);
        final float r = indicatorRect.width() / 6;
        canvas.drawRoundRect(indicatorRect, r, r, trackPaint);
    }

    /**
     * 绘制左右两边的灰色刻度线
     */
    private void drawTickMarks(Canvas canvas) {
        try {

            trackPaint.setShader(null);
            trackPaint.setColor(0xFF8D9193);

            // 23 lines spaced trackHeight / 22 apart run exactly from the track top (Max) to the
            // track bottom (0).
            final float h = trackHeight / 22f;
            final float yOffset = indicatorRect.top + padding;

            final float xLeft1 = indicatorRect.left - padding;
            final float xLeft2 = xLeft1 - tickWidth;

            final float xLeft1Offset = xLeft1 - halfTickWidth;
            final float xRight1 = indicatorRect.right + padding;
            final float xRight2 = xRight1 + tickWidth;

            final float xRight1Offset = xRight1 + halfTickWidth;

            // Eight floats make two segments per drawLines call. The left one runs from buffer[0]
            // to xLeft1 and the right one from xRight1 to buffer[6], so both stay one padding away
            // from the indicator.
            float[] buffer = new float[8];
            for (int i = 0; i < 23; i++) {
                // Even lines reach a full tickWidth out from the indicator and odd lines reach
                // half as far.
                if (i % 2 == 0) {
                    buffer[0] = xLeft2;
                    buffer[6] = xRight2;
                } else {
                    buffer[0] = xLeft1Offset;
                    buffer[6] = xRight1Offset;
                }

                float y = i * h + yOffset;

                buffer[1] = buffer[3] = buffer[5] = buffer[7] = y;
                buffer[2] = xLeft1;
                buffer[4] = xRight1;
                canvas.drawLines(buffer, trackPaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用当前画笔绘制下标范围内的刻度块
     *
     * @param startIndex 开始的下标
     * @param endIndex   截止的下标,包含该项
     * @param ratio      该项刻度块的显示比率
     */
    private void drawSegments(Canvas canvas, int startIndex, int endIndex, float ratio) {
        // Callers count from the bottom (0 = lowest block), while drawSegment counts from the top,
        // so the range is mirrored here. The i >= 0 check drops the -1 produced when endIndex
        // equals tickCount, as in the first call from drawProgressBar.
        for (int i = tickCount - 1 - startIndex; i >= tickCount - 1 - endIndex; i--) {
            if (i >= 0) {
                drawSegment(canvas, i, ratio);
            }
        }
    }

    /**
     * labels = {"Max ", "75 ", "50 ", "25 ", "0 "}
     * 绘制标尺的 文字
     */
    private void drawScaleLabels(Canvas canvas) {
        // The four gaps split trackHeight evenly, so each label is centred on a quarter point of
        // the track.
        float offsetY = trackHeight / (labels.length - 1);
        for (int i = 0; i < labels.length; i++) {
            String label = labels[i];
            float width = labelPaint.measureText(label);
            float x = getPaddingLeft() + labelWidth - width;
            float y = indicatorRect.top + padding + i * offsetY;
            canvas.drawText(label, x, DisplayUtils.getTextBaseline(labelPaint, y), labelPaint);
        }
    }

    /**
     * 绘制右侧的游标控件
     */
    private void drawMarker(Canvas canvas) {
        if (markerDrawable != null) {
            // When progress is max, r is 0 and the marker is centred on the track top. When
            // progress is 0, it is centred on the track bottom.
            float r = 1 - (float) progress / max;
            float y = indicatorRect.top + padding + r * trackHeight;
            float h = markHeight;
            markerRect.set(0, 0, (int) markWidth, (int) h);
            markerRect.offsetTo(
                    (int) (indicatorRect.left - (markWidth - indicatorRect.width()) / 2),
                    (int) (y - h / 2));
            markerDrawable.setBounds(markerRect);
            // The drawable state follows isEnabled, so a state-list marker can show a disabled
            // look.
            markerDrawable.setState(isEnabled() ? StateSets.ENABLED : StateSets.DISABLED);
            markerDrawable.draw(canvas);
        }
    }

    /**
     * 获取游标文本
     */
    private String getLabelText(int value, int maxValue) {
        // The maxValue parameter is the progress range, and this.maxValue is the top of the
        // display range. Both checks return null for an empty or inverted display range, and
        // drawValueText then draws nothing.
        if (minValue == 0 && this.maxValue == 0)
            return null;

        if (minValue >= this.maxValue)
            return null;

        // This maps linearly and truncates. For example, progress 37 of 100 with range 0..100
        // gives "+37%".
        return "+" + (int) ((value / (float) maxValue) * (this.maxValue - minValue) + minValue) + "%";
    }

    /**
     * 取得当前触点是否在游标内
     *
     * @param event 触摸事件
     */
    private boolean isTouchInMarker(MotionEvent event) {
        // Bounds are inclusive and use markerRect from the last frame; before the first draw it is
        // all zeros.
        return event.getX() >= markerRect.left && event.getX() <= markerRect.right
                && event.getY() >= markerRect.top && event.getY() <= markerRect.bottom;
    }

    private void setRange(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * 设置刻度块的纵向渐变色
     */
    private void setPaintShader(Paint paint) {
        if (paint != null) {
            // A new gradient is built on every call. It runs up the indicator interior from the
            // bottom (the first colour) to the top (the last colour), and CLAMP holds the end
            // colours beyond that.
            paint.setShader(new LinearGradient(
                    indicatorRect.left + padding,
                    indicatorRect.bottom - padding,
                    indicatorRect.left + padding,
                    indicatorRect.top + padding,
                    gradientColors, null, Shader.TileMode.CLAMP));
        }
    }

    /**
     * 绘制一个刻度块
     *
     * @param index  坐标
     * @param ratio  刻度块 的显示比率
     */
    private void drawSegment(Canvas canvas, int index, float ratio) {
        float bottom = trackHeight - (tickCount - index - 1) * (tickHeight + tickSpacing);
        float top = bottom - tickHeight * ratio;
        tickRect.set(0, top, baseSize, bottom);
        tickRect.offset(indicatorRect.left + padding, indicatorRect.top + padding);
        canvas.drawRect(tickRect, trackPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawHeader(canvas);//绘制Icon背景的Header图片
        drawBarBackground(canvas);//绘制标尺内容区域背景
        drawIndicator(canvas);//绘制活动轨整体黑色背景
        drawProgressBar(canvas);//绘制被选中刻度线的 颜色渐变效果(活动轨)
        drawTickMarks(canvas);//绘制左右两边的灰色刻度线
        drawTrack(canvas);//绘制跟随进度位置的横条图片
        drawIcon(canvas);//绘制 Icon
        drawMarker(canvas);//绘制右侧的游标控件
        drawScaleLabels(canvas);//labels = {"Max ", "75 ", "50 ", "25 ", "0 "}，刻度文本
        drawValueText(canvas);//绘制拖拉时 游标指针的百分比文本值
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets the height from the spec. The width it gives is replaced by
        // setMeasuredDimension at the end.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        if (labelPaint != null) {
            String text = "";
            for (String item : labels) {
                if (item.length() > text.length()) {
                    text = item;
                }
            }
            labelWidth = labelPaint.measureText(text);
        }

        markWidth = baseSize * scale;//游标marker宽度设置为标尺刻度的 scale 倍
        if (markerDrawable != null) {
            // markHeight keeps the marker drawable's aspect ratio at markWidth and is truncated to
            // whole pixels. With no marker drawable it keeps its previous value.
            markHeight = (int) ((markerDrawable.getIntrinsicHeight() /
                    (float) markerDrawable.getIntrinsicWidth()) * markWidth);//保持 marker Icon宽高比例不变
        }

        //每个刻度块的高度
        tickHeight = DisplayUtils.dp2px(getContext(), 4);

        //刻度块的padding 用于标尺轮廓线和内部活动线直接的 空隙使用
        padding = DisplayUtils.dp2px(getContext(), 4);

        //刻度块之间的 刻度间隔
        tickSpacing = DisplayUtils.dp2px(getContext(), 2);

        tickWidth = baseSize;
        // Integer division, so an odd tickWidth rounds the half-length marks down.
        halfTickWidth = tickWidth / 2;

        //主滑轨高度 = 内容高度 - 游标高度 - 上下间隔 - 上下padding
        trackHeight = contentHeight - markHeight - thumbInset * 2 - padding * 2;

        //刻度总个数 = （trackHeight + tickSpacing）/ (tickHeight + tickSpacing)
        tickCount = (int) ((trackHeight + tickSpacing) / (tickHeight + tickSpacing));

        //计算此时剩余的空隙高度
        float offset = trackHeight - (tickCount * (tickHeight + tickSpacing) - tickSpacing);

        //重新分配刻度空隙
        if (offset > 0) {
            // The leftover height is spread over the spacing. For example, with trackHeight 410,
            // tickHeight 10 and tickSpacing 5: tickCount = (int)(415 / 15) = 27, offset = 410 -
            // 400 = 10, and the spacing grows by 10 / 27 ≈ 0.37 px.
            tickSpacing += offset / tickCount;
        }

        indicatorWidth = baseSize + padding * 2;
        indicatorHeight = trackHeight + padding * 2;

        // The inner area holds the indicator, 2.5 tickWidths of side marks on each side, and
        // padding gaps between them.
        innerWidth = baseSize + tickWidth * 5 + padding * 4;
        trackWidth = innerWidth + thumbInset * 2;
        innerHeight = contentHeight - thumbInset * 2;
        thumbWidth = trackWidth + labelGap * 2;
        // The track bar keeps a fixed 36:1 ratio: a 360 px wide bar is 10 px tall.
        thumbHeight = (thumbWidth / 360 * 10);

        this.contentHeight = contentHeight;

        // The width is computed here and ignores the width spec: horizontal padding plus label
        // column plus two label gaps plus the header.
        setMeasuredDimension((int) (trackWidth + labelWidth + labelGap * 2 + getPaddingLeft() + getPaddingRight()), getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Layout is computed in onMeasure, so this only calls the superclass; updateProgress also
        // calls it before invalidating.
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled view returns false, so the touch goes to other handlers.
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only when the down lands inside the marker as last drawn; touches
                // elsewhere are taken but move nothing.
                dragging = isTouchInMarker(event);
                if (dragging) {
                    touchPoint.set(event.getX(), event.getY());
                    if (listener != null) {
                        listener.onStartTrackingTouch(this);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // touchPoint advances only when onDrag applied a step, so movement below one step
                // carries over to the next move event.
                if (dragging && onDrag(event.getX() - touchPoint.x, event.getY() - touchPoint.y)) {
                    touchPoint.set(event.getX(), event.getY());
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // invalidate hides the value text. onStopTrackingTouch fires on every up or
                // cancel, including gestures that never started a drag.
                dragging = false;
                invalidate();
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }

        // Returning true keeps this view receiving the whole gesture, even when the down missed
        // the marker.
        return true;
    }

    /**
     * 自定义更新一下进度
     */
    public void updateProgress(int progress, boolean dragging) {
        // Out-of-range input is clamped to 0..max. The listener and a redraw fire only when the
        // clamped value differs from the current one.
        if (progress < 0) {
            progress = 0;
        }

        if (progress > max) {
            progress = max;
        }

        if (this.progress != progress) {
            this.progress = progress;
            onSizeChanged(getWidth(), getHeight(), 0, 0);
            invalidate();

            if (listener != null) {
                // The dragging argument is passed as fromUser: true from onDrag, false from
                // setProgress.
                listener.onProgressChanged(this, progress, dragging);
            }
        }
    }

    /**
     * 设置滚动监听器
     */
    public void setOnSeekBarChangeListener(OnBoosterSeekListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }

        if (progress > max) {
            progress = max;
        }

        // setProgress clamps and compares here too, then hands off with fromUser false.
        if (this.progress != progress) {
            updateProgress(progress, false);
        }
    }

    /**
     * 滚动监听器
     */
    public interface OnBoosterSeekListener {
        /**
         * 正在滚动时触发
         */
        void onProgressChanged(SeekBarBoosterView2 seekBar, int progress, boolean fromUser);

        /**
         * 滚动触摸时触发
         */
        void onStartTrackingTouch(SeekBarBoosterView2 seekBar);

        /**
         * 滚动停止时触发
         */
        void onStopTrackingTouch(SeekBarBoosterView2 seekBar);
    }

}

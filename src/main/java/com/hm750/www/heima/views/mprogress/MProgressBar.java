/*
 * Draws a rounded bar: a full-width grey track, then a green fill whose width is the clamped
 * curNum times the view width. setCurNum stores the value and invalidates, so the next draw uses
 * it.
 */
package com.hm750.www.heima.views.mprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 众筹进度条：灰色底条上画出 curNum（0~1）比例的绿色进度
 */
public class MProgressBar extends View {

    private Paint bgPaint;
    private Paint progressPaint;
    private float curNum;
    /**
     * Reused by every onDraw for both the track and the fill, so drawing allocates no rectangle.
     */
    private RectF rect = new RectF();

    public MProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public MProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(0xffeeeeee);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(0xff38913e);
    }

    /**
     * 设置进度，0~1（超过 1 按满格画）
     */
    public void setCurNum(float curNum) {
        this.curNum = curNum;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight();
        // Half the height as the corner radius gives each end a full semicircle.
        float radius = height / 2;
        rect.set(0, 0, getWidth(), height);
        canvas.drawRoundRect(rect, radius, radius, bgPaint);
        // Negative values draw an empty track and values above 1 draw a full one. NaN stays NaN
        // through both calls, fails the check below and draws no fill. Example: width 200 with
        // curNum 0.25 gives a fill 50 wide.
        float fraction = Math.max(0, Math.min(1, curNum));
        if (fraction > 0) {
            rect.set(0, 0, getWidth() * fraction, height);
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
    }
}

/*
 * A TextView that draws a radio-style marker centred over its normal content: a stroked ring whose
 * radius is half the view's smaller side and, when selected, a filled disc a third of that side.
 * The selection state lives in its own field, and setSelected invalidates so onDraw repaints with
 * the new state.
 */
package com.hm750.www.heima.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.hm750.www.heima.util.CommonUtils;

public class MSelectedRedio extends TextView {
    private Paint strokePaint;
    private Paint fillPaint;
    private int strokeWidth;
    private int strokeColor;
    private int fillColor;
    private boolean selected;

    public MSelectedRedio(Context context) {
        super(context);
        initPaints(context);
    }

    public MSelectedRedio(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    private void initPaints(Context context) {
        strokeColor = 0xffEFEFEF;
        fillColor = 0xff4EA45D;
        // The stroke width is 1 dp, converted to pixels by CommonUtils.dpToPx.
        strokeWidth = CommonUtils.dpToPx(context, 1.0F);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float strokeRadius;
        float fillRadius;
        // Radii come from the smaller side so the circles fit; e.g. a 48×30 view gives ring radius
        // 15 and disc radius 10 at centre (24, 15), with integer division dropping fractions
        // before conversion to float.
        if (width < height) {
            strokeRadius = width / 2;
            fillRadius = width / 3;
        } else {
            strokeRadius = height / 2;
            fillRadius = height / 3;
        }
        float cX = width / 2;
        float cY = height / 2;
        canvas.drawCircle(cX, cY, strokeRadius, strokePaint);
        if (selected) {
            canvas.drawCircle(cX, cY, fillRadius, fillPaint);
        }
    }

}

/*
 * Draws a filled or outlined circle centred behind the view's text, as a small badge dot. onDraw
 * paints the circle first and the TextView text after it, so the text sits on top; the setters
 * change the one shared paint or the radius and invalidate to redraw.
 */
package com.hm750.www.heima.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * @Function 做红点提示
 */
public class CircleBgTextView extends TextView {


    private Paint paint;
    private int circleColor;
    private int radius;
    public CircleBgTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }
    public CircleBgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();

    }
    public CircleBgTextView(Context context) {
        super(context);
        initPaint();

    }

    /**
     * initPaint is called only from the constructors, while circleColor is still 0, so the paint
     * starts red until a setter changes it.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        if (circleColor!=0){
            paint.setColor(circleColor);
        }else{
            paint.setColor(Color.RED);
        }
    }

    /**
     * 设置空心圆
     */
    public void setHollowCircle() {
        paint.setStyle(Style.STROKE);
        invalidate();
    }

    /**
     * 设置实心圆
     */
    public void setFillCircle() {
        paint.setStyle(Style.FILL);
        invalidate();
    }

    /**
     * 设置圆的颜色
     */
    public void setCircleColor(int circleColor) {
        if (paint!=null){
            this.circleColor = circleColor;
            paint.setColor(this.circleColor);
            invalidate();
        }

    }

    public void setRedTextColor(int color,int radiu){
        this.radius=radiu;
        paint.setColor(color);
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        //获得中心点X
        float cX = getWidth() / 2.0F;
        //获得中心点Y
        float cY = getHeight() / 2.0F;
        //计算半径，setRedTextColor 给了半径时用它
        float r = radius > 0 ? radius : getWidth() / 2;
        // With no radius set the circle uses half the width in integer division: a 25 px wide view
        // gets radius 12.
        canvas.drawCircle(cX, cY, r, paint);
        super.onDraw(canvas);
    }

}

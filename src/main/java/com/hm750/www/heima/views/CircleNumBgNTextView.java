/*
 * Paints a rounded-rectangle badge background, with an optional stroked border, behind a count
 * shown as TextView text. Colours, border width and corner radius live in fields and two Paint
 * objects; each setter updates them and invalidates, and onDraw reads them on the next pass. With
 * no corner radius set the shape is a pill whose corner radius is half the height. The background
 * is drawn before super.onDraw so the text stays on top.
 */
package com.hm750.www.heima.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * @Function 推送消息数量
 */
public class CircleNumBgNTextView extends TextView {
    private int paintColor,boundColor;
    private float boundWidth;
    private Paint fillPaint,boundPaint;
    private int round;
    private float fillRadius,boundRadius;
    private RectF fillRect,boundRect;
    DrawFilter drawFilter ;

    public CircleNumBgNTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }
    public CircleNumBgNTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }
    public CircleNumBgNTextView(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        paintColor=0x60ff0000;
        boundColor=Color.WHITE;
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(paintColor);
        fillPaint.setStyle(Style.FILL);
        fillRect = new RectF();
        boundRect = new RectF();

        boundPaint = new Paint();
        boundPaint.setAntiAlias(true);
        boundPaint.setColor(boundColor);
        boundPaint.setStyle(Style.STROKE);
        // boundWidth is still 0 here, so no border is drawn until setBoundWidth gives a positive
        // width.
        boundPaint.setStrokeWidth(boundWidth);


        //使图形变得平滑
        drawFilter = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * 设置实心图形的颜色
     * @param color
     */
    public void setPaintColor(int color) {
        this.paintColor = color;
        fillPaint.setColor(color);
        invalidate();
    }
    /**
     * 设置空心边框的颜色
     * @param color
     */
    public void setBoundColor(int color) {
        this.boundColor = color;
        boundPaint.setColor(color);
        invalidate();
    }
    /**
     * 设置空心边框的宽度
     * @param width
     */
    public void setBoundWidth(float width) {
        this.boundWidth = width;
        boundPaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * 异形背景，任意角度圆角
     * @param round
     */
    public void setRound(int round) {
        // A value of 0 or less is ignored, so once a positive radius is set the view keeps fixed
        // corners instead of the pill shape.
        if(round>0){
            this.round = round;
            invalidate();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        try{
            int cWidth = getWidth();
            int cHeight = getHeight();

            //使图形变得平滑
            canvas.setDrawFilter(drawFilter);

            if(round<=0) {
                // Integer division: a height of 25 gives a radius of 12.
                fillRadius = cHeight/2; //获得背景圆角的半径
                if (fillRadius>0) {
                    if(boundWidth>0){
                        // Example: height 40 and border 4 give fill radius 16 and border radius
                        // 18; the border rect is inset by half the stroke (2 px) so the whole
                        // stroke stays inside the view, and the fill rect by the full stroke (4
                        // px) so it sits inside the border.
                        fillRadius = (cHeight-boundWidth*2)/2; //获取填充的圆角
                        boundRadius = (cHeight-boundWidth)/2; //边界的圆角
                        //绘制边框
                        boundRect.set(boundWidth/2,boundWidth/2,cWidth-boundWidth/2,cHeight-boundWidth/2);
                        canvas.drawRoundRect(boundRect, boundRadius, boundRadius, boundPaint);
                        //绘制圆形背景
                        fillRect.set(boundWidth,boundWidth,cWidth-boundWidth,cHeight-boundWidth);
                        canvas.drawRoundRect(fillRect, fillRadius, fillRadius, fillPaint);
                    }else{
                        //绘制圆形背景
                        fillRect.set(0,0,cWidth,cHeight);
                        canvas.drawRoundRect(fillRect, fillRadius, fillRadius, fillPaint);
                    }

                }
            }else{
                //绘制圆形背景
                fillRect.set(0,0,cWidth,cHeight);
                canvas.drawRoundRect(fillRect, round, round, fillPaint);
                // In fixed-corner mode the fill covers the whole view and the border is drawn over
                // its edge.
                if(boundWidth>0){
                    boundRect.set(boundWidth/2,boundWidth/2,cWidth-boundWidth/2,cHeight-boundWidth/2);
                    canvas.drawRoundRect(boundRect, round, round, boundPaint);
                }
            }
        }catch(Exception e){
            // A drawing error is only printed, and the text below is still drawn.
            e.printStackTrace();
        }
        super.onDraw(canvas);
    }

}

/*
 * Draws a crop mask over the picture. Four translucent dark rectangles surround the largest
 * centered square, and a white outline is drawn on that square.
 */
package com.hm750.www.heima.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 裁剪图片时盖在 ZoomImageView 上的遮罩：居中的正方形（ZoomImageView.exportImage 保留的区域）
 * 透明并描边，其余部分变暗
 */
public class PicCoverView extends View {

    private Paint maskPaint;
    private Paint framePaint;

    public PicCoverView(Context context) {
        super(context);
        initPaint();
    }

    public PicCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        maskPaint = new Paint();
        // Alpha 0x99 leaves the picture visible under the dark mask.
        maskPaint.setColor(0x99000000);
        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
        framePaint.setColor(0xffffffff);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int side = Math.min(width, height);
        int left = (width - side) / 2;
        // Example: a 1080 x 1500 view gives side 1080, left 0, top 210, right 1080 and bottom
        // 1290. The side strips are then zero wide, so only the top and bottom are darkened.
        int top = (height - side) / 2;
        int right = left + side;
        int bottom = top + side;
        // 正方形上下左右四块变暗
        canvas.drawRect(0, 0, width, top, maskPaint);
        canvas.drawRect(0, bottom, width, height, maskPaint);
        canvas.drawRect(0, top, left, bottom, maskPaint);
        canvas.drawRect(right, top, width, bottom, maskPaint);
        // The outline's edges run through the square's last pixel column and row (right - 1,
        // bottom - 1) rather than past them.
        canvas.drawRect(left, top, right - 1, bottom - 1, framePaint);
    }
}

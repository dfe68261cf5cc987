/*
 * Displays one bitmap through a Matrix and lets the user pan it with one finger and pinch-scale it
 * with two. Touch handling only records deltas, spacing ratios and touchMode, then calls
 * invalidate. onDraw picks a draw routine by touchMode, and that routine applies the change and
 * writes back scale, trans_x/trans_y and bitWidth/bitHeight for the next step. The first draw fits
 * the image and sets base, which the pinch limits are measured against. exportImage renders the
 * current matrix into a view-sized bitmap, crops it and saves it, so it needs a layout and a
 * loaded bitmap first.
 */
package com.hm750.www.heima.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.hm750.www.heima.util.BitmapUtils;
import com.hm750.www.heima.util.FileUtils;
import com.hm750.www.heima.util.Logger;

/**
 * Description:支持缩放、平移、裁剪操作的自定义View
 */
public class ZoomImageView extends View {
    private Bitmap bitmap;


    private Matrix matrix = new Matrix();

    /**
     * -1 marks that no drag is in progress; the next one-finger move then starts from its own
     * position.
     */
    private float lastX = -1;
    private float lastY = -1;
    private float midX;
    private float midY;
    /**
     * Absolute scale of the bitmap; base holds the fit scale chosen by drawInitial.
     */
    private float scale;
    /**
     * Top-left corner of the drawn image in view pixels, kept between draws.
     */
    private float trans_x;
    private float trans_y;
    /**
     * Movement since the previous touch event, applied by drawDragged.
     */
    private float dx;
    private float dy;
    private int touchMode;//1:初始绘制,2:放大,3:缩小,4:平移
    private double lastFingerSpacing;
    /**
     * Drawn image size in px after the last scale or fit; drawScaled reads the previous value to
     * decide whether to center.
     */
    private float bitWidth;
    private float bitHeight;
    private float base;
    /**
     * Ratio of the last applied pinch step, reused by drawScaled to anchor the zoom on the finger
     * midpoint.
     */
    private float tar_scale;
    private boolean enableZoom;
    private Context context;

    public ZoomImageView(Context context) {
        super(context);
        this.context = context;
        touchMode = 1;
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        touchMode = 1;
    }

    public void setImageBitmap(Bitmap bitmap) {
        // touchMode is not reset, so drawInitial fits the new bitmap only while touchMode is still
        // 1.
        this.bitmap = bitmap;
        invalidate();
    }

    public void setImageDrawable(Drawable drawable) {
        // Other drawable types are ignored, and the current bitmap stays.
        if(drawable instanceof BitmapDrawable) {
            setImageBitmap(((BitmapDrawable) drawable).getBitmap());
        }
    }

    public void setImageResource(int resId) {
        setImageDrawable(getContext().getResources().getDrawable(resId));
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The cached size is refreshed only on layout changes; before the first layout, both
        // values are 0.
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }
    private int viewWidth;
    private int viewHeight;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float t_x;
        float t_y;
        // Gestures are read only while enableZoom is false; returning true in both cases keeps the
        // view receiving the rest of each gesture.
        if (!enableZoom) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                    // Resetting to -1 stops the next drag from jumping by the distance moved since
                    // this finger lifted.
                    lastX = -1;
                    lastY = -1;
                    break;
//被拖动，平移
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 1) {
                        t_x = event.getX();
                        t_y = event.getY();
                        if (lastX == -1 && lastY == -1) {
                            lastX = t_x;
                            lastY = t_y;
                        }
                        touchMode = 4;
                        // Per-event delta: a move from (100, 50) to (110, 45) gives dx 10 and dy
                        // -5, which drawDragged adds to the stored offset.
                        dx = t_x - lastX;
                        dy = t_y - lastY;
                        invalidate();
                        lastX = t_x;
                        lastY = t_y;
//被拖动，缩放
                    } else if (event.getPointerCount() == 2) {
                        updateMidPoint(event);
                        double fingerSpacing = spacing(event);
                        if (fingerSpacing > lastFingerSpacing) {
                            touchMode = 2;
                        } else {
                            touchMode = 3;
                        }
                        // Growing stops once scale reaches 20 × base, and shrinking stops once it
                        // reaches base / 2. The check runs before each step, so the last step may
                        // pass the bound.
                        if ((touchMode == 2 &&
                                scale < base * 20) || (touchMode == 3 &&
                                scale > base / 2)) {
                            // With a spacing of 300 after 200, tar_scale is 1.5 and scale grows by
                            // half.
                            tar_scale = (float) (fingerSpacing / lastFingerSpacing);
                            scale *= tar_scale;
                            invalidate();
                            // Updated only when a step is applied, so while scale is at a limit
                            // the ratio keeps measuring from the last applied spacing.
                            lastFingerSpacing = fingerSpacing;
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Seeds the spacing when the second finger lands, so the first pinch step
                    // compares against the starting gap.
                    if (event.getPointerCount() == 2)
                        lastFingerSpacing = spacing(event);
                    break;
//离开屏幕
                case MotionEvent.ACTION_POINTER_UP:
                    // When one of two fingers lifts, clearing the drag anchor makes the remaining
                    // finger start a fresh pan.
                    if (event.getPointerCount() == 2) {
                        lastX = -1;
                        lastY = -1;
                    }
                    break;
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // Modes 2 to 4 draw and return; for the other modes, the bitmap is drawn after the
            // switch with the matrix as it stands.
            switch (touchMode) {
                case 1:
                    drawInitial(canvas);
                    break;
                case 2:
                case 3:
                    drawScaled(canvas);
                    return;
                case 4:
                    drawDragged(canvas);
                    return;
                default:
                    break;
            }
            if (bitmap != null){
                canvas.drawBitmap(bitmap, matrix, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawScaled(Canvas canvas) {
        float t_x;
        float t_y;
        matrix.reset();
        matrix.postScale(scale, scale);
        float scaledWidth = bitmap.getWidth() * scale;
        float scaledHeight = bitmap.getHeight() * scale;
        // Decided from the size before this step: an image narrower than the view is centered on
        // that axis; otherwise it is scaled around the finger midpoint and clamped.
        if (bitWidth < viewWidth) {
            t_x = (viewWidth - scaledWidth) / 2;
        } else {
            // Keeps the point under the midpoint fixed: with trans_x -100, midX 200 and tar_scale
            // 1.5, t_x = -150 - 100 = -250.
            t_x = trans_x * tar_scale + midX * (1 - tar_scale);
            // Clamping removes a gap at either edge: with viewWidth 1000 and scaledWidth 1100,
            // -250 becomes 1000 - 1100 = -100, which aligns the right edges.
            if (t_x > 0)
                t_x = 0;
            else if ((viewWidth - t_x)
                    > scaledWidth)
                t_x = viewWidth - scaledWidth;
        }
        if (bitHeight < viewHeight) {
            t_y = (viewHeight - scaledHeight)
                    / 2;
        } else {
            t_y = trans_y * tar_scale + midY * (1 - tar_scale);
            if (t_y > 0)
                t_y = 0;
            else if ((viewHeight - t_y)
                    > scaledHeight)
                t_y = viewHeight - scaledHeight;
        }
        matrix.postTranslate(t_x, t_y);
        // Stored so that the next step and exportImage start from this placement.
        trans_x = t_x;
        trans_y = t_y;
        bitWidth = scaledWidth;
        bitHeight = scaledHeight;
        canvas.drawBitmap(bitmap, matrix, null);
    }

    private void drawDragged(Canvas canvas) {
        matrix.reset();
        // Adds the pending delta to the stored offset and keeps the current scale.
        float t_x = trans_x + dx;
        float t_y = trans_y + dy;
        matrix.postScale(scale, scale);
        matrix.postTranslate(t_x, t_y);
        trans_x = t_x;
        trans_y = t_y;
        if (bitmap != null)
            canvas.drawBitmap(bitmap, matrix, null);
    }

    private void drawInitial(Canvas canvas) {
        if (bitmap != null) {
            Logger.info("msg","initBitmap"+trans_y);
            matrix.reset();
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            Logger.info("msg","initBitmapw"+w+"h"+h);
            // An image that fits is centered at its own size, with base 1.
            if (w <= viewWidth && h <= viewHeight) {
                float t_x = (viewWidth - bitmap.getWidth()) / 2f;
                float t_y = (viewHeight - bitmap.getHeight()) / 2f;
                matrix.postTranslate(t_x, t_y);
                trans_x = t_x;
                trans_y = t_y;
                base = 1;
                scale = 1;
                bitWidth = w;
                bitHeight = h;
            } else {
                // Otherwise the axis with more overflow in pixels is fitted. With a 1000x800 view
                // and a 2000x1000 bitmap, an overflow of 1000 beats 200, so fitScale = 0.5, the
                // image draws at 1000x500 and t_y = (800 - 500) / 2 = 150.
                if (w - viewWidth >
                        h - viewHeight) {
                    float fitScale = (float) viewWidth / (w * 1f);
                    matrix.postScale(fitScale, fitScale);
                    float t_y = (viewHeight - h * fitScale) / 2f;
                    matrix.postTranslate(0, t_y);
                    trans_x = 0;
                    trans_y = t_y;
                    base = fitScale;
                    scale = fitScale;
                } else {
                    float fitScale = (float) viewHeight / (h * 1f);
                    matrix.postScale(fitScale, fitScale);
                    float t_x = (viewWidth - w * fitScale) / 2f;
                    matrix.postTranslate(t_x, 0);
                    trans_x = t_x;
                    trans_y = 0;
                    base = fitScale;
                    scale = fitScale;
                }
                bitWidth = w * base;
                bitHeight = h * base;
            }
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    public void clearImage() {
        // Only drops the reference; it does not request a redraw.
        if (bitmap != null) {
            bitmap = null;
        }
    }


    public String exportImage(boolean isSave) {

        Logger.info("msgmsg", "trans_x" + trans_x + "trans_y" + trans_y + "tar" + scale
                + "sw" + getMeasuredWidth() + "sh" + getMeasuredHeight() + "w" + viewWidth + "h" + viewHeight);
        Canvas canvas = new Canvas();
        // Drawing with the on-screen matrix into a view-sized bitmap makes the export match what
        // is shown, with transparent pixels outside the image.
        Bitmap exportBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(exportBitmap);
        canvas.drawBitmap(bitmap, matrix, null);
        canvas.setBitmap(null);
        if (isSave) {
            int w = viewWidth;
            int h = viewHeight;
            int x = 0;
            int y = 0;
            // A positive offset means an empty margin before the image on that axis. The crop
            // starts at the image and ends at its far edge or the view's, whichever comes first.
            if (trans_x > 0) {
                // With viewWidth 1000, trans_x 150 and bitWidth 700, the crop starts at x 150 and
                // is min(850, 700) = 700 px wide.
                w = (int) Math.min(viewWidth - trans_x, bitWidth);
                x = (int) trans_x;
            }
            if (trans_y > 0) {
                h = (int) Math.min(viewHeight - trans_y, bitHeight);
                y = (int) trans_y;
            }
            if (exportBitmap != null) {
                exportBitmap = BitmapUtils.cutBitmap(exportBitmap, x, y, w, h);
            }
        }
        int targetWidth = exportBitmap.getWidth();
        int targetHeight = exportBitmap.getHeight();
        int y = 0;
        // Portrait results are center-cropped to a square: 1000x1400 gives y = 200 and a 1000x1000
        // crop, while wider results keep their full size.
        if (targetWidth < targetHeight) {
            y = (targetHeight - targetWidth) / 2;
            targetHeight = targetWidth;
        }
        exportBitmap = BitmapUtils.cutBitmap(exportBitmap, 0, y, targetWidth, targetHeight);
        // path stays null when the last crop yields no bitmap.
        String path = null;
        if (exportBitmap != null)
            path = FileUtils.saveBitmap(exportBitmap, false, context);
        Logger.info("msgmsg", "path" + path);
        return path;
    }

    private double spacing(MotionEvent event) {//求两指触碰点的间距
        // Indices 0 and 1 need at least two pointers; both callers run only when getPointerCount()
        // is 2.
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(x * x + y * y);
    }

    private void updateMidPoint(MotionEvent event) {//求两指触碰点的中点
        float x1 = event.getX(0);
        float y1 = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        midX = (x1 + x2) / 2;
        midY = (y1 + y2) / 2;
    }

}

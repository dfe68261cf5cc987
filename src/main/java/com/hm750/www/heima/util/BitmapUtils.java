/*
 * Crops, scales, PNG-encodes and releases Android bitmaps. compressBitmapToSize measures size by
 * encoding through bitmapToBytes and shrinks through scaleBitmap until the encoded size fits. Most
 * failures are caught and printed, so callers get null or the last bitmap produced instead of an
 * exception.
 */
package com.hm750.www.heima.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * Copies the cutWidth by cutHeight rectangle starting at (cutX, cutY) into a new bitmap of
     * exactly that size, using filtering and anti-aliasing. The source is recycled, so the caller
     * must not read or draw it afterwards. On an exception the result is whatever was allocated so
     * far, or null.
     */
    public static Bitmap cutBitmap(Bitmap bitmap, int cutX, int cutY, int cutWidth, int cutHeight) {
        Bitmap bitmap2 = null;
        try {
            bitmap2 = Bitmap.createBitmap(cutWidth, cutHeight, Bitmap.Config.ARGB_8888);
            Canvas localCanvas = new Canvas();
            localCanvas.setBitmap(bitmap2);
            Paint localPaint = new Paint();
            localPaint.setFilterBitmap(true);
            localPaint.setAntiAlias(true);
            localCanvas.drawBitmap(bitmap, new Rect(cutX, cutY, cutX + cutWidth, cutY + cutHeight), new RectF(0, 0, cutWidth, cutHeight), localPaint);
            localCanvas.setBitmap(null);
            bitmap.recycle();

            if (bitmap.isRecycled()) {
                Logger.info("msg", "cutTpic has recyled");
                System.gc();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap2;
    }

    /**
     * Acts only on an ImageView: it clears the shown image and removes the old drawable's callback
     * so that drawable no longer points back to the view. Null and other views are left alone.
     */
    public static void recycleImage(View imageView) {

        try {
            if (imageView != null) {
                if (imageView instanceof ImageView) {
                    Drawable drawable = ((ImageView) imageView).getDrawable();
                    if (drawable != null) {
                        if (drawable instanceof BitmapDrawable) {
                            ((BitmapDrawable) drawable).getBitmap();
                        }
                    }
                    ((ImageView) imageView).setImageBitmap(null);
                    if (drawable != null)
                        drawable.setCallback(null);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 压缩bitmap的尺寸
     *
     * @param bitmap
     * @param mSize  单位：KB
     * @return
     */
    public static Bitmap compressBitmapToSize(Bitmap bitmap, double mSize) {
        try {
            if (bitmap == null)
                return null;
            if (bitmap.isRecycled())
                return null;
            // Integer division by 1024 truncates the PNG length to whole kilobytes, so anything
            // under 1 KB counts as 0.
            double bSize = bitmapToBytes(bitmap, false).length / 1024;
            while (bSize > mSize) {
                // Both sides shrink by 1/sqrt(f), so the pixel area, and roughly the encoded size,
                // drops by f. For example, 400 KB against a 100 KB limit gives f = 4, so 2000x1000
                // becomes 1000x500, and the loop repeats while the PNG is still too large.
                double f = bSize / mSize;
                double w = bitmap.getWidth() / Math.sqrt(f);
                double h = bitmap.getHeight() / Math.sqrt(f);
                bitmap = scaleBitmap(bitmap, w, h);
                if (bitmap != null) {
                    bSize = bitmapToBytes(bitmap, false).length / 1024;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 缩放bitmap的尺寸
     *
     * @param src     原bitmap
     * @param width
     * @param height
     * @return
     */
    public static Bitmap scaleBitmap(Bitmap src, double width, double height) {
        Bitmap dstBitmap = null;
        try {
            if (src == null) {
                return null;
            }
            if (src.isRecycled()) {
                return null;
            }
            if (width <= 0 || height <= 0)
                return null;
            int srcWidth = src.getWidth();
            int srcHeight = src.getHeight();
            Matrix matrix = new Matrix();
            // Each axis gets its own ratio, so the aspect ratio follows the requested size, not
            // the source; 1000x500 to 250x250 gives 0.25 and 0.5.
            float scaleWidht = ((float) width / srcWidth);
            float scaleHeight = ((float) height / srcHeight);
            matrix.postScale(scaleWidht, scaleHeight);
            dstBitmap = Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight, matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dstBitmap;
    }

    /**
     * 将bitmap转为字节流
     *
     * @param bitmap
     * @param needRecycle
     * @return
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
        if (bitmap == null) {
            return null;
        }
        if (bitmap.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            Logger.error("TAG", e.toString());
        }
        return result;
    }


}

/*
 * Plays a frame-by-frame animation from PNG assets on a background thread and draws the newest
 * frame scaled into a box. The worker thread builds each asset name from framePrefix, the frame
 * index and frameSuffix. It decodes that asset into currentFrame and calls postInvalidate unless
 * paused. onDraw paints currentFrame into bounds, which onSizeChanged fits to aspectRatio unless
 * fill is set. start2 or resume starts the thread, stop or release clears running so the loop
 * ends, and pause only suppresses redraws. The worker reads running, paused and the frame fields
 * while the UI thread writes them.
 */
package com.hm750.www.heima.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.hm750.www.heima.util.Logger;

import java.io.InputStream;

public class GifView extends View {
    private Context context;
    private Paint paint;
    private Bitmap currentFrame, previousFrame;
    private AssetManager assets;
    private RectF bounds;
    private boolean animating;
    /**
     * Defaults that apply when start2 gets invalid arguments: last frame index 12, the name parts
     * below, a width-to-height ratio of 1.53 and 100 ms per frame.
     */
    private int frameCount = 12;
    private String framePrefix = "down_flush_p";
    private String frameSuffix = ".png";
    private float aspectRatio = 1.53f;
    private long delay = 100;
    private boolean fill;
    private boolean paused;
    /**
     * With 0 the animation loops; any other value stops it after the last frame.
     */
    private int repeat;
    private boolean running;
    /**
     * The current animation thread; a loop that finds it is no longer this thread exits.
     */
    private Thread worker;
    private PaintFlagsDrawFilter drawFilter;

    private int viewHeight;
    private int viewWidth;

    private Rect srcRect;


    public GifView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();

    }

    private void init() {
        assets = context.getAssets();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        bounds = new RectF();
        running = true;

        // Turns on anti-aliasing and bitmap filtering for the scaled frame drawn in onDraw.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }


    /**
     * Ratios of 0 or less are ignored.
     */
    public void setWhScale(float scale) {
        if (scale > 0) {
            this.aspectRatio = scale;
            requestLayout();
        }
    }


    public void stop() {

        // Ends the frame thread and drops its frames; resume() starts it again.
        release();

    }

    public void start2(int frames, String prefix, float scale) {

        // fill is reset, so the frame is letterboxed at the ratio.
        fill = false;

        // Invalid arguments keep the previous frame count, prefix and ratio and still start the
        // animation; if the animation is already running, startAnimation only logs.
        if (frames > 0 && !TextUtils.isEmpty(prefix) && scale > 0) {
            frameCount = frames;
            framePrefix = prefix;
            aspectRatio = scale;
            paused = false;
            startAnimation();
        } else {
            paused = false;
            startAnimation();
        }

    }

    public void setDelay(long dDelay) {
        delay = dDelay;
    }

    public void setFill(boolean dFill) {
        fill = dFill;
    }

    public void release(){
        running = false;

        animating =false;

        currentFrame = null;
        previousFrame = null;

    }

    private void startAnimation() {
        // Only one thread runs at a time. The flag is set before the thread starts and cleared in
        // its finally block; a thread that is no longer the worker (after release()) just ends.
        if (!animating) {
            animating = true;
            // With no frames or no prefix, nothing starts and both flags are cleared.
            if (frameCount <= 0 || TextUtils.isEmpty(framePrefix)) {
                running = false;
                animating = false;
                Logger.error("msgmsg", "start anim loss params");
                return;
            } else {
                running = true;
            }
            Logger.info("msgmsg", "start anim");
            final Runnable runAnim = new Runnable() {
                @Override
                public void run() {
                    // The index runs from 0 up to frameCount inclusive, so the default 12 shows 13
                    // assets, prefix0.png through prefix12.png.
                    int index = 0;
                    try {
                        while (running && worker == Thread.currentThread()) {
                            Bitmap tmp = null;
                            if (currentFrame != null) {
                                if (previousFrame != null) previousFrame = null;
                                // The outgoing frame moves to previousFrame before the next one is
                                // loaded.
                                previousFrame = currentFrame;
                            }
                            String frameName = framePrefix + index + frameSuffix;
                            if (assets != null) {
                                // A missing asset makes open throw, which ends the thread through
                                // the catch block.
                                InputStream inputStream = assets.open(frameName);
                                tmp = BitmapFactory.decodeStream(inputStream);
                                inputStream.close();
                                if (tmp != null) currentFrame = tmp;

                                else
                                    Logger.error("msgmsg", "bitmap get fail" + frameName);
                            } else {
                                Logger.error("msgmsg", "assetManager is null");
                            }
                            if (paused == false) postInvalidate();
                            // A delay of 0 or less becomes 1 ms.
                            if (delay <= 0) delay = 1l;
                            Thread.sleep(delay);
                            // After the last index, repeat 0 wraps to frame 0; any other value
                            // clears running so the loop ends.
                            if (index >= frameCount) {
                                if (repeat == 0) {
                                    index = 0;
                                } else {
                                    running = false;
                                    Logger.error("msgmsg", "eee" + running);
                                }
                            } else index = index + 1;
                            // The view's context must be an Activity, since the cast runs on every
                            // frame. When that Activity is finishing, the thread drops its frames
                            // and stops.
                            if (((Activity) context).isFinishing()) {
                                Logger.error("msgmsg", "activity is finished");

                                release();
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error("msgmsg", "gif anim error");
                    } finally {
                        if (worker == Thread.currentThread()) {
                            running = false;
                            animating = false;
                        }
                    }
                }
            };
            worker = new Thread(runAnim);
            worker.start();
        } else {
            Logger.error("msgmsg", "anim is running");
        }
    }

    public void pause() {
        // Only stops redraws; the thread keeps decoding frames in the background.
        paused = true;
    }

    public void resume() {
        paused = false;
        // Starts a new thread only when none is animating.
        if (!animating) startAnimation();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        try {
            float nw = w;
            float nh = h;
            float tx = 0, ty = 0;
            // Letterboxes at aspectRatio. For w 300 and h 300 with ratio 1.53, fitWidth 459
            // exceeds 300, so the box is 300 by 196.08 with ty 51.96. For w 600 and h 200,
            // fitWidth 306 fits, so tx is 147 and the box spans 147 to 453.
            if (fill == false) {
                float fitHeight = nw / aspectRatio;//根据宽边计算高度变成宽
                float fitWidth = nh * aspectRatio;//根据高边计算获得宽度变成高
                if (fitWidth > nw) {
                    fitWidth = nw;
                    fitHeight = fitWidth / aspectRatio;
                    ty = (nh - fitHeight) / 2.0f;
                }//匹配宽度
                else {
                    fitHeight = nh;
                    fitWidth = fitHeight * aspectRatio;
                    tx = (nw - fitWidth) / 2.0f;
                }//匹配高度
                nw = fitWidth + tx;
                nh = fitHeight + ty;
            }
            if (bounds != null) bounds.set(tx, ty, nw, nh);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {

            // When no box has been set yet, as before onSizeChanged, the frame fills the measured
            // size.
            if (bounds.right == 0f || bounds.bottom == 0f) {

                viewWidth = getMeasuredWidth();
                viewHeight = getMeasuredHeight();

                bounds.set(0f, 0f, viewWidth, viewHeight);

            }

            // A null or recycled frame draws nothing and only logs.
            if (currentFrame != null && !currentFrame.isRecycled()) {
                if (drawFilter != null) {
                    canvas.setDrawFilter(drawFilter);
                }
                canvas.drawBitmap(currentFrame, srcRect, bounds, paint);
            } else Logger.error("msgmsgonDraw", "bitmap is null");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

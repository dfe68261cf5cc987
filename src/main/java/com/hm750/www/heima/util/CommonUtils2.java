/*
 * Groups static helpers for string checks, click throttling, view capture and bitmap watermarking,
 * layout-parameter edits, duration text, a custom toast and pressed-state background drawables.
 * The only shared state is lastClickTime, which isRapidClick both reads and writes, so throttling
 * is shared by every caller in the process. The layout helpers cast the view's current
 * LayoutParams, so the view must already have params from a parent of the matching type.
 * WeixinShare uses drawWatermark for its thumbnails and isEqualOrBothEmpty for its title rules.
 */
package com.hm750.www.heima.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hm750.www.heima.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用并且通用的一些实用方法
 *
 */
public class CommonUtils2 {

    /**
     * Time in milliseconds of the last click isRapidClick accepted; it starts at 0, so the first
     * call is never treated as rapid.
     */
    private static long lastClickTime;
    /**
     * Returns true only when both strings are non-empty and data begins with prefix; null or empty
     * on either side gives false.
     */
    public static boolean startsWith(String prefix ,String data){
        try{
            if(TextUtils.isEmpty(prefix) || TextUtils.isEmpty(data)){
                return false;
            }
            if(data.startsWith(prefix)){
                return true;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 用于检测用户是否连续快速点击按钮，放置数据一次被重复请求、操作
     * @return true:是连续快速点击操作
     */
    public static boolean isRapidClick(int valueInterva) {

        // Measures from the last accepted click, not the last tap. With the default 1000 ms and a
        // click accepted at t=0, taps at 500 and 900 both return true, and a tap at 1200 returns
        // false and becomes the new reference. A valueInterva of zero or less falls back to 1000
        // ms. Two calls in the same millisecond give an interval of 0, which counts as not rapid.
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastClickTime;

        /**
         * 如果用户连续点击的时间(timeInterval)在0到valueInterval毫秒之间,我们就认为用户在快速点击。
         */
        if (0 < timeInterval && timeInterval < (valueInterva > 0 ? valueInterva : 1000)) {
            return true;
        } else {
            // 这里要留意，只有判断为不是连续快速点击操作时，lastClickTime才被赋值。
            lastClickTime = currentTime;
            return false;
        }
    }

    /**
     * 判断两个值是否相等，或都为空
     * @param key
     * @param value
     * @return
     */
    public static boolean isEqualOrBothEmpty(String key, String value){

        // Null and empty count as the same value: (null, "") gives true and ("a", null) gives
        // false. Two non-empty strings are compared with equals, so case matters.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
            if(key.equals(value)){
                return true ;
            }
        }else if(TextUtils.isEmpty(key) && TextUtils.isEmpty(value)){
            return true ;
        }
        return false;
    }

    /**
     * 截屏功能
     * @param view  要截屏的组件
     * @return  返回截屏后的bitmap
     */
    public static Bitmap captureView(View view){
        // Uses the measured size, so a view that has not been measured yet, with width or height
        // 0, yields null.
        Bitmap returnBitmap = null;
        try{
            if(view != null){
                int width = view.getMeasuredWidth();
                int height = view.getMeasuredHeight();
                if(width > 0 && height > 0){
                    returnBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(returnBitmap);
                    // White is painted first so transparent parts of the view come out white
                    // instead of clear.
                    canvas.drawColor(Color.WHITE);
                    view.draw(canvas);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return returnBitmap ;
    }

    /**
     * 往图片中央追加logo水印信息
     * @param bmp
     * @param watermark
     * @return
     */
    public static Bitmap drawWatermark(Bitmap bmp, Bitmap watermark){
        // Returns null when either bitmap is null or bmp has no positive size. Otherwise the
        // result is a new RGB_565 copy of bmp, so any transparency in bmp is lost.
        Bitmap result = null;
        try{
            if(watermark != null && bmp != null){
                int bmpWidth = bmp.getWidth() ;
                int bmpHeight = bmp.getHeight() ;

                int sourceWidth = watermark.getWidth() ;
                int sourceHeight = watermark.getHeight() ;

                // Keeps the watermark's aspect ratio; a zero-width watermark falls back to a ratio
                // of 1.
                float ratio = sourceWidth != 0 ? (sourceHeight * 1f / sourceWidth) : 1f;

                // 这里是水印的真实大小
                int realWidth = bmpWidth / 4;
                // Example: a 400x300 bmp and a 100x50 watermark give ratio 0.5, realWidth 100,
                // realHeight 50, realLeft 300 and realTop 250. The halving happens when the target
                // rect is built, which places the watermark at (150,125)-(250,175).
                int realHeight = (int)(realWidth * ratio);


                // 水印以外的剩余宽高，取一半用于居中
                int realTop =  (bmpHeight - realHeight) ;
                int realLeft =  (bmpWidth - realWidth) ;

                if(bmpWidth > 0 && bmpHeight > 0){
                    result = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.RGB_565);
                    Canvas slipCanvas = new Canvas(result);
                    slipCanvas.drawColor(Color.WHITE);
                    if(result != null){

                        // this is the source rect
                        Rect srcRect = new Rect();
                        srcRect.set(0, 0, bmpWidth , bmpHeight);

                        // this is the target rect
                        RectF drawRect = new RectF();
                        drawRect.set(0 , 0 , bmpWidth , bmpHeight);
                        slipCanvas.drawBitmap(bmp, srcRect, drawRect, null);

                        Rect watermarkSrcRect = new Rect();
                        watermarkSrcRect.set(0, 0, watermark.getWidth(), watermark.getHeight());

                        // this is the target rect
                        RectF watemarkDrawRect = new RectF();
                        // The right edge is bmpWidth minus half the spare width. When realLeft is
                        // odd, this makes the target one pixel wider than realWidth.
                        watemarkDrawRect.set(realLeft / 2 , realTop / 2 , bmpWidth - realLeft / 2 , realTop / 2 + realHeight);
                        slipCanvas.drawBitmap(watermark, watermarkSrcRect, watemarkDrawRect, null);
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return result ;
    }

    /**
     * 清除输入框无效空格
     * @return
     */
    public static String trimSpaces(String source){
        // Acts only when the string starts or ends with an ordinary space. Each removal is
        // followed by trim(), so once triggered, all leading and trailing characters up to U+0020,
        // such as tabs and newlines, go as well. Example: " \ta\n" becomes "a", while "\ta\t" is
        // returned unchanged. Null is returned as null.
        if(source!=null){
            try{
                while (source.startsWith(" ")){// 去除空格
                    source = source.substring(1, source.length()).trim();
                }
                while (source.endsWith(" ")) {// 去除空格
                    source = source.substring(0, source.length() - 1).trim();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return source ;
    }
    /**
     * 按指定规则清除字符
     * @param source
     * @return
     */
    public static String cleanString(String source){
        // Null input gives an empty result, and so does any exception thrown while matching.
        String value = "" ;
        if(source!=null){
            try{
                String regEx = "" ;
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(source);
                value = m.replaceAll("");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return value ;
    }

    /**
     * Null, empty, non-numeric or out-of-range text gives 0. For example, "-5" gives -5, while
     * "12a" and "3000000000" both give 0, so a real 0 cannot be told apart from a failure.
     */
    public static int toIntOrZero(String key){
        int i = 0 ;
        if(!TextUtils.isEmpty(key)){
            try{
                i = Integer.parseInt(key);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return i ;
    }

    /**
     * 改变相对布局容器中的view的Margin，传入10000表示不修改该边距
     * @param view
     * @param leftMargin
     * @param topMargin
     * @param rightMargin
     * @param bottomMargin
     */
    public static void setRelativeMargins(View view, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        // Nothing is caught here: params from a parent that is not a RelativeLayout throw
        // ClassCastException, and missing params throw NullPointerException, straight to the
        // caller.
        RelativeLayout.LayoutParams llParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

        if(topMargin != 10000){
            llParams.topMargin = topMargin ;
        }
        if(leftMargin != 10000){
            llParams.leftMargin = leftMargin ;
        }
        if(rightMargin != 10000){
            llParams.rightMargin = rightMargin ;
        }
        if(bottomMargin != 10000){
            llParams.bottomMargin = bottomMargin ;
        }
        view.setLayoutParams(llParams);
    }

    /**
     * 改变线性布局容器中的view的宽高和Margin，传入10000表示不修改该边距
     * @param view
     * @param width
     * @param height
     * @param leftMargin
     * @param topMargin
     */
    public static void setLinearSizeAndMargins(View view,int width,int height, int leftMargin, int topMargin) {
        // Width and height are applied only when positive, so the negative MATCH_PARENT and
        // WRAP_CONTENT constants cannot be set through this method.
        LinearLayout.LayoutParams iconParam = (LinearLayout.LayoutParams) view.getLayoutParams();
        if(width > 0){
            iconParam.width = width ;
        }
        if(height > 0){
            iconParam.height = height ;
        }
        if(topMargin != 10000){
            iconParam.topMargin = topMargin ;
        }
        if(leftMargin != 10000){
            iconParam.leftMargin = leftMargin ;
        }
        view.setLayoutParams(iconParam);
    }
    /**
     * Unlike setLinearSizeAndMargins, 0 is accepted as a size. Any negative value, including
     * MATCH_PARENT and WRAP_CONTENT, leaves that dimension untouched.
     */
    public static void setRelativeSize(View view ,int w, int h){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if(w >= 0){
            params.width = w ;
        }
        if(h >= 0){
            params.height = h;
        }
        view.setLayoutParams(params);
    }
    /**
     * Same rules as setRelativeSize, but the params must come from a LinearLayout parent.
     */
    public static void setLinearSize(View view ,int w, int h){
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        if(w >= 0){
            params.width = w ;
        }
        if(h >= 0){
            params.height = h;
        }
        view.setLayoutParams(params);
    }
    /**
     * The size is taken as raw pixels, so neither screen density nor the user's font scale changes
     * it.
     */
    public static void setTextSizePx(TextView textView ,float size){
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Takes milliseconds and returns minutes:seconds with no hour field. Anything under one
     * second, including negative input, shows as 0:01. 75500 gives 75 seconds, shown as 1:15, and
     * 3725000 gives 62:05.
     */
    public static String formatDuration(long duration){
        String value = "0:00" ;
        try{
            if (duration < 1000){
                value = "0:01";
            }else {
                // The cast to int binds before the division, so durations beyond the int range
                // wrap before seconds are computed.
                int totalSeconds = (int)duration / 1000 ;
                if(totalSeconds < 59){
                    if(totalSeconds < 10){
                        value = "0:0" + totalSeconds ;
                    }else{
                        value = "0:" + totalSeconds ;
                    }
                }else{
                    int minutes = totalSeconds / 60 ;
                    int seconds = totalSeconds % 60 ;
                    if(seconds < 10){
                        value =  minutes + ":0" +seconds ;
                    }else{
                        value = minutes + ":" + seconds ;
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return value ;
    }
    /**
     * Shows centred white 16 dp text inside a RelativeLayout with the toast_bg background and 23
     * px padding, placed in the middle of the screen. If an exception is thrown, for example on a
     * thread without a Looper, it is printed and no toast appears.
     */
    public static void showToast(Context ctx ,String msg){
        try{
            Toast toast = new Toast(ctx);
            RelativeLayout layout = new RelativeLayout(ctx);
            layout.setBackgroundResource(R.drawable.toast_bg);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(23,23,23,23);
            TextView tv = new TextView(ctx);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tv.setTextColor(Color.WHITE);
            tv.setText(msg);
            tv.setGravity(Gravity.CENTER);
            layout.addView(tv);

            toast.setView(layout);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * A null key makes matcher throw; the exception is caught, so null returns false.
     */
    public static boolean isBlankString(String key){
        try{
            String regEx = "" ;
            if(Pattern.compile(regEx).matcher(key).matches()){
                return true ;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return false ;
    }

    /**
     * 根据配置内容，生成drawable顾名思义就是用来检测状态并画drawable
     *
     * @param normalColor
     * @param pressedColor
     * @param radius
     * @return
     */
    public static StateListDrawable createPressedSelector(int normalColor ,int pressedColor ,float radius){
        // Both states are filled rectangles; a radius of zero or less leaves square corners.
        StateListDrawable bg = new StateListDrawable();

        // normal
        GradientDrawable normal = new GradientDrawable();//创建drawable
        normal.setColor(normalColor);
        normal.setShape(GradientDrawable.RECTANGLE);
        if(radius > 0){
            normal.setCornerRadius(radius);//设置4个角的弧度
        }

        // pressed
        GradientDrawable pressed = new GradientDrawable();//创建drawable
        pressed.setColor(pressedColor);
        pressed.setShape(GradientDrawable.RECTANGLE);
        if(radius > 0){
            pressed.setCornerRadius(radius);//设置4个角的弧度
        }

        // Order matters. StateListDrawable uses the first state set that matches, and the empty
        // set matches every state, so the pressed entry must come first or it would never show.
        bg.addState(new int[]{android.R.attr.state_pressed}, pressed);
        bg.addState(new int[]{},normal);
        return bg;
    }


    /**
     * Same as createPressedSelector plus an outline. A strokeWidth of zero or less draws no
     * outline in either state, and the stroke colours are then ignored.
     */
    public static StateListDrawable createPressedSelectorWithStroke(int normalColor ,int pressedColor ,
                                                                    float radius ,int strokeWidth ,int normalStrokeColor ,int pressedStrokeColor){
        StateListDrawable bg = new StateListDrawable();

        // normal
        GradientDrawable normal = new GradientDrawable();//创建drawable
        normal.setColor(normalColor);
        normal.setShape(GradientDrawable.RECTANGLE);
        if(radius > 0){
            normal.setCornerRadius(radius);//设置4个角的弧度
        }
        if(strokeWidth > 0){
            normal.setStroke(strokeWidth, normalStrokeColor);
        }

        // pressed
        GradientDrawable pressed = new GradientDrawable();//创建drawable
        pressed.setColor(pressedColor);
        pressed.setShape(GradientDrawable.RECTANGLE);
        if(radius > 0){
            pressed.setCornerRadius(radius);//设置4个角的弧度
        }
        if(strokeWidth > 0){
            pressed.setStroke(strokeWidth, pressedStrokeColor);
        }

        bg.addState(new int[]{android.R.attr.state_pressed}, pressed);
        bg.addState(new int[]{},normal);
        return bg;
    }

}

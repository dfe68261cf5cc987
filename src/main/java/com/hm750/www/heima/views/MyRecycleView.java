/*
 * A RecyclerView that stops its parent from intercepting once it handles a touch, and reports
 * short taps to a TapListener. Whenever dispatchTouchEvent returns true it calls
 * requestDisallowInterceptTouchEvent on the parent. onInterceptTouchEvent claims every ACTION_UP,
 * so the UP reaches this view's own onTouchEvent, which compares it with the DOWN position to
 * detect a tap.
 */
package com.hm750.www.heima.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyRecycleView extends RecyclerView {
    private boolean consumed;
    private float downRawX;
    private float downRawY;
    private TapListener tapListener;
    public MyRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public MyRecycleView(Context context) {
        super(context);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int action = e.getAction();
        // Intercepting an UP sends it to this view's onTouchEvent instead of the touched child, so
        // the tap check always sees the gesture's end.
        consumed = super.onInterceptTouchEvent(e);
        if(action==MotionEvent.ACTION_UP)
            consumed = true;

        return consumed;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        consumed = super.dispatchTouchEvent(event);
        if(consumed)
            this.getParent().requestDisallowInterceptTouchEvent(true);
        return consumed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:{
                // Raw screen coordinates keep the tap test independent of how far the list
                // scrolled during the gesture.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                break;
            }
            case MotionEvent.ACTION_UP:{
                // A tap is an UP within 10 raw pixels of the DOWN, horizontally and vertically.
                if(Math.abs(event.getRawX() - downRawX)<10&&Math.abs(event.getRawY() - downRawY)<10){
                    //touch
                   if(tapListener!=null)
                       tapListener.onTap();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL://事件取消
                break;

        }
        return result;
    }
    public interface TapListener{
        void onTap();
    }
    public void setMyRecycleViewListener(TapListener listener){
        this.tapListener = listener;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }



}

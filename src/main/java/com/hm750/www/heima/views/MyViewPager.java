/*
 * Keeps a horizontal drag inside this pager and hands a mostly vertical drag to the scrolling
 * parent. Each touch is examined in dispatchTouchEvent before the pager's own handling. The down
 * point is stored in downX and downY, and each later move is compared against that point.
 */
package com.hm750.www.heima.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

/**
 * 放在列表头部或可滚动父布局里的轮播 ViewPager：横向拖动时不让父布局拦截，
 * 纵向拖动时交还给父布局滚动
 */
public class MyViewPager extends ViewPager {

    private float downX;
    private float downY;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        if (parent != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    // Claims the gesture at once, so the parent cannot take the first moves before
                    // the direction is known.
                    parent.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 纵向位移大于横向位移时交给父布局
                    if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
                        // Once released here, this method does not claim the gesture again until
                        // the next down. Equal displacements, such as 20 px down and 20 px across,
                        // keep the gesture in the pager.
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    parent.requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}

/*
 * A vertical LinearLayout made of a header view, a tab view and a ViewPager. It scrolls itself by
 * up to the header height, so the header slides away and the tab stays at the top. A
 * nested-scrolling child hands it scrolls in onNestedPreScroll. Upward drags go to this layout
 * until the header is hidden, and downward drags once the child can't scroll further up. Its own
 * drags and flings use scrollBy and an OverScroller, and every position passes through the
 * scrollTo override, which clamps scrollY to 0..topHeight.
 */
package com.hm750.www.heima.views;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.hm750.www.heima.R;
import com.hm750.www.heima.util.Logger;

public class NestedLinearLayout extends LinearLayout implements NestedScrollingParent {
    /**
     * Fling limits in pixels per second from ViewConfiguration: UP speeds are capped at the
     * maximum, and speeds at or below the minimum start no fling.
     */
    private int maxFlingVelocity;
    private int minFlingVelocity;
    private View topView;
    /**
     * Header height recorded in onSizeChanged; it is the largest scrollY, and scrollY equal to it
     * means the header is fully hidden.
     */
    private int topHeight;
    private View tabView;
    private ViewPager viewPager;
    private int touchSlop;
    private float lastTouchY;
    /**
     * Set once a move exceeds the touch slop, so small jitter after DOWN doesn't scroll.
     */
    private boolean isDragging;
    private OverScroller scroller;
    private VelocityTracker velocityTracker;

    public NestedLinearLayout(Context context) {
        this(context,null);
    }

    public NestedLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public NestedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    @Override
    public int getNestedScrollAxes() {
        return ViewCompat.SCROLL_AXIS_NONE;
    }

    /**
     * 这里return true表示，父布局接受子view的 滚动嵌套动作。
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Accepts nested scrolling from any child on any axis.
        return true;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {

    }

    @Override
    public void onStopNestedScroll(View target) {

    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

    }

    /**
     * 父类在子类消费滚动之前， 先消费一部分滚动。
     * @param target   接受滚动的子布局
     * @param dx 水平滚动距离
     * @param dy 垂直滚动距离
     * @param consumed 父布局消费掉的滚动距离
     */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // dy > 0 is a finger moving up: it goes to this layout while some of the header is still
        // visible. A downward scroll goes to it once the child is at its own top.
        boolean hiddenTop = dy > 0 && getScrollY() < topHeight;
        boolean showTop = dy < 0 && getScrollY() >= 0 && !ViewCompat.canScrollVertically(target, -1);// 表示目标view是否能向上滚动
        if (hiddenTop || showTop) {
            scrollBy(0, dy);//父布局滚动
            // Reporting all of dy as consumed keeps the child from scrolling in this step.
            consumed[1] = dy;
        }

    }

    public void setScroll() {
        // Starting from scrollY 0, the clamp in scrollTo makes this hide the header fully.
        scrollBy(0, topHeight);//滚动一定距离
    }
    public int getTopHeight(){
        return topHeight;
    }
    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }
    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Once the header is hidden the child flings on its own; before that this layout takes the
        // fling and returns true so the child doesn't.
        if (getScrollY() >= topHeight) {
            return false;
        }
        flingVertical((int) velocityY);
        return true;
    }

    /**
     * 以下代码负责处理自己的滚动
     */

    private void ensureVelocityTracker() {
        // The tracker is obtained lazily on each touch and recycled on UP or CANCEL.
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
    }

    private void releaseVelocityTracker() {
        if (null != velocityTracker) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ensureVelocityTracker();
        velocityTracker.addMovement(event);//滑动速度
        int action = event.getAction();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished())
                    scroller.abortAnimation();
                lastTouchY = y;
                // Returning true on DOWN makes this view receive the rest of the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastTouchY;//刚才到目前滚动的距离
                if (!isDragging && Math.abs(dy) > touchSlop) {
                    isDragging = true;
                }
                if (isDragging) {
                    // Negated because a finger moving up (negative dy) must raise scrollY and hide
                    // the header.
                    scrollBy(0, (int) -dy); //父布局滚动滚动
                }
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                releaseVelocityTracker();
                if (!scroller.isFinished())
                    scroller.abortAnimation();
                break;
            case MotionEvent.ACTION_UP:
                isDragging = false;
                // The velocity is in pixels per second, capped at the maximum. An upward fling of
                // -2000 becomes flingVertical(2000), which scrolls toward hiding the header.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocityY = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocityY) > minFlingVelocity) {
                    this.flingVertical(-velocityY);
                }
                releaseVelocityTracker();
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Logger.error("nll","onFinishInflate()");
        // The ViewPager id must name a ViewPager, otherwise inflation throws at once; onMeasure
        // needs all three views.
        topView = findViewById(R.id.rl_header_content);
        tabView = findViewById(R.id.di_tab);
        View temp = findViewById(R.id.vp_list);
        if (!(temp instanceof ViewPager)) {
            throw new RuntimeException("id_stickynavlayout_viewpager show used by ViewPager !");
        }
        viewPager = (ViewPager) temp;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //让高度仅仅是内容提供的大小
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The first child is measured with an unspecified height so it takes its full content
        // height.
        getChildAt(0).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
        // The pager's height becomes the layout height minus the tab, so tab and pager fill the
        // layout once the header is scrolled away; the new height applies on a later layout pass.
        lp.height = getMeasuredHeight() - tabView.getMeasuredHeight();
        // The measured height is header + tab + pager, which leaves exactly the header's height to
        // scroll by.
        setMeasuredDimension(getMeasuredWidth(), topView.getMeasuredHeight() + tabView.getMeasuredHeight() + viewPager.getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs after measuring, so topHeight is 0 and scrolling is clamped to 0 until the first
        // size change.
        topHeight = topView.getMeasuredHeight();
    }

    public void flingVertical(int velocityY) {
        // The fling is bounded to scrollY 0..topHeight; invalidate schedules computeScroll, which
        // applies each step.
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, topHeight);
        invalidate();
    }

    /**
     * 重写滚动方法因此能根据越界阈值判断是否越界，自己move时候也会调用此函数
     */
    public void scrollTo(int x, int y) {
        // Every scroll, including scrollBy and fling steps, is clamped here, and an unchanged
        // position skips the super call.
        if (y < 0) {
            y = 0;
        }
        if (y > topHeight) {
            y = topHeight;
        }
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    public void computeScroll() {//scroller实现平滑滚动
        // Each frame moves to the scroller's current Y and invalidates again until the fling ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }
}

/*
 * Hosts a pull-to-refresh header above a sticky tab bar and a ViewPager, and moves them together
 * by scrolling this vertical layout itself. The header is inflated and inserted as child 0.
 * scrollTo clamps scrollY between 0, where the header is fully shown, and topHeight, the tab bar's
 * top recorded in onLayout; headerHeight is the resting offset that hides the header. Finger drags
 * in onTouchEvent, and nested pre-scrolls and pre-flings from a scrolling child, move the layout.
 * Flings and snap-back animations run on one OverScroller, which computeScroll steps each frame.
 * When a drag or nested scroll ends, setScrollView either snaps back or starts a refresh, and
 * setOnRefreshingComplete must be called to leave the refreshing state.
 */
package com.hm750.www.heima.views;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.RelativeLayout;

import com.hm750.www.heima.R;
import com.hm750.www.heima.util.CommonUtils;
import com.hm750.www.heima.util.Logger;

public class FundingListLinearLayout extends LinearLayout implements NestedScrollingParent{

    private final String tag = "CFLL";

    private LayoutInflater inflater;
    private View headerContent;
    private View tabBar;
    private ViewPager viewPager;

    private RelativeLayout headerLayout;
    private GifView gifView;
    private ImageView iconView;

    /**
     * Upper limit for scrollY, taken from the tab bar's top edge at the last layout; at this
     * offset the tab bar sits at the top of the view.
     */
    private int topHeight;
    /**
     * Measured height of the refresh header, or 80 dp when measuring yields 0; a scrollY equal to
     * this hides the header exactly.
     */
    private int headerHeight;
    private OverScroller scroller;

    private float lastY;
    private int touchSlop;
    private boolean dragging;
    /**
     * True from the refresh callback until setOnRefreshingComplete. It blocks setScrollView and
     * animateToHeader, and it lets fling travel down to scrollY 0.
     */
    private boolean refreshing;

    private int maxFlingVelocity;
    private int minFlingVelocity;

    private VelocityTracker velocityTracker;

    private OnRefreshListener refreshListener;

    public FundingListLinearLayout(Context context) {
        this(context, null);
    }

    public FundingListLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FundingListLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();

        initHeader(context);

        scrollToHeader();
    }

    /**
     * Scrolls exactly past the header, subject to the clamp in scrollTo.
     */
    public void scrollToHeader(){
        scrollTo(0,headerHeight);
    }

    /**
     * Runs when a drag or nested scroll ends. With the header partly shown it animates back to
     * headerHeight over 400 ms. Only when the header is fully shown (scrollY 0) with no animation
     * running does it enter refreshing and notify the listener. While refreshing, every call is
     * ignored until setOnRefreshingComplete.
     */
    public void setScrollView(){
        if(refreshing) return;

        if(!scroller.isFinished()) return;
        int scrollY = getScrollY();

        int ds = headerHeight-scrollY;

        // Example: headerHeight 200 and scrollY 120 give ds 80, so the header eases out of view
        // from 120 to 200 in 400 ms. A scrollY above headerHeight matches neither branch and stays
        // where it is.
        if(scrollY>0&&scrollY<headerHeight){
            scroller.startScroll(0,scrollY,0, ds,400);
            invalidate();
        }else if(scrollY==0){
            if(headerHeight!=0){
                refreshing = true;
                if(refreshListener!=null){
                    refreshListener.onRefresh();
                }
            }
        }

        Logger.info(tag,"setScrollView"+scrollY+"ds"+ds+"onr"+refreshing);
    }
    /**
     * Inflates the header without a parent and measures it directly, because no layout pass has
     * run yet. It then adds the header as child 0 so it sits above the XML children; onMeasure
     * relies on it being child 0.
     */
    private void initHeader(Context context) {
        inflater = LayoutInflater.from(context);
        headerLayout = (RelativeLayout) inflater.inflate(R.layout.list_n_head, null);

        iconView=(ImageView) headerLayout.findViewById(R.id.iv_icon);
        gifView=(GifView) headerLayout.findViewById(R.id.gifv_lnh);

        measureView(headerLayout);
        headerHeight = headerLayout.getMeasuredHeight();

        if(headerHeight==0){
            headerHeight= CommonUtils.dpToPx(context,80.f);
        }

        addView(headerLayout, 0);
    }


    /**
     * Measures a view that has no parent. Missing layout params default to match-parent width and
     * wrap-content height, and width is measured against a parent size of 0. Height is exact only
     * for a positive pixel height; otherwise it is unspecified, so the content decides.
     */
    private void measureView(View child) {
        try {
            ViewGroup.LayoutParams p = child.getLayoutParams();
            if (p == null) {
                p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
            int lpHeight = p.height;
            int childHeightSpec;
            if (lpHeight > 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            child.measure(childWidthSpec, childHeightSpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts every nested scroll from any descendant, so onNestedPreScroll and onStopNestedScroll
     * see all of them.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return true;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {

    }

    @Override
    public void onStopNestedScroll(View target) {
        setScrollView();
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override
    public int getNestedScrollAxes() {
        return ViewCompat.SCROLL_AXIS_NONE;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {

        // hiddenTop means the child scrolls its content upward (dy > 0) while the area above the
        // tab bar is still partly shown, so this layout takes the movement first. showTop means
        // the child scrolls downward and is already at its own top, so the layout reveals the area
        // above.
        boolean hiddenTop = dy > 0 && getScrollY() < topHeight;
        boolean showTop = dy < 0 && getScrollY() >= 0 && !ViewCompat.canScrollVertically(target, -1);

        if (hiddenTop || showTop) {
            scrollBy(0, dy);
            // The whole dy is reported as consumed even when scrollTo clamps part of it. With
            // scrollY 590, topHeight 600 and dy 20, the layout moves 10 and the child gets
            // nothing.
            consumed[1] = dy;
        }

    }

    /**
     * Adds topHeight to the current offset. Because scrollY is never negative, the clamp in
     * scrollTo always lands this on topHeight.
     */
    public void setScroll() {
        scrollBy(0, topHeight);
    }

    public int getTopHeight() {
        return topHeight;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Once the top is fully scrolled away, the child keeps its own fling. Before that, the
        // layout flings itself and returns true so the child does not also fling.
        if (getScrollY() >= topHeight) return false;

        fling((int) velocityY);
        return true;
    }

    private void initVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        initVelocityTracker();
        velocityTracker.addMovement(event);
        int action = event.getAction();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastY = y;
                // Returning true on down keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:

                float dy = y - lastY;
                // Movement below touchSlop is ignored until the finger travels far enough to count
                // as a drag.
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }

                if (dragging) {
                    // A finger moving down (dy > 0) lowers scrollY and pulls the header into view.
                    scrollBy(0, (int) -(dy));
                }

                lastY = y;
                break;

            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                recycleVelocityTracker();
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                // Velocity is in px per second, capped at the system maximum. The sign is flipped
                // because a downward finger means a falling scrollY.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int yVelocity = (int) velocityTracker.getYVelocity();
                if (Math.abs(yVelocity) > minFlingVelocity) {
                    fling(-yVelocity);
                }
                recycleVelocityTracker();
                // If a fling has just started, the scroller is running and setScrollView returns
                // at once, so snap-back and refresh happen only on slow releases.
                setScrollView();
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Logger.error("nll","onFinishInflate()");

        headerContent = findViewById(R.id.rl_header_content);
        tabBar = findViewById(R.id.di_tab);

        View coreView = findViewById(R.id.vp_list);
        // The layout cannot work without the pager, so a wrong or missing vp_list fails at
        // inflation.
        if (!(coreView instanceof ViewPager)) {
            throw new RuntimeException("id_stickynavlayout_viewpager show used by ViewPager !");
        }
        viewPager = (ViewPager) coreView;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int surplusHeight = 0;

        // Child 0 is the refresh header; it is measured again with unspecified height so it keeps
        // its natural height.
        View p = getChildAt(0);

        p.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(surplusHeight, MeasureSpec.UNSPECIFIED));


        ViewGroup.LayoutParams params = viewPager.getLayoutParams();

        // Sizes the pager so that the tab bar and pager together fill this view's height. For
        // example, a view 1920 px tall with a 120 px tab bar gives a 1800 px pager.
        params.height = getMeasuredHeight() - tabBar.getMeasuredHeight();

        // Reports the stacked height of all four parts, which is taller than the view's visible
        // area, so the layout has content to scroll.
        setMeasuredDimension(
                getMeasuredWidth(),
                headerLayout.getMeasuredHeight() + headerContent.getMeasuredHeight() +
                        tabBar.getMeasuredHeight() + viewPager.getMeasuredHeight());

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (tabBar == null) {
            return;
        }
        // The tab bar's offset from the top; a 200 px header plus 400 px of header content gives
        // 600. Scrolling this far pins the tab bar at the top.
        topHeight = tabBar.getTop();
    }


    public void fling(int velocityY) {
        Logger.info(tag,"fling"+velocityY);

        // Velocity is clamped to ±5000 px/s. While refreshing, the lower bound is 0 so the fling
        // can keep the header in view; otherwise the fling stops at headerHeight and never reveals
        // the header.
        if(velocityY>5000) velocityY= 5000;
        if(velocityY<-5000) velocityY = -5000;

        if(refreshing){
            scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, topHeight);
        }else{
            scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, headerHeight, topHeight);
        }

        invalidate();
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll path goes through this clamp to [0, topHeight]. With topHeight 600, a
        // request for 700 becomes 600 and -30 becomes 0. A value equal to the current offset is
        // skipped.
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

    @Override
    public void computeScroll() {

        // Each frame takes the scroller's current position and schedules another frame until the
        // scroller reports that it is done.
        if (scroller.computeScrollOffset()) {

            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    private void animateToHeader(){
        if(refreshing) return;

        if(!scroller.isFinished()) return;
        int scrollY = getScrollY();

        int ds = headerHeight-scrollY;

        Logger.info(tag,"setScrollView"+scrollY+"ds"+ds);
        // scrollTo keeps scrollY at 0 or above, so ds never exceeds headerHeight and this branch
        // runs whenever the guards pass. With a 200 px header, scrollY 0 moves down to 200 and
        // scrollY 500 moves back up to 200.
        if(ds<=headerHeight) {
            scroller.startScroll(0, scrollY, 0, ds, 400);
            invalidate();
        }
    }

    /**
     * Clears refreshing first, because animateToHeader returns early while refreshing, and then
     * hides the header.
     */
    public void setOnRefreshingComplete(){
        refreshing = false;

        animateToHeader();

    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public interface OnRefreshListener{
        void onRefresh();
    }
}

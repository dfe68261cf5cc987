/*
 * Vertical layout with a pull-to-refresh header above its inflated children and a generated web
 * pager below them, all moved by this layout's own scrollY. scrollTo clamps scrollY to
 * 0..topHeight, where topHeight follows the tab indicator after each layout; the resting position
 * is headHeight, which hides the header. Direct drags, flings and scrolls passed up from a
 * nested-scrolling child all move within this range. On release or at the end of a nested scroll,
 * setScrollView snaps a partly shown header back or, at scrollY 0, sets refreshing and calls the
 * listener, and setOnRefreshingComplete clears it and animates back to headHeight.
 */
package com.hm750.www.heima.views;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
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
import com.hm750.www.heima.adapter.WebPagerAdapter;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils;
import com.hm750.www.heima.util.Logger;

import java.util.List;

public class CrowdfundingLiearLayout extends LinearLayout implements NestedScrollingParent{

	private OverScroller scroller;
	private VelocityTracker velocityTracker;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	private int touchSlop;
	private float lastTouchY;
	private boolean dragging;
	private final String tag="CFLL";
	/**
	 * Cap on scrollY until the first layout pass replaces it with the tab indicator's top.
	 */
	private int topHeight =500;
	private boolean refreshing;
	private OnRefreshListener refreshListener;
	private Context context;
	private WebPagerAdapter pagerAdapter;
	private DefaultIndicator tabIndicator;
	private LayoutInflater inflater;
	private RelativeLayout headView;
	private ImageView headIcon;
	private GifView headGif;
	public MyViewPager viewPager;
	private int viewPagerWidth;
	private int viewPagerHeight;
	private int headHeight;
	public CrowdfundingLiearLayout(Context context) {
		super(context);
		init(context);
	}

	public CrowdfundingLiearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context){
		this.context = context;
		setOrientation(VERTICAL);
		scroller = new OverScroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		touchSlop=5;
		maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		initHeader();
		// Starts at headHeight so the header is hidden; scrollTo clamps this to topHeight, still
		// 500 at this point.
		scrollToHeader();
	}

	private void initHeader(){
		inflater = LayoutInflater.from(context);
		headView = (RelativeLayout)inflater.inflate(R.layout.list_n_head,null);
		headIcon = (ImageView)headView.findViewById(R.id.iv_icon);
		headGif = (GifView)headView.findViewById(R.id.gifv_lnh);
		// The header is not attached yet, so it is measured by hand; a zero result falls back to
		// 80 dp.
		measureView(headView);
		headHeight = headView.getMeasuredHeight();
		if(headHeight==0){
			headHeight = CommonUtils.dpToPx(context,80);
		}
		addView(headView,0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the XML children are added, so the pager and spacer come after them; the
		// constructor has already set headHeight, which the pager height subtracts along with a
		// 100 dp title.
		initViewPager();
		tabIndicator = (DefaultIndicator) findViewById(R.id.di_tab);
	}

	private void initViewPager(){
		int titleHeight = CommonUtils.dpToPx(context,100);
		int dividerHeight = CommonUtils.dpToPx(context,50);
		viewPagerWidth = AppConfig.screenWidth;
		viewPagerHeight = AppConfig.screenHeight-titleHeight-headHeight;
		viewPager = new MyViewPager(context);
		LayoutParams layParams = new LayoutParams(viewPagerWidth,viewPagerHeight);
		viewPager.setLayoutParams(layParams);
		addView(viewPager);
		View divider = new View(context);
		divider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,dividerHeight));
		addView(divider);
		pagerAdapter = new WebPagerAdapter(context,viewPagerHeight);
		viewPager.setAdapter(pagerAdapter);
		setDataToWeb(null);
		viewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Logger.error(tag,"motionEvent"+event.getAction());
				// Returning false leaves the pager's own touch handling in place; the listener
				// only logs.
				return false;
			}
		});
	}

	public void setDataToWeb(List<String> urls){
		pagerAdapter.setUrls(urls);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if(tabIndicator!=null){
			// topHeight follows the indicator's top as getTop reports it after every layout pass,
			// so the scroll cap tracks layout changes.
			topHeight = tabIndicator.getTop();
			Logger.error(tag,"ditab 2 bottom"+tabIndicator.getBottom()+"w"+tabIndicator.getTop()+"w"+tabIndicator.getHeight());
		}

	}

	private void measureView(View child) { try{
		ViewGroup.LayoutParams childLp = child.getLayoutParams();
		if (childLp == null) {
			childLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int mHeightMeasureSpec;

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
				0, childLp.width);
		int lpHeight = childLp.height;
		// An exact layout height is used as is; otherwise the header is measured unconstrained to
		// get its natural height.
		if (lpHeight > 0) {
			mHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
					lpHeight, MeasureSpec.EXACTLY);
		} else {
			mHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, mHeightMeasureSpec);
	}catch(Exception e){
		e.printStackTrace();
	}

	}

	private void obtainVelocityTracker() {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
	}

	private void releaseVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		obtainVelocityTracker();
		velocityTracker.addMovement(event);
		int action = event.getAction();
		float touchY = event.getY();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			float disY = touchY - lastTouchY;
			Logger.info(tag, "ACTION_MOVE"+disY+"mTouch"+touchSlop);
			if(!dragging){
				// Dragging starts only when one move differs from the previous by more than
				// touchSlop; until then moves are ignored, but lastTouchY still updates.
				if(Math.abs(disY)>touchSlop){
					dragging = true;
				}
			}
			if(dragging){
				// A finger moving down (disY > 0) lowers scrollY and pulls the header into view;
				// scrollTo clamps the result.
				scrollBy(0,-(int)disY);
			}
			lastTouchY = touchY;
			break;
		case MotionEvent.ACTION_DOWN:
			Logger.info(tag, "ACTION_DOWN");
			if(!scroller.isFinished()){
				scroller.abortAnimation();
			}
			lastTouchY = touchY;
			// Returning true on ACTION_DOWN keeps the later move and up events coming to this
			// view.
			return true;
		case MotionEvent.ACTION_UP:
			Logger.info(tag, "ACTION_UP");

			dragging = false;
			// Velocity in pixels per second, capped at the system maximum; it is negated for fling
			// because scrollY grows as the finger moves up.
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int vY = (int) velocityTracker.getYVelocity();
			if (Math.abs(vY) > minFlingVelocity) {
				//触发fling
				fling(-vY);
			}
			releaseVelocityTracker();
			// setScrollView acts only when the scroller is idle, so after a fling started above it
			// does nothing.
			setScrollView();
			break;
		case MotionEvent.ACTION_CANCEL:
			Logger.info(tag, "ACTION_CANCEL");
			dragging = false;
			releaseVelocityTracker();
			//停止fling
			if(!scroller.isFinished()){
				scroller.abortAnimation();
			}
			break;
		}
		return super.onTouchEvent(event);

	}

	public void fling(int velocityY){
		Logger.info(tag,"fling"+velocityY);
		// Example: a velocity of -8000 is clamped to -5000.
		int maxFlingY = 5000;
		//防止过度的速度滚动
		if(velocityY>maxFlingY){
			velocityY = maxFlingY;
		}
		if(velocityY<-maxFlingY){
			velocityY = -maxFlingY;
		}
		if(refreshing){
			scroller.fling(0,getScrollY(),0,velocityY,0,0,0, topHeight);
		}else{
			// While not refreshing, a fling stops at headHeight and cannot reveal the header;
			// while refreshing it may reach 0.
			scroller.fling(0,getScrollY(),0,velocityY,0,0,headHeight, topHeight);
		}
		invalidate();
	}
	public void setScroll(){
		scrollBy(0, topHeight);
	}

	/**
	 * 获取中间topheight
	 */
	public int getTopHeight(){
		return topHeight;
	}
	/**
	 * 回弹到头部
	 * */
	public void scrollToHeader(){
		scrollTo(0,headHeight);
	}
	/**
	 * 回弹方法
	 * */

	public void setScrollView(){
		Logger.info(tag, "setScrollViewonr"+refreshing+"y"+getScaleY());
		if(refreshing){
			return;
		}		
		if(scroller.isFinished()){
			int y = getScrollY();
			// Example: headHeight 200 and scrollY 80 give ds 120, an animation down to 200;
			// scrollY 0 gives ds 200, which equals headHeight and starts the refresh.
			int ds = headHeight -y;
			// When the header is partly pulled out, it animates back to headHeight over 400 ms;
			// pulled fully out (scrollY 0), it refreshes.
			if(y>0&&y<headHeight){
				scroller.startScroll(0,y,0,ds,400);
				invalidate();
			}else if(ds==headHeight){
				if(headHeight!=0){
					refreshing =true;
					if(refreshListener!=null){
						Logger.info(tag, "setScrollViewonRefresh");
						refreshListener.onRefresh();
					}
				}
			}
			Logger.info(tag, "setScrollView"+ y+"ds"+ds+"onr"+refreshing);
		}
	}
	/**
	 * 直接回弹
	 */
	private void scrollBackToHeader(){
		if(refreshing){
			return;
		}
		if(scroller.isFinished()){
			int y = getScrollY();
			int dis = headHeight -y;
			Logger.info(tag, "setScrollView"+ y+"ds"+dis);
			// dis is negative when scrollY is past headHeight, so this animates upward as well as
			// downward back to headHeight.
			if(dis<=headHeight){
				scroller.startScroll(0,y,0,dis,400);
				invalidate();
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void scrollTo(int x, int y) {
		Logger.info(tag, "scrollTo"+y);
		if(y<0){
			y=0;
		}
		// Every scroll path, including scroller animation in computeScroll and scrollBy, goes
		// through this clamp.
		if(y>topHeight){
			y = topHeight;
		}
		if(y!=getScrollY()){
			super.scrollTo(x, y);
		}
	}
	@Override
	public void computeScroll(){
		if(scroller.computeScrollOffset()){
			scrollTo(0,scroller.getCurrY());
			invalidate();
		}
	}

	@Override
	public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
		Logger.info(tag, "onStartNestedScroll"+nestedScrollAxes);
		return true;
	}
	@Override
	public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
		Logger.info(tag, "onNestedScrollAccepted"+nestedScrollAxes);
	}
	@Override
	public void onStopNestedScroll(View target) {
		Logger.info(tag, "onStopNestedScroll");
		setScrollView();
	}
	@Override
	public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
		Logger.info(tag, "onNestedScroll"+dxConsumed+"dyConsumed"+dyConsumed+"dxUnconsumed"+dxUnconsumed+"dyUnconsumed"+dyUnconsumed);
	}
	@Override
	public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
		Logger.info(tag, "onNestedPreScroll"+dx+"dy"+dy);
		// Example: topHeight 500, scrollY 300 and a child scroll of dy 40 move this layout to 340
		// and consume all 40, so the child does not scroll.
		final boolean hiddenReturn = dy > 0 && getScrollY() < topHeight;
		// A downward scroll is taken only once the child cannot scroll further toward its top.
		final boolean showReturn = dy < 0 && getScrollY() >= 0 && !ViewCompat.canScrollVertically(target,-1);
		if (hiddenReturn || showReturn) {
			scrollBy(0,dy);
			// All of dy is reported consumed even when the clamp in scrollTo moved less.
			consumed[1] = dy;
		}
	}
	@Override
	public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
		Logger.info(tag, "onNestedFling"+velocityX+"velocityY"+velocityY+"consumed"+consumed);

		return false;
	}
	@Override
	public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
		Logger.info(tag, "onNestedPreFling"+velocityX+"velocityY"+velocityY);
		// While this layout is below its cap it takes the fling itself and returns true, so the
		// child does not fling.
		if(getScrollY()<topHeight){
			fling((int)velocityY);
			return true;
		}else {
			return false;
		}
	}
	@Override
	public int getNestedScrollAxes() {
		Logger.info(tag, "getNestedScrollAxes" );
		return ViewCompat.SCROLL_AXIS_NONE;
	}

	public void setOnRefreshingComplete(){
		refreshing = false;
		// refreshing is cleared first because scrollBackToHeader returns early while it is set.
		scrollBackToHeader();
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

}

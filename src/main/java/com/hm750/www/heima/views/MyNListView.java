/*
 * A ListView with a pull-to-refresh header and a load-more footer, both driven by the integer
 * field state and reported through a RefreshListener. Touch moves made while the header row is
 * visible pull the header down by a third of the finger distance. The state moves between 3
 * (hidden), 1 (pulled, below the threshold) and 0 (past the threshold). Releasing in state 0
 * switches to state 2 and calls onRefresh, and the caller's onRefreshComplete animates the header
 * back out. The footer calls onLoadMore when scrolling stops with the footer as the last visible
 * row, and isLoadingMore blocks repeat calls until onLoadComplete.
 */
package com.hm750.www.heima.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm750.www.heima.R;
import com.hm750.www.heima.util.CommonUtils;
import com.hm750.www.heima.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyNListView extends ListView implements AbsListView.OnScrollListener ,AdapterView.OnItemLongClickListener{

    private Context context;
	/**
	 * Header state: 0 ready to release, 1 pulling below the threshold, 2 refreshing, 3 hidden;
	 * every busy check treats 4 the same as 2.
	 */
	private int state;
	/**
	 * Y of the touch where the current pull began, set on DOWN or on the first MOVE seen while the
	 * first visible position is 0.
	 */
	private int touchStartY;
	private LayoutInflater inflater;
	/**
	 * Last first-visible position reported to onScroll; 0 means the header row is on screen, which
	 * a pull requires.
	 */
	private int firstVisibleItem;
	private RelativeLayout headerLayout;
	private RelativeLayout footerLayout;
	private TextView footerText;
	/**
	 * Natural header height, or 80dp converted to pixels when measuring gives 0; a top padding of
	 * minus this value hides the header.
	 */
	private int headerHeight;
	private GifView loadingGif;
	private ImageView arrowImage;
	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;
	private boolean refreshEnabled;
	private boolean loadEnabled;
	private boolean releaseTriggered;
	private boolean noMoreData;
	/**
	 * Absolute X and Y movement summed since the last DOWN in onInterceptTouchEvent, used to tell
	 * horizontal gestures from vertical ones.
	 */
	private float totalDx;
	private float totalDy;
	private float mLastX;
	private float mLastY;
	/**
	 * True from the start of a pull until UP or CANCEL, so a later MOVE doesn't reset touchStartY.
	 */
	private boolean isPulling;
	/**
	 * Set when onLoadMore is called and cleared only by onLoadComplete, so a scroll or tap during
	 * a load can't call it again.
	 */
	private boolean isLoadingMore;
	private RefreshListener refreshListener;

	public MyNListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);

	}

	public MyNListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	public MyNListView(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	/**
	 * Initial state is 3 and refresh is off until a listener is set. If any step throws, the
	 * exception is printed and only the parts already set up exist.
	 */
	private void initView(Context context) {
	    try {
	        inflater = LayoutInflater.from(context);

	        headerLayout = (RelativeLayout) inflater.inflate(R.layout.list_n_head, null);
	        arrowImage = (ImageView) headerLayout.findViewById(R.id.iv_icon);
	        loadingGif = (GifView) headerLayout.findViewById(R.id.gifv_lnh);
	        // The header hasn't been laid out yet, so it is measured with an unspecified height to
	        // learn its natural height.
	        measureView(headerLayout);
	        headerHeight = headerLayout.getMeasuredHeight();
	        if (headerHeight == 0)
	            headerHeight = CommonUtils.dpToPx(context,80.0F);
	        Logger.error("msgmsg", "measure" + headerHeight);
	        // A negative top padding as large as the header pushes its content above the list's
	        // top edge; the pull code later reveals it by raising this padding.
	        headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
	        headerLayout.invalidate();
	        footerLayout = new RelativeLayout(context);
	        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(context,50.0F));
	        footerLayout.setLayoutParams(layoutParams);

	        footerText = new TextView(context);
	        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	        footerText.setLayoutParams(lp);
	        footerText.setText("正在努力加载中...");
	        footerText.setTextColor(0xFFFFFF);
	        footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dpToPx(context,15.0F));
	        footerText.setGravity(Gravity.CENTER);

	        footerLayout.addView(footerText);
	        footerText.setVisibility(View.VISIBLE);
	        // A tap on the footer text also starts a load-more, blocked only while refreshing,
	        // busy or already loading; unlike checkLoadMore it doesn't check loadEnabled,
	        // noMoreData or the scroll position.
	        footerText.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                if (state != 2 && state != 4 && !isLoadingMore && refreshListener != null) {
	                    isLoadingMore = true;
	                    footerText.setText("正在努力加载中...");
	                    refreshListener.onLoadMore();
	                }
	            }
	        });
	        // Both are added as non-selectable, so the header is position 0 and the footer the
	        // last position, which checkLoadMore relies on.
	        addHeaderView(headerLayout, null, false);
	        addFooterView(footerLayout, null, false);
	        setOnScrollListener(this);
	        footerLayout.setVisibility(VISIBLE);

	        // Rotations of 180 degrees about the arrow's center; setFillAfter keeps the arrow at
	        // the final angle after each runs.
	        flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	        flipUpAnimation.setInterpolator(new LinearInterpolator());
	        flipUpAnimation.setDuration(250);
	        flipUpAnimation.setFillAfter(true);
	        flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	        flipDownAnimation.setInterpolator(new LinearInterpolator());
	        flipDownAnimation.setDuration(200);
	        flipDownAnimation.setFillAfter(true);
	        state = 3;

	        refreshEnabled = false;

	        if (loadingGif != null)
	            loadingGif.stop();
        }
	    catch (Exception e)
        {
            e.printStackTrace();
        }
	}


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
        // Stored so onTouchEvent can tell whether the list is at its top before starting a pull.
        this.firstVisibleItem = firstVisibleItem;
        if (refreshListener != null) {
            refreshListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void setLoadTvColor(int color) {
        footerText.setTextColor(color);
    }

    public void setLoadTvText(String text) {
        footerText.setText(text);
    }



	public int getState() {
		return state;
	}

	/**
	 * Returns the header height used as the pull threshold and as the hidden padding.
	 */
	public int getHeadContentHeight() {
		return headerHeight;
	}

	/**
	 * Returns the header's top edge inside the list, or -1 if reading it throws.
	 */
	public int getHeadContentTop() {
		try {
			return headerLayout.getTop();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Refreshes from code: unless already refreshing, sets state 2 at once, so pulls and load-more
	 * are blocked during the animation. onRefresh is only called when the header finishes sliding
	 * in.
	 */
	public void refresh() {
		if (state == 2) {
			Logger.info("msgmsg", "正在刷新");
		} else {
			state = 2;
			animateToRefreshing();
		}
	}

	/**
	 * Forwards the scroll state to the listener first, then checks whether the stop should start a
	 * load-more.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
    	if(refreshListener!=null)
    		refreshListener.onScrollStateChanged(view,scrollState);
		checkLoadMore(view,scrollState);


	}

    /**
     * 加载更多
     */
    private void checkLoadMore(AbsListView view, int scrollState) {
        Logger.error("TAG","MyNListView loadEnable:"+loadEnabled);
        if(!loadEnabled)
        	return;
        try {


			Logger.info("msgggg","last"+view.getLastVisiblePosition()+"state"+state);
			// Load-more fires only when scrolling has stopped, the footer is the last
			// visible row and at least position 2 is visible. Position 0 is the header, 1 the
			// first item and 2 the footer, so a list with no rows never triggers it.
			if (footerLayout != null && scrollState == SCROLL_STATE_IDLE && state != 2 && state != 4 && !isLoadingMore &&
					view.getLastVisiblePosition() == view.getPositionForView(footerLayout) && !noMoreData && view.getLastVisiblePosition() >= 2 && refreshListener != null) {
				isLoadingMore = true;
				footerText.setVisibility(View.VISIBLE);
				footerText.setText("正在努力加载更多数据...");
				footerLayout.setVisibility(View.VISIBLE);
				refreshListener.onLoadMore();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * measure(0, 0) gives the footer unspecified width and height; a negative bottom padding of
	 * that height moves the footer below the list's visible bottom edge.
	 */
	public void hideFooter() {
		footerLayout.measure(0, 0);
		setPadding(0, 0, 0, -footerLayout.getMeasuredHeight());
	}

	/**
	 * The caller must call this after finishing onLoadMore work; until then isLoadingMore stays
	 * true and no further load-more fires.
	 */
	public void onLoadComplete() {
		Logger.info("msgkkk","complete");
		footerText.setVisibility(View.VISIBLE);
		footerText.setText("正在努力加载中...");
		isLoadingMore = false;
	}



	/**
	 * Pull handling runs only after a listener has enabled refresh, and the event always goes on
	 * to ListView afterwards so normal scrolling keeps working.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		try {
		    if (refreshEnabled) {
		        switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		                if (firstVisibleItem == 0 && !isPulling) {
		                    isPulling = true;
		                    touchStartY = (int) event.getY();
		                }
		                break;
		            case MotionEvent.ACTION_MOVE:
		                int currentY = (int) event.getY();
		                // A finger that went down mid-list and then scrolled the list to its top
		                // starts the pull from the current Y.
		                if (!isPulling && firstVisibleItem == 0) {
		                    isPulling = true;
		                    touchStartY = currentY;
		                }
		                if (state != 2 && isPulling && state != 4) {
		                    if (state == 0) {
		                        // Keeps the list pinned at its first row while the header grows.
		                        setSelection(0);
		                        // The header reveal is a third of the drag. With a 240px header, a
		                        // 600px drag gives 200, below 240, so state 0 falls back to 1; a
		                        // drag of 720px or more gives at least 240.
		                        if (((currentY - touchStartY) / 3 < headerHeight)
		                                && (currentY - touchStartY) > 0) {
		                            state = 1;
		                            updateHeaderState();
		                        } else if (currentY - touchStartY <= 0) {
		                            state = 3;
		                            updateHeaderState();
		                        }
		                    }
		                    if (state == 1) {
		                        setSelection(0);
		                        // Crossing the threshold makes the state 0. Since the checks run
		                        // in the order 0, 1, 3, a move out of state 3 only reaches 1 and
		                        // needs a further MOVE to reach 0.
		                        if ((currentY - touchStartY) / 3 >= headerHeight) {
		                            state = 0;
		                            releaseTriggered = true;
		                            updateHeaderState();
		                        } else if (currentY - touchStartY <= 0) {
		                            state = 3;
		                            updateHeaderState();
		                        }
		                    }
		                    if (state == 3 && currentY - touchStartY > 0) {
		                        state = 1;
		                        updateHeaderState();
		                    }
		                    // The arrow scales as 1 plus the reveal share, capped at 2: a 120px
		                    // reveal of a 240px header gives 1.5x.
		                    int offset = (currentY - touchStartY) / 3;
		                    float partialScale = 0.0f;
		                    if (headerHeight != 0) {
		                        partialScale = Math.abs((float) offset / headerHeight);
		                    }
		                    if (partialScale < 1) {
		                        arrowImage.setScaleY(1.0f + partialScale);
		                        arrowImage.setScaleX(1.0f + partialScale);
		                    } else {
		                        arrowImage.setScaleY(2.0f);
		                        arrowImage.setScaleX(2.0f);
		                    }
		                    if (state == 1) {
		                        // In state 1 the padding rises from minus the header height toward
		                        // 0; in state 0 the same formula goes above 0 and adds space above
		                        // the header.
		                        headerLayout.setPadding(0, -1 * headerHeight + offset, 0, 0);
		                    }
		                    if (state == 0) {
		                        headerLayout.setPadding(0, (currentY - touchStartY) / 3 - headerHeight, 0, 0);
		                    }
		                }
		                break;
		            case MotionEvent.ACTION_UP:
		                // Releasing below the threshold hides the header; releasing past it snaps
		                // the header to padding 0 and calls onRefresh.
		                if (state != 2 && state != 4) {
		                    int beforeState = state;
		                    if (state == 1) {
		                        state = 3;
		                        updateHeaderState();
		                    }
		                    if (state == 0) {
		                        state = 2;
		                        updateHeaderState();
		                        notifyRefresh();
		                    }
		                }
		                isPulling = false;
		                releaseTriggered = false;
		                break;
		            // Other actions, such as ACTION_CANCEL, close a partial pull; a cancel also ends
		            // the pull, as a release does.
		            default:
		                if (state != 2 && state != 4) {
		                    if (state == 1) {
		                        state = 3;
		                        updateHeaderState();
		                    }
		                }
		                if (event.getAction() == MotionEvent.ACTION_CANCEL)
		                    isPulling = false;
		                break;
		        }
		    }
        }
		catch (Exception e)
        {
            e.printStackTrace();
        }

		return super.onTouchEvent(event);
	}


	/**
	 * Applies the visuals for the current state: the loading image shows in states 0 and 2, the
	 * arrow in state 1, and state 3 starts the hide animation.
	 */
	private void updateHeaderState() {
		try {
			switch (state) {
				case 0: // 放开刷新
					loadingGif.setVisibility(View.VISIBLE);
					loadingGif.resume();
					arrowImage.setVisibility(View.INVISIBLE);
					break;
				case 1: //下拉刷新
					loadingGif.setVisibility(View.GONE);
					loadingGif.pause();
					arrowImage.setVisibility(View.VISIBLE);
					Logger.info("msgmsgTest","当前状态，下拉刷新");
					break;
				case 2: //刷新中
					headerLayout.setPadding(0, 0, 0, 0);
					loadingGif.setVisibility(View.VISIBLE);
					loadingGif.resume();
					arrowImage.setVisibility(View.GONE);
					break;
				case 3://不刷新
					animateHeaderHide();
					break;
				default:
					break;
			}
		}
		catch (Exception e)
        {
            e.printStackTrace();
        }

	}

	/**
	 * Animates the top padding from minus the header height to 0 over 400ms after a 500ms delay,
	 * growing the arrow from 1x to 2x. Reaching 0 calls updateHeaderState for state 2 and then
	 * onRefresh. If setting up the animator throws, the catch jumps straight to the same end
	 * state.
	 */
	private void animateToRefreshing() {
	    try {
	        ValueAnimator animator = ValueAnimator.ofFloat(-headerHeight, 0);
	        animator.setDuration(400);
	        animator.setInterpolator(new LinearInterpolator());
	        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	            @Override
	            public void onAnimationUpdate(ValueAnimator animation) {
	                float paddingTop = (float) animation.getAnimatedValue();
	                // The exact float match holds only on a frame whose value equals the start,
	                // where the arrow is reset to its resting look.
	                if (paddingTop == -headerHeight) {
	                    loadingGif.setVisibility(View.GONE);
	                    loadingGif.pause();
	                    arrowImage.setVisibility(View.VISIBLE);
	                    arrowImage.setScaleX(1.0f);
	                    arrowImage.setScaleY(1.0f);
	                }

	                // The final frame evaluates -h + 1 * h, which is exactly 0, so this end step
	                // runs once at the end of the animation.
	                if (paddingTop == 0) {
	                    headerLayout.setPadding(0, 0, 0, 0);
	                    arrowImage.setScaleX(2.0f);
	                    arrowImage.setScaleY(2.0f);
	                    state = 2;
	                    updateHeaderState();
	                    notifyRefresh();
	                }
	                // With a 240px header, a padding of -120 gives 2 - 0.5 = 1.5x.
	                float scale = 2 - Math.abs(paddingTop / -headerHeight);
	                arrowImage.setScaleX(scale);
	                arrowImage.setScaleY(scale);
	                headerLayout.setPadding(0, (int) paddingTop, 0, 0);
	            }
	        });
	        animator.setStartDelay(500);
	        animator.start();
        }
	    catch (Exception e) {
            e.printStackTrace();
            headerLayout.setPadding(0, 0, 0, 0);
            arrowImage.setScaleX(2.0f);
            arrowImage.setScaleY(2.0f);
            state = 2;
            updateHeaderState();
            notifyRefresh();
        }
	}


	/**
	 * A header already fully hidden is reset at once. Otherwise the top padding is animated from
	 * its current value to minus the header height over 400ms while the arrow shrinks. A failure
	 * snaps the header to hidden.
	 */
	private void animateHeaderHide() {
	    try {
	        int childPaddingTop = headerLayout.getPaddingTop();
	        Logger.info("msgmsg", "up" + childPaddingTop);
	        if (childPaddingTop == -headerHeight) {
	            headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
	            loadingGif.setVisibility(View.GONE);
	            loadingGif.pause();
	            arrowImage.setScaleX(1.0f);
	            arrowImage.setScaleY(1.0f);
	        } else {
	            // Padding 0 means the header was fully shown, as after a refresh, so the arrow
	            // starts the shrink at full 2x.
	            if (childPaddingTop == 0) {
	                arrowImage.setScaleX(2.0f);
	                arrowImage.setScaleY(2.0f);
	            }
	            // Captured before the animation starts so the first frame can restore them after
	            // the arrow is made visible again.
	            final float initialArrowScaleX = arrowImage.getScaleX();
	            final float initialArrowScaleY = arrowImage.getScaleY();
	            final int finalChildPaddingTop = childPaddingTop;
	            ValueAnimator animator = ValueAnimator.ofFloat(childPaddingTop, -headerHeight);
	            animator.setDuration(400);
	            animator.setInterpolator(new LinearInterpolator());
	            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	                @Override
	                public void onAnimationUpdate(ValueAnimator animation) {
	                    float paddingTop = (float) animation.getAnimatedValue();
	                    if (paddingTop == finalChildPaddingTop) {
	                        loadingGif.setVisibility(View.GONE);
	                        loadingGif.pause();
	                        arrowImage.setVisibility(View.VISIBLE);
	                        arrowImage.setScaleX(initialArrowScaleX);
	                        arrowImage.setScaleY(initialArrowScaleY);
	                    }

	                    // The last frame evaluates to exactly minus the header height, so the
	                    // header is pinned hidden with the arrow at 1x.
	                    if (paddingTop == -headerHeight) {
	                        headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
	                        arrowImage.setScaleX(1.0f);
	                        arrowImage.setScaleY(1.0f);
	                    }
	                    // Subtracts the hidden share of the header from 2x, as the pull sized it: at
	                    // minus half the header height the arrow is 1.5x, and at the end it is 1x.
	                    float scaleComplement = Math.abs(paddingTop / -headerHeight);
	                    arrowImage.setScaleX(2.0f - scaleComplement);
	                    arrowImage.setScaleY(2.0f - scaleComplement);
	                    headerLayout.setPadding(0, (int) paddingTop, 0, 0);
	                }
	            });
	            animator.start();
            }
        }
	    catch (Exception e)
        {
            e.printStackTrace();
                headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
                loadingGif.setVisibility(View.GONE);
                loadingGif.pause();
                arrowImage.setScaleX(1.0f);
                arrowImage.setScaleY(1.0f);
        }


	}



	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
								  boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	/**
	 * The caller calls this when onRefresh work is done; the state becomes 3 and updateHeaderState
	 * slides the header out.
	 */
	public void onRefreshComplete() {
		state = 3;
		String currentTimeString = new SimpleDateFormat("yyyy年MM月dd日  HH:mm")
				.format(new Date());
		updateHeaderState();
	}

	private void notifyRefresh() {
		if (refreshListener != null)
			refreshListener.onRefresh();
	}

	/**
	 * Callbacks for the owner: refresh and load-more requests, plus the list's scroll events
	 * passed through.
	 */
	public interface RefreshListener {
		public void onRefresh();
        public void onScrollStateChanged(AbsListView view, int scrollState);
        public void onScroll(AbsListView view,int firstVisibleItem,int visibleCount,int totalCount);
        public void onLoadMore();
	}

	/**
	 * Setting a listener turns on both pull-to-refresh and load-more.
	 */
	public void setOnRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		this.refreshEnabled = true;
		loadEnabled=true;
	}
	/**
	 * When the argument is false, the footer text is made transparent.
	 */
	public void setOnRefreshListener(RefreshListener refreshListener,boolean loadEnabled) {
		this.refreshListener = refreshListener;
		this.refreshEnabled = true;
		this.loadEnabled=true;
		if(!loadEnabled)
		{
			if(footerLayout!=null)
				footerText.setTextColor(Color.TRANSPARENT);// 不加载更多时，文字透明
		}
	}

	/**
	 * Width is measured against an unspecified parent size; height is exact only when the layout
	 * params give a positive height, otherwise unspecified so the view reports its natural height.
	 */
	private void measureView(View child) {
	    try {
	        ViewGroup.LayoutParams p = child.getLayoutParams();
	        if (p == null) {
	            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        }
	        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
	        int heightSpec;
	        int lpHeight = p.height;
	        if (lpHeight > 0) {
	            heightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
	        } else {
	            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	        }
	        child.measure(childWidthSpec, heightSpec);
        }
	    catch (Exception e)
        {
            e.printStackTrace();
        }
	}


	public void setAdapter(BaseAdapter adapter) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String time = sdf.format(new Date());
		super.setAdapter(adapter);


	}

	/**
	 * Records the DOWN position, then sums the absolute movement on each MOVE. Once horizontal
	 * movement exceeds vertical, the list doesn't intercept and the gesture stays with the child.
	 * Two moves of (5, 2) give 10 against 4, which returns false. Other cases fall back to
	 * ListView's default.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float curX,curY;
       switch (ev.getAction()){
           case MotionEvent.ACTION_DOWN:{
			   totalDx=totalDy=0;
			   mLastX = ev.getX();
			   mLastY = ev.getY();
			   break;
		   }
		   case MotionEvent.ACTION_MOVE:{
			   curX = ev.getX();
			   curY = ev.getY();
			   totalDx += Math.abs(curX - mLastX);
			   totalDy += Math.abs(curY - mLastY);
			   mLastX = curX;
			   mLastY = curY;
			   if (totalDx > totalDy) {
				   return false;
			   }
			   break;
		   }
	   }
	return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}
}

/*
 * Horizontally scrolling tab bar whose only child, a TabStrip, holds one tappable cell per
 * DataBean title, draws a colored indicator line under the current tab position and a gray divider
 * along the bottom. setTitle passes the list to TabStrip.setTabs, which rebuilds every cell.
 * setScroll moves the indicator by position plus fraction and, in full-scroll mode, scrolls so the
 * moving tab stays centered. setSelectTab recolors the chosen cell, and taps report the cell's
 * index to the OnItemClickListener. Cell widths come from the screen width, while padding
 * thresholds and the indicator length come from the strip's size at its last resize.
 */
package com.hm750.www.heima.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm750.www.heima.R;
import com.hm750.www.heima.models.FundingCategoryModel;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils;

import java.util.List;

/**
 * 可横向滚动的标签指示器
 */
public class TestIndicator extends HorizontalScrollView {

	/**
	 * Read by the click handlers that buildTabs attaches to each cell; while it is null, taps do
	 * nothing.
	 */
	private OnItemClickListener listener;
	/** 滚动方式：111 全视图，110 全滚动 */
	private int mode = 111;

	private TabStrip tabStrip;

	/**
	 * 点击回调
	 */
	public interface OnItemClickListener {
		/**
		 * 点击回调
		 */
		void onItemClick(int position);
	}


	public TestIndicator(Context context) {
		this(context, null);
	}

	public TestIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TestIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Hides the scrollbar and the edge glow, so only the indicator shows the position.
		setHorizontalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		tabStrip = new TabStrip(context);
		// HorizontalScrollView is a FrameLayout, so its child takes FrameLayout parameters.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tabStrip.setLayoutParams(lp);
		addView(tabStrip);
	}

	/**
	 * 指示器模式
	 * @param mode
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * set the title tab selected.
	 *
	 * @param position
	 */
	public void setSelectTab(final int position) {
		tabStrip.highlightTab(position);
	}

	/**
	 * -手动滚动切换item时调用
	 * 
	 * @param position      当前item
	 * @param positionOffset
	 */
	public void setScroll(int position, float positionOffset) {
		// The indicator moves first, then the scroll position; outside mode 110,
		// computeScrollTarget returns 0 and the strip stays at its start.
		tabStrip.updateIndicator(position, positionOffset);
		scrollTo(computeScrollTarget(position, positionOffset), 0);
	}

	private int computeScrollTarget(int position, float positionOffset) {
		// 仅全滚动模式下计算滚动位置
		if (mode == 110) {
			View nowChildView = tabStrip.getChildAt(position);
			// At the last tab there is no next child, so its width counts as 0.
			View nextChildView = position + 1 < tabStrip.getChildCount() ? tabStrip.getChildAt(position + 1) : null;
			int nowChildWidth = nowChildView != null ? nowChildView.getWidth() : 0;
			int nextChildWidth = nextChildView != null ? nextChildView.getWidth() : 0;
			// Puts the point between the current tab's center and the next one's at the view's
			// center. With the current tab at left 300 and 100 wide, the next tab 120 wide, offset
			// 0.5 and a 400 px view: 300 + 55 + 50 - 200 = 205.
			int desiredScrollX = (nowChildView != null ? nowChildView.getLeft() : 0) + (int) ((nowChildWidth + nextChildWidth) * positionOffset * 0.5f) + nowChildWidth / 2 - getWidth() / 2;
			return desiredScrollX;
		}
		return 0;
	}

	/**
	 * 设置title列表
	 * 
	 * @param title
	 */
	public void setTitle(List<FundingCategoryModel.DataBean> title){
		tabStrip.setTabs(title);
	}


	/**
	 * 设置子项点击监听
	 * @param listener
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Non-static inner class, so the cells' click handlers can reach the outer listener.
	 */
	class TabStrip extends LinearLayout {
		private int tabCount;
		private List<FundingCategoryModel.DataBean> tabs;
		/** current tab view size */
		private int tabWidth;
		/** root view size */
		private int stripWidth;
		private int indicatorColor = 0xFF38913E;
		/** color and width of indicator */
		private Paint indicatorPaint = new Paint();
		/** paint of divider, a gray line at the bottom of the view */
		private Paint dividerPaint = new Paint();

		/**
		 * Index 0 colors the highlighted tab's text, index 1 every other tab.
		 */
		private int[] textColors = new int[] { 0xffffffff, 0xff333333 };
		// minTabWidth,indicatorHeight, tabMargin

		private int minTabWidth;
		private int indicatorHeight;
		private int tabMargin;
		private int screenWidth;
		/** translate across this amount */
		private float indicatorOffset;

		public TabStrip(Context context, AttributeSet attrs) {
			super(context, attrs);
			// Lengths are converted once from dp; tabMargin drives both the cell margins and the
			// steps of text padding.
			minTabWidth = CommonUtils.dpToPx(context, 20);
			indicatorHeight = CommonUtils.dpToPx(context, 1);
			tabMargin = CommonUtils.dpToPx(context, 3);
			screenWidth = AppConfig.screenWidth;
			indicatorPaint.setAntiAlias(true);
			indicatorPaint.setColor(indicatorColor);
			indicatorPaint.setStrokeWidth(indicatorHeight);
			dividerPaint.setAntiAlias(true);
			dividerPaint.setColor(0xFFDDDDDD);
		}

		public TabStrip(Context context) {
			this(context, null);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// A strip sized before any tabs are set counts as one tab, so w / tabCount does not
			// divide by zero here; setTabs later replaces the count.
			if (tabCount == 0) {
				tabCount = 1;
			}
			stripWidth = w;
			// tabWidth is the length of the indicator line, an even share of the strip width at
			// the last resize.
			tabWidth = w / tabCount;
		}

		public void setTabs(List<FundingCategoryModel.DataBean> tabs) {
			this.tabs = tabs;
			tabCount = tabs.size();

			buildTabs();
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
			final int height = getHeight();

			// draw indicator line
			canvas.save();
			// Drawn in dispatchDraw after the children, so the line sits on top of the cells at
			// the bottom edge, shifted right by indicatorOffset.
			canvas.translate(indicatorOffset, height - indicatorHeight);
			canvas.drawLine(0, 0, tabWidth, 0, indicatorPaint);
			canvas.restore();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// The divider runs along the bottom edge for the full screen width.
			canvas.drawLine(0, getHeight() - indicatorHeight, screenWidth, getHeight(), dividerPaint);
		}

		private void setIndicatorMode(int indicatorMode) {
		}

		/** update indicatorOffset when scroll */
		public void updateIndicator(int position, float positionOffset) {
			// The integer division happens before the fraction is applied: a 1000 px strip with 4
			// tabs at position 1 and offset 0.5 gives 250 * 1.5 = 375.
			indicatorOffset = (getWidth() / tabCount) * (position + positionOffset);
			if (indicatorOffset > screenWidth / 4) {
				setIndicatorMode(1);
			} else {
				setIndicatorMode(0);
			}
			invalidate();
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			return super.dispatchTouchEvent(ev);
		}

		/**
		 * create item views when tab list loaded
		 */
		private void buildTabs() {
			// Rebuilding from scratch keeps exactly one cell per title when setTabs is called
			// again.
			if (getChildCount() > 0) {
				removeAllViews();
			}
			int tabSize = tabs.size();
			int stripHeight = getHeight();
			int averageTabWidth = 0;

			if (tabSize > 0) {
				// Used only to choose the text padding; with more than five tabs, each share is a
				// fifth of the strip width.
				averageTabWidth = tabSize > 5 ? stripWidth / 5 : stripWidth / tabSize;
			}
			for (int i = 0; i < tabSize; i++) {
				RelativeLayout tabView = new RelativeLayout(getContext());
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
				layoutParams.setMargins(tabMargin, tabMargin, tabMargin, tabMargin);
				if(tabSize>5){
					// More than five tabs keeps five cells per screen width and lets the rest
					// scroll; fewer tabs fill the screen evenly. With a 1080 px screen and a 9 px
					// margin, each of many cells is 216 - 18 = 198 px wide plus 18 px of margins.
					layoutParams.width = screenWidth/5-2*tabMargin;
				}else{
					layoutParams.width = screenWidth/tabSize-2*tabMargin;
				}
				tabView.setLayoutParams(layoutParams);
				tabView.setGravity(Gravity.CENTER);
				TextView textView = new TextView(getContext());
				// highlightTab finds the label by this tag.
				textView.setTag("textview");
				LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				textView.setGravity(Gravity.CENTER);
				String text = tabs.get(i).getTitle();
				float textWidth = textView.getPaint().measureText(text);
				// Padding steps down as the title leaves less room. With a 216 px share and a 9 px
				// margin, a 100 px title gets 36 px side padding (100 + 72 < 216), a 150 px title
				// gets 18 px (150 + 36 < 216), and wider titles get 9 px.
				if (textWidth + 8 * tabMargin < averageTabWidth) {
					textView.setPadding(tabMargin * 4, tabMargin, tabMargin * 4, tabMargin);
				} else if (textWidth + 4 * tabMargin < averageTabWidth) {
					textView.setPadding(tabMargin * 2, tabMargin, tabMargin * 2, tabMargin);
				} else {
					textView.setPadding(tabMargin, tabMargin, tabMargin, tabMargin);
				}
				textView.setText(text);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				textView.setLayoutParams(textParams);
				tabView.addView(textView);
				// Copied to a final local so each handler reports its own index.
				final int position = i;
				tabView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onItemClick(position);
						}
					}
				});
				addView(tabView);
			}
		}

		/**
		 * highlight current tab view
		 * 
		 * @param position
		 */
		public void highlightTab(int position) {
			try {
				for (int i = 0; i < getChildCount(); i++) {
					View v = getChildAt(i);
					if (v != null) {
						v = v.findViewWithTag("textview");
						if ((v != null) && (v instanceof TextView)) {
							TextView textView = (TextView) v;
							// A position outside 0 to childCount - 1 matches no cell, so every tab
							// is drawn unhighlighted.
							if (position == i) {
								textView.setTextColor(textColors[0]);
								textView.setBackgroundResource(R.drawable.tab_text_bg);
							} else {
								textView.setTextColor(textColors[1]);
								textView.setBackgroundColor(0);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

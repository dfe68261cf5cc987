/*
 * A tab strip with one equal-width text tab per title and a line under the current tab. setTitles
 * builds the TextView tabs, and onSizeChanged splits the width into tabWidth. updateScroll takes a
 * position and a fraction, moves indicatorOffset, switches the selected tab and redraws.
 * dispatchDraw paints the moving line over the tabs, while onDraw paints a base line as long as
 * screenWidth. Tab clicks go out through OnItemClickListener, and setSelectTab colors the tab
 * texts from tabColors.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils;

public class DefaultIndicator extends LinearLayout {

    // 默认indicator颜色
    private int indicatorColor = 0xFF38913E;

    private Paint indicatorPaint = new Paint();
    private Paint linePaint = new Paint();

    // 每一个tab的宽度
    private int tabWidth;
    // indicator横向偏移量
    private float indicatorOffset;

    // tab标题
    private String[] titles;
    // 标题个数
    private int titleCount;
    // 标题的颜色，第一个值是文字颜色，第二个值是默认文字颜色
    private int[] tabColors = {0xff333333, 0xffdddddd};

    private int tabPadding;
    private int lineWidth;

    private int screenWidth;

    public DefaultIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabPadding = CommonUtils.dpToPx(context, 20.0F);
        lineWidth = CommonUtils.dpToPx(context, 1.0F);
        // AppConfig.screenWidth is used as is. It sets the length of the base line in onDraw and the
        // threshold in updateScroll.
        screenWidth = AppConfig.screenWidth;

        // 初始化indicator画笔
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setStrokeWidth(lineWidth);

        linePaint.setAntiAlias(true);
        linePaint.setColor(0xffdddddd);
    }

    public DefaultIndicator(Context context) {
        this(context, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Falls back to 1 so the division below is never by zero before setTitles has run. For
        // example, width 1080 with 3 titles gives tabWidth 360.
        if (titleCount == 0) {
            titleCount = 1;
        }
        // 计算每一个tab的宽度
        tabWidth = w / titleCount;
    }

    /**
     * 设置标题内容，以动态设置標題內容
     * @param titles
     */
    public void setTitles(String[] titles) {
        this.titles = titles;
        // titleCount changes here, but tabWidth is only recomputed on the next size change.
        this.titleCount = titles.length;
        createTabs();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        indicatorPaint.setColor(this.indicatorColor);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        canvas.save();

        // 画indicator
        canvas.translate(indicatorOffset, this.getHeight() - lineWidth);
        // Drawn after the children so the line sits over the tabs. It is one tabWidth long, starts
        // at indicatorOffset, and lies lineWidth above the bottom edge.
        canvas.drawLine(0, 0, tabWidth, 0, indicatorPaint);

        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 整体indicator下划线
        canvas.drawLine(0, this.getHeight() - lineWidth, screenWidth, this.getHeight(), linePaint);
    }

    /**
     * 更新indicator滚动位置，以及滚动时tab的颜色的更新
     * @param position
     * @param offset
     */
    public void updateScroll(int position, float offset) {
        // Position plus fraction gives the line position in tab units. The width division is done
        // in integers first: width 1080, 3 titles, position 1 and offset 0.5 give 360 * 1.5 = 540.
        // titleCount must be nonzero here, which a non-empty setTitles or onSizeChanged provides.
        this.indicatorOffset = this.getWidth() / titleCount * (position + offset);

        // Only tab 0 or tab 1 is ever marked: past a quarter of screenWidth (270 for 1080) tab 1
        // is marked, otherwise tab 0.
        if(indicatorOffset > screenWidth/4) {
            setTextStatus(1);
        }else {
            setTextStatus(0);
        }

        // Requests a redraw so dispatchDraw uses the new offset.
        invalidate();
    }

    private void setTextStatus(int position) {
        // Each child is cast to TextView, which holds while only createTabs adds children.
        // setSelected changes the view state only; text colors come from setSelectTab.
        for(int i=0; i<getChildCount(); i++) {
            TextView textView = (TextView) getChildAt(i);
            if(i == position) {
                textView.setSelected(true);
            }else {
                textView.setSelected(false);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    // 创建tab标题
    private void createTabs() {
        if (getChildCount() > 0) {
            removeAllViews();
        }

        int count = titles.length;

        // With weight 1 per tab and a weight sum equal to the count, every tab gets an equal share
        // of the width.
        setWeightSum(count);

        for (int i = 0; i < count; i++) {
            // A per-iteration copy of the index, so each listener reports its own tab.
            final int pos = i;

            TextView tab = new TextView(getContext());

            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            lp.weight = 1;

            tab.setGravity(Gravity.CENTER);
            // 设置标题
            tab.setText(titles[i]);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            tab.setLayoutParams(lp);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener != null) {
                        onItemClickListener.onItemClick(pos);
                    }
                }
            });
            addView(tab);
        }
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener){
        onItemClickListener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(int pos);
    }

    // 修改标题颜色，第一个值是文字颜色，第二个值是默认文字颜色
    public void setTabColors(int color0, int color1) {
        // The colors are only stored; tabs pick them up on the next setSelectTab call.
        tabColors[0] = color0;
        tabColors[1] = color1;
    }

    /**
     * 修改选中的Tab
     * @param position
     *            tab index
     */
    public void setSelectTab(int position) {
        // The tab at position gets tabColors[0] and every other tab gets tabColors[1].
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            if (position == i) {
                tab.setTextColor(tabColors[0]);
            } else {
                tab.setTextColor(tabColors[1]);
            }
        }
    }
}

/*
 * Shows a row of dot views, one per item, and paints one of them in the selected color.
 * Construction stores the sizes and colors, then initViews creates count CircleBgTextView children
 * and selects position 0. resetCount rebuilds the dots for a new count, and setCurrentPosition
 * recolors them. circleViews mirrors the added children and is the list setCurrentPosition indexes
 * into.
 */
package com.hm750.www.heima.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class CustomTvIndicator extends LinearLayout {

    private int itemWidth;
    private int itemHeight;
    private int itemMargin;

    private int selectedColor;
    private int normalColor;

    private int count = 0;
    private int currentPosition = 0;
    private List<CircleBgTextView> circleViews = new ArrayList<>();
    private Context context;

    /**
     * Leaves context unset and adds no dots.
     */
    public CustomTvIndicator(Context context) {
        super(context);
    }

    public CustomTvIndicator(Context context, int itemMargin, int itemWidth, int itemHeight, int count, int normalColor, int selectedColor) {
        super(context);
        this.context = context;
        this.itemMargin = itemMargin;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.count = count;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        initViews();
    }

    /**
     * count is still 0 here, so initViews adds no dots until resetCount is called.
     */
    public CustomTvIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Removes every dot in circleViews (after a bare setCount there may be fewer than this.count),
     * then builds count new ones.
     */
    public void resetCount(int count) {
        // The old children are removed before initViews clears the list, because after the clear
        // they could no longer be found.
        for (int i = 0; i < circleViews.size(); i++) {
            removeView(circleViews.get(i));
        }
        this.count = count;
        initViews();
    }

    /**
     * Clamps pos into 0..count-1, so pos 5 with count 3 selects index 2. It then paints every dot
     * normal and the chosen one selected. With count 0 the clamp ends at -1, the lookup throws,
     * and the catch only prints the exception.
     */
    public void setCurrentPosition(int pos ){
        try {
            currentPosition = pos;
            if(currentPosition < 0){
                currentPosition = 0;
            }
            if(currentPosition > count - 1){
                currentPosition = count - 1;
            }
            for(int i = 0; i< count; i++){
                CircleBgTextView v = circleViews.get(i);
                v.setCircleColor(normalColor);
            }
            CircleBgTextView v = circleViews.get(currentPosition);
            v.setCircleColor(selectedColor);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Changes only the fields. The children are neither rebuilt nor recolored, so the number of
     * dots shown stays the same until resetCount.
     */
    public void setCount(int count) {
        this.count = count;
        this.currentPosition = 0;
    }

    private void initViews(){
        try {
            circleViews.clear();
            for(int i = 0; i< count; i++){
                CircleBgTextView v = new CircleBgTextView(context);
                circleViews.add(v);
                // A size of 0 means WRAP_CONTENT.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth == 0 ? LinearLayout.LayoutParams.WRAP_CONTENT : itemWidth, itemHeight == 0 ? LinearLayout.LayoutParams.WRAP_CONTENT : itemHeight);
                // The margin goes only between dots, never after the last one.
                if(i != count -1) {
                    lp.rightMargin = itemMargin;
                }
                v.setLayoutParams(lp);
                v.setCircleColor(normalColor);
                addView(v);
            }
            setCurrentPosition(0);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}

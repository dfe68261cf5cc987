/*
 * A RecyclerView that tells a listener whenever scrolling comes to rest at the end of the list,
 * for example to load more items.
 */
package com.hm750.www.heima.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

public class LoadMoreRecyclerView extends RecyclerView {

    private int touchSlop;
    private OnScrollAtBottomListener scrollAtBottomListener;

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context.getApplicationContext()).getScaledTouchSlop();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);

        // Runs on each settle to idle while the list cannot scroll further down, so the listener
        // can be called again on every later settle at the bottom. Nothing happens when no
        // listener is set.
        if (state == SCROLL_STATE_IDLE && !canScrollVertically(1) && scrollAtBottomListener != null) {
            scrollAtBottomListener.onBottomReached();
        }
    }

    public void setOnScrollAtBottomListener(OnScrollAtBottomListener listener) {
        this.scrollAtBottomListener = listener;
    }

    public interface OnScrollAtBottomListener {
        void onBottomReached();
    }

}

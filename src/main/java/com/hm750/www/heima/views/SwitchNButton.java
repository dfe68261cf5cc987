/*
 * Two-state switch drawn as a full-size background view with two square halves placed over it at
 * the left and right edges. The constructor adds only the background. The halves exist once
 * onSizeChanged has run, and it rebuilds them for each new size, wires the click handler and ends
 * in the checked state. A tap flips checked at once and slides one half toward the other side;
 * when the 250 ms slide ends, setStatus repaints both halves and the background and the
 * StatusChangeListener is told. setChecked reads leftView and rightView, so onSizeChanged must
 * have created them first.
 */
package com.hm750.www.heima.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.CommonUtils;
import com.hm750.www.heima.util.Logger;

/**
 * 自定义switchbutton
 */

public class SwitchNButton extends RelativeLayout {
    private boolean checked;//是否为选中状态
    private Context context;
    private int horizontalPadding; //水平方向内边距
    private int verticalPadding;//垂直方向内边距
    private float textSize;//字体大小
    private int leftCheckedTextColor;//选中时左侧文字颜色
    private int leftUncheckedTextColor;//未选中时左侧文字颜色
    private int rightUncheckedTextColor;//未选中时右侧文字颜色
    private int rightCheckedTextColor;//选中时右侧文字颜色
    private int leftCheckedPaintColor;//选中时左侧textview背景色
    private int leftUncheckedPaintColor;//未选中时左侧textview背景色
    private int rightUncheckedPaintColor;//未选中时右侧textview背景色
    private int rightCheckedPaintColor;//选中时右侧textview背景色
    private int backgroundCheckedColor;//选中时外框背景色
    private int backgroundUncheckedColor;//未选中时外框背景色
    private int boundColor;//边界颜色

    CircleNumBgNTextView leftView;//左侧textview
    CircleNumBgNTextView rightView;//右侧textview
    CircleNumBgNTextView backgroundView;//外框textview
    /**
     * Gap in px between the halves and the outer frame; each half is inset by 2 margins on every
     * side, so sizing subtracts 4 margins per axis.
     */
    private int margin;
    /**
     * Side length in px shared by both halves; setAnimation relies on the halves having this same
     * width.
     */
    private int itemSize;
    private TranslateAnimation slideAnimation;//平移动画
    /**
     * Notified from onAnimationEnd after a tap; setChecked changes the state without calling it.
     */
    private StatusChangeListener listener;

    public SwitchNButton(Context context) {
        this(context, null);
    }

    public SwitchNButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchNButton(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Only the background is built here; the halves need the final size and are made in
        // onSizeChanged.
        initViews();
    }

    /**
     * initialize properties and the absolute size of subviews
     */
    private void initViews() {
        Logger.error("switchbutton", "init()");
        // Sizes are converted from dp to px once, so the later layout math works in pixels.
        horizontalPadding = CommonUtils.dpToPx(context, 5);
        verticalPadding = CommonUtils.dpToPx(context, 5);
        textSize = CommonUtils.dpToPx(context, 10);
        margin = CommonUtils.dpToPx(context, 2);
        leftCheckedTextColor = 0xffffffff;
        leftUncheckedTextColor = 0xff2a2b6d;
        rightUncheckedTextColor = 0xffffffff;
        rightCheckedTextColor = 0xff2a2b6d;
        leftCheckedPaintColor = Color.TRANSPARENT;
        leftUncheckedPaintColor = 0xffdddddd;
        rightUncheckedPaintColor = Color.TRANSPARENT;
        rightCheckedPaintColor = 0xffffffff;
        backgroundCheckedColor = 0xfffccf2e;
        backgroundUncheckedColor = 0xffffffff;
        boundColor = 0xff000000;
        // Added first and filling the layout, so the halves added later in onSizeChanged are drawn
        // on top of it.
        backgroundView = new CircleNumBgNTextView(context);
        LayoutParams backgroundViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backgroundView.setLayoutParams(backgroundViewParams);
        backgroundView.setPaintColor(backgroundCheckedColor);
        backgroundView.setBoundColor(boundColor);
        backgroundView.setBoundWidth(1);
        addView(backgroundView);

    }

    /**
     * set the status unchecked
     */
    private void resetUncheckedStyle() {
        // Sets the flag and the halves' colors with no animation or listener call; unlike
        // setStatus(false), it leaves the background color as it is.
        checked = false;
        leftView.setPaintColor(leftUncheckedPaintColor);
        leftView.setTextColor(leftUncheckedTextColor);
        rightView.setPaintColor(rightUncheckedPaintColor);
        rightView.setTextColor(rightUncheckedTextColor);
    }

    /**
     * set the checked status
     *
     * @param checked
     */
    public void setChecked(boolean checked) {
        // Updates the flag and the colors at once, skipping the slide animation and the listener.
        this.checked = checked;
        setStatus(checked);
    }

    /**
     * Repaints from the given flag only and does not touch the checked field, which the click
     * handler has already flipped by the time onAnimationEnd calls this.
     */
    private void setStatus(boolean checked) {
        if (checked) {
            leftView.setPaintColor(leftCheckedPaintColor);
            leftView.setTextColor(leftCheckedTextColor);
            rightView.setPaintColor(rightCheckedPaintColor);
            rightView.setTextColor(rightCheckedTextColor);
            backgroundView.setPaintColor(backgroundCheckedColor);
        } else {
            leftView.setPaintColor(leftUncheckedPaintColor);
            leftView.setTextColor(leftUncheckedTextColor);
            rightView.setPaintColor(rightUncheckedPaintColor);
            rightView.setTextColor(rightUncheckedTextColor);
            backgroundView.setPaintColor(backgroundUncheckedColor);
        }
    }

    /**
     * 在xml中布局后会在onsizechanged()方法中获取组件的绝对大小，在这里设置切换组件大小，锁定位置的大小，设置文本，现在默认两边是一样大小的
     *
     * @param w
     * @param h
     * @param oldw
     * @param oldh
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        /**
         * 如果要求两边的宽度高度都固定 （参考下面3行代码）
         * 首先获取组件长度，减去首尾的间隔，分为两端，其中一段作为边长设置宽高
         */
        Logger.error("switchbutton", "w:" + w + "  h:" + h + "  oldw:" + oldw + "  oldh:" + oldh);
        // Each half is a square no larger than the inner height or half the inner width. With
        // margin 4 px, w 200 and h 60: maxH = 44 and w2 = 92, so itemSize = 44.
        int maxH = h - margin * 4;
        int w2 = (w - margin * 4) / 2;
        if (maxH > w2) {
            itemSize = w2;
        } else {
            itemSize = maxH;
        }
        // A new size replaces the halves built for the previous one.
        removeView(leftView);
        removeView(rightView);
        leftView = new CircleNumBgNTextView(context);
        leftView.setId(leftView.hashCode());
        // The WRAP_CONTENT and MATCH_PARENT sizes are replaced by itemSize below; with no position
        // rule, the left half sits at the parent's top-left corner, inset by 2 margins.
        LayoutParams leftViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftViewParams.width = itemSize;
        leftViewParams.height = itemSize;
        leftViewParams.setMargins(margin * 2, margin * 2, margin * 2, margin * 2);
        leftView.setLayoutParams(leftViewParams);
        leftView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        leftView.setGravity(Gravity.CENTER_VERTICAL);
        leftView.setText("");
        // textSize already holds pixels, so COMPLEX_UNIT_PX keeps it from being scaled again.
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        addView(leftView);

        rightView = new CircleNumBgNTextView(context);
        LayoutParams rightViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // This pins the right half to the parent's right edge while the left half keeps the
        // default left position.
        rightViewParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
        rightViewParams.width = itemSize;
        rightViewParams.height = itemSize;
        rightViewParams.setMargins(margin * 2, margin * 2, margin * 2, margin * 2);
        rightView.setLayoutParams(rightViewParams);
        rightView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        rightView.setGravity(Gravity.CENTER_VERTICAL);
        rightView.setText("");
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        addView(rightView);

        /**
         * 设置初始状态--未选中，具备必要的view后可以 重置状态，在这里初始化为未选中状态
         */
        this.resetUncheckedStyle();

        /**
         * 设置组件点击事件，响应动画
         */
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //500ms内的重复点击不响应
                if (!CommonUtils2.isRapidClick(500)) {
                    // status 1 means the switch was checked and the right half slides left; 0
                    // means it was unchecked and the left half slides right. setAnimation must run
                    // before startAnimation because it replaces slideAnimation for that direction.
                    int status = -1;
                    if (checked) {
                        //选中状态下移动右侧view
                        status = 1;
                        setAnimation(status);
                        rightView.startAnimation(slideAnimation);
                    } else {
                        status = 0;
                        setAnimation(status);
                        leftView.startAnimation(slideAnimation);
                    }
                    // The flag flips at tap time while the colors change only when the slide ends,
                    // so during the 250 ms slide checked already holds the new value and the
                    // colors still show the old one.
                    checked = !checked;
                }
            }
        });
        // Overrides the unchecked colors just applied, so every resize leaves the switch checked
        // and replaces whatever state was set before.
        setChecked(true);
        // The halves are added during layout, so they are measured here, before onLayout places
        // them; unmeasured they would stay 0 px wide and a tap would find no slide to start.
        measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    /**
     * 设置移动的动画，若左右有明显变化，更改切换的view后可能需要更改此方法
     * @param status
     */
    private void setAnimation(final int status) {
        float toXDelta;
        //getLeft 组件距离左侧位置，getWidth 此组件宽度
        int right = 0;
        int left = 0;
        int width = 0;
        if (leftView != null) {
            left = leftView.getLeft();
            width = leftView.getWidth();
        }
        if (rightView != null) {
            right = rightView.getRight();
        }

        // Distance from the left half's right edge to the right half's right edge, which is how
        // far one half must move to cover the other. With left 8, width 44 and right 192: toXDelta
        // = 140.
        toXDelta = right - left - width;
        // RELATIVE_TO_SELF takes a multiple of the moving view's width, so 140 / 44 ≈ 3.18 widths.
        // Using the left half's width for the right half works because both are itemSize wide.
        float toXValue = toXDelta / width;
        // A zero or negative gap builds no new animation; this happens, for example, when the
        // halves have not been laid out and all three values are 0.
        if (toXDelta > 0) {
            if (status == 0) {
                slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, toXValue, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            } else if (status == 1) {
                slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -toXValue, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            }
            // fillAfter is not set, so the half snaps back when the slide ends, and the color swap
            // in onAnimationEnd is what shows the new state.
            slideAnimation.setDuration(250);

            slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // status 0 started from the unchecked state, so the end of its slide paints
                    // the checked colors and reports onChecked; status 1 does the reverse.
                    if (status == 0) {
                        setStatus(true);
                        if (listener != null) listener.onChecked();
                    } else if (status == 1) {
                        setStatus(false);
                        if (listener != null) listener.onUnchecked();
                    }
                }
            });
        }
    }

    /**
     * 设置监听器监听状态切换情况
     * @param listener
     */
    public void setOnStatusChangeListener(StatusChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks run when the slide animation ends, after the tap has already flipped the state.
     */
    public interface StatusChangeListener {
        void onUnchecked();

        void onChecked();
    }
}

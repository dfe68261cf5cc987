/*
 * Shows a single line of text with an optional icon on the left or right, over an optional
 * pill-shaped background with fill and outline. iconPosition, read from XML attributes before
 * init, decides which ImageView is created around the TextView. setTextSize or setNTextSize sets
 * the text style, icon images and sizes, then calls updateLayout, which centres the icon using the
 * height from the last onSizeChanged. setColorParams turns the background on. updatePath rebuilds
 * the outline from the current size, and dispatchDraw paints it before the children.
 */
package com.hm750.www.heima.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm750.www.heima.R;
import com.hm750.www.heima.util.AppConfig;

public class IvTvIvLayout extends LinearLayout {
    private int fillColor;
    private int strokeColor;
    /**
     * Stays 0 until updatePath first computes it from the screen width.
     */
    private float strokeWidth;
    private boolean drawEnabled;
    private Paint fillPaint;
    private Paint strokePaint;
    private Path path;
    private float radius;
    private RectF rect;
    private ImageView leftIcon;
    private TextView textView;
    private ImageView rightIcon;
    private Context context;
    private int iconSize;
    private int iconPadding;
    private int iconMargin;
    private int textWidth;
    private boolean iconChanged;
    private int iconPosition;
    /**
     * Last size from onSizeChanged, 0 before the first one; updatePath and updateLayout read
     * these.
     */
    int width;
    int height;


    public IvTvIvLayout(Context context) {
        super(context);
        init(context);
    }

    public IvTvIvLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.giftlistview);
        // iconPosition selects 0 for a left icon or 1 for a right icon. The default -1
        // means no icon. The one-argument constructor leaves the field at 0, which gives a left
        // icon.
        iconPosition = array.getInteger(R.styleable.giftlistview_iconPosition,-1);

        array.recycle();

        init(context);

    }

    private void init(Context c) {
        context = c;
        fillColor = Color.WHITE;
        strokeColor = 0xff2a2b6d;

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);


        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        // strokeWidth is still 0 here, which Paint draws as a hairline until updatePath sets a
        // width.
        strokePaint.setStrokeWidth(strokeWidth);

        path = new Path();
        rect = new RectF();
        // The left icon is added before the text, so it comes first in this horizontal row.
        if(iconPosition==0){

            leftIcon = new ImageView(context);
            LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            leftIcon.setLayoutParams(lp1);
            leftIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(leftIcon);
        }

        textView = new TextView(context);
        LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(lp3);
        textView.setSingleLine();
        textView.setLines(1);
        // Adds a 1 px soft shadow one pixel below the text.
        textView.setShadowLayer(1,0,1,0x7f000000);
        addView(textView);

        if(iconPosition==1){

            rightIcon = new ImageView(context);
            LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            rightIcon.setLayoutParams(lp2);
            rightIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(rightIcon);
        }

    }

    /**
     * Passing false changes nothing, so a background that was enabled earlier stays on.
     */
    public void setColorParams(int fillColor, int strokeColor, boolean enabled) {
        if (enabled) {
            this.fillColor = fillColor;
            this.strokeColor = strokeColor;
            this.drawEnabled = enabled;
            fillPaint.setColor(fillColor);
            strokePaint.setColor(strokeColor);

            // Before the first size change, width and height are 0; onSizeChanged rebuilds the
            // path once a real size is known.
            updatePath();
        }
    }

    /**
     * textSize is in pixels. Padding and images go only to the icon that exists, so one of leftRid
     * and rightRid is ignored.
     */
    public void setTextSize(float textSize, int color, int gravity, int textWidth,
                            int leftRid, int rightRid, int iconSize,int iconPadding,int iconMargin) {
        this.iconSize = iconSize;
        this.iconPadding = iconPadding;
        this.iconMargin = iconMargin;
        this.textWidth = textWidth;
        if (leftIcon != null) {
            leftIcon.setPadding(iconPadding,iconPadding,iconPadding,iconPadding);
            leftIcon.setImageResource(leftRid);
        }
        if (rightIcon != null) {
            rightIcon.setPadding(iconPadding,iconPadding,iconPadding,iconPadding);
            rightIcon.setImageResource(rightRid);
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        textView.setTextColor(color);
        textView.setGravity(gravity);

        updateLayout();
    }

    /**
     * Sets the gap on the icon side that faces the text; with iconPosition -1 nothing changes.
     */
    public void setMagin(int margin) {
        if(iconPosition==0){

            LayoutParams lp = (LayoutParams) leftIcon.getLayoutParams();
            lp.rightMargin = margin;
        }else if(iconPosition==1){
            LayoutParams lp = (LayoutParams) rightIcon.getLayoutParams();
            lp.leftMargin = margin;
        }

    }


    /**
     * Same steps as setTextSize but without a text width argument, so updateLayout uses the text
     * width stored earlier.
     */
    public void setNTextSize(float textSize, int color, int gravity,
                             int leftRid, int rightRid, int iconSize,int iconPadding,int iconMargin) {
        this.iconSize = iconSize;
        this.iconPadding = iconPadding;
        this.iconMargin = iconMargin;
        this.textWidth = textWidth;
        if (leftIcon != null) {
            leftIcon.setPadding(iconPadding,iconPadding,iconPadding,iconPadding);
            leftIcon.setImageResource(leftRid);
        }
        if (rightIcon != null) {
            rightIcon.setPadding(iconPadding,iconPadding,iconPadding,iconPadding);
            rightIcon.setImageResource(rightRid);
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        textView.setTextColor(color);
        textView.setGravity(gravity);

        updateLayout();
    }

    public void setText(String t) {
        textView.setText(t);
    }

    public String getText() {
        return textView.getText().toString();
    }

    public void updateLayout() {

        // A textWidth of 0 or less keeps the text at wrap-content width.
        if(textWidth>0){

            LayoutParams lp = (LayoutParams) textView.getLayoutParams();
            lp.width =textWidth;
        }

        // Centres the icon vertically: height 60 and iconSize 40 give a 10 px top margin. Before
        // the first size change, height is 0 and the negative result is clamped to 0.
        int top = (height-iconSize)/2;

        if(top<0) top =0;

        if(iconPosition==0){
            if(leftIcon!=null){

                LayoutParams lp1 = (LayoutParams) leftIcon.getLayoutParams();
                // The icon becomes a square of iconSize, replacing its match-parent height;
                // iconMargin goes on its outer side.
                lp1.width = iconSize;
                lp1.height = iconSize;
                lp1.topMargin = top;
                lp1.leftMargin = iconMargin;
            }
        }else if(iconPosition==1){

            if (rightIcon != null) {
                LayoutParams lp2 = (LayoutParams) rightIcon.getLayoutParams();
                lp2.width = iconSize;
                lp2.height = iconSize;
                lp2.topMargin = top;
                lp2.rightMargin = iconMargin;

            }
        }


    }

    public void setLeftIv(int rid) {
        if(leftIcon!=null) {
            // Has an effect only when the layout was built with a left icon.
            iconChanged = true;
            leftIcon.setImageResource(rid);
        }
    }


    public void setRightIv(int rid) {
        if(rightIcon!=null) {
            iconChanged = true;
            rightIcon.setImageResource(rid);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // The path is rebuilt only for a non-empty size and only after setColorParams has enabled
        // drawing.
        if (width > 0 && height > 0) {
            if (drawEnabled == true) updatePath();
        }
    }

    private void updatePath() {
        try {
            // Computed once from AppConfig.screenWidth and kept at least 1 px. For example, 1080
            // gives 4.32.
            if (strokeWidth == 0.0f) {
                strokeWidth = 0.004f * AppConfig.screenWidth;
                if (strokeWidth < 1.0f) strokeWidth = 1.0f;
                strokePaint.setStrokeWidth(strokeWidth);
            }
            // The radius is half the inner height, so the ends are full semicircles; height 100
            // with stroke 4.32 gives radius 45.68.
            radius = (height - (strokeWidth * 2)) / 2.0f;
            path.reset();
            // Traces the shape: bottom edge from right to left, left semicircle up through 180°,
            // top edge to the right, and right semicircle down. Every point is inset by
            // strokeWidth, so the centred stroke stays inside the view.
            path.moveTo(width - radius - strokeWidth, height - strokeWidth);
            path.lineTo(radius + strokeWidth, height - strokeWidth);
            rect.set(strokeWidth, strokeWidth, strokeWidth + radius * 2.0f, radius * 2.0f + strokeWidth);
            path.arcTo(rect, 90.0f, 180.0f);
            path.lineTo(width - radius - strokeWidth, strokeWidth);
            // For width 300, this right-end box runs from 204.32 to 295.68 with the sample numbers
            // above.
            rect.set(width - 2.0f * radius - strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth);
            path.arcTo(rect, -90.0f, 180.0f);
            path.close();

            invalidate();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            // The background is drawn before super.dispatchDraw so the children paint over it.
            if (drawEnabled == true && path != null && fillPaint != null && strokePaint != null) {
                canvas.drawPath(path, fillPaint);
                canvas.drawPath(path, strokePaint);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.dispatchDraw(canvas);
    }
}

/*
 * Title bar whose content comes from R.layout.layout_title, inflated straight into this
 * RelativeLayout. Both constructors expose its root, back, next and title views as public fields.
 * setTitleLayoutContent hands each text view with its string, and each icon with its resource id,
 * to AppConfig.bindViews.
 */
package com.hm750.www.heima.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm750.www.heima.R;
import com.hm750.www.heima.util.AppConfig;

public class TitleLayout extends RelativeLayout {
	public RelativeLayout rootLayout;
	
	public ImageView backIcon;
	public TextView backText;
	public ImageView nextIcon;
	public TextView nextText;
	public TextView titleText;
	public TitleLayout(Context context) {
		super(context);
		initViews(context);
	}

	public TitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		// With attachToRoot true, inflate returns this layout itself, so the lookups below search
		// the children just inflated into it.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_title, this,true);
		rootLayout = (RelativeLayout) view.findViewById(R.id.rl_title_root);
		backIcon = (ImageView) view.findViewById(R.id.iv_back);
		backText = (TextView) view.findViewById(R.id.tv_back);
		nextIcon = (ImageView) view.findViewById(R.id.iv_next);
		nextText = (TextView) view.findViewById(R.id.tv_next);
		titleText = (TextView) view.findViewById(R.id.tv_title);
	}
	
	public void setTitleLayoutContent(String backTitle, int backIconId
										, String title 
										, String nextTitle, int nextIconId) {
		AppConfig.bindViews(backText,backTitle,backIcon,backIconId,titleText,title,nextText,nextTitle,nextIcon,nextIconId);
	}
}

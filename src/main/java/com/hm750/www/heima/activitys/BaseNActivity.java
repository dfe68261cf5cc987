/*
 * Abstract activity base. onCreate drives the subclass hooks, onResume and onPause call the
 * analytics and Bugtags hooks only when UserSession allows it, and checkLogin gives subclasses one
 * login gate that also opens the login screen.
 */
package com.hm750.www.heima.activitys;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.bugtags.library.Bugtags;
import com.hm750.www.heima.BaseApplication;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.PreferenceHelper;
import com.hm750.www.heima.util.ScreenLayoutHelper;
import com.hm750.www.heima.util.UserSession;
import com.umeng.analytics.MobclickAgent;

/**
 * Template for screens. onCreate runs onPrepare, initData, screen info, setContentView, preferenceHelper,
 * initView, onViewReady and loadData, in that order, so each subclass step can rely on the ones
 * before it.
 */
public abstract class BaseNActivity extends Activity
{
	protected PreferenceHelper preferenceHelper;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// An exception in any step is printed and the remaining steps are skipped, so a failing
		// initView also means loadData never runs.
		try {
			onPrepare(savedInstanceState);
			initData();
			// 0 means the shared screen info has not been filled yet; once screenWidth is
			// non-zero, later screens skip the fill.
			if (AppConfig.screenWidth == 0)
			{
				ScreenLayoutHelper.initScreenInfo(this);
			}
			int layoutId = getLayoutId();
			// A layout id of 0 selects the view returned by getLayoutView instead of a layout
			// resource.
			if (layoutId == 0)
			{
				setContentView(getLayoutView());
			} else
			{
				setContentView(layoutId);
			}
			if (null == preferenceHelper) {
				preferenceHelper = PreferenceHelper.getInstance(BaseApplication
						.appContext);
			}
			initView();

			onViewReady();

			loadData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public abstract void initData();

	public void onPrepare(Bundle savedInstanceState) {}

	public abstract int getLayoutId();

	public abstract View getLayoutView();

	public abstract void initView() ;

	public abstract void loadData();

	public void onViewReady() {}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Resume and pause use the same check, so the two calls stay paired as long as the status
		// does not change between them.
		if(UserSession.getUserNewPStatus())
		{
			MobclickAgent.onResume(this);
			Bugtags.onResume(this);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if(UserSession.getUserNewPStatus())
		{
			MobclickAgent.onPause(this);
			Bugtags.onPause(this);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The result of handleBackKey is ignored and super.onKeyDown still runs, so back keeps its
		// normal behavior.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackKey();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 处理后退click的事件
	 */
	public boolean handleBackKey() {
		return false;
	}


	// 未登录时跳转登录页并返回1，否则返回0
	public int checkLogin(Context context,String from) {
		// Returns 1 and opens the login screen with the caller's tag only when the guid is the
		// empty string; a non-empty guid, or a null one, returns 0.
		int isLogin = 0;
		String userId = UserSession.getUserGuid();
		if (TextUtils.equals("", userId)) {
			isLogin = 1;
			ActivityNavigator.startLoginActivity(context,from,0);
		}
		return isLogin;
	}


}

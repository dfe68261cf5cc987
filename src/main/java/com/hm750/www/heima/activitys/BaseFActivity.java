/*
 * Base for fragment screens. Its onCreate fills the shared screen info only while
 * AppConfig.screenWidth is still 0, and clickListener forwards each click to the overridable
 * onUserInteraction hook, which does nothing here.
 */
package com.hm750.www.heima.activitys;

import android.os.Bundle;
import android.view.View;

import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.ScreenLayoutHelper;

/**
 * Fragment-based base activity. It prepares screen info under the same screenWidth check as
 * BaseNActivity.
 */
public class BaseFActivity extends android.support.v4.app.FragmentActivity
{
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            onUserInteraction(v);
        }
    };

    /**
     * Empty by default; subclasses override it to react to clicks delivered through clickListener.
     */
    public void onUserInteraction(View v)
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (AppConfig.screenWidth == 0)
        {
            ScreenLayoutHelper.initScreenInfo(this);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}

/*
 * Base for pager pages: the constructor stores the context and builds the page view through
 * createView, and onPageSelected is an empty hook that subclasses override.
 */
package com.hm750.www.heima.views.a;

import android.content.Context;
import android.view.View;

public abstract class BasePage {
    public Context context;
    public View view;
    public BasePage(Context context) {
        this.context = context;
        view = createView();
    }
    public abstract View createView();

    public void onPageSelected(int position) {
    }
}

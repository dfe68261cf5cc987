/*
 * Base for the app's fragments. When a fragment is attached, it fetches the shared preference
 * helper, sets up screen metrics if none are recorded yet, and binds the host activity as the
 * fragment's ActionCallback. Subclasses can use the protected fields once onAttach has run.
 */
package com.hm750.www.heima.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import com.hm750.www.heima.BaseApplication;
import com.hm750.www.heima.callback.ActionCallback;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.PreferenceHelper;
import com.hm750.www.heima.util.ScreenLayoutHelper;

public class BaseFragment extends Fragment {
    protected PreferenceHelper preferenceHelper;

    protected ActionCallback listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Reading the width before anything else means the check below sees the value as it
            // was when attach began.
            int screenWidth = AppConfig.screenWidth;
            preferenceHelper = PreferenceHelper.getInstance(BaseApplication.appContext);
            // The context must be an Activity; otherwise this cast throws ClassCastException,
            // which lands in the same catch as the callback cast.
            Activity mActivity = (Activity) context;
            // Screen info is set up only when AppConfig.screenWidth is 0.
            if (screenWidth == 0) {
                ScreenLayoutHelper.initScreenInfo(mActivity);
            }
            // If the host activity does not implement ActionCallback, this throws; the catch
            // rethrows with the context's text prepended to the message.
            listener = (ActionCallback) mActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement OutFragmentOnStartListener");
        }

    }
}

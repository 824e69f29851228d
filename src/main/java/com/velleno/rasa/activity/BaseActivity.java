package com.velleno.rasa.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.velleno.rasa.utils.ActivityCollector;
import com.velleno.rasa.utils.LocalManageUtil;

/**
 * Base of the app's screens. onCreate calls setContentView(Bundle), setUpView() and
 * setUpListeners() in that order (some screens build objects in setUpListeners that the view
 * code uses later). Each screen is kept in ActivityCollector from onCreate to onDestroy, so
 * logout and language changes can close them all.
 */
public abstract class BaseActivity extends FragmentActivity {
    protected Context mContext;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        ActivityCollector.addActivity(this);
        setContentView(savedInstanceState);
        setUpView();
        setUpListeners();
    }

    /**
     * Sets the screen's layout (with setContentView(int)) and reads its intent.
     */
    public abstract void setContentView(Bundle savedInstanceState);

    /**
     * Finds and fills the views.
     */
    public abstract void setUpView();

    /**
     * Sets the listeners.
     */
    public abstract void setUpListeners();

    /**
     * Takes this screen out of ActivityCollector, so a later finishAll leaves it open.
     */
    public void remove() {
        ActivityCollector.removeActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Height of the system status bar in pixels, 0 if the system does not say.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}

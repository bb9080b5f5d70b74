/*
 * Plain View holding an Activity supplied through setActivity; startAnimation and stopAnimation
 * have empty bodies here, so calling them on this class changes nothing unless a subclass
 * overrides them.
 */
package com.teldarix.baselibrary;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 首页动画View
 */
public class HomeAnimatorView extends View {

    public Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public HomeAnimatorView(Context context) {
        this(context, null);
    }

    public HomeAnimatorView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public HomeAnimatorView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public void startAnimation() {
    }

    public void stopAnimation() {
    }

}

package com.teldarix.baselibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * Splash页面View
 */
public class SplashView extends View {

    /**
     * Both fields start as null until their setters are called; once the view has shown for about a
     * second it sends the handler its one message.
     */
    public Handler handler;
    public Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
        postDelayed(() -> handler.sendEmptyMessage(0), 1000);
    }

    public SplashView(Context context) {
        this(context, null);
    }

    public SplashView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Passes attributes straight to View, with no extra initialisation.
     */
    public SplashView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

}

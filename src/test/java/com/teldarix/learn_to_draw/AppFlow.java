package com.teldarix.learn_to_draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.ixtafen.nativead.NativeAdManager;
import com.teldarix.learn_to_draw.activity.MainActivity;
import com.teldarix.learn_to_draw.activity.PaintingListActivity;
import com.teldarix.learn_to_draw.activity.SplashActivity;
import com.teldarix.learn_to_draw.widget.Commodity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

import app.ads.AppState;
import app.ads.BillingItem;

import org.robolectric.Robolectric;

/**
 * Runs the app as a user does: from the launcher, following the screens it opens. After a test,
 * puts back what a new process would start with (the tests share one class loader).
 */
public final class AppFlow {

    /** Lets app time pass, and the app's worker threads finish their work. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The splash, then the home screen it opens. */
    public static MainActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            idle(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash opened nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return (MainActivity) follow(next);
    }

    /** The screen this activity opened last. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " opened nothing", intent);
        return follow(intent);
    }

    public static Activity follow(Intent intent) {
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle(300);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A new process: the app's statics as they start, an empty store. */
    public static void reset() throws IllegalAccessException {
        for (Field field : AppState.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                Class<?> type = field.getType();
                field.set(null, type == boolean.class ? (Object) false : type == int.class ? (Object) 0
                        : type == long.class ? (Object) 0L : null);
            }
        }
        BillingClient.resetStore();
        BillingItem vip = Commodity.VIP.getCommodityInfo();
        vip.setProductDetails(null);
        vip.setOfferToken(null);
        vip.setPriceInfo(null);
        vip.setOrderId(null);
        NativeAdManager.instance = null;
        MainActivity.svgMap = null;
        MainActivity.currentActivity = null;
        PaintingListActivity.scrollOffsets = null;
    }
}

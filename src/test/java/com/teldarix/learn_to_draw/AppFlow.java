package com.teldarix.learn_to_draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.ixtafen.nativead.NativeAdManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teldarix.learn_to_draw.activity.GroupsActivity;
import com.teldarix.learn_to_draw.activity.MainActivity;
import com.teldarix.learn_to_draw.activity.PaintingActivity;
import com.teldarix.learn_to_draw.activity.PaintingListActivity;
import com.teldarix.learn_to_draw.activity.SplashActivity;
import com.teldarix.learn_to_draw.widget.Commodity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.ads.AppState;
import app.ads.BillingItem;
import app.ads.PrefsCache;

import learn.to.draw.glow.animal.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app as a user does: from the launcher, following the screens it opens. After a test,
 * puts back what a new process would start with (the tests share one class loader).
 */
public final class AppFlow {
    /**
     * Controllers of the screens opened through follow, by activity, so returnTo and back can
     * drive their lifecycle. The splash in start is not kept here, and reset empties the map.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> running = new HashMap<>();

    /** Lets app time pass, and the app's worker threads finish their work. */
    public static void idle(long millis) {
        // App time moves in 100 ms steps, rounding up: idle(250) runs 3 steps, 300 ms. Each step
        // sleeps 25 ms of real time so that worker threads can finish.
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
        // The splash gets up to 50 rounds of 100 ms, 5 s of app time, to open its next screen.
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
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            running.put(controller.get(), controller);
            idle(300);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    /** Taps the row at this position of the screen's list. */
    public static void tap(Activity activity, int position) {
        // Scrolling first lays the row out. findViewHolderForAdapterPosition gives null for a row
        // that is not laid out.
        list(activity).scrollToPosition(position);
        idle(100);
        list(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(100);
    }

    /** Home, then Learn or Colour. */
    public static GroupsActivity groups(boolean colour) {
        MainActivity home = start();
        home.findViewById(colour ? R.id.color : R.id.learn).performClick();
        return (GroupsActivity) next(home);
    }

    /** The paintings of a group. */
    public static PaintingListActivity paintings(boolean colour, int group) {
        GroupsActivity groups = groups(colour);
        tap(groups, group);
        return (PaintingListActivity) next(groups);
    }

    /** A free painting, opened from its list. */
    public static PaintingActivity painting(boolean colour, int group, int painting) {
        PaintingListActivity list = paintings(colour, group);
        tap(list, painting);
        return (PaintingActivity) next(list);
    }

    /** The user comes back to this screen from another one. */
    public static void returnTo(Activity activity) {
        // Only screens opened through follow are in running. For any other screen, get gives null
        // and this line throws.
        running.get(activity).pause().stop().restart().resume();
        idle(300);
    }

    /** The user leaves this screen with Back, and it is destroyed. */
    public static void back(Activity activity) {
        // The screen's own Back handling runs first. Then the controller ends its lifecycle.
        activity.onBackPressed();
        running.get(activity).pause().stop().destroy();
        idle(300);
    }

    /** A new process: the app's statics as they start, an empty store. */
    public static void reset() throws IllegalAccessException {
        // Only the public fields of AppState are reset. A boolean becomes false, an int 0, a long
        // 0L, and every other type null.
        for (Field field : AppState.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                Class<?> type = field.getType();
                field.set(null, type == boolean.class ? (Object) false : type == int.class ? (Object) 0
                        : type == long.class ? (Object) 0L : null);
            }
        }
        BillingClient.resetStore();
        // The VIP product details, offer, price and order are cleared, so the next test does not
        // see a purchase or a price from this one.
        BillingItem vip = Commodity.VIP.getCommodityInfo();
        vip.setProductDetails(null);
        vip.setOfferToken(null);
        vip.setPriceInfo(null);
        vip.setOrderId(null);
        NativeAdManager.instance = null;
        PrefsCache.instance = null;
        MainActivity.svgMap = null;
        MainActivity.currentActivity = null;
        PaintingListActivity.scrollOffsets = null;
        running.clear();
    }
}

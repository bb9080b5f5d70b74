/*
 * Runs the app from the splash screen to home and its dialogs under Robolectric, checking the
 * setup done at start, navigation to groups and works, banner ads and the no-ads purchase,
 * settings links, the rate dialog, back handling, counters read from prefs, restart after a
 * restore and the shutdown broadcast. AppFlow.start opens home, and AppFlow.next returns the
 * activity that home starts. Dialogs are reached through ShadowDialog's latest dialog; click idles
 * the looper 100 ms after each press so the dialog's response lands before the next check.
 * AppFlow.reset is called after every test.
 */
package com.teldarix.learn_to_draw.activity;

import static com.teldarix.learn_to_draw.AppFlow.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.ixtafen.nativead.NativeAdSettings;
import com.teldarix.learn_to_draw.AppFlow;
import com.teldarix.learn_to_draw.widget.Commodity;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;

import app.ads.AppState;
import app.ads.BillingManager;
import app.ads.GalleryManager;
import app.ads.GroupRepository;
import app.ads.Prefs;
import app.ads.RateDialog;

import learn.to.draw.glow.animal.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Product id of the VIP commodity, used to record an owned purchase before start.
     */
    static final String VIP = Commodity.VIP.getCommodityInfo().getProductId();

    @After
    public void newProcess() throws IllegalAccessException {
        AppFlow.reset();
    }

    static Dialog dialog() {
        // Returns whichever dialog opened last, so it has to be called again after each action
        // that opens a new one.
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle(100);
    }

    @Test
    public void theSplashLoadsTheGroupsAndOpensHomeWithTheAppSetUp() {
        MainActivity home = AppFlow.start();
        // At start the splash loads three groups, sets the native ad app id and creates the
        // billing facade.
        assertEquals(3, GroupRepository.groups.size());
        assertEquals("YOUR_IXTAFEN_APP_ID", NativeAdSettings.values.get("ixtafenAppId"));
        assertNotNull(BillingManager.BillingFacade.getInstance());
        assertTrue(home.findViewById(R.id.learn).isShown());
    }

    @Test
    public void learnAndColourOpenTheGroupsInTheirMode() {
        MainActivity home = AppFlow.start();
        home.findViewById(R.id.learn).performClick();
        GroupsActivity learn = (GroupsActivity) AppFlow.next(home);
        assertEquals("LEARN TO DRAW", ((TextView) learn.findViewById(R.id.title_text)).getText().toString());
        home.findViewById(R.id.color).performClick();
        GroupsActivity colour = (GroupsActivity) AppFlow.next(home);
        assertTrue(colour.colorMode);
        assertEquals("COLOUR", ((TextView) colour.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void myWorksShowsTheSavedWorksOrThatThereAreNone() throws Exception {
        MainActivity home = AppFlow.start();
        home.findViewById(R.id.my_work).performClick();
        WorksActivity none = (WorksActivity) AppFlow.next(home);
        assertTrue(none.findViewById(R.id.empty).isShown());

        // Two empty png files registered as works, "1" before "2".
        for (String name : new String[]{"1", "2"}) {
            File png = new File(app.getFilesDir(), name + ".png");
            new FileOutputStream(png).close();
            GalleryManager.getInstance().addWork(app, png.getPath());
        }
        home.findViewById(R.id.my_work).performClick();
        WorksActivity two = (WorksActivity) AppFlow.next(home);
        assertFalse(two.findViewById(R.id.empty).isShown());
        assertEquals(2, ((RecyclerView) two.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // The work added last comes first.
        assertTrue(GalleryManager.getInstance().getWorks(app).get(0).endsWith("2.png"));
    }

    @Test
    public void noAdsShowsThePriceAndOnlyAPaidPurchaseRemovesTheAds() {
        MainActivity home = AppFlow.start();
        View banner = home.findViewById(R.id.banner);
        assertTrue(banner.isShown());
        // The banner is 50 dp tall with 1 px tolerance; for example, density 2 gives 100 px.
        assertEquals(home.getResources().getDisplayMetrics().density * 50, banner.getHeight(), 1);
        // the banner's impression reaches the app's revenue handler, which reports it
        assertTrue(ShadowLog.getLogsForTag("AdRevenue").stream()
                .anyMatch(log -> log.msg.startsWith("banner 0.0 unit")));

        home.findViewById(R.id.no_ad).performClick();
        assertEquals("2.99", ((TextView) dialog().findViewById(R.id.dialog_price)).getText().toString());
        // Confirming without completing payment shows the billing failure title in an alert and
        // keeps the no-ads button.
        click(dialog(), R.id.dialog_positive);
        // left unpaid: the store's answer shows, the ads stay
        assertEquals(home.getString(com.ixtafen.billing.R.string.billing_msg_error_buy_fail),
                ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(home.findViewById(R.id.no_ad).isShown());

        home.findViewById(R.id.no_ad).performClick();
        dialog().findViewById(R.id.dialog_positive).performClick();
        // Completes the pending purchase while the purchase flow is still open.
        BillingClient.completePendingPurchase(); // the buyer pays before leaving the payment sheet
        idle(100);
        assertTrue(AppState.noAd);
        assertFalse(home.findViewById(R.id.no_ad).isShown());
        // The purchase sets AppState.noAd, hides the button and stores "noAD" in prefs.
        assertTrue(Prefs.getBoolean(home, "noAD", false));
        ViewGroup root = home.findViewById(R.id.root);
        // The last child of the root is the ad container, hidden once ads are off.
        assertFalse(root.getChildAt(root.getChildCount() - 1).isShown()); // the AD box went
    }

    @Test
    public void settingsRowsOpenTheirPagesAndKeepThePurchase() {
        // The purchase is recorded before start, so home starts entitled.
        BillingClient.addOwnedPurchase(VIP, "inapp");
        MainActivity home = AppFlow.start();
        assertTrue(BillingManager.isEntitled());
        int[] rows = {R.id.policy, R.id.terms, R.id.feedback};
        String[] pages = {home.getString(R.string.policy_url), home.getString(R.string.terms_url),
                "mailto:" + home.getString(R.string.feedback_email)};
        for (int i = 0; i < rows.length; i++) {
            // Settings is opened again on each pass because a row closes the dialog (checked at
            // 499).
            home.findViewById(R.id.setting).performClick();
            click(dialog(), rows[i]);
            assertEquals(pages[i], shadowOf(app).getNextStartedActivity().getDataString());
            assertFalse(dialog().isShowing());
        }
        home.findViewById(R.id.setting).performClick();
        click(dialog(), R.id.adcard);
        assertEquals("More apps", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Opening the settings pages and the ad card leaves the entitlement as it was.
        assertTrue(BillingManager.isEntitled());
    }

    @Test
    public void aPendingRateRequestShowsTheStarsOnResumeAndTheRatingIsKept() {
        // Set before start, so the first resume of home shows the stars.
        AppState.pendingRateDialog = true;
        MainActivity home = AppFlow.start();
        Dialog rate = dialog();
        assertTrue(rate instanceof RateDialog && rate.isShowing());
        assertFalse(AppState.pendingRateDialog);
        // Showing the dialog clears the flag and counts the showing once.
        assertEquals(1, AppState.showRateDialogCount);
        click(rate, R.id.star_4);
        assertEquals(4, AppState.rateStarCount);
        // The chosen star count is kept both in AppState and in prefs.
        assertEquals(4, Prefs.getInt(home, "rateStarCount", 0));
        assertFalse(rate.isShowing());
    }

    @Test
    public void backOnceHintsAndBackTwiceLeaves() {
        MainActivity home = AppFlow.start();
        home.onBackPressed();
        assertEquals(home.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // Turns System.exit into a SecurityException carrying the status, so the test survives the
        // exit. checkPermission allows everything else so the test runtime keeps working.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            home.onBackPressed();
            // Reached only if the second back press did not exit.
            throw new AssertionError("the process did not end");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restores the previous manager even when the assertion fails, so later tests are
            // unaffected.
            System.setSecurityManager(before);
        }
        assertTrue(home.isFinishing());
    }

    @Test
    public void theCountersAndTheDaysUsedComeFromThePrefs() {
        Prefs.putInt(app, "saveCount", 5);
        Prefs.putInt(app, "allDay", 2);
        // First log-on 25 hours back (90,000,000 ms), so start counts a new day and allDay goes
        // from 2 to 3.
        Prefs.putLong(app, "firstLogOnDay", System.currentTimeMillis() - 25 * 3600 * 1000L);
        AppFlow.start();
        assertEquals(5, AppState.saveCount);
        assertEquals(3, AppState.allDay);
        assertEquals(3, Prefs.getInt(app, "allDay", 0));
    }

    @Test
    public void aRestoredScreenRestartsFromTheSplashOnce() {
        MainActivity home = AppFlow.start();
        // Restoring any screen from saved state marks the app as restarting, finishes home and
        // starts the splash.
        GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).create().start()
                .restoreInstanceState(new Bundle()).get();
        assertTrue(AppState.restarting);
        assertTrue(home.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(groups).getNextStartedActivity().getComponent().getClassName());
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).create().start()
                .restoreInstanceState(new Bundle()).get();
        // A restore while already restarting starts no second splash and clears the flag.
        assertNull(shadowOf(restored).getNextStartedActivity()); // no second splash
        assertFalse(AppState.restarting);
    }

    @Test
    public void theShutdownBroadcastStoresTheFlag() {
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        // The receiver writes on the main thread, so the looper must run before the prefs are
        // read.
        idle(100); // the write runs on the main thread
        assertTrue(app.getSharedPreferences("ixtafen-sdk", Context.MODE_PRIVATE).getBoolean("shutdown", false));
    }
}

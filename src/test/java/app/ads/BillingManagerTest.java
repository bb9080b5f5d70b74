/*
 * Drives BillingManager under Robolectric against a BillingClient that the tests steer through
 * static hooks: completing the pending purchase, adding an owned purchase and dropping the service
 * connection. Each test takes the manager from the facade, runs the main looper so the store's
 * answers arrive, then launches or checks a purchase. Results reach the listener and land in two
 * lists that the asserts compare in order. After each test AppFlow.reset clears the process-wide
 * state, so no entitlement or purchase from one test carries into the next.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ixtafen.billing.R;
import com.teldarix.learn_to_draw.AppFlow;
import com.teldarix.learn_to_draw.widget.Commodity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /**
     * The same item the app sells, so the items the listener collects can be compared to it
     * directly.
     */
    static final BillingItem VIP = Commodity.VIP.getCommodityInfo();

    /**
     * String resource ids passed to onError, in the order they came.
     */
    final List<Integer> messages = new ArrayList<>();
    /**
     * Items passed to onPurchase, in order.
     */
    final List<BillingItem> bought = new ArrayList<>();
    final BillingListener listener = new BillingListener() {
        @Override
        public void onPurchase(BillingItem item) {
            bought.add(item);
        }

        @Override
        public void onError(int messageRes) {
            messages.add(messageRes);
        }
    };
    final Activity activity = Robolectric.buildActivity(Activity.class).get(); // built, not run: the looper waits

    /** Billing as the application's start set it up; the store answers once the looper runs. */
    static BillingManager start() {
        return BillingManager.BillingFacade.getInstance();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void newProcess() throws IllegalAccessException {
        // Without this, the facade instance and an entitlement won in one test would still be in
        // place when the next test starts.
        AppFlow.reset();
    }

    @Test
    public void startLearnsThePriceAndOwnsNothing() {
        BillingManager manager = start();
        // The product details only arrive once the looper runs; before that, findCommodity has no
        // store price to report.
        idle();
        BillingItem item = manager.findCommodity(VIP.getProductId());
        // 2.99 is the price the store reports, not the 4.99 default in Commodity, so this shows
        // the price was learned from the store.
        assertEquals(2.99, item.getPrice(), 1e-9);
        assertEquals("USD", item.getPriceInfo().getCurrencyCode());
        assertFalse(BillingManager.isEntitled());
        assertFalse(BillingManager.BillingFacade.isPurchased());
    }

    @Test
    public void aPurchaseLeftUnpaidUnlocksNothing() {
        BillingManager manager = start();
        idle();
        // True means the purchase flow started; the purchase stays pending, and the next idle
        // delivers it as failed because it was never completed.
        assertTrue(manager.launchPurchase(activity, VIP, null, listener));
        idle();
        assertEquals(List.of(R.string.billing_msg_error_buy_fail), messages);
        assertTrue(bought.isEmpty());
        assertFalse(BillingManager.isEntitled());
    }

    @Test
    public void aPaidPurchaseUnlocksIsAcknowledgedAndVerified() {
        BillingManager manager = start();
        idle();
        manager.launchPurchase(activity, VIP, null, listener);
        // Completing before idle means the looper delivers a paid purchase, which the manager must
        // then acknowledge and verify.
        Purchase purchase = BillingClient.completePendingPurchase();
        idle();
        assertEquals(List.of(VIP), bought);
        assertTrue(messages.isEmpty());
        assertTrue(purchase.isAcknowledged());
        assertTrue(BillingManager.isEntitled());
        assertTrue(BillingManager.BillingFacade.isPurchased());
        // verified, the purchase's revenue is reported as the application asks
        assertEquals("2.99 USD " + VIP.getProductId() + " " + purchase.getOrderId(),
                RevenueReporter.instance.lastReport);
    }

    @Test
    public void aPurchaseOwnedBeforeStartUnlocksAtStart() {
        // Registered before start, so the owned-purchase query made during setup is what finds it.
        BillingClient.addOwnedPurchase(VIP.getProductId(), "inapp");
        start();
        idle();
        assertTrue(BillingManager.isEntitled());
        assertTrue(BillingManager.BillingFacade.isPurchased());
    }

    @Test
    public void noPurchaseStartsWhileSetupPendsWithoutPlayOrWithoutAnOffer() {
        BillingManager manager = start();
        // Setup has not finished yet, because the looper has not run; this gives the try_soon
        // message.
        assertFalse(manager.launchPurchase(activity, VIP, null, listener));
        idle();
        BillingClient.disconnectService();
        // With the service disconnected this gives the play_store_not_installed message.
        assertFalse(manager.launchPurchase(activity, VIP, null, listener));
        idle(); // reconnected; the store doesn't list this product, so there is no offer to buy
        BillingItem unlisted = new BillingItem("learn_to_draw_unlisted", "inapp", false, false, 0.99, false, false);
        assertFalse(manager.launchPurchase(activity, unlisted, null, listener));
        // One message per failed launch, in the order the three launches were made.
        assertEquals(List.of(R.string.billing_msg_error_try_soon,
                R.string.billing_msg_error_play_store_not_installed,
                R.string.billing_msg_error_fail_init_buy), messages);
        assertFalse(BillingManager.isEntitled());
    }
}

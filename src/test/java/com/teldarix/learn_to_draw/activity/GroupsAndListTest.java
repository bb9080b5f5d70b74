/*
 * Robolectric tests for the group screen and a group's painting list, each reaching its screen
 * through AppFlow, starting from the splash. After every test, newProcess resets the app's statics
 * and the billing store so that the next test starts as a fresh process. badge scrolls a row into
 * place before reading its VIP marker. savedWork writes a real PNG into the files directory and
 * registers it in MainActivity.svgMap, where the list looks for saved works. For that reason it is
 * called only after the flow has opened a screen that fills svgMap.
 */
package com.teldarix.learn_to_draw.activity;

import static com.teldarix.learn_to_draw.AppFlow.idle;
import static com.teldarix.learn_to_draw.AppFlow.list;
import static com.teldarix.learn_to_draw.AppFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.teldarix.learn_to_draw.AppFlow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.ads.AppState;
import app.ads.Prefs;

import learn.to.draw.glow.animal.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupsAndListTest {
    /**
     * The group's position in the groups list, the third of three rows; it is used both to tap the
     * row and as the pos extra a painting receives.
     */
    static final int GARDEN = 2;
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void newProcess() throws IllegalAccessException {
        AppFlow.reset();
    }

    static boolean badge(PaintingListActivity list, int painting) {
        // Scrolling and idling first lets the RecyclerView bind the row;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        list(list).scrollToPosition(painting);
        idle(100);
        return list(list).findViewHolderForAdapterPosition(painting).itemView
                .findViewById(R.id.vip).getVisibility() == View.VISIBLE;
    }

    /** A saved work of this painting, as the painting screen records it. */
    String savedWork(String painting, int width) throws Exception {
        // A fixed name, so a second call overwrites the same file; put replaces that painting's
        // list with just this one work.
        File png = new File(app.getFilesDir(), "images/1700000000000.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A square bitmap of the given width; a width unlike the list's itemWidth lets the
            // tests tell a saved work from the line art.
            Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> works = new ArrayList<>(List.of(png.getPath()));
        MainActivity.svgMap.put(painting, works);
        return png.getPath();
    }

    @Test
    public void theGroupsShowTheirNamesAndLogosAndBackGoesHome() {
        GroupsActivity groups = AppFlow.groups(false);
        RecyclerView rows = list(groups);
        // All three groups fit on screen, so row 1 is bound without scrolling.
        assertEquals(3, rows.getAdapter().getItemCount());
        View sea = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("SEA", ((TextView) sea.findViewById(R.id.name)).getText().toString());
        assertNotNull(((ImageView) sea.findViewById(R.id.bg_img)).getDrawable());
        groups.findViewById(R.id.home).performClick();
        assertTrue(groups.isFinishing());
    }

    @Test
    public void aGroupShowsItsPaintingsTheVipBadgeAndTheNewestSavedWork() throws Exception {
        PaintingListActivity list = AppFlow.paintings(true, GARDEN);
        assertEquals(3, list(list).getAdapter().getItemCount());
        assertFalse(badge(list, 0));
        assertTrue(badge(list, 1));
        ImageView flower = list(list).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.img);
        // The line art is drawn at the list's item width.
        assertEquals(list.itemWidth, ((BitmapDrawable) flower.getDrawable()).getBitmap().getWidth());

        // back from painting, the saved work shows over the line art
        savedWork("flower", 40);
        // Delivers an OK result as if returning from the painting screen; the second of idle gives
        // the list time to reload its rows.
        list.onActivityResult(292, Activity.RESULT_OK, null);
        idle(1000);
        flower = list(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img);
        // A width of 40 shows that the saved work has replaced the line art.
        assertEquals(40, ((BitmapDrawable) flower.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void theColumnChoiceIsKept() {
        PaintingListActivity list = AppFlow.paintings(true, GARDEN);
        assertEquals(1, ((GridLayoutManager) list(list).getLayoutManager()).getSpanCount());
        list.findViewById(R.id.layout_mode).performClick();
        assertEquals(2, ((GridLayoutManager) list(list).getLayoutManager()).getSpanCount());
        // The choice is stored as false under linear_grid, and a newly opened list reads it and
        // starts with two columns; prefs are cleared only by newProcess after the test.
        assertFalse(Prefs.getBoolean(app, "linear_grid", true));
        assertEquals(2, ((GridLayoutManager) list(AppFlow.paintings(true, GARDEN)).getLayoutManager()).getSpanCount());
    }

    @Test
    public void aFreePaintingOpensWithItsDrawingModeAndGroup() {
        PaintingListActivity list = AppFlow.paintings(true, GARDEN);
        // Row 2 of the garden group is the free snail painting.
        tap(list, 2);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(PaintingActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("snail", open.getStringExtra("resId"));
        assertEquals("snail", open.getStringExtra("resName"));
        assertTrue(open.getBooleanExtra("colorMode", false));
        assertEquals(GARDEN, open.getIntExtra("pos", -1)); // the group, so New work comes back here
    }

    @Test
    public void aLockedPaintingOffersVipAndOnlyAPaidPurchaseUnlocksTheList() {
        // The first Buy ends in the billing error message and leaves the badge in place; only
        // after completePendingPurchase does the badge go and the locked butterfly open.
        PaintingListActivity list = AppFlow.paintings(true, GARDEN);
        tap(list, 1);
        Dialog vip = ShadowDialog.getLatestDialog();
        assertEquals("Garden", ((TextView) vip.findViewById(R.id.dialog_name)).getText().toString());
        assertEquals("2.99", ((TextView) vip.findViewById(R.id.dialog_price)).getText().toString());
        vip.findViewById(R.id.dialog_positive).performClick();
        idle(100);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        assertEquals(list.getString(com.ixtafen.billing.R.string.billing_msg_error_buy_fail), message.getText().toString());
        assertTrue(badge(list, 1));

        tap(list, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        BillingClient.completePendingPurchase();
        idle(300);
        assertFalse(badge(list, 1));
        tap(list, 1);
        assertEquals("butterfly", shadowOf(list).getNextStartedActivity().getStringExtra("resId"));
    }

    @Test
    public void anOldUnlockPackOpensEveryPainting() {
        // A stored unlock flag from an old pack sets AppState.legacyUnlock, which also opens the
        // locked butterfly.
        Prefs.putBoolean(app, "unlock_seaworld", true);
        PaintingListActivity list = AppFlow.paintings(true, GARDEN);
        assertTrue(AppState.legacyUnlock);
        assertFalse(badge(list, 1));
        tap(list, 1);
        assertEquals("butterfly", shadowOf(list).getNextStartedActivity().getStringExtra("resId"));
    }

    @Test
    public void aPaintingWithSavedWorkAsksToContinueOrStartAgain() throws Exception {
        PaintingListActivity list = AppFlow.paintings(true, GARDEN);
        // Continue passes the saved file's name without its extension as the painting extra; renew
        // starts again from the line art with no painting extra.
        savedWork("snail", 40);
        tap(list, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.continue_).performClick();
        Intent again = shadowOf(list).getNextStartedActivity();
        assertEquals("1700000000000", again.getStringExtra("painting"));
        assertTrue(again.getBooleanExtra("colorMode", false));
        assertEquals(GARDEN, again.getIntExtra("pos", -1));

        tap(list, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.renew).performClick();
        Intent fresh = shadowOf(list).getNextStartedActivity();
        assertEquals("snail", fresh.getStringExtra("resId"));
        assertEquals(null, fresh.getStringExtra("painting"));
    }

    @Test
    public void withCrossPromotionRowsAPaintingRowStillOpensItsPainting() {
        // The meta-data is set before the flow starts, so the list adds a promotion row and snail
        // moves from position 2 to position 3.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("native.ad.test", true);
        PaintingListActivity list = AppFlow.paintings(true, GARDEN);
        RecyclerView.Adapter<?> rows = list(list).getAdapter();
        assertEquals(4, rows.getItemCount()); // flower, an app, butterfly, snail
        tap(list, 3);
        assertEquals("snail", shadowOf(list).getNextStartedActivity().getStringExtra("resId"));
    }

    @Test
    public void anInterstitialShowsAtMostOnceIn30Seconds() {
        // Reaching the groups screen has already shown an interstitial. Opening a group at once
        // keeps the old stamp, while moving the stamp back 31 s lets the next opening show one and
        // stamp a newer time.
        GroupsActivity groups = AppFlow.groups(true);
        long shown = AppState.lastInterstitialTime;
        assertTrue(System.currentTimeMillis() - shown < 5000); // stamped by the app's ad listener
        tap(groups, GARDEN);
        AppFlow.next(groups);
        assertEquals(shown, AppState.lastInterstitialTime);

        AppState.lastInterstitialTime -= 31_000;
        tap(groups, GARDEN);
        AppFlow.next(groups);
        assertTrue(AppState.lastInterstitialTime > shown - 31_000);
    }
}

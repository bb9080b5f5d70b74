/*
 * Home screen that wires the learn, colour, my-work, no-ad and settings buttons and sets up the
 * bottom banner and a rate dialog. It also keeps usage counters in preferences. After the first
 * layout pass, startLoading runs, and a background thread reads the cached SVG map from app
 * storage into the static svgMap. A purchase starts from the no-ad button, goes through the
 * billing facade and comes back to the BillingListener callbacks here, which call updateNoAdState
 * to hide the button, save the flag and turn ads off. currentActivity lets GroupsActivity finish
 * this screen on restore. BaseActivity.adState is set here on pause and cleared on stop.
 */
package com.teldarix.learn_to_draw.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.teldarix.baselibrary.HomeAnimatorView;
import com.teldarix.learn_to_draw.widget.Commodity;
import com.ixtafen.ad.card.IxtafenAdCard;
import com.ixtafen.event.EwEventSDK;
import com.ixtafen.transmit.TransmitActivity;
import com.umeng.analytics.MobclickAgent;

import app.ads.AdHelper;
import app.ads.AdManager;
import app.ads.AppState;
import app.ads.BannerAd;
import app.ads.BillingItem;
import app.ads.BillingListener;
import app.ads.BillingManager;
import app.ads.EventLogger;
import app.ads.FileUtils;
import app.ads.Prefs;
import app.ads.ProductDetail;
import app.ads.PurchaseDialog;
import app.ads.QueryCallback;
import app.ads.RateDialog;
import app.ads.SettingsActions;
import app.ads.SettingsDialog;
import app.ads.StartupHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import learn.to.draw.glow.animal.R;

public class MainActivity extends TransmitActivity implements
        View.OnClickListener, BillingListener {
    public HomeAnimatorView animatorView;
    public BannerAd bannerAdHelper;
    public RateDialog rateDialog;
    /**
     * Set in startLoading. onResume reports to analytics only once this is true, so a resume that
     * comes before the first layout pass is not reported.
     */
    public boolean analyticsStarted = false;
    public static HashMap<String, Object> analyticsParams = new HashMap<>();
    /**
     * Null until loadSvgMap runs on the loading thread, so readers must handle null before then.
     */
    public static HashMap<String, ArrayList<String>> svgMap;
    public boolean pendingFlag = false;

    /**
     * Static reference to the most recently created home screen, which other screens use to finish
     * it.
     */
    public static Activity currentActivity;
    public boolean firstLaunch = true;
    /**
     * -1 means back has not been pressed yet; see onBackPressed.
     */
    public long lastBackPressTime = -1;

    public static HashMap getAnalyticsParams() {
        return analyticsParams;
    }

    public static HashMap<String, ArrayList<String>> getSvgMap() {
        return svgMap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        currentActivity = this;

        // Ads are initialised before the banner is built on the root view.
        AdManager.init(this);
        bannerAdHelper = AdManager.createBanner(this, findViewById(R.id.root));

        initViews();
        View root = findViewById(R.id.root);
        // startLoading needs the view tree laid out. The listener removes itself after its first
        // call, so later layout passes do not start loading again.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onLayoutReady(MainActivity.this);
                View root = findViewById(R.id.root);
                root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // Syncs with the stored purchase: if the item is bought, this switches ads off, and the
        // next check then skips the banner.
        if (!AppState.noAd) {
            updateNoAdState(BillingManager.BillingFacade.isPurchased());
        }
        // Re-reads the flag because the call above may have just changed it.
        if (!AppState.noAd) {
            View banner = findViewById(R.id.banner);
            banner.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = banner.getLayoutParams();
            params.height = AdManager.Companion.getBannerHeight(this);
            banner.setLayoutParams(params);
            bannerAdHelper.show(findViewById(R.id.root), Gravity.BOTTOM);
        }

        rateDialog = new RateDialog.Builder()
                .setMode(3)
                .setCancelable(true)
                .setAppKey(this, "YOUR_APP_KEY", true)
                .create(new RateDialog.OnRateListener() {//点击五颗星事件
                    @Override
                    public void onRate(int flags) {
                        EwEventSDK.f().logEvent(MainActivity.this, "button_click",
                                MapsKt.mapOf(
                                        TuplesKt.to("button_id", "rate"),
                                        TuplesKt.to("flags", flags)
                                ));
                        AppState.rateStarCount = flags;//flags 五颗星的星数
                        Prefs.putInt(MainActivity.this, "rateStarCount", flags);
                    }
                });
        // A transparent window background lets the dialog's own layout draw its shape.
        Window window = rateDialog.getWindow();
        if (null != window) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Each counter defaults to 0 on a first run. The rate-dialog counter key starts with a
        // capital S, so any writer must use the same spelling.
        AppState.saveCount = Prefs.getInt(this, "saveCount", 0);
        AppState.rateStarCount = Prefs.getInt(this, "rateStarCount", 0);
        AppState.allTime = Prefs.getInt(this, "allTime", 0);
        AppState.allDay = Prefs.getInt(this, "allDay", 0);
        AppState.showRateDialogCount = Prefs.getInt(this, "ShowRateDialogCount", 0);
        AppState.firstLogOnDay = Prefs.getLong(this, "firstLogOnDay", 0);
        // 0 means no day is stamped yet: the first run counts day one and stamps the current time.
        if (AppState.firstLogOnDay == 0) {
            AppState.allDay++;
            AppState.firstLogOnDay = System.currentTimeMillis();
            Prefs.putInt(this, "allDay", AppState.allDay);
            Prefs.putLong(this, "firstLogOnDay", AppState.firstLogOnDay);
        } else {
            long currentTimeMillis = System.currentTimeMillis();
            // Elapsed milliseconds are turned into days. A full 24 hours counts one more day and
            // restarts the window from now. For example, 30 hours gives 1.25, so allDay goes up by
            // one, and the next count needs another 24 hours from this launch.
            float time = currentTimeMillis - AppState.firstLogOnDay;
            time = time / 1000;
            time = time / 3600;
            time = time / 24;
            if (time >= 1) {
                AppState.allDay++;
                AppState.firstLogOnDay = System.currentTimeMillis();
                Prefs.putInt(this, "allDay", AppState.allDay);
                Prefs.putLong(this, "firstLogOnDay", AppState.firstLogOnDay);
            }
        }
    }

    /**
     * Static trampolines used by the layout listener and the loading thread.
     */
    public static void onLayoutReady(MainActivity activity) {
        activity.startLoading();
    }

    public static void runLoadSvgMap(MainActivity activity) {
        activity.loadSvgMap();
    }


    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d("APP", "onRestoreInstanceState()");
        // Relaunches the splash screen and finishes only when GroupsActivity has not already
        // started a restart; the flag is reset either way so the next restore starts clean.
        if (!AppState.restarting) {
            Intent intent = new Intent(this, SplashActivity.class);
            w(intent, true);
            finish();
        }
        AppState.restarting = false;
    }

    public final void loadSvgMap() {
        File svgCacheDir = getFilesDir();
        File svgMapFile = new File(svgCacheDir, "svg_map");
        if (svgMapFile.exists()) {
            // The file holds a serialised map, and the unchecked cast assumes it was written as
            // HashMap<String, ArrayList<String>>. If the file is absent, an empty map is used.
            svgMap = (HashMap<String, ArrayList<String>>) FileUtils.readObject(svgMapFile.getAbsolutePath());
        } else {
            svgMap = new HashMap<>();
        }
    }

    public final void initViews() {
        findViewById(R.id.learn).setOnClickListener(this);
        findViewById(R.id.color).setOnClickListener(this);
        findViewById(R.id.my_work).setOnClickListener(this);
        findViewById(R.id.no_ad).setOnClickListener(this);
        findViewById(R.id.setting).setOnClickListener(this);
        // The animator view may be absent from the layout; onStart and onStop check for null as
        // well.
        animatorView = findViewById(R.id.home_animator_view);
        if (animatorView != null) {
            animatorView.setActivity(this);
        }
    }

    public final void startLoading() {
        // prepare runs on the UI thread before the background load begins.
        StartupHelper.prepare(this);
        analyticsStarted = true;

        // Hides the no-ad button at once when ads are already off.
        if (AppState.noAd) {
            findViewById(R.id.no_ad).setVisibility(View.INVISIBLE);
        }

        // Loading runs off the UI thread, and the no-ad button change is sent back with
        // runOnUiThread because views must be changed on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runLoadSvgMap(MainActivity.this);
                StartupHelper.load(MainActivity.this);
                if (!AppState.noAd) {
                    if (!AppState.adsSuppressed) {
                        runOnUiThread(() -> findViewById(R.id.no_ad).setVisibility(View.VISIBLE));//顯示去廣告按鈕
                        boolean canShow = !AppState.startupPopupShown;
                        if (canShow) {
                            findViewById(R.id.root).post(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (animatorView != null) {
            animatorView.startAnimation();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (analyticsStarted) {
            MobclickAgent.onResume(this);
        }

        // Compares first so portrait is only requested when a different orientation is set.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onPause() {
        // Marks the home screen as paused while ads are on. onStop here, or a stop of a
        // BaseActivity screen, puts it back to 0.
        MobclickAgent.onPause(this);
        super.onPause();
        if (!AppState.noAd) {
            BaseActivity.adState = 1;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (animatorView != null) {
            animatorView.stopAnimation();
        }
        if (BaseActivity.adState == 1)
            BaseActivity.adState = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerAdHelper != null)
            bannerAdHelper.destroy();
    }


    @Override
    public void onClick(View v) {
        Intent intent = null;
        // learn and colour share one path. Whether the colour button was pressed goes in the
        // extra, which GroupsActivity uses for its title and passes on.
        switch (v.getId()) {
            case R.id.learn:
            case R.id.color:
                MobclickAgent.onEvent(this, v.getId() == R.id.color ? "home_color" : "home_learn");
                intent = new Intent(this, GroupsActivity.class);
                intent.putExtra("colorMode", v.getId() == R.id.color);
                break;
            case R.id.my_work:
                MobclickAgent.onEvent(this, "home_mywork");
                intent = new Intent(this, WorksActivity.class);
                break;
            case R.id.no_ad: {
                MobclickAgent.onEvent(this, "home_noad");
                PurchaseDialog.Builder builder = new PurchaseDialog.Builder(this);
                // A cached product entry supplies the price. Otherwise the details are requested
                // and the dialog opens at once without prices.
                BillingItem item = BillingManager.BillingFacade.getInstance().
                        findCommodity(Commodity.VIP.getCommodityInfo().getProductId());
                if (item != null) {
                    analyticsParams.clear();
                    analyticsParams.put("item_id", Commodity.VIP.getCommodityInfo().getProductId());
                    EventLogger.logEvent("pay_btnshow", analyticsParams);
                    double price = item.getPrice();//价格结果
                    // The price is shown as Java prints a double, so 3 becomes "3.0".
                    builder.setPrices(String.valueOf(price), null, null, null, AppState.purchaseDialogOption);
                } else {
                    BillingManager.BillingFacade.getInstance().queryProductDetails(Commodity.VIP.getCommodityInfo().getProductIds(), new QueryCallback<List<ProductDetail>>() {
                        @Override
                        public void onQueryResponse(List<ProductDetail> item) {
                        }
                    });
                    builder.setPrices(null, null, null, null, AppState.purchaseDialogOption);

                }
                builder.setListener(new PurchaseDialog.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        MainActivity.getAnalyticsParams().clear();
                        MainActivity.getAnalyticsParams().put("item_id", Commodity.VIP.getCommodityInfo().getProductId());
                        EventLogger.logEvent("pay_start", MainActivity.getAnalyticsParams());
                        // This activity is the billing listener, so results come back through
                        // onPurchased, onPurchase and onBillingMessage below.
                        BillingManager.BillingFacade.getInstance().launchPurchase(MainActivity.this, Commodity.VIP.getCommodityInfo(), null, MainActivity.this);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                builder.show();
                break;
            }
            case R.id.setting:
                SettingsDialog.Builder settingDialog = new SettingsDialog.Builder(this);
                settingDialog.setOnItemClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which holds the view id of the chosen item. The dialog is dismissed
                        // after any choice, including ids not listed here.
                        switch (which) {
                            case R.id.adcard:
                                IxtafenAdCard.show(MainActivity.this);
                                break;
                            case R.id.policy:
                                SettingsActions.openPolicy(MainActivity.this);
                                break;
                            case R.id.feedback:
                                SettingsActions.openFeedback();
                                break;
                            case R.id.terms:
                                SettingsActions.openTerms(MainActivity.this);
                                break;
                        }
                        dialog.dismiss();
                    }
                });
                settingDialog.show();

                break;
        }
        // Only learn, colour and my-work set an intent; the no-ad and settings buttons open
        // dialogs instead.
        if (intent != null) {
            w(intent, true);
        }

    }

    @Override
    public void onPurchased(BillingItem billingItem) {
        // Both purchase callbacks go through the same path, and updateNoAdState ignores a repeated
        // call.
        updateNoAdState(true);
    }

    @Override
    public boolean isConsumable(BillingItem billingItem) {
        // Returning false treats every item as non-consumable, so a bought item stays owned.
        return false;
    }

    @Override
    public void onSetupFinished() {

    }

    @Override
    public void onConsumeConfirm(BillingItem billingItem) {

    }

    @Override
    public void onSubscribe(BillingItem billingItem) {

    }

    @Override
    public void onPurchase(BillingItem billingItem) {
        updateNoAdState(true);
    }

    @Override
    public void onBillingMessage(int messageRes) {
        showAlert(messageRes);
    }

    public final void showAlert(@StringRes int message) {
        new AlertDialog.Builder(this)
                .setTitle(message)
                .setPositiveButton(R.string.sure, null)
                .show();
    }


    /**
     * Hides the no-ad button whenever noAd is true. The stored state changes only when ads are
     * still on and true is passed. In that case the flag is saved under "noAD", the billing
     * tracking event is sent and ads are turned off, so any later call changes nothing.
     */
    public final void updateNoAdState(boolean noAd) {
        if (noAd) {
            findViewById(R.id.no_ad).setVisibility(View.INVISIBLE);
        }

        if (!AppState.noAd && AppState.noAd != noAd) {
            AppState.noAd = noAd;
            findViewById(R.id.no_ad).setVisibility(AppState.noAd ? View.INVISIBLE : View.VISIBLE);
            Prefs.putBoolean(this, "noAD", noAd);

            if (noAd) {
                AdjustEvent event = new AdjustEvent(getString(R.string.adjust_billing));
                Adjust.trackEvent(event);
                AdHelper.disableAds();
            } else {
                bannerAdHelper.show(findViewById(R.id.root), Gravity.BOTTOM);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        long current = System.currentTimeMillis();
        // The first press, or any press more than 2 s after the last one, shows a toast and
        // restarts the window. A second press within 2 s finishes the screen and ends the process.
        // For example, presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s only show the
        // toast again.
        if (current - lastBackPressTime > 2 * 1000 || lastBackPressTime == -1) {
            Toast.makeText(this, R.string.exit_confirm, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    public void u() {
        // The dialog appears only while a request is pending. Each showing is counted, and the
        // request is cleared so one request shows it once.
        if (AppState.pendingRateDialog) {
            AppState.showRateDialogCount++;
            EwEventSDK.f().logEvent(MainActivity.this, "popup_window",
                    MapsKt.mapOf(TuplesKt.to("popup_id", "rate")));
            rateDialog.show();
            AppState.pendingRateDialog = false;
        }
    }
}

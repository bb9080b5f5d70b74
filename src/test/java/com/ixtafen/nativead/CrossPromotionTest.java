/*
 * Exercises the cross-promotion ads under Robolectric with native graphics: ad rows that a
 * NativeAdListAdapter places between the rows of a plain adapter, tapping an ad, the banner
 * filter, config parsing by locale and image shape, trimming of the image cache, and how the
 * wrapped list changes with rows, ads and the enabled flag. Before each test the "native.ad.test"
 * meta-data is set and the NativeAdManager singleton is dropped, so the next getInstance builds a
 * new manager. After each test the default locale goes back to US, because the parse test changes
 * it.
 */
package com.ixtafen.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import learn.to.draw.glow.animal.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrossPromotionTest {
    final Application app = RuntimeEnvironment.getApplication();
    Activity activity;
    RecyclerView list;
    /**
     * Four rows to begin with; the list-strategy test later sets the count to 0.
     */
    Rows rows = new Rows(4);

    /** Plain rows, as the painting list's own adapter gives them. */
    static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Mutable so a test can change it and then call notifyDataSetChanged.
         */
        int count;

        Rows(int count) {
            this.count = count;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("painting " + position);
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    @Before
    public void turnOnTheTestSwitch() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("native.ad.test", true);
        // Cleared so the manager is built again and reads the flag set just above.
        NativeAdManager.instance = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
    }

    @After
    public void defaultLocale() {
        Locale.setDefault(Locale.US);
    }

    /** The wrapper as the painting list builds it. */
    NativeAdListAdapter wrap() {
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
        NativeAdListAdapter adapter = new NativeAdListAdapter.Builder(activity, rows, R.layout.list_ad_item).setLayoutParams(lp).build();
        adapter.setEnabled(true);
        list.setAdapter(adapter);
        // Runs the posted work so the ads are loaded and handed to the adapter before layout.
        shadowOf(Looper.getMainLooper()).idle();
        // A 4000-pixel-tall layout gives every position a laid-out view holder;
        // findViewHolderForAdapterPosition returns null for positions that were never laid out.
        list.measure(480, 4000);
        list.layout(0, 0, 480, 4000);
        shadowOf(Looper.getMainLooper()).idle();
        return adapter;
    }

    /**
     * Spells out the wrapped list: "ad" for the Integer.MIN_VALUE view type, otherwise "row" plus
     * the inner position. For example, an ad after the first row reads row0, ad, row1.
     */
    static List<String> kinds(NativeAdListAdapter adapter) {
        List<String> kinds = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            kinds.add(adapter.getItemViewType(i) == Integer.MIN_VALUE ? "ad" : "row" + adapter.getInnerPosition(i));
        }
        return kinds;
    }

    @Test
    public void adRowsStandBetweenTheRowsWithTheirAppAndImage() {
        NativeAdListAdapter adapter = wrap();
        // test.json: the first ad after 1 row, the next ones after every 2 rows
        assertEquals(List.of("row0", "ad", "row1", "row2", "ad", "row3"), kinds(adapter));
        RecyclerView.ViewHolder ad = list.findViewHolderForAdapterPosition(1);
        assertEquals("Glow Puzzle", ((TextView) ad.itemView.findViewById(R.id.native_ad_title)).getText());
        assertNotNull(((ImageView) ad.itemView.findViewById(R.id.native_ad_image)).getDrawable());
        // Position 3 holds inner row 2, because one ad stands before it.
        assertEquals("painting 2", ((TextView) list.findViewHolderForAdapterPosition(3).itemView).getText());
    }

    @Test
    public void tappingAnAdOpensTheStorePageAndLowersItsWeight() {
        // Gives the market URI an activity to resolve to, so the click can start it and the test
        // can read back the started intent.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.glowpuzzle"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(page, store);
        wrap();

        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(page.getData(), sent.getData());
        // -1 would mean no entry; 0 shows that the tap stored a lowered weight under the app's
        // package.
        assertEquals(0, app.getSharedPreferences(".ad_weight", 0).getInt("com.example.glowpuzzle", -1));
    }

    @Test
    public void aBannerSlotTakesOnlyAppsThatTakeBanners() {
        List<String> names = new ArrayList<>();
        NativeAdManager.getInstance(activity).loadNativeAd(activity, new AdListener() {
            {
                // Set in an instance initializer, so loadNativeAd treats this listener as a banner
                // slot.
                isBanner = true;
            }

            @Override
            public void onAdsLoaded(List<NativeAdConfig.AppEntry> ads, NativeAdConfig.AdConfig config) {
                for (NativeAdConfig.AppEntry entry : ads) {
                    names.add(entry.name);
                }
            }

            @Override
            public void onImageDownloaded(String url) {
            }

            @Override
            public void onActivityReturned() {
            }

            @Override
            public int getItemCount() {
                return 0;
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // A banner load must create no list rows; reaching this fails the test.
                throw new AssertionError();
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Glow Puzzle"), names);
    }

    @Test
    public void parseKeepsTheDeviceLanguageElseEnglishAndTheAskedImageShape() throws Exception {
        // Low has a default image and a German one with a German title; High's only image is
        // nonsquare.
        String json = "{listAdConfig:{count:3,offset:1,interval:2,repeat:true},"
                + "bannerAdConfig:{count:1,offset:0,interval:2,repeat:true},apps:["
                + "{name:'Low',pkg:'p.low',weight:1,images:[{url:'en.png'},{url:'de.png',lang:'de'}],"
                + "title:{en:'Hello',de:'Hallo'}},"
                + "{name:'High',pkg:'p.high',weight:9,images:[{url:'wide.png',nonsquare:true}]}]}";
        Locale.setDefault(Locale.GERMANY);
        // With false, High, whose only image is nonsquare, is dropped; one app remains, and under
        // the German locale it gets the German title and image.
        NativeAdConfig config = NativeAdConfig.parse(null, json, false);
        assertEquals(1, config.ads.size());
        assertEquals("Hallo", config.ads.get(0).title);
        assertEquals("de.png", config.ads.get(0).imageUrl);
        assertEquals(12, config.listConfig.interval2);

        Locale.setDefault(Locale.FRANCE);
        // French has no entry, so the title and the image fall back to the English title and the
        // image with no language.
        config = NativeAdConfig.parse(null, json, false);
        assertEquals("Hello", config.ads.get(0).title);
        assertEquals("en.png", config.ads.get(0).imageUrl);

        // Asking for the other image shape keeps High, and it comes first.
        config = NativeAdConfig.parse(null, json, true);
        assertEquals("High", config.ads.get(0).name);
        assertEquals(0, config.ads.get(0).compareTo(config.ads.get(0)));
    }

    @Test
    public void trimmingTheImageCacheForgetsTheImagesItDeletes() throws Exception {
        NativeAdManager manager = NativeAdManager.getInstance(activity);
        String old = "https://img.example/old.png";
        String fresh = "https://img.example/new.png";
        for (String url : List.of(old, fresh)) {
            // Two 64-byte files make 128 bytes in the cache.
            Files.write(new File(manager.imagePath(url)).toPath(), new byte[64]);
            manager.markCached(url);
        }
        // Gives the old file the earlier modification time, so it is the one trimmed first.
        new File(manager.imagePath(old)).setLastModified(1000);
        // 100 bytes is less than the 128 cached; dropping the older file leaves 64, which fits, so
        // the newer image stays. The value is static, so the finally below restores it for the
        // tests that follow.
        NativeAdManager.maxCacheBytes = 100;
        NativeAdManager.instance = null;
        try {
            manager = NativeAdManager.getInstance(activity);
        } finally {
            NativeAdManager.maxCacheBytes = 32 * 1024 * 1024;
        }
        assertFalse(manager.isCached(old));
        assertTrue(manager.isCached(fresh));
    }

    @Test
    public void theListStrategyFollowsTheStateOfRowsAndAds() {
        // The same wrapped list as above: row0, ad, row1, row2, ad, row3.
        NativeAdListAdapter adapter = wrap();
        NativeAdConfig.AdConfig once = new NativeAdConfig.AdConfig();
        // Three ads, first after one row, then every two rows, with no repeat.
        once.count = 3;
        once.offset = 1;
        once.interval = 2;
        once.repeat = false;
        List<NativeAdConfig.AppEntry> three = List.of(new NativeAdConfig.AppEntry(),
                new NativeAdConfig.AppEntry(), new NativeAdConfig.AppEntry());
        adapter.onAdsLoaded(three, once);
        // no repeat: each ad once, and the one the rows leave no place for closes the list
        assertEquals(List.of("row0", "ad", "row1", "row2", "ad", "row3", "ad"), kinds(adapter));

        adapter.setEnabled(false);
        assertEquals(List.of("row0", "row1", "row2", "row3"), kinds(adapter));

        adapter.setEnabled(true);
        rows.count = 0;
        rows.notifyDataSetChanged();
        // With no rows, every ad still shows and nothing stands between them.
        assertEquals(List.of("ad", "ad", "ad"), kinds(adapter));

        adapter.onAdsLoaded(new ArrayList<>(), once);
        // With no ads and no rows the wrapped list is empty.
        assertTrue(kinds(adapter).isEmpty());
    }
}

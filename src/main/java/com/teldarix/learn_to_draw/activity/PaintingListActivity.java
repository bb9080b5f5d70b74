/*
 * Shows the paintings of one group, chosen by the "pos" extra, in a RecyclerView whose painting
 * adapter is wrapped by a native-ad adapter. Each row loads the painting's SVG, or the first saved
 * file listed under its name in MainActivity's map, and shows a VIP badge when the painting is
 * locked. A click maps the adapter position back to a painting index and then shows the VIP
 * purchase dialog, a continue-or-restart dialog for saved work, or starts PaintingActivity with
 * request code 292, whose result rebinds the list. A static array keeps one scroll offset per
 * group, so reopening a group scrolls back to where it was. onCreate must call initData before
 * init, because init reads the position and the offset array that initData sets up.
 */
package com.teldarix.learn_to_draw.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.teldarix.baselibrary.BaseItemImageView;
import com.teldarix.learn_to_draw.bean.Group;
import com.teldarix.learn_to_draw.bean.Svg;
import com.teldarix.learn_to_draw.widget.Commodity;
import com.ixtafen.nativead.NativeAdListAdapter;
import com.ixtafen.sdkx.AdType;
import com.umeng.analytics.MobclickAgent;

import app.ads.ImageLoader;
import app.ads.MessageDialog;
import app.ads.QueryCallback;
import app.ads.GroupRepository;
import app.ads.Prefs;
import app.ads.BillingManager;
import app.ads.AppState;
import app.ads.BillingItem;
import app.ads.ProductDetail;
import app.ads.VipDialog;
import app.ads.EventLogger;
import app.ads.AdHelper;
import app.ads.BillingListener;
import app.ads.ContinueDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import learn.to.draw.glow.animal.R;

/**
 * Implements BillingListener and passes itself to launchPurchase, so purchase callbacks arrive
 * here and rebind the rows to update the VIP badges.
 */
public class PaintingListActivity extends BaseActivity implements View.OnClickListener, BillingListener {

    public RecyclerView recyclerView;
    public PaintingAdapter adapter;
    /**
     * cardWidth is half the display width minus 12dp; itemWidth, 4dp smaller, is the pixel size
     * used when loading thumbnails.
     */
    public int cardWidth, screenWidth;
    public String title;
    public Group group;
    public int itemWidth;
    /**
     * Maps a painting name to a list of saved file paths; only the first path is ever read, both
     * for the thumbnail and for the continue dialog.
     */
    public HashMap<String, ArrayList<String>> paintingLists;
    public boolean colorMode;
    public int position;
    public ImageLoader imageLoader;
    /**
     * Static, so it outlives this activity; indexed by group position and sized once to the group
     * count.
     */
    public static int[] scrollOffsets;
    /**
     * True selects a span count of 1 (one column); false selects 2.
     */
    public boolean gridMode = true;
    public GridLayoutManager gridLayoutManager;
    public Drawable noInternetDrawable;
    /**
     * One static map reused for every ad event; it is cleared before being filled.
     */
    public static HashMap<String, Object> adParams = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_painting_list);
        findViewById(R.id.home).setOnClickListener(this);
        findViewById(R.id.layout_mode).setOnClickListener(this);
        initData();
        // Runs before init, so the interstitial may open before the list is built.
        showInterstitialAd();
        init();

    }

    public final void showInterstitialAd() {
        // An interstitial is shown only when ads are neither removed nor paused, at least 30000 ms
        // (30 s) have passed since AppState.lastInterstitialTime, and an interstitial is loaded.
        if (!AppState.noAd && !AppState.adsSuppressed
                && System.currentTimeMillis() - AppState.lastInterstitialTime > 30000L && AdHelper.hasAd(AdType.INTERSTITIAL)) {
            // Cleared first so keys from an earlier event are not sent again.
            adParams.clear();
            if (AdHelper.hasAd(AdType.INTERSTITIAL)){
                AdHelper.showAd(AdType.INTERSTITIAL);
                adParams.put("flags", "has_ad");
            }else{
                adParams.put("flags", "no_ad");
            }
            adParams.put("ad_type", "interstitial");
            adParams.put("ad_id", "插屏");
            EventLogger.logEvent("ad_call", adParams);
            Adjust.trackEvent(new AdjustEvent(getString(R.string.adjust_interstitial)));
        }
    }

    public final void initData() {
        // Defaults to 0; the same index is used for the list_name array and GroupRepository's
        // groups, so both must be in the same order and the index must be in range or the lookups
        // throw.
        position = getIntent().getIntExtra("pos", 0);
        title = getResources().getStringArray(R.array.list_name)[position];
        group = GroupRepository.getGroups().get(position);
        paintingLists = MainActivity.getSvgMap();
        // Created only on the first call in the process; later instances reuse the offsets saved
        // by earlier ones.
        if (scrollOffsets == null) {
            scrollOffsets = new int[GroupRepository.getGroups().size()];
        }

    }

    public final void init() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        colorMode = getIntent().getBooleanExtra("colorMode", false);
        // Defaults to true, so the first launch shows one column.
        gridMode = Prefs.getBoolean(this, "linear_grid", true);
        ((TextView) findViewById(R.id.title_text)).setText(title);
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // Example: a 1080 px wide display at density 3 gives 540 - 36 = 504 px for cardWidth, then
        // itemWidth is 504 - 12 = 492 px.
        cardWidth = size.x / 2 - (int) getResources().getDimension(R.dimen.dimen_12dp);
        itemWidth = cardWidth - (int) getResources().getDimension(R.dimen.dimen_4dp);
        recyclerView = findViewById(R.id.recyclerView);
        ImageView changeModeView = findViewById(R.id.layout_mode);
        changeModeView.setImageResource(gridMode ? R.drawable.ic_grid_selector
                : R.drawable.ic_linear_selector);
        // The span count must match gridMode here and in onClick, because ItemSpacingDecoration
        // picks its offsets from gridMode.
        gridLayoutManager = new GridLayoutManager(this, gridMode ? 1 : 2);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        adapter = new PaintingAdapter();
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        // wraps the painting adapter so native ads are placed between the items
        NativeAdListAdapter nativeAdAdapter = new NativeAdListAdapter.Builder(this, adapter, R.layout.list_ad_item).setLayoutParams(lp).build();
        nativeAdAdapter.setEnabled(true);
        recyclerView.setAdapter(nativeAdAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ItemSpacingDecoration());
        imageLoader = ImageLoader.getInstance();
        Bitmap noInternetBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_nointernet);
        noInternetDrawable = new BitmapDrawable(noInternetBitmap);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Adds every vertical scroll, including the scrollBy made when the list is
                // restored, so the slot keeps the total offset from the top for this group.
                scrollOffsets[position] += dy;
            }
        });
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs only on the first layout, then removes itself. The saved offset is read, the
                // slot reset to zero and the list scrolled back, which counts it in the slot again.
                final int offset = scrollOffsets[position];
                scrollOffsets[position] = 0;
                recyclerView.scrollBy(0, offset);
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    public final void refreshAdapter(boolean needRefresh) {
        if (needRefresh) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPurchased(BillingItem billingItem) {
        // Rebinds every row so the badges reflect the new entitlement.
        refreshAdapter(true);
    }

    @Override
    public boolean onPurchaseCheck(BillingItem billingItem) {
        // Always false.
        return false;
    }

    @Override
    public void onPurchase(BillingItem billingItem) {
        refreshAdapter(true);
    }

    @Override
    public void onSetupDone() {

    }

    @Override
    public void onConsumeConfirm(BillingItem billingItem) {

    }

    @Override
    public void onError(int code) {
        // The error code is passed on as a string resource id, so codes reaching here must be
        // valid resource ids.
        showMessage(code);
    }

    @Override
    public void onSubscribe(BillingItem billingItem) {

    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // On recreation the activity does not rebuild itself; it raises AppState.restarting,
        // finishes MainActivity's current instance if set, and sends the flow back to
        // SplashActivity, which is where GroupRepository.groups is loaded.
        AppState.restarting = true;
        Activity activity = MainActivity.currentActivity;
        if (activity != null) {
            activity.finish();
        }
        Intent intent = new Intent(this, SplashActivity.class);
        w(intent, true);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Static accessors that the inner classes and dialog listeners use to read this instance's
     * fields.
     */
    public static int getPosition(PaintingListActivity paintingListActivity) {
        return paintingListActivity.position;
    }

    public static boolean isGridMode(PaintingListActivity paintingListActivity) {
        return paintingListActivity.gridMode;
    }

    public static int[] getScrollOffsets() {
        return scrollOffsets;
    }

    public static int getScreenWidth(PaintingListActivity paintingListActivity) {
        return paintingListActivity.screenWidth;
    }

    public static int getItemWidth(PaintingListActivity paintingListActivity) {
        return paintingListActivity.itemWidth;
    }

    public static RecyclerView getRecyclerView(PaintingListActivity paintingListActivity) {
        return paintingListActivity.recyclerView;
    }

    public static HashMap getPaintingLists(PaintingListActivity paintingListActivity) {
        return paintingListActivity.paintingLists;
    }

    public static boolean isColorMode(PaintingListActivity paintingListActivity) {
        return paintingListActivity.colorMode;
    }

    public static ImageLoader getImageLoader(PaintingListActivity paintingListActivity) {
        return paintingListActivity.imageLoader;
    }

    public static Group getGroup(PaintingListActivity paintingListActivity) {
        return paintingListActivity.group;
    }

    /**
     * One painting row; the holder is stored as the view's tag so onClick can tell painting rows
     * apart from other clicked views.
     */
    public class PaintingViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public View vipTag;
        public View adTag;
        /**
         * Set on each bind; onClick does not read it and uses getAdapterPosition instead.
         */
        public int boundPosition;

        public PaintingViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.img);
            vipTag = view.findViewById(R.id.vip);
            adTag = view.findViewById(R.id.ad_tag);
            view.setOnClickListener(PaintingListActivity.this);
            view.setTag(this);
        }

        public void bind(final int position) {
            boundPosition = position;
            // The ad tag is hidden on every bind, whichever branch follows.
            adTag.setVisibility(View.INVISIBLE);
            // Looks up saved work by the painting's name; the result is null when the map is null
            // or has no entry for that name.
            ArrayList<String> svgs = paintingLists != null ?
                    paintingLists.get(group.getSvgs().get(position).getName())
                    : null;
            if (svgs != null && svgs.size() > 0) {
                // With saved work, the SVG is loaded at a third of itemWidth and the saved file is
                // then loaded at full size into the same view, and the VIP badge is always hidden.
                imageLoader.loadSvg(group.getSvgs().get(position).getRes(), image,
                        itemWidth / 3, itemWidth / 3, 0, 0);
                imageLoader.loadFile(svgs.get(0), image, itemWidth, itemWidth);
                vipTag.setVisibility(View.INVISIBLE);
            } else {
                // Without saved work, the SVG alone is loaded at full item size.
                imageLoader.loadSvg(group.getSvgs().get(position).getRes(), image,
                        itemWidth, itemWidth, 1, 0);
                ((BaseItemImageView) image).setSvgImageBitmap(null);
                // The VIP badge is hidden when VIP is bought, when an old unlock pack was bought,
                // or when the painting is free.
                vipTag.setVisibility((BillingManager.isEntitled() || AppState.legacyUnlock
                        || group.getSvgs().get(position).isFree()) ? View.INVISIBLE : View.VISIBLE);
            }
        }

    }

    public class PaintingAdapter extends RecyclerView.Adapter<PaintingViewHolder> {

        @NonNull
        @Override
        public PaintingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.list_item, parent, false);
            view.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            return new PaintingViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PaintingViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // Counts paintings only; rows added by the ad wrapper are not included.
            return group.getSvgs().size();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.home) {
            onBackPressed();
        } else if (id == R.id.layout_mode) {
            // Toggles the layout, saves it under "linear_grid", logs it, changes the span count,
            // swaps the icon and rebinds the rows.
            gridMode = !gridMode;
            Prefs.putBoolean(this, "linear_grid", gridMode);
            // The event name ends with the new span count, e.g. "list_span_count_2" after
            // switching to two columns.
            MobclickAgent.onEvent(this, "list_span_count_" + (gridMode ? 1 : 2));
            gridLayoutManager.setSpanCount(gridMode ? 1 : 2);
            ((ImageView)v).setImageResource(gridMode ? R.drawable.ic_grid_selector
                    : R.drawable.ic_linear_selector);
            adapter.notifyDataSetChanged();
        } else {
            // Views other than home and layout_mode open a painting only if their tag holds a
            // PaintingViewHolder.
            if (v.getTag() != null && v.getTag() instanceof PaintingViewHolder) {
                // getAdapterPosition counts ad rows and returns NO_POSITION while a layout is
                // pending; getInnerPosition converts it to the painting index before use.
                int position = ((PaintingViewHolder) v.getTag()).getAdapterPosition();
                RecyclerView.Adapter shownAdapter = recyclerView.getAdapter();
                if (position != RecyclerView.NO_POSITION) {
                    position = shownAdapter instanceof NativeAdListAdapter
                            ? ((NativeAdListAdapter) shownAdapter).getInnerPosition(position) : position;
                    openPainting(position);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 292 is used by every PaintingActivity launch in this class; on return the
        // rows are rebound to show new saved work, whatever the result code.
        if (requestCode == 292) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Has three outcomes: the VIP dialog for a locked painting, a continue-or-restart dialog when
     * saved work exists, or a direct start of PaintingActivity; it returns true in every case.
     */
    public final boolean openPainting(final int position) {
        // A painting is locked unless VIP is owned, the legacy unlock is set, or the painting
        // exists and is free; a null painting list or null entry counts as locked.
        if (!BillingManager.isEntitled() && (group.getSvgs() == null || group.getSvgs().get(position) == null
                || !group.getSvgs().get(position).isFree()) && !AppState.legacyUnlock) {
            final VipDialog.Builder builder = new VipDialog.Builder(PaintingListActivity.this);
            // Picks the name variant: the default name when useDefaultName is set, otherwise the HK
            // form or the CN form depending on useHkName (see SplashActivity).
            builder.setGroup(
                    group.getLogo(),
                    group.getColor(),
                    GroupRepository.useDefaultName
                            ? group.getName()
                            : (GroupRepository.useHkName
                            ? group.getName_HK()
                            : group.getName_CN()));
            // Uses the cached VIP product for the price; if it is not cached, a details query is
            // started and the dialog is shown without a price, since the query callback does
            // nothing.
            BillingItem billingItem = BillingManager.BillingFacade.getInstance().findCommodity(Commodity.VIP.getCommodityInfo().getProductId());
            if (billingItem != null) {
                builder.setPrices(String.valueOf(billingItem.getPrice()), null, null, null,
                        AppState.purchaseDialogOption);
            } else {
                BillingManager.BillingFacade.getInstance().queryProductDetails(Commodity.VIP.getCommodityInfo().getProductIds(), new QueryCallback<List<ProductDetail>>() {
                    @Override
                    public void onQueryResponse(Object result) {
                    }
                });
                builder.setPrices(null, null, null, null,
                        AppState.purchaseDialogOption);
            }

            builder.setListener(new VipDialog.Listener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onBuy() {
                    // Passes this activity as listener, so onPurchased or onPurchase refresh the
                    // list after the purchase.
                    BillingManager.BillingFacade.getInstance().launchPurchase(PaintingListActivity.this,
                            Commodity.VIP.getCommodityInfo(), null, PaintingListActivity.this);
                }

            });
            builder.show();
            return true;
        }
        // Same lookup as in bind, with null checks on the painting list and the entry.
        ArrayList<String> colors = paintingLists != null && group.getSvgs() != null
                && group.getSvgs().get(position) != null
                ? paintingLists.get(group.getSvgs().get(position).getName()) : null;
        if (colors != null && colors.size() > 0) {
            // Example: a saved path "/files/cat_3.png" gives "cat_3.png" here and "cat_3" below;
            // the name must contain a dot, or indexOf returns -1 and substring throws.
            final String colorFile = new File(colors.get(0)).getName();
            ContinueDialog.Builder dialog = new ContinueDialog.Builder(PaintingListActivity.this);
            dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent;
                    if (which == R.id.continue_) {// continue colored
                        MobclickAgent.onEvent(PaintingListActivity.this, (isColorMode(PaintingListActivity.this)
                                ? "color_" : "learn_") + "continue");
                        intent = new Intent(PaintingListActivity.this, PaintingActivity.class);
                        // Continue sends the saved name and always sets colorMode true, whatever
                        // this list's mode.
                        intent.putExtra("painting",
                                colorFile.substring(0, colorFile.indexOf('.')));
                        intent.putExtra("colorMode", true);
                        intent.putExtra("pos",
                                PaintingListActivity.getPosition(PaintingListActivity.this));
                        startActivityForResult(intent, 292);
                        dialog.dismiss();
                    } else if (which == R.id.renew) {// re-new
                        MobclickAgent.onEvent(PaintingListActivity.this,
                                (isColorMode(PaintingListActivity.this) ? "color_"
                                        : "learn_") + (position + 1));
                        intent = new Intent(PaintingListActivity.this, PaintingActivity.class);
                        // Restart sends the SVG resource id and name instead of a saved file,
                        // keeping this list's colorMode.
                        intent.putExtra("resId",
                                getGroup(PaintingListActivity.this).getSvgs()
                                        .get(position).getRes());
                        intent.putExtra("resName", getGroup(PaintingListActivity.this).getSvgs()
                                .get(position).getName());
                        intent.putExtra("colorMode", isColorMode(PaintingListActivity.this));
                        intent.putExtra("pos",
                                PaintingListActivity.getPosition(PaintingListActivity.this));
                        startActivityForResult(intent, 292);
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } else {
            // No saved work: the painting opens straight away with the same extras as the restart
            // branch.
            MobclickAgent.onEvent(this, (colorMode ? "color_" : "learn_") + (position + 1));
            Intent intent = new Intent(this, PaintingActivity.class);
            intent.putExtra("resId", group.getSvgs().get(position).getRes());
            intent.putExtra("resName", group.getSvgs().get(position).getName());
            intent.putExtra("colorMode", colorMode);
            intent.putExtra("pos", PaintingListActivity.this.position);
            startActivityForResult(intent, 292);
        }
        return true;
    }

    /**
     * Adds spacing around rows; the offsets depend on gridMode, so they change when the layout is
     * toggled.
     */
    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        public int itemSpacing;
        public int sideMargin;

        public ItemSpacingDecoration() {
            itemSpacing = (int) getResources().getDimension(R.dimen.dimen_6dp);
            // Centres a column as wide as dialog_width: e.g. a 1080 px screen and a 900 px
            // dialog_width give 90 px on each side; the value is negative if dialog_width is wider
            // than the screen.
            sideMargin = (getScreenWidth(PaintingListActivity.this)
                    - getResources().getDimensionPixelSize(R.dimen.dialog_width)) / 2;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // The layout position counts ad rows too, so the even/odd test below runs over all
            // rows, not painting indexes.
            int position = parent.getChildLayoutPosition(view);
            NativeAdListAdapter adapter = parent.getAdapter() instanceof NativeAdListAdapter
                    ? (NativeAdListAdapter) parent.getAdapter() : null;
            // One column: a gap of four spacings above each row and the centring margin on both
            // sides.
            if (isGridMode(PaintingListActivity.this)) {
                outRect.top = itemSpacing * 4;
                outRect.left = outRect.right = sideMargin;
                return;
            }
            outRect.top = 2 * itemSpacing;
            // Two columns: even positions get 2×spacing on the left and 1× on the right, odd ones
            // the reverse, so with 6dp spacing the outer edges get 12dp and the gap between the
            // two columns adds up to 12dp.
            if (position % 2 == 0) {
                outRect.right = itemSpacing;
                outRect.left = 2 * itemSpacing;
            } else {
                outRect.right = 2 * itemSpacing;
                outRect.left = itemSpacing;
            }
        }
    }

    /**
     * Shows a one-button dialog with the given string resource; used for billing errors.
     */
    public final void showMessage(@StringRes int resId) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage(resId);
        dialog.setButtonText(R.string.sure);
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the list's drawing cache and requests garbage collection after the activity is
        // gone.
        recyclerView.destroyDrawingCache();
        Runtime.getRuntime().gc();
    }

}

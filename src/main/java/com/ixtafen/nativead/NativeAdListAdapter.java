package com.ixtafen.nativead;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list adapter and shows cross-promotion rows between its rows, where NativeAdList puts
 * them. Ad row k (k = 0, 1, ...) stands at position offset, then each next one after interval rows
 * (interval2 once the first count ads are placed); without repeat every ad shows once, and those
 * the rows leave no place for fill the end of the list. getInnerPosition maps a position back to
 * the wrapped row.
 */
public class NativeAdListAdapter extends AdListener {
    /**
     * Kept apart from the wrapped adapter's view types, which must never use Integer.MIN_VALUE.
     */
    private static final int AD_VIEW_TYPE = Integer.MIN_VALUE;

    private final Activity activity;
    private final RecyclerView.Adapter inner;
    private final int adLayout;
    private final RecyclerView.LayoutParams adLayoutParams;
    private final NativeAdManager manager;
    private final Rows rows = new Rows();
    /**
     * Rows serves as both the data source and the state query.
     */
    private final NativeAdList list = new NativeAdList(rows, rows);
    private final List<NativeAdConfig.AppEntry> ads = new ArrayList<>();
    private NativeAdConfig.AdConfig config;
    private List<ListItem> items;
    private boolean enabled;

    NativeAdListAdapter(Builder builder) {
        activity = builder.activity;
        inner = builder.adapter;
        adLayout = builder.adLayout;
        adLayoutParams = builder.layoutParams;
        manager = NativeAdManager.getInstance(activity);
        // Until onAdsLoaded brings a config, there are no ad slots and items mirror the wrapped
        // rows.
        items = list.getItems();
        // the screen only tells the wrapped adapter of its changes
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Only a full onChanged rebuilds the items; range notifications from the wrapped
                // adapter are not mirrored.
                refresh();
            }
        });
        // after a tap on an ad the user is in the store; coming back reloads the ads
        clickListener = v -> manager.setPendingListener(this);
        // Ads arrive later through onAdsLoaded.
        manager.loadNativeAd(activity, this);
    }

    /**
     * Whether ad rows show at all.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        refresh();
    }

    /**
     * The wrapped adapter's position of the row at this position.
     */
    public int getInnerPosition(int position) {
        // For an ad row this is an index into ads, not a wrapped position; callers should skip ad
        // rows.
        return items.get(position).index;
    }

    private void refresh() {
        // items is a snapshot. It must be rebuilt after any change to ads, config, enabled or the
        // wrapped rows, or positions go stale.
        items = list.getItems();
        notifyDataSetChanged();
    }

    @Override
    public void onAdsLoaded(List<NativeAdConfig.AppEntry> loaded, NativeAdConfig.AdConfig config) {
        ads.clear();
        ads.addAll(loaded);
        this.config = config;
        refresh();
    }

    @Override
    public void onImageDownloaded(String url) {
        // A clicked row takes its spare ad only when the spare's image has arrived, and only if
        // that position still holds an ad row. The pending pair is dropped once its url comes in
        // either way.
        if (pendingUpdate != null && url.equals(pendingUpdate.second.imageUrl)) {
            int position = pendingUpdate.first;
            if (position >= 0 && position < items.size() && items.get(position).isAd) {
                ads.set(items.get(position).index, pendingUpdate.second);
                notifyItemChanged(position);
            }
            pendingUpdate = null;
        }
        // Every ad row showing this image redraws, the swapped one included.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isAd && url.equals(ads.get(items.get(i).index).imageUrl)) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onActivityReturned() {
        manager.loadNativeAd(activity, this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = items.get(position);
        // Wrapped rows keep their own view types, looked up by their wrapped position.
        return item.isAd ? AD_VIEW_TYPE : inner.getItemViewType(item.index);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != AD_VIEW_TYPE) {
            return inner.onCreateViewHolder(parent, viewType);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(adLayout, parent, false);
        if (adLayoutParams != null) {
            // Each row gets its own copy, so no two views share one params object.
            view.setLayoutParams(new RecyclerView.LayoutParams(adLayoutParams));
        }
        return new NativeAdHolder(view);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ListItem item = items.get(position);
        if (item.isAd) {
            NativeAdConfig.AppEntry entry = ads.get(item.index);
            ((NativeAdHolder) holder).bind(this, entry, manager, manager.isCached(entry.imageUrl));
        } else {
            // The holder came from the wrapped adapter, since view types are passed through
            // unchanged.
            inner.onBindViewHolder(holder, item.index);
        }
    }

    /**
     * The rows as NativeAdList reads them: the wrapped rows are its "native" items.
     */
    private class Rows implements NativeAdList.DataSource, NativeAdList.StateQuery {
        @Override
        public int getNativeCount() {
            return inner.getItemCount();
        }

        @Override
        public long getItemId(int nativeIndex) {
            return inner.getItemId(nativeIndex);
        }

        @Override
        public int getNativeAt(int nativeIndex) {
            return nativeIndex;
        }

        /**
         * How many ad rows come before the wrapped row of this index.
         */
        @Override
        public int getOffsetFor(int nextNativeIndex) {
            int k = 0;
            // Slot k counts as before the row if it stands before nextNativeIndex + k: the row's
            // position with k ad rows ahead of it.
            for (int at = config == null ? 0 : config.offset; k < adSlots() && at < nextNativeIndex + k; k++) {
                at += gapAfter(k) + 1;
            }
            return k;
        }

        @Override
        public int getItemAt(int nextNonNativeIndex) {
            return nextNonNativeIndex;
        }

        @Override
        public int getTotalCount() {
            return ads.size();
        }

        @Override
        public int getAdAt(int position) {
            // Cycles through the ads when repeating: with 3 ads, slot 4 shows ad 1. Call only
            // where isAdPosition is true.
            return slotAt(position) % ads.size();
        }

        @Override
        public boolean isAdPosition(int position) {
            return slotAt(position) >= 0;
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public boolean isFillEnabled() {
            // Leftover ads fill the end only when they do not repeat.
            return config != null && !config.repeat;
        }

        @Override
        public boolean hasPending() {
            return !ads.isEmpty();
        }

        private int adSlots() {
            // Repeating gives unbounded slots, whose loops stop at the position asked for.
            // Otherwise there is one slot per ad, and none without ads or config.
            return ads.isEmpty() || config == null ? 0 : config.repeat ? Integer.MAX_VALUE : ads.size();
        }

        private int gapAfter(int slot) {
            // Called only while adSlots is above 0, which implies config is set. Example: count 2,
            // interval 3, interval2 5, offset 0 puts slots at 0, 4, 10, 16.
            return slot + 1 < config.count ? config.interval : config.interval2;
        }

        /**
         * The ad slot standing at this position, or -1.
         */
        private int slotAt(int position) {
            int k = 0;
            // Stops once past the position, so the cost grows with position / interval. Example:
            // offset 2, interval 3 puts slots at 2, 6, 10.
            for (int at = config == null ? 0 : config.offset; k < adSlots() && at <= position; k++) {
                if (at == position) {
                    return k;
                }
                at += gapAfter(k) + 1;
            }
            return -1;
        }
    }

    /**
     * Builds the wrapper: the activity it shows in, the adapter it wraps and the ad row's layout.
     */
    public static class Builder {
        private final Activity activity;
        private final RecyclerView.Adapter adapter;
        private final int adLayout;
        private RecyclerView.LayoutParams layoutParams;

        public Builder(Activity activity, RecyclerView.Adapter adapter, @LayoutRes int adLayout) {
            this.activity = activity;
            this.adapter = adapter;
            this.adLayout = adLayout;
        }

        /**
         * The ad row's layout parameters.
         */
        public Builder setLayoutParams(RecyclerView.LayoutParams layoutParams) {
            // Null keeps the parameters inflate gave the ad row.
            this.layoutParams = layoutParams;
            return this;
        }

        public NativeAdListAdapter build() {
            return new NativeAdListAdapter(this);
        }
    }
}

package com.ixtafen.nativead;

import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list adapter that shows cross-promotion rows, as NativeAdManager talks to it.
 */
public abstract class AdListener extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** The ad rows take an image that is not square. */
    public boolean placement;
    /** A banner slot rather than list rows: only apps that take banners. */
    public boolean isBanner;
    /** A clicked ad row's position and the spare ad that takes it once its image is ready. */
    public Pair<Integer, NativeAdConfig.AppEntry> pendingUpdate;
    /** Called after an ad row's own click handling. */
    public View.OnClickListener clickListener;

    /**
     * Gets the url of a finished image. Rows showing that image should redraw.
     */
    public abstract void onImageDownloaded(String url);

    /** The screen the user left through an ad came back. */
    public abstract void onActivityReturned();

    /**
     * Hands in the full set of apps to show, together with the config that places them.
     */
    public abstract void onAdsLoaded(List<NativeAdConfig.AppEntry> ads, NativeAdConfig.AdConfig config);
}

/*
 * Holds the views of one native ad item and binds an app entry to them. The constructor finds
 * child views by fixed ids and, when needed, swaps the image view for an AdImageView. bind sets
 * the image, texts and, once loaded, the colours. It installs one click handler on both the item
 * and its button. A click zeroes the entry's weight, opens the store or link, and asks the manager
 * to replace the clicked item with the next loaded entry for that listener.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdIntents;
import app.ads.NativeLog;

import java.util.List;

public class NativeAdHolder extends RecyclerView.ViewHolder {
    public AdImageView image;
    public TextView title;
    public TextView brief;
    public View background;
    public View button;
    public boolean isCardView;
    /**
     * Gates the CardView type check in the constructor; the static block sets it.
     */
    public static boolean cardViewAvailable = false;

    static {
        try {
            cardViewAvailable = true;
        } catch (Throwable e) {
            cardViewAvailable = false;
        }
    }

    public NativeAdHolder(View itemView) {
        super(itemView);
        View nativeAdImage = itemView.findViewById(R.id.native_ad_image);
        if (nativeAdImage instanceof AdImageView) {
            image = (AdImageView) nativeAdImage;
        } else {
            // The replacement keeps the old view's index, layout params, id, padding, scale type
            // and background. This keeps the layout unchanged and later lookups by
            // R.id.native_ad_image still working. The cast requires the original view to be an
            // ImageView.
            ViewGroup parent = (ViewGroup) nativeAdImage.getParent();
            int index = parent.indexOfChild(nativeAdImage);
            parent.removeView(nativeAdImage);
            image = new AdImageView(nativeAdImage.getContext());
            image.setId(R.id.native_ad_image);
            image.setScaleType(((ImageView) nativeAdImage).getScaleType());
            image.setPadding(nativeAdImage.getPaddingLeft(), nativeAdImage.getPaddingTop(), nativeAdImage.getPaddingRight(), nativeAdImage.getPaddingBottom());
            image.setBackground(nativeAdImage.getBackground());
            parent.addView(image, index, nativeAdImage.getLayoutParams());
        }
        if (image == null) {
            throw new RuntimeException("miss native_ad_image");
        }
        title = itemView.findViewById(R.id.native_ad_title);
        brief = itemView.findViewById(R.id.native_ad_brief);
        background = itemView.findViewById(R.id.native_ad_background);
        button = itemView.findViewById(R.id.native_ad_button);
        if (cardViewAvailable) {
            // Chooses between CardView colouring and drawable tinting for bgColor in bind.
            isCardView = background != null && background instanceof CardView;
        }
    }

    /**
     * Image and texts are set on every call, but colours only when loaded is true. A holder reused
     * while not loaded keeps the colours from its previous bind.
     */
    public void bind(AdListener listener, final NativeAdConfig.AppEntry entry, final NativeAdManager manager, boolean loaded) {
        image.setPromptApp(entry);
        image.setCallback(manager.imageCallback);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            // One handler instance serves both the item and the button. The flag makes a call that
            // re-enters during onClick return at once, and it is reset at the end.
            public boolean clicked = false;

            @Override
            public void onClick(View v) {
                if (clicked) {
                    return;
                }
                clicked = true;
                Context context = v.getContext();
                // Weight drops to 0 on the first click only, so resetWeight runs once per entry
                // however often it is clicked.
                if (entry.weight > 0) {
                    entry.weight = 0;
                    manager.resetWeight(entry.pkg);
                }
                image.onAdClicked();
                Intent intent;
                // An empty link opens the store page for the package; otherwise the link itself is
                // opened.
                if (TextUtils.isEmpty(entry.link)) {
                    intent = AdIntents.storeIntent(context, entry.pkg, entry.imageUrl);
                } else {
                    intent = AdIntents.linkIntent(context, entry.link);
                }
                // Starting only when an activity resolves avoids ActivityNotFoundException when
                // nothing can handle the intent.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
                // Replacement entries rotate through a per-listener counter. With 3 loaded entries
                // and a counter of 4, entry 1 is chosen and the counter becomes 5.
                List<NativeAdConfig.AppEntry> replaces = manager.loadedAdsByAdapter.get(listener);
                if (replaces != null && !replaces.isEmpty()) {
                    int index = manager.adapterLoadCounts.get(listener);
                    manager.adapterLoadCounts.put(listener, index + 1);
                    int position = getAdapterPosition();
                    NativeAdConfig.AppEntry pending = replaces.get(index % replaces.size());
                    NativeLog.log("pending update " + pending.pkg);
                    // The pending pair holds this holder's adapter position and the chosen entry.
                    // It is applied at once if its image is cached; otherwise only the download is
                    // queued.
                    listener.pendingUpdate = Pair.create(position, pending);
                    if (manager.isCached(pending.imageUrl)) {
                        manager.applyPendingUpdate(listener);
                    } else {
                        manager.enqueueDownload(pending.imageUrl);
                    }
                }
                // The client's own listener runs after the ad handling, including the
                // pending-update setup.
                if (listener.clickListener != null) {
                    listener.clickListener.onClick(v);
                }
                clicked = false;
            }
        };
        itemView.setOnClickListener(onClickListener);
        if (button != null) {
            button.setOnClickListener(onClickListener);
        }
        String imageUrl = entry.imageUrl;
        manager.loadImage(image, imageUrl);
        if (title != null) {
            title.setText(entry.title);
        }
        if (brief != null) {
            brief.setText(entry.brief);
        }
        if (loaded) {
            if (background != null) {
                if (isCardView) {
                    ((CardView) background).setCardBackgroundColor(entry.bgColor);
                } else {
                    tintBackground(background, entry.bgColor);
                }
            }
            if (title != null) {
                title.setTextColor(entry.titleColor);
            }
            if (brief != null) {
                brief.setTextColor(entry.briefColor);
            }
            if (button != null) {
                tintBackground(button, entry.buttonColor);
            }
        }
    }

    @SuppressWarnings("deprecation")
    public void tintBackground(View target, int color) {
        Drawable drawable = target.getBackground();
        if (drawable != null) {
            // SRC_IN paints the solid colour only where the drawable has pixels, so the shape is
            // kept but its colours are not.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            target.setBackground(drawable);
        } else {
            target.setBackgroundColor(color);
        }
    }

}

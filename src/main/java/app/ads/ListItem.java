package app.ads;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One row of a list with cross-promotion rows: a row of the wrapped adapter, or an ad.
 */
public final class ListItem {
    public final boolean isAd;
    /** The wrapped adapter's position, or the ad's index among the loaded ads. */
    public final int index;
    public final long id;

    private ListItem(boolean isAd, int index, long id) {
        this.isAd = isAd;
        this.index = index;
        this.id = id;
    }

    /**
     * Item rows carry the wrapped adapter's stable id.
     */
    public static ListItem forItem(int itemIndex, long id) {
        return new ListItem(false, itemIndex, id);
    }

    public static ListItem forPosition(int adIndex) {
        // Ad rows have no stable id, only NO_ID.
        return new ListItem(true, adIndex, RecyclerView.NO_ID);
    }
}

/*
 * Builds the list of ListItem rows for an adapter by choosing one of five strategies from the
 * current StateQuery flags and DataSource counts. getItems picks again on every call, so the
 * result follows the latest state. The mixed strategy interleaves ad positions with native items.
 * The tail strategy appends the remaining positions after the mixed part. The pairs, linear and
 * empty strategies produce only native items, only positions, or nothing.
 */
package com.ixtafen.nativead;

import app.ads.ListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeAdList
{
    public interface ItemSource {
        List<ListItem> build();
    }

    /**
     * Native indices count only the native items, while positions count slots in the combined
     * list; getOffsetFor maps a native count to a position.
     */
    public interface DataSource {
        int getNativeCount();

        long getItemId(int nativeIndex);

        int getNativeAt(int nativeIndex);

        int getOffsetFor(int nextNativeIndex);

        int getItemAt(int nextNonNativeIndex);

        int getTotalCount();

        int getAdAt(int position);

        /**
         * 判断是否是广告
         * @param position 任意位置
         * @return true是广告
         */
        boolean isAdPosition(int position);
    }

    public interface StateQuery {
        boolean isEnabled();

        boolean isFillEnabled();

        boolean hasPending();
    }

    public ItemSource pairsStrategy = new PairItemSource();
    public ItemSource directStrategy = new LinearItemSource();
    public ItemSource emptyStrategy = new EmptyItemSource();
    public ItemSource mixedStrategy = new MixedItemSource();
    public ItemSource tailStrategy = new TailItemSource();

    public DataSource source;
    public StateQuery state;

    public NativeAdList(DataSource source, StateQuery state) {
        this.source = source;
        this.state = state;
    }

    /**
     * Disabled gives the pairs strategy. Enabled with no native items gives the linear strategy if
     * an update is pending and the empty one otherwise. Enabled with native items gives the tail
     * strategy when fill is enabled and the mixed one otherwise.
     */
    public final ItemSource pickStrategy() {
        if (state.isEnabled()) {
            if (source.getNativeCount() == 0) {
                if (state.hasPending()) {
                    return directStrategy;
                }
                return emptyStrategy;
            } else {
                if (state.isFillEnabled()) {
                    return tailStrategy;
                }
                return mixedStrategy;
            }
        } else {
            return pairsStrategy;
        }
    }

    /**
     * Delegates to the strategy chosen by pickStrategy at call time.
     */
    public List<ListItem> getItems() {
        return pickStrategy().build();
    }

    public class EmptyItemSource implements ItemSource {
        @Override
        public List<ListItem> build() {
            return Collections.emptyList();
        }
    }

    public class PairItemSource implements ItemSource {
        @Override
        public List<ListItem> build() {
            // Yields one row per native item with its id, and no ad rows.
            List<ListItem> items = new ArrayList<>(source.getNativeCount());
            for (int i = 0; i < source.getNativeCount(); i++) {
                items.add(ListItem.forItem(source.getNativeAt(i), source.getItemId(i)));
            }
            return items;
        }
    }

    public class LinearItemSource implements ItemSource {
        @Override
        public List<ListItem> build() {
            // Yields one row for every position from 0 to getTotalCount, each mapped through
            // getItemAt.
            List<ListItem> items = new ArrayList<>(source.getTotalCount());
            for (int i = 0; i < source.getTotalCount(); i++) {
                items.add(ListItem.forPosition(source.getItemAt(i)));
            }
            return items;
        }
    }

    public class TailItemSource implements ItemSource {
        /**
         * Keeps its own MixedItemSource instance rather than sharing mixedStrategy.
         */
        public MixedItemSource mixed;

        public TailItemSource() {
            mixed = new MixedItemSource();
        }

        @Override
        public List<ListItem> build() {
            List<ListItem> items = mixed.build();
            int nativeCount = source.getNativeCount();
            // Resumes at the position that follows the last native item, so the two parts together
            // run up to getTotalCount.
            int positionOffset = source.getOffsetFor(nativeCount);
            for (int i = positionOffset; i < source.getTotalCount(); i++) {
                items.add(ListItem.forPosition(source.getItemAt(i)));
            }
            return items;
        }
    }

    public class MixedItemSource implements ItemSource {
        @Override
        public List<ListItem> build() {
            int nativeCount = source.getNativeCount();
            int positionOffset = source.getOffsetFor(nativeCount);
            // With 3 native items and an offset of 2 the loop covers 5 slots. If positions 1 and 3
            // are ads, the rows are native 0, ad, native 1, ad, native 2. The loop then returns.
            int capacity = nativeCount + positionOffset;
            List<ListItem> items = new ArrayList<>(capacity);
            int j = 0;
            for (int i = 0; i < capacity; i++) {
                //判断是否应该放广告
                if (source.isAdPosition(i)) {
                    items.add(ListItem.forPosition(source.getAdAt(i)));
                } else {
                    //放的是否全放完
                    if (j < source.getNativeCount()) {
                        // If reading a native item or its id throws, the rows built so far are
                        // returned.
                        try {
                            items.add(ListItem.forItem(source.getNativeAt(j), source.getItemId(j)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            return items;
                        }
                        j++;
                        // Returning as soon as the last native item is placed means ad positions
                        // after it are not added.
                        if (j >= nativeCount) {
                            //全放完了
                            return items;
                        }
                    } else {
                        return items;
                    }
                }
            }
            return items;
        }
    }
}

package unnamed;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;
import android.support.v4.util.Pools;
import android.support.v7.widget.RecyclerView;

/**
 * This class abstracts all tracking for Views to run animations.
 */
public class ViewInfoStore {

    /**
     * View data records per view holder
     */
    final ArrayMap<RecyclerView.ViewHolder, InfoRecord>
            viewInfoMap = new ArrayMap<>();

    /**
     * Looked up by id through holderById(); removeViewHolder() finds entries here by scanning
     * values.
     */
    final LongSparseArray<RecyclerView.ViewHolder> holdersById = new LongSparseArray<>();


    /**
     * Clears only the given flag. The record is removed and returned to the pool only when neither
     * FLAG_PRE nor FLAG_POST is left, so a record still carrying the other pass stays mapped. The
     * flag must be exactly FLAG_PRE or FLAG_POST.
     */
    private RecyclerView.ItemAnimator.ItemHolderInfo popFromLayoutStep(RecyclerView.ViewHolder holder, int flag) {
        int index = viewInfoMap.indexOfKey(holder);
        if (index < 0) {
            return null;
        }
        final InfoRecord record = viewInfoMap.valueAt(index);
        if (record != null && (record.flags & flag) != 0) {
            record.flags &= ~flag;
            // The info is read before recycle() runs below, because recycle nulls both preInfo and
            // postInfo.
            final RecyclerView.ItemAnimator.ItemHolderInfo info;
            if (flag == InfoRecord.FLAG_PRE) {
                info = record.preInfo;
            } else if (flag == InfoRecord.FLAG_POST) {
                info = record.postInfo;
            } else {
                throw new IllegalArgumentException("Must provide flag PRE or POST");
            }
            // if no pre-post flag is left, clear.
            if ((record.flags & (InfoRecord.FLAG_PRE | InfoRecord.FLAG_POST)) == 0) {
                viewInfoMap.removeAt(index);
                InfoRecord.recycle(record);
            }
            return info;
        }
        return null;
    }

    public RecyclerView.ViewHolder holderById(long changedId) {
        return holdersById.get(changedId);
    }

    public void clear() {
        viewInfoMap.clear();
        holdersById.clear();
    }

    public void putHolderById(long id, RecyclerView.ViewHolder holder) {
        holdersById.put(id, holder);
    }

    /**
     * Stores the pre-layout information of the view holder so that it can be polled via
     * {@link #popFromPreLayout(RecyclerView.ViewHolder)}.
     */
    public void addToPreLayout(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo info) {
        // Reuses the holder's record if it has one, so any postInfo or other flags are kept; a
        // previous preInfo is overwritten.
        ViewInfoStore.InfoRecord record = viewInfoMap.get(holder);
        if (record == null) {
            record = ViewInfoStore.InfoRecord.obtain();
            viewInfoMap.put(holder, record);
        }
        record.preInfo = info;
        record.flags |= InfoRecord.FLAG_PRE;
    }

    public void processCallbacks(ProcessCallback callback) {
        // Every visited entry is removed and recycled, so the store holds no records once all
        // callbacks have run.
        for (int index = viewInfoMap.size() - 1; index >= 0; index--) {
            final RecyclerView.ViewHolder viewHolder = viewInfoMap.keyAt(index);
            final InfoRecord record = viewInfoMap.removeAt(index);
            // The order of these checks matters. APPEAR+DISAPPEARED must be tested before
            // DISAPPEARED alone, and APPEAR_PRE_AND_POST before PRE_AND_POST, whose bits it
            // contains. A disappearing holder is reported as such even when it has PRE and POST.
            if ((record.flags & (InfoRecord.FLAG_APPEAR | InfoRecord.FLAG_DISAPPEARED))
                    == (InfoRecord.FLAG_APPEAR | InfoRecord.FLAG_DISAPPEARED)) {
                // Appeared then disappeared. Not useful for animations.
                callback.processUnused(viewHolder);
            } else if ((record.flags & InfoRecord.FLAG_DISAPPEARED) != 0) {
                // Set as "disappeared"
                if (record.preInfo == null) {
                    // similar to appear disappear, no pre-layout information to animate from
                    callback.processUnused(viewHolder);
                } else {
                    // postInfo may be null here when the holder never reached post layout.
                    callback.processDisappeared(viewHolder, record.preInfo, record.postInfo);
                }
            } else if ((record.flags & (InfoRecord.FLAG_APPEAR_PRE_AND_POST)) == InfoRecord.FLAG_APPEAR_PRE_AND_POST) {
                // Appeared and present in both passes
                callback.processAppeared(viewHolder, record.preInfo, record.postInfo);
            } else if ((record.flags & (InfoRecord.FLAG_PRE_AND_POST)) == InfoRecord.FLAG_PRE_AND_POST) {
                // Persistent in both passes. Animate persistence
                callback.processPersistent(viewHolder, record.preInfo, record.postInfo);
            } else if ((record.flags & InfoRecord.FLAG_PRE) != 0) {
                // Was in pre-layout, never been added to post layout
                callback.processDisappeared(viewHolder, record.preInfo, null);
            } else if ((record.flags & InfoRecord.FLAG_POST) != 0) {
                // Was not in pre-layout, been added to post layout
                callback.processAppeared(viewHolder, record.preInfo, record.postInfo);
            } else if ((record.flags & InfoRecord.FLAG_APPEAR) != 0) {
                // Only appeared in pre-layout. Nothing to report.
            }
            // Callbacks get the info objects, not the record, so resetting the record here leaves
            // what they were given intact.
            InfoRecord.recycle(record);
        }
    }

    /**
     * Checks whether the given ViewHolder is in preLayout list
     *
     * @param viewHolder The ViewHolder to query.
     *
     * @return True if the item is in preLayout, false otherwise.
     */
    public boolean isInPreLayout(RecyclerView.ViewHolder viewHolder) {
        final InfoRecord record = viewInfoMap.get(viewHolder);
        return record != null && (record.flags & InfoRecord.FLAG_PRE) != 0;
    }

    public boolean isDisappearing(RecyclerView.ViewHolder viewHolder) {
        final InfoRecord record = viewInfoMap.get(viewHolder);
        return record != null && (record.flags & InfoRecord.FLAG_DISAPPEARED) != 0;
    }

    /**
     * Pops the pre-layout information of the ViewHolder.
     */
    public RecyclerView.ItemAnimator.ItemHolderInfo popFromPreLayout(RecyclerView.ViewHolder vh) {
        return popFromLayoutStep(vh, InfoRecord.FLAG_PRE);
    }

    /**
     * Pops the post-layout information of the ViewHolder.
     */
    public RecyclerView.ItemAnimator.ItemHolderInfo popFromPostLayout(RecyclerView.ViewHolder vh) {
        return popFromLayoutStep(vh, InfoRecord.FLAG_POST);
    }

    /**
     * Any appear, disappear, or persist events are processed by calling the callback for the given
     * phase.
     */
    public interface ProcessCallback {

        /**
         * The view holder disappeared; it has pre-layout information (post-layout information may
         * be null).
         */
        void processDisappeared(RecyclerView.ViewHolder viewHolder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo,
                RecyclerView.ItemAnimator.ItemHolderInfo postInfo);

        /**
         * The view holder appeared, or was only present in post layout.
         */
        void processAppeared(RecyclerView.ViewHolder viewHolder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo, RecyclerView.ItemAnimator.ItemHolderInfo postInfo);

        /**
         * The view holder is in both pre and post layouts.
         */
        void processPersistent(RecyclerView.ViewHolder viewHolder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo,
                RecyclerView.ItemAnimator.ItemHolderInfo postInfo);

        /**
         * The view holder has nothing to animate.
         */
        void processUnused(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Removes a ViewHolder from all mappings.
     */
    public void removeViewHolder(RecyclerView.ViewHolder holder) {
        // Stops at the first matching entry from the end, so a holder stored under several ids
        // keeps its other entries.
        for (int i = holdersById.size() - 1; i >= 0; i--) {
            if (holder == holdersById.valueAt(i)) {
                holdersById.removeAt(i);
                break;
            }
        }
        final InfoRecord record = viewInfoMap.remove(holder);
        if (record != null) {
            InfoRecord.recycle(record);
        }
    }

    /**
     * Detaching only drops the disappearing mark; pre and post info stay in the store.
     */
    public void onViewDetached(RecyclerView.ViewHolder viewHolder) {
        removeFromDisappearedInLayout(viewHolder);
    }

    public void removeFromDisappearedInLayout(RecyclerView.ViewHolder holder) {
        InfoRecord record = viewInfoMap.get(holder);
        if (record == null) {
            return;
        }
        // The record stays mapped even if no flag is left.
        record.flags &= ~InfoRecord.FLAG_DISAPPEARED;
    }

    public void clearPool() {
        // The pool is static, so this empties it for every ViewInfoStore.
        InfoRecord.drainPool();
    }

    public void addToAppearedInPreLayout(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo info) {
        InfoRecord record = viewInfoMap.get(holder);
        if (record == null) {
            record = InfoRecord.obtain();
            viewInfoMap.put(holder, record);
        }
        // Also writes preInfo, replacing any value set by addToPreLayout for this holder.
        record.flags |= InfoRecord.FLAG_APPEAR;
        record.preInfo = info;
    }

    public void addToPostLayout(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo info) {
        InfoRecord record = viewInfoMap.get(holder);
        if (record == null) {
            record = InfoRecord.obtain();
            viewInfoMap.put(holder, record);
        }
        record.postInfo = info;
        record.flags |= InfoRecord.FLAG_POST;
    }

    public void addToDisappearedInLayout(RecyclerView.ViewHolder holder) {
        InfoRecord record = viewInfoMap.get(holder);
        if (record == null) {
            record = InfoRecord.obtain();
            viewInfoMap.put(holder, record);
        }
        record.flags |= InfoRecord.FLAG_DISAPPEARED;
    }
    
    /**
     * Per-holder state: a bitmask of the flags below plus the two infos. FLAG_PRE and FLAG_POST
     * mark a pass even when its info is null.
     */
    static class InfoRecord {

        // disappearing list
        static final int FLAG_DISAPPEARED = 1;
        // appear in pre layout list
        static final int FLAG_APPEAR = 1 << 1;
        // pre layout, this is necessary to distinguish null item info
        static final int FLAG_PRE = 1 << 2;
        // post layout, this is necessary to distinguish null item info
        static final int FLAG_POST = 1 << 3;
        /**
         * With the values above, FLAG_APPEAR_PRE_AND_POST is 14 and FLAG_PRE_AND_POST is 12.
         */
        static final int FLAG_APPEAR_PRE_AND_POST = FLAG_APPEAR | FLAG_PRE | FLAG_POST;
        static final int FLAG_PRE_AND_POST = FLAG_PRE | FLAG_POST;

        /**
         * Static and shared by all stores; it keeps at most 20 released records.
         */
        static Pools.Pool<InfoRecord> sPool = new Pools.SimplePool<>(20);
        RecyclerView.ItemAnimator.ItemHolderInfo preInfo, postInfo;

        int flags;

        private InfoRecord() {
        }

        /**
         * Generate a new recycled instance if the pool has any. A fresh one otherwise.
         */
        static InfoRecord obtain() {
            // A pooled record has been reset by recycle(), so callers always start from flags 0
            // and null infos.
            InfoRecord record = sPool.acquire();
            return record == null ? new InfoRecord() : record;
        }

        /**
         * The caller must not use the record after this; it may be handed out again by obtain().
         */
        static void recycle(InfoRecord info) {
            info.flags = 0;
            info.preInfo = null;
            info.postInfo = null;
            sPool.release(info);
        }

        /**
         * Empties the recycle pool.
         */
        static void drainPool() {
            while (sPool.acquire() != null);
        }
    }
}

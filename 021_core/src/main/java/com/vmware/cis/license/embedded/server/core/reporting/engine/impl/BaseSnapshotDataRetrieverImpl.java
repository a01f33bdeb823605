/*
 * Template for snapshot retrieval: getSnapshots loads raw snapshots for a time range through the
 * subclass, then groups them into lists keyed by the category the subclass derives for each one.
 * Subclasses supply getRawSnapshots and getCategory and may replace the grouping step.
 */
package com.vmware.cis.license.embedded.server.core.reporting.engine.impl;

import com.vmware.cis.license.embedded.server.core.reporting.data.Snapshot;
import com.vmware.cis.license.embedded.server.core.reporting.engine.SnapshotDataRetrievalException;
import com.vmware.cis.license.embedded.server.core.reporting.engine.SnapshotDataRetriever;
import com.vmware.cis.license.embedded.server.core.reporting.engine.snapshot.SnapshotCategory;
import com.vmware.cis.license.embedded.server.core.reporting.historydataprovider.HistoryDataProviderException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseSnapshotDataRetrieverImpl<C extends SnapshotCategory, S extends Snapshot> implements SnapshotDataRetriever<C, S>{

    @Override
    public final Map<C, List<S>> getSnapshots(Date start, Date end)
            throws SnapshotDataRetrievalException {
        S[] snapshots = null;
        try {
            snapshots = getRawSnapshots(start, end);
        } catch (HistoryDataProviderException e) {
            // Provider failures surface as SnapshotDataRetrievalException with no message of its
            // own and the provider exception as cause.
            throw new SnapshotDataRetrievalException(null, e);
        }

        Map<C, List<S>> categoryToSnapshots = groupSnapshotsPerCategory(snapshots);

        return categoryToSnapshots;
    }

    protected abstract S[] getRawSnapshots(Date start, Date end) throws HistoryDataProviderException;
    protected abstract C getCategory(S snapshot);

    /**
     * Keys rely on the category's equals and hashCode: equal categories share one list, and each
     * list keeps snapshots in input order. For example, snapshots a, b, c where a and c give equal
     * categories yield {cat(a): [a, c], cat(b): [b]}.
     */
    protected Map<C, List<S>> groupSnapshotsPerCategory(S[] snapshots) {
        Map<C, List<S>> categoryToSnapshots = new HashMap<C, List<S>>();

        // A null raw result gives an empty map instead of failing.
        if (snapshots != null) {
            for (S snapshot : snapshots) {
                C snapshotCategory = getCategory(snapshot);
                List<S> categorySnapshots = categoryToSnapshots.get(snapshotCategory);
                if (categorySnapshots == null) {
                    categorySnapshots = new ArrayList<S>();
                    categoryToSnapshots.put(snapshotCategory,  categorySnapshots);
                }
                categorySnapshots.add(snapshot);
            }
        }

        return categoryToSnapshots;
    }
}

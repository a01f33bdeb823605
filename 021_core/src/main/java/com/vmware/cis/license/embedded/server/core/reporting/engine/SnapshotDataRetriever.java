package com.vmware.cis.license.embedded.server.core.reporting.engine;

import com.vmware.cis.license.embedded.server.core.reporting.data.Snapshot;
import com.vmware.cis.license.embedded.server.core.reporting.engine.snapshot.SnapshotCategory;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Read snapshot data for particular product.
 */
public interface SnapshotDataRetriever<C extends SnapshotCategory, S extends Snapshot> {

    /**
     * List all historic snapshots in an ascending ordered list for
     * the particular product.
     * 
     * @param startDate
     * @param endDate
     * @throws SnapshotDataRetrievalException
     */
    Map<C, List<S>> getSnapshots(Date startDate, Date endDate) throws SnapshotDataRetrievalException;
}

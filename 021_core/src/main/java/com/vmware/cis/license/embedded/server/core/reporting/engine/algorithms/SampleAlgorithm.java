package com.vmware.cis.license.embedded.server.core.reporting.engine.algorithms;

import com.vmware.cis.license.embedded.server.core.reporting.data.Snapshot;
import com.vmware.cis.license.embedded.server.core.reporting.engine.SampleFigure;

import java.util.List;

/**
 * Create different samples from {@link Snapshot} to a {@link SampleFigure}.
 * 
 */
public interface SampleAlgorithm {

    /**
     * Add an new snapshot to a the algorithm.
     * 
     * @param snapshot
     * @return samples created from the snapshots included in the algorithm.
     */
    SampleFigure[] add(Snapshot snapshot);

    /**
     * Add new snapshots to the algorithm.
     * 
     * @param snapshotList
     * @return samples created from the snapshots included in the algorithm.
     */
    SampleFigure[] add(List<? extends Snapshot> snapshotList);

    /**
     * Finish adding of snapshots.
     * 
     * @return samples created from the snapshots included in the algorithm.
     */
    SampleFigure[] finish();
}

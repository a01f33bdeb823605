/*
 * Turns each snapshot straight into one sample figure carrying its usage, capacity and
 * unlimited-capacity flag, with no buffering or combining across snapshots. Both add overloads
 * share the list path, and finish has nothing left to flush.
 */
package com.vmware.cis.license.embedded.server.core.reporting.engine.algorithms.impl;

import com.vmware.cis.license.embedded.server.core.reporting.data.Snapshot;
import com.vmware.cis.license.embedded.server.core.reporting.engine.SampleFigure;
import com.vmware.cis.license.embedded.server.core.reporting.engine.algorithms.SampleAlgorithm;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NoOpSampleAlgorithm implements SampleAlgorithm {
    @Override
    public SampleFigure[] add(Snapshot snapshot) {
        // Wraps the single snapshot in a one-element list so both overloads build figures the same
        // way, and the result holds exactly one figure.
        List<Snapshot> snapshots = new LinkedList<Snapshot>();
        snapshots.add(snapshot);
        return add(snapshots);
    }

    @Override
    public SampleFigure[] add(List<? extends Snapshot> snapshots) {
        List<SampleFigure> sampleFigures = new ArrayList<SampleFigure>();
        for (Snapshot snapshot : snapshots) {
            SampleFigure sampleFigure =
                    new SampleFigure(snapshot.getUsage(),
                                     snapshot.getCapacity(),
                                     snapshot.isUnlimitedCapacity());
            sampleFigures.add(sampleFigure);
        }

        return sampleFigures.toArray(new SampleFigure[0]);
    }

    @Override
    public SampleFigure[] finish() {
        return new SampleFigure[0];
    }
}

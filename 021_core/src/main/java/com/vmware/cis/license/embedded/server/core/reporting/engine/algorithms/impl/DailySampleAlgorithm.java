/*
 * Splits a snapshot stream into calendar days and emits one sample figure per day. The day of each
 * snapshot is the start of its day under the supplied calendar. add compares each snapshot's day
 * with the day being tracked; on a change, it emits the tracked day's figure, resets the
 * calculators and starts the new day. finish emits the day still open. Input must be in ascending
 * time order, because a snapshot whose day differs from the tracked one always starts a new day,
 * even if that day was seen before.
 */
package com.vmware.cis.license.embedded.server.core.reporting.engine.algorithms.impl;

import com.vmware.cis.license.common.misc.DateUtil;
import com.vmware.cis.license.embedded.server.core.reporting.data.Snapshot;
import com.vmware.cis.license.embedded.server.core.reporting.engine.SampleFigure;
import com.vmware.cis.license.embedded.server.core.reporting.engine.algorithms.NumericAggregationCalculator;
import com.vmware.cis.license.embedded.server.core.reporting.engine.algorithms.SampleAlgorithm;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Calculate daily sample figures based on the given days and depending on
 * implementation values for daily.
 * 
 */
public class DailySampleAlgorithm implements SampleAlgorithm {

    private final static Log LOGGER = LogFactory.getLog(DailySampleAlgorithm.class);

    private Calendar _calendar;

    private NumericAggregationCalculator _usageAggregationCalculator;
    private NumericAggregationCalculator _capacityAggregationCalculator;
    private boolean _hasElements;
    /**
     * Start of the day currently being accumulated; null until the first non-empty add.
     */
    private Date _currentDay;

    public DailySampleAlgorithm(NumericAggregationCalculator usageAggregationCalculator, NumericAggregationCalculator capacityAggregationCalculator,
            Calendar calendar) {
        _usageAggregationCalculator = usageAggregationCalculator;
        _capacityAggregationCalculator = capacityAggregationCalculator;
        _calendar = calendar;
    }

    @Override
    public SampleFigure[] add(Snapshot snapshot) {
        List<Snapshot> snapshots = new LinkedList<Snapshot>();
        snapshots.add(snapshot);
        return add(snapshots);
    }

    @Override
    public SampleFigure[] add(List<? extends Snapshot> snapshots) {

        LinkedList<SampleFigure> result = new LinkedList<SampleFigure>();

        // Nothing to compute for an empty list
        if (snapshots.size() == 0) {
            return result.toArray(new SampleFigure[] {});
        }

        // Seeding with the first snapshot's day keeps that snapshot from triggering a day change
        // with nothing yet accumulated.
        if (_currentDay == null) {
            // First snapshot seen: start tracking its day
            Snapshot snapshot = snapshots.get(0);
            _currentDay = DateUtil.getDayStart(new Date(snapshot.getTimestamp()), _calendar);
        }

        for (Snapshot snapshot : snapshots) {
            Date snapshotDay = DateUtil.getDayStart(new Date(snapshot.getTimestamp()), _calendar);
            // For example, with max usage, snapshots of 4 and 6 on day 1 followed by 5 on day 2
            // make add return one figure of usage 6. finish later returns the figure of usage 5.
            if (!_currentDay.equals(snapshotDay)) {
                // Day changed: emit the previous day's figure and start a new day
                SampleFigure figure = computeLastDaySampleFigure();
                result.add(figure);
                initNewDay(snapshotDay);
            }

            // Updated after any day switch, so each snapshot counts toward its own day.
            updateCalcualtionsForCurrentDay(snapshot);
        }

        // Only completed days are returned here; the open day waits for a later day change or for
        // finish.
        return result.toArray(new SampleFigure[] {});
    }

    @Override
    public SampleFigure[] finish() {
        // Returns an empty array when nothing has been added since the last day change, and
        // otherwise returns one figure. The calculators are not reset, so the open day's data
        // stays in place.
        SampleFigure figure = computeLastDaySampleFigure();
        if (figure != null) {
            return new SampleFigure[] { figure };
        } else {
            return new SampleFigure[] {};
        }
    }

    private void updateCalcualtionsForCurrentDay(Snapshot snapshot) {
        _hasElements = true;
        _usageAggregationCalculator.add(snapshot.getUsage(), false);
        _capacityAggregationCalculator.add(snapshot.getCapacity(), snapshot.isUnlimitedCapacity());
    }

    /**
     * Yields null when the tracked day holds no snapshots. Inside add this never happens, because
     * a day change is always preceded by at least one update.
     */
    private SampleFigure computeLastDaySampleFigure() {
        SampleFigure figure = null;
        if (_hasElements) {
            figure = new SampleFigure(_usageAggregationCalculator.calculate(),
                    _capacityAggregationCalculator.calculate(), _capacityAggregationCalculator.isInfiniteValue());
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("Daily figure:" + figure);
            }
        }
        return figure;
    }

    /**
     * Resetting both calculators keeps values from the previous day out of the new day's figure.
     */
    private void initNewDay(Date newDay) {
        _currentDay = newDay;
        _usageAggregationCalculator.reset();
        _capacityAggregationCalculator.reset();
        _hasElements = false;
    }
}

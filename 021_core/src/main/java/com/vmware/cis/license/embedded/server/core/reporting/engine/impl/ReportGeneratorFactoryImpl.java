/*
 * Builds report generators that share one history provider and algorithm factory, each given the
 * chunk interval configured at the time of the call.
 */
package com.vmware.cis.license.embedded.server.core.reporting.engine.impl;

import com.vmware.cis.license.embedded.server.core.reporting.engine.ReportGenerator;
import com.vmware.cis.license.embedded.server.core.reporting.engine.ReportGeneratorFactory;
import com.vmware.cis.license.embedded.server.core.reporting.engine.algorithms.AlgorithmFactory;
import com.vmware.cis.license.embedded.server.core.reporting.historydataprovider.HistoryDataProvider;

public class ReportGeneratorFactoryImpl implements ReportGeneratorFactory {
    /**
     * Forty days in milliseconds: the one-day product 86,400,000 fits in int, and multiplying by
     * 40L widens to long, giving 3,456,000,000.
     */
    private static final long DEFAULT_CHUNK_INTERVAL =
        1 * 24 * 60 * 60 * 1000 * 40L;

    private final HistoryDataProvider _historyDataProvider;
    private final AlgorithmFactory _algorithmFactory;
    private long _chunkInterval;

    public ReportGeneratorFactoryImpl(HistoryDataProvider historyDataProvider,
            AlgorithmFactory algorithmFactory) {
        _historyDataProvider = historyDataProvider;
        _algorithmFactory = algorithmFactory;
    }

    // Optional
    public void setChunkInterval(int chunkInterval) {
        // The value is read on each getReportGenerator call, so generators already built keep
        // their old interval.
        _chunkInterval = chunkInterval;
    }

    @Override
    public ReportGenerator getReportGenerator() {
        long chunkInterval = _chunkInterval;
        // An unset or zero interval falls back to the forty-day default.
        if (chunkInterval == 0) {
            chunkInterval = DEFAULT_CHUNK_INTERVAL;
        }

        return new ReportGeneratorImpl(_historyDataProvider,
                _algorithmFactory,
                chunkInterval);
    }
}

/*
 * Declares storage of history snapshots: storing one, querying those within a date range (with a
 * variant that skips invalid ones) and clearing all, reporting failures as HistoryDaoException.
 */
package com.vmware.cis.license.embedded.server.core.history.dao;

import java.util.Date;

/**
 * Provides methods to manipulate history snapshots.
 */
public interface HistoryDao {
    void storeHistory(HistorySnapshotEntity snapshot) throws HistoryDaoException;

    HistorySnapshotEntity[] queryHistory(Date from, Date to) throws HistoryDaoException;

    HistorySnapshotEntity[] queryHistorySkipInvalidSnapshots(
            Date from, Date to) throws HistoryDaoException;

    public void clearHistory() throws HistoryDaoException;
}

package com.vmware.cis.license.embedded.server.core.history.dao;

/**
 * Factory for {@link HistoryDao} instances.
 */
public interface HistoryDaoFactory {
    /**
     * RepositoryHistoryDaoFactoryImpl returns a new DAO on every call.
     */
    HistoryDao getHistoryDao() throws HistoryDaoException;
}

package com.vmware.cis.license.embedded.server.core.history.dao.impl;

import com.vmware.cis.license.embedded.server.common.repository.Repository;
import com.vmware.cis.license.embedded.server.core.history.dao.HistoryDao;
import com.vmware.cis.license.embedded.server.core.history.dao.HistoryDaoException;
import com.vmware.cis.license.embedded.server.core.history.dao.HistoryDaoFactory;
import com.vmware.cis.license.embedded.server.core.history.dao.RepositoryIdProvider;

/**
 * {@link HistoryDaoFactory} implementation which creates DAOs backed by {@link
 * Repository} instances.
 */
public class RepositoryHistoryDaoFactoryImpl
        implements HistoryDaoFactory {
    /**
     * Both objects are passed unchanged to every DAO this factory creates, so all of those DAOs
     * share one repository and one ID source.
     */
    private final Repository _repository;
    private final RepositoryIdProvider _repositoryIdProvider;

    /**
     * Creates a new history DAO factory using the provided {@code repository}
     * and {@code repositoryIdProvider} instances.
     *
     * @param repository the repository to be used for I/O operations.
     * @param repositoryIdProvider the repository identifier provider.
     */
    public RepositoryHistoryDaoFactoryImpl(
            Repository repository,
            RepositoryIdProvider repositoryIdProvider) {
        _repository = repository;
        _repositoryIdProvider = repositoryIdProvider;
    }

    @Override
    public HistoryDao getHistoryDao() throws HistoryDaoException {
        // Nothing is cached, and each call builds a fresh DAO. DAOs share state only through the
        // repository.
        return new RepositoryHistoryDaoImpl(_repository, _repositoryIdProvider);
    }
}

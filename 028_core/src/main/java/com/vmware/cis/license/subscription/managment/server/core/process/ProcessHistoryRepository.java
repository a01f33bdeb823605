package com.vmware.cis.license.subscription.managment.server.core.process;

/**
 * Interface used for implementations of repositories for processes' history
 */
public interface ProcessHistoryRepository {

    /**
     * Returns history of a process with specified identifier.
     *
     * @param id process identifier
     * @return process history
     * @throws ProcessHistoryRepositoryException
     */
    ProcessHistory get(String id) throws ProcessHistoryRepositoryException;

    /**
     * Stores or updates history of a process with specified identifier.
     *
     * @param id process identifier
     * @param history process history
     * @throws ProcessHistoryRepositoryException
     */
    void store(String id, ProcessHistory history) throws ProcessHistoryRepositoryException;

    /**
     * Removes history of a process with specified identifier.
     *
     * @param id process identifier
     * @throws ProcessHistoryRepositoryException
     */
    void remove(String id) throws ProcessHistoryRepositoryException;
}

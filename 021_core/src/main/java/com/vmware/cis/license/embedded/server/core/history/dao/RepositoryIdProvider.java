package com.vmware.cis.license.embedded.server.core.history.dao;

/**
 * Provides the identifier of the history repository.
 */
public interface RepositoryIdProvider {
    /**
     * Returns a unique identifier of the history repository.
     *
     * @return a unique identifier of the repository
     */
    String getRepoId();
}

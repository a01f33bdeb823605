/*
 * Returns a repository id fixed at construction, which the history DAO writes into and checks
 * against metadata.
 */
package com.vmware.cis.license.embedded.server.core.history.dao.impl;

import com.vmware.cis.license.embedded.server.core.history.dao.RepositoryIdProvider;

public class RepositoryIdProviderImpl implements RepositoryIdProvider {
   private final String _repoId;

   public RepositoryIdProviderImpl(String repoId) {
      _repoId = repoId;
   }

   @Override
   public String getRepoId() {
      return _repoId;
   }
}

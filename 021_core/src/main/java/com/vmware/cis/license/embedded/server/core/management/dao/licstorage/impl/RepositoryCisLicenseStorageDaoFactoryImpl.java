/*
 * Builds repository-backed CisLicenseStorageDao objects: the constructor keeps one Repository, and
 * each getCisLicenseStorageDao call wraps that same repository in a new DAO.
 */
package com.vmware.cis.license.embedded.server.core.management.dao.licstorage.impl;

import com.vmware.cis.license.embedded.server.common.repository.Repository;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDao;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDaoFactory;

/**
 * Factory that creates Repository based CisLicenseStorageDao.
 */
public class RepositoryCisLicenseStorageDaoFactoryImpl
   implements CisLicenseStorageDaoFactory {

   /**
    * Shared by every DAO this factory returns.
    */
   private Repository _repository;

   public RepositoryCisLicenseStorageDaoFactoryImpl(Repository repository) {
      _repository = repository;
   }

   @Override
   public CisLicenseStorageDao getCisLicenseStorageDao() {
      // Each call returns a separate DAO instance; only the repository is shared.
      return new RepositoryCisLicenseStorageDaoImpl(_repository);
   }
}

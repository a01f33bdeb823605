package com.vmware.cis.license.embedded.server.core.management.dao.licstorage;

/**
 * Manages creation and initialization associated with DAO objects
 */
public interface CisLicenseStorageDaoFactory {
   /**
    * Gets instance of CisLicenseStorageDao
    * 
    * @return CisLicenseStorageDao instance
    * @throws CisLicenseStorageDaoException
    */
   CisLicenseStorageDao getCisLicenseStorageDao() throws CisLicenseStorageDaoException;
}

package com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage;

/**
 * License Storage Dao factory.
 */
public interface LicenseStorageDaoFactory {

   /** Returns a LicenseStorageDao. */
   LicenseStorageDao getLicenseStorageDao();
}

/*
 * Contract for storing license server detail entities keyed by server UUID: upsert one, fetch one
 * or all, and delete a batch of UUIDs. Each operation fails with the checked
 * LicenseServerStorageDaoException.
 */
package com.vmware.cis.license.entitlement.management.licenseserver;

import com.vmware.cis.license.entitlement.management.licenseserver.persistence.LicenseServerDetailsEntity;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

public interface LicenseServerDetailsStorageDao {
  void createOrUpdateLicenseServerDetails(LicenseServerDetailsEntity licenseServerDetailsEntity)
      throws LicenseServerStorageDaoException;

  Optional<LicenseServerDetailsEntity> getLicenseServerDetails(UUID serverUuid)
      throws LicenseServerStorageDaoException;

  List<LicenseServerDetailsEntity> getLicenseServerDetails()
      throws LicenseServerStorageDaoException;

  void removeLicenseServerDetails(List<UUID> serverUuidsToDelete)
      throws LicenseServerStorageDaoException;
}

/*
 * Persists license server details through Jdbi, opening a LicenseServerDetailsDao extension handle
 * for each call: one upsert, lookups by server UUID or for all servers, and deletion by a list of
 * UUIDs. init creates the tables. Each method turns any exception, checked or runtime, into
 * LicenseServerStorageDaoException with the original cause attached. Arguments are passed to the
 * DAO without being checked here.
 */
package com.vmware.cis.license.entitlement.management.licenseserver;

import com.vmware.cis.license.entitlement.management.licenseserver.persistence.LicenseServerDetailsDao;
import com.vmware.cis.license.entitlement.management.licenseserver.persistence.LicenseServerDetailsEntity;
import com.vmware.cis.license.entitlement.management.licenseserver.persistence.connection.ConnectionProvider;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.jdbi.v3.core.Jdbi;

public class DbLicenseServerDetailsStorageDao implements LicenseServerDetailsStorageDao {
  private final Jdbi jdbiConnection;

  public DbLicenseServerDetailsStorageDao(ConnectionProvider connectionProvider) {
    this.jdbiConnection = connectionProvider.getJdbi();
  }

  public void init() {
    jdbiConnection.useExtension(LicenseServerDetailsDao.class, LicenseServerDetailsDao::createTables);
  }

  @Override
  public void createOrUpdateLicenseServerDetails(LicenseServerDetailsEntity licenseServerDetailsEntity)
      throws LicenseServerStorageDaoException {
    // Create and update share one upsert statement, so callers need not know whether the row
    // already exists.
    try {
      jdbiConnection.useExtension(LicenseServerDetailsDao.class,
          dao -> dao.upsertLicenseServerDetails(licenseServerDetailsEntity));
    } catch (Exception e) {
      throw new LicenseServerStorageDaoException("Failed to create or update license server details", e);
    }
  }

  @Override
  public Optional<LicenseServerDetailsEntity> getLicenseServerDetails(UUID serverUuid)
      throws LicenseServerStorageDaoException {
    try {
      // Returns the DAO's Optional as is; wrapping happens only when the call throws.
      return jdbiConnection.withExtension(LicenseServerDetailsDao.class,
          dao -> dao.getLicenseServerDetails(serverUuid));
    } catch (Exception e) {
      throw new LicenseServerStorageDaoException("Failed to retrieve license server details", e);
    }
  }

  @Override
  public List<LicenseServerDetailsEntity> getLicenseServerDetails()
      throws LicenseServerStorageDaoException {
    try {
      // The no-argument overload returns every stored entry as a list.
      return jdbiConnection.withExtension(LicenseServerDetailsDao.class,
          LicenseServerDetailsDao::getLicenseServerDetails);
    } catch (Exception e) {
      throw new LicenseServerStorageDaoException("Failed to retrieve license server details", e);
    }
  }

  @Override
  public void removeLicenseServerDetails(List<UUID> serverUuidsToDelete)
      throws LicenseServerStorageDaoException {
    try {
      // The whole list goes to a single DAO delete call on one handle.
      jdbiConnection.useExtension(LicenseServerDetailsDao.class,
          dao -> dao.deleteLicenseServerDetails(serverUuidsToDelete));
    } catch (Exception e) {
      throw new LicenseServerStorageDaoException("Failed to delete update license server details", e);
    }
  }
}

/*
 * Stores the asset-to-hardware-ID mapping in SQLite through Jdbi, opening a short-lived AssetsDao
 * extension handle for each call. The constructor takes the shared Jdbi from the connection
 * provider. init calls AssetsDao.createTable and belongs before the other calls. Every failure is
 * rethrown as AssetsStorageDaoException. On insert or update, a SQLite unique-constraint error
 * that mentions hardware_id becomes the more specific uniqueness exception instead.
 */
package com.vmware.cis.license.entitlement.management.licenseserver;

import com.vmware.cis.license.entitlement.management.licenseserver.persistence.AssetsDao;
import com.vmware.cis.license.entitlement.management.licenseserver.persistence.connection.ConnectionProvider;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.jdbi.v3.core.Jdbi;
import org.jdbi.v3.core.statement.UnableToExecuteStatementException;
import org.sqlite.SQLiteException;

public class AssetsStorageDaoImpl implements AssetsStorageDao {
  /**
   * Compared with the SQLite extended result code of a failed statement; the constant's name marks
   * it as the unique-constraint code.
   */
  private static final int SQLITE_CONSTRAINT_UNIQUE = 2067;
  private final Jdbi jdbiConnection;

  public AssetsStorageDaoImpl(ConnectionProvider connectionProvider) {
    this.jdbiConnection = connectionProvider.getJdbi();
  }

  public void init() {
    jdbiConnection.useExtension(AssetsDao.class, AssetsDao::createTable);
  }

  @Override
  public void setHardwareId(String assetId, String hardwareId) throws AssetsStorageDaoException {
    Objects.requireNonNull(assetId, "asset entity ID cannot be null");

    // A null, empty or whitespace-only hardware ID makes the call a silent no-op, so no row is
    // written and no exception is thrown; for example, "  " returns here.
    if (StringUtils.isBlank(hardwareId)) {
      return;
    }

    try {
      jdbiConnection.useExtension(AssetsDao.class, dao -> dao.insertHardwareId(assetId, hardwareId));
    } catch (UnableToExecuteStatementException e) {
      if (isHardwareIdUniqueViolation(e)) {
        throw new AssetStorageDaoHardwareIdUniquenessViolationException(hardwareId, e);
      }
      throw new AssetsStorageDaoException("Failed to set asset hardware ID", e);
    } catch (Exception e) {
      throw new AssetsStorageDaoException("Failed to store asset hardware ID", e);
    }
  }

  @Override
  public void updateHardwareId(String assetId, String hardwareId) throws AssetsStorageDaoException {
    Objects.requireNonNull(assetId, "asset entity ID cannot be null");

    // As in setHardwareId, a blank hardware ID leaves the stored row unchanged rather than
    // clearing it.
    if (StringUtils.isBlank(hardwareId)) {
      return;
    }

    try {
      jdbiConnection.useExtension(AssetsDao.class, dao -> dao.updateHardwareId(assetId, hardwareId));
    } catch (UnableToExecuteStatementException e) {
      if (isHardwareIdUniqueViolation(e)) {
        throw new AssetStorageDaoHardwareIdUniquenessViolationException(hardwareId, e);
      }
      throw new AssetsStorageDaoException("Failed to update asset hardware ID", e);
    } catch (Exception e) {
      throw new AssetsStorageDaoException("Failed to update asset hardware ID", e);
    }
  }

  @Override
  public Map<String, String> getAllAssetEntityIdsToHardwareIds() throws AssetsStorageDaoException {
    try {
      // withExtension returns the map built by the DAO and closes the handle afterward.
      return jdbiConnection.withExtension(AssetsDao.class, AssetsDao::getAllAssetIdsToHardwareIds);
    } catch (Exception e) {
      throw new AssetsStorageDaoException("Failed to get all hardware IDs", e);
    }
  }

  @Override
  public Optional<String> getHardwareId(String assetEntityId) throws AssetsStorageDaoException {
    Objects.requireNonNull(assetEntityId, "asset ID cannot be null");

    try {
      return jdbiConnection.withExtension(AssetsDao.class, dao -> dao.getHardwareId(assetEntityId));
    } catch (Exception e) {
      throw new AssetsStorageDaoException("Failed to store asset hardware ID", e);
    }
  }

  @Override
  public Optional<String> getAssetEntityIdToHardwareId(String hardwareId) throws AssetsStorageDaoException {
    Objects.requireNonNull(hardwareId, "hardware ID cannot be null");

    try {
      return jdbiConnection.withExtension(AssetsDao.class, dao -> dao.getAssetEntityIdForHardwareId(hardwareId));
    } catch (Exception e) {
      throw new AssetsStorageDaoException("Failed to get asset entity ID", e);
    }
  }

  @Override
  public void removeHardwareId(String assetEntityId) throws AssetsStorageDaoException {
    Objects.requireNonNull(assetEntityId, "asset ID cannot be null");
    try {
      jdbiConnection.useExtension(AssetsDao.class, dao -> dao.delete(assetEntityId));
    } catch (Exception e) {
      throw new AssetsStorageDaoException("Failed to store asset hardware ID", e);
    }
  }

  @Override
  public void removeHardwareIds(Set<String> assetEntityIds) throws AssetsStorageDaoException {
    Objects.requireNonNull(assetEntityIds);

    // An empty set returns before any handle is opened, so no delete statement runs.
    if (assetEntityIds.isEmpty()) {
      return;
    }

    try {
      jdbiConnection.useExtension(AssetsDao.class, dao -> dao.delete(assetEntityIds));
    } catch (Exception e) {
      throw new AssetsStorageDaoException("Failed to store asset hardware ID", e);
    }
  }

  private boolean isHardwareIdUniqueViolation(UnableToExecuteStatementException e) {
    // The cause is cast to SQLiteException to read its result code. The check is true only when
    // that code matches the unique constant and the message names hardware_id, so a unique
    // violation on any other column goes through the generic exception.
    final var cause = (SQLiteException) e.getCause();
    final var errorCode = cause.getResultCode();
    return errorCode.code == SQLITE_CONSTRAINT_UNIQUE && cause.getMessage().contains("hardware_id");
  }
}

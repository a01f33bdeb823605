/*
 * Contract for storing one hardware ID per asset entity ID and looking it up in either direction,
 * plus bulk read and bulk removal. Every operation reports storage failures through the checked
 * AssetsStorageDaoException, and the duplicate-hardware-ID case uses its subclass.
 */
package com.vmware.cis.license.entitlement.management.licenseserver;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface AssetsStorageDao {
  void setHardwareId(String assetId, String hardwareId) throws AssetsStorageDaoException;

  void updateHardwareId(String assetId, String hardwareId) throws AssetsStorageDaoException;

  Map<String, String> getAllAssetEntityIdsToHardwareIds() throws AssetsStorageDaoException;

  Optional<String> getHardwareId(String assetId) throws AssetsStorageDaoException;

  Optional<String> getAssetEntityIdToHardwareId(String hardwareId) throws AssetsStorageDaoException;

  void removeHardwareId(String assetId) throws AssetsStorageDaoException;

  void removeHardwareIds(Set<String> assetIds) throws AssetsStorageDaoException;
}

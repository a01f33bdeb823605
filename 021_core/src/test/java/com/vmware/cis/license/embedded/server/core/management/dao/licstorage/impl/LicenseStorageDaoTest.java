/*
 * Exercises RepositoryCisLicenseStorageDaoImpl over an in-memory repository in a single test. It
 * adds one serial-key licence plus a licensed and an unlicensed asset, then checks lookups by id,
 * serial key, licence and scope. It then checks the duplicate-asset and missing-licence failures
 * and the different removal calls.
 */
package com.vmware.cis.license.embedded.server.core.management.dao.licstorage.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.license.embedded.server.common.AssetsSearchParameters;
import com.vmware.cis.license.embedded.server.common.repository.impl.InMemoryRepositoryImpl;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDao;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDaoException;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDaoException.ReasonType;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CostUnitUsageEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SerialKeyLicenseEntity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Licences and assets are stored as repository entries and read back, searched by licence, serial
 * key and scope, and removed.
 */
public class LicenseStorageDaoTest {

   /**
    * The id doubles as instance id and name, and every asset carries one cpuPackage usage of 2. A
    * null licenseId makes the asset unlicensed.
    */
   private static AssetEntity host(String id, String scopeId, String licenseId) {
      AssetEntity asset = new AssetEntity();
      asset.setId(id);
      asset.setInstanceId(id);
      asset.setScopeId(scopeId);
      asset.setName(id);
      asset.setProductFamilyName("VMware ESX Server");
      asset.setProductFamilyVersion("7.0");
      asset.setLicenseId(licenseId);
      asset.setCostUnitUsage(new CostUnitUsageEntity[] { new CostUnitUsageEntity("cpuPackage", 2) });
      return asset;
   }

   @Test
   public void licencesAndAssetsAreAddedQueriedAndRemoved() throws Exception {
      CisLicenseStorageDao dao = new RepositoryCisLicenseStorageDaoImpl(new InMemoryRepositoryImpl());
      String key = "AAAAA-BBBBB-CCCCC-DDDDD-EEEEE";
      // One serial-key licence, "lic-1", with product name "esx" and a single key.
      dao.addLicenses(Collections.<LicenseEntity>singletonList(new SerialKeyLicenseEntity("lic-1", "esx", new String[] { key })));
      dao.addAsset(host("host-1", "scope-1", "lic-1"));
      // host-2 has no licence, so only host-1 is found by licence id below.
      dao.addAsset(host("host-2", "scope-2", null));

      assertEquals("esx", dao.getLicenses(Arrays.asList("lic-1")).get(0).getName());
      // Looking up by the key returns the licence together with its full key array.
      assertArrayEquals(new String[] { key }, dao.getLicensesBySerialKeys(new String[] { key }).get(0).getSerialKeys());
      List<AssetEntity> licensed = dao.getAssetsByLicenseId("lic-1", AssetsSearchParameters.EMPTY);
      assertEquals(1, licensed.size());
      assertEquals("scope-1", licensed.get(0).getScopeId());
      assertEquals(2, licensed.get(0).getCostUnitUsage()[0].getValue());
      // Scope ids are collected from licensed and unlicensed assets alike.
      assertEquals(new HashSet<>(Arrays.asList("scope-1", "scope-2")), dao.getAssetsScopeIds());

      // Reusing the id "host-1" is refused with ALREADY_EXISTS even though the licence id now
      // differs.
      CisLicenseStorageDaoException exists = assertThrows(CisLicenseStorageDaoException.class,
            () -> dao.addAsset(host("host-1", "scope-1", null)));
      assertEquals(ReasonType.ALREADY_EXISTS, exists.getReasonType());

      // Removal by scope returns the ids of the assets it removed, here only host-2.
      assertEquals(Arrays.asList("host-2"), dao.removeAssetsByScopeIds(Collections.singleton("scope-2")));
      dao.removeAssets(Arrays.asList("host-1"));
      dao.removeLicenses(Arrays.asList("lic-1"));
      // After both removals no asset is left.
      assertTrue(dao.getAssets(null).isEmpty());
      assertTrue(dao.getLicenses(Arrays.asList("lic-1")).isEmpty());
      // Removing an id that is already gone fails and reports which id was missing.
      CisLicenseStorageDaoException missing = assertThrows(CisLicenseStorageDaoException.class,
            () -> dao.removeLicenses(Arrays.asList("lic-1")));
      assertEquals(ReasonType.NOT_FOUND, missing.getReasonType());
      assertEquals("lic-1", missing.getEntityId());
   }
}

/*
 * Exercises three DlfProvider implementations: one built from raw strings, one reading
 * descriptions stored through an in-memory CisLicenseStorageDao, and a composite over both. dlf
 * builds a minimal text whose product id, version and hash vary per call. The test compares
 * product-id lists from getDlfs, called with and without a product, version and file-version
 * filter.
 */
package com.vmware.cis.license.embedded.server.core.dlf.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vmware.cis.license.embedded.server.common.repository.impl.InMemoryRepositoryImpl;
import com.vmware.cis.license.embedded.server.core.dlf.DlfProvider;
import com.vmware.cis.license.embedded.server.core.management.dao.dlf.impl.StorageDlfProviderImpl;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDao;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseDescriptionEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SerialKeyLicenseDescriptionEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.impl.RepositoryCisLicenseStorageDaoFactoryImpl;
import com.vmware.licensecheck.DormantLicense;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * DLFs come from given contents and from stored licence descriptions; the composite joins the
 * providers, drops duplicates and filters by product name, version and file version.
 */
public class DlfProvidersTest {

   private static String dlf(String productId, String version, String hash) {
      return "StartFields = \"Cost-Unit\"\n"
            + "ProductID = \"" + productId + "\"\n"
            + "LicenseVersion = \"" + version + "\"\n"
            + "Data = \"FileVersion = " + version + ".0.0;\"\n"
            + "Hash = \"" + hash + "\"\n";
   }

   @Test
   public void directStorageAndCompositeProvidersServeUniqueFilteredDlfs() throws Exception {
      String vc = dlf("VMware VirtualCenter Server", "8.0", "h-vc");
      String esx = dlf("VMware ESX Server", "8.0", "h-esx");
      CisLicenseStorageDao dao = new RepositoryCisLicenseStorageDaoFactoryImpl(new InMemoryRepositoryImpl())
            .getCisLicenseStorageDao();
      List<LicenseDescriptionEntity> stored = Arrays.asList(
            new SerialKeyLicenseDescriptionEntity("d1", "esx", esx, Collections.emptyList()),
            new SerialKeyLicenseDescriptionEntity("d2", "broken", "no licence description here", Collections.emptyList()));
      dao.addLicenseDescriptions(stored, false);

      // vc is passed twice, so the count of 2 asserted below shows that duplicates are dropped.
      DlfProvider direct = new DirectContentDlfProviderImpl(new String[] { vc, vc, esx });
      DlfProvider storage = new StorageDlfProviderImpl(dao);
      DlfProvider composite = new CompositeDlfProviderImpl(new DlfProvider[] { direct, storage });

      assertEquals(2, direct.getDlfs().size());
      assertEquals(Arrays.asList("VMware ESX Server"), productIds(storage.getDlfs()));
      // The composite keeps provider order, so direct's VirtualCenter entry comes first and ESX
      // second. ESX comes from both providers yet appears once, so duplicates across providers are
      // dropped too.
      assertEquals(Arrays.asList("VMware VirtualCenter Server", "VMware ESX Server"), productIds(composite.getDlfs()));
      assertEquals(Arrays.asList("VMware ESX Server"),
            productIds(composite.getDlfs("VMware ESX Server", "8.0", "8.0.0.0")));
      assertEquals(Collections.emptyList(), productIds(composite.getDlfs("VMware ESX Server", "8.0", "7.0.0.0")));
      // A null file version combined with a version no DLF has still returns an empty list.
      assertEquals(Collections.emptyList(), productIds(direct.getDlfs("VMware ESX Server", "7.0", null)));
   }

   private static List<String> productIds(List<DormantLicense> dlfs) {
      return dlfs.stream().map(DormantLicense::getProductId).collect(Collectors.toList());
   }
}

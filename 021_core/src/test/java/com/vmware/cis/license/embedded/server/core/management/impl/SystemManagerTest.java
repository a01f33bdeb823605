/*
 * Tests the system manager over a ManagementFixture repository. The first test shows that a serial
 * key add and an asset carrying an evaluation key are both refused and leave nothing stored. The
 * second stores a subscription, registers a vCenter and a host in one scope, and assigns the
 * subscription to the vCenter only. It then checks which assets the licence reaches, the host's
 * utilization and the product list, and tears everything down again.
 */
package com.vmware.cis.license.embedded.server.core.management.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.cis.license.embedded.server.common.repository.impl.InMemoryRepositoryImpl;
import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSerialKeyException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.InvalidEvalSpecException;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.Product;
import com.vmware.vim.binding.cis.license.management.AssetRegisterSpec;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByLicenseId;
import com.vmware.vim.binding.cis.license.management.AssetUpdateLicenseSpec;
import com.vmware.vim.binding.cis.license.management.LicenseAddSpec;
import com.vmware.vim.binding.cis.license.management.SerialKeyEvalSpec;
import com.vmware.vim.binding.impl.cis.license.management.AssetSearchSpecByLicenseIdImpl;
import com.vmware.vim.binding.impl.cis.license.management.AssetUpdateLicenseSpecImpl;
import com.vmware.vim.binding.impl.cis.license.management.SerialKeyEvalSpecImpl;
import com.vmware.vim.binding.impl.cis.license.management.SerialKeyLicenseAddSpecImpl;

import java.net.URI;
import java.util.Calendar;

import org.junit.jupiter.api.Test;

/**
 * Licence, asset and product operations of the system manager on a repository. A serial key (or an
 * evaluation key) is refused by the key checker; behind that check a subscription licence works.
 */
public class SystemManagerTest {
   /**
    * A key of five groups of five characters, well formed but refused by the key checker, both as
    * a licence key and as an evaluation key.
    */
   private static final String KEY = "AAAAA-BBBBB-CCCCC-DDDDD-EEEEE";

   /**
    * A fresh in-memory repository per test instance, so the empty-store checks see only what that
    * test did.
    */
   private final SystemManagerImpl _systemManager =
         new ManagementFixture(new InMemoryRepositoryImpl()).systemManager;

   @Test
   public void serialAndEvaluationKeysAreRefusedByTheKeyChecker() throws Exception {
      assertThrows(DecodeSerialKeyException.class, () -> _systemManager.addLicenses(
            new LicenseAddSpec[] { new SerialKeyLicenseAddSpecImpl("key licence", new String[] { KEY }) }));
      assertEquals(0, _systemManager.searchLicenses(null).length);

      // An asset in scope vc-1 whose eval spec carries KEY and expires 60 days from now.
      // Registering it fails as an invalid eval spec, and no asset is stored.
      AssetRegisterSpec inEval = ManagementFixture.asset("host-1", "vc-1", ManagementFixture.FAMILY);
      SerialKeyEvalSpec eval = new SerialKeyEvalSpecImpl();
      eval.setEvalSerialKey(KEY);
      Calendar expiry = Calendar.getInstance();
      expiry.add(Calendar.DAY_OF_YEAR, 60);
      eval.setExpiry(expiry);
      inEval.setEval(eval);
      assertThrows(InvalidEvalSpecException.class, () -> _systemManager.registerAsset(inEval));
      assertEquals(0, _systemManager.searchAssets(null).length);
   }

   @Test
   public void subscriptionOnTheVcCoversTheHostsOfItsScope() throws Exception {
      License licence = _systemManager.addLicenses(
            new LicenseAddSpec[] { ManagementFixture.subscription("cloud subscription") })[0];
      // Instance and scope are both vc-1; with the fixture's identity resolver, this vCenter's id
      // matches the scope id its hosts use.
      URI vcId = _systemManager.registerAsset(
            ManagementFixture.asset("vc-1", "vc-1", ManagementFixture.VC_FAMILY));
      URI hostId = _systemManager.registerAsset(
            ManagementFixture.asset("host-1", "vc-1", ManagementFixture.FAMILY));

      // The licence is assigned to the vCenter only; the host gets no assignment of its own.
      AssetUpdateLicenseSpec assign = new AssetUpdateLicenseSpecImpl();
      assign.setAssetId(vcId);
      assign.setLicenseId(licence.getId());
      _systemManager.updateAssetsLicense(new AssetUpdateLicenseSpec[] { assign });

      AssetSearchSpecByLicenseId byLicence = new AssetSearchSpecByLicenseIdImpl();
      byLicence.setLicenseId(licence.getId());
      // the subscription reaches the hosts of the VC's scope whose family it restricts
      Asset[] assets = _systemManager.searchAssets(byLicence);
      // The search returns only the host and not the vCenter that was assigned directly, because
      // the subscription restricts FAMILY, which the host has.
      assertEquals(1, assets.length);
      assertEquals(hostId, assets[0].getId());
      assertEquals(licence.getId(), _systemManager.queryLicenseUtilizationByAssetId(hostId).getLicense().getId());
      // A null spec lists all products; the single one is the host's family.
      Product[] products = _systemManager.searchProducts(null);
      assertEquals(1, products.length);
      assertEquals(ManagementFixture.FAMILY, products[0].getFamily().getName());

      // The assets holding the licence are unregistered before the licence is removed, so the
      // final search shows an empty licence store.
      _systemManager.unregisterAssets(new URI[] { vcId, hostId });
      _systemManager.removeLicenses(new URI[] { licence.getId() });
      assertEquals(0, _systemManager.searchLicenses(null).length);
   }
}

/*
 * Checks that the system manager refuses malformed licence, description and asset specs and a
 * subscription assignment to a host, and that no refused call leaves anything behind. Each test
 * drives one system manager built by SystemManagerFixture over an in-memory repository, first
 * making the refused calls and then searching the store to confirm it holds no new licence,
 * description or licence assignment. Add and preview are both run on the same pair of specs,
 * because they fail at different checks.
 */
package com.vmware.cis.license.embedded.server.core.management.helpers.impl;

import static com.vmware.cis.license.embedded.server.core.management.helpers.SystemManagerFixture.addVcSubscription;
import static com.vmware.cis.license.embedded.server.core.management.helpers.SystemManagerFixture.assign;
import static com.vmware.cis.license.embedded.server.core.management.helpers.SystemManagerFixture.registerVc;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.cis.license.embedded.server.common.repository.impl.InMemoryRepositoryImpl;
import com.vmware.cis.license.embedded.server.core.management.exception.AlreadyExistsException;
import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSerialKeyException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.DuplicateSerialKeysInAddSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.InvalidAssetRegisterSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.InvalidAssetUpdateSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.InvalidLicenseAddSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.InvalidLicenseDescriptionAddSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.LicenseAssignmentException;
import com.vmware.cis.license.embedded.server.core.management.helpers.SystemManagerFixture;
import com.vmware.cis.license.embedded.server.core.management.impl.SystemManagerImpl;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.management.FeatureUsage;
import com.vmware.vim.binding.cis.license.management.LicenseAddSpec;
import com.vmware.vim.binding.cis.license.management.LicenseDescriptionAddSpec;
import com.vmware.vim.binding.impl.cis.license.ProductFamilyImpl;
import com.vmware.vim.binding.impl.cis.license.management.AssetRegisterSpecImpl;
import com.vmware.vim.binding.impl.cis.license.management.AssetUpdateSpecImpl;
import com.vmware.vim.binding.impl.cis.license.management.SerialKeyLicenseAddSpecImpl;
import com.vmware.vim.binding.impl.cis.license.management.SerialKeyLicenseDescriptionAddSpecImpl;
import com.vmware.vim.binding.impl.cis.license.management.SubscriptionLicenseAddSpecImpl;
import com.vmware.vim.binding.impl.vmodl.KeyAnyValueImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.net.URI;

import org.junit.jupiter.api.Test;

/**
 * The licence and asset validators refuse malformed specs before anything is stored or decoded.
 */
public class LicenseAndAssetValidationTest {

   /**
    * With JUnit's default per-method lifecycle, each test gets its own instance and so its own
    * empty repository; the final store checks in each test depend on this.
    */
   private final SystemManagerImpl _systemManager = SystemManagerFixture.systemManager(new InMemoryRepositoryImpl());

   /**
    * Builds a serial-key add spec with only a name and keys; the varargs array is passed on as the
    * spec's key list.
    */
   private static LicenseAddSpec serialKeySpec(String name, String... keys) {
      SerialKeyLicenseAddSpecImpl spec = new SerialKeyLicenseAddSpecImpl();
      spec.setName(name);
      spec.setSerialKeys(keys);
      return spec;
   }

   @Test
   public void licenceSpecsAreRefused() throws Exception {
      // A subscription spec with a name but no restrictions, which add refuses as an invalid
      // licence spec.
      SubscriptionLicenseAddSpecImpl noRestrictions = new SubscriptionLicenseAddSpecImpl();
      noRestrictions.setName("sub");
      assertThrows(InvalidLicenseAddSpecException.class,
            () -> _systemManager.addLicenses(new LicenseAddSpec[] { noRestrictions }));
      // A name made only of spaces, with a well-formed key. The refusal is
      // InvalidLicenseAddSpecException rather than DecodeSerialKeyException, so the name is
      // checked before the key reaches the decoder.
      assertThrows(InvalidLicenseAddSpecException.class, () -> _systemManager.addLicenses(
            new LicenseAddSpec[] { serialKeySpec("  ", "AAAAA-BBBBB-CCCCC-DDDDD-EEEEE") }));

      // The same key written twice, in two specs, is caught on add after formatting; preview
      // checks each spec alone and passes the keys on to the key checker, which refuses them.
      LicenseAddSpec[] twice = { serialKeySpec("a", "AAAAA-BBBBB-CCCCC-DDDDD-EEEEE"),
            serialKeySpec("b", "aaaaabbbbbcccccdddddeeeee") };
      // Add compares keys across specs before decoding any of them, so the lowercase, dashless
      // aaaaabbbbbcccccdddddeeeee formats to the first key and is reported once, in its formatted
      // form. If that cross-spec check ran after decoding, add would also end in a decode failure.
      DuplicateSerialKeysInAddSpecException duplicate =
            assertThrows(DuplicateSerialKeysInAddSpecException.class, () -> _systemManager.addLicenses(twice));
      assertArrayEquals(new String[] { "AAAAA-BBBBB-CCCCC-DDDDD-EEEEE" }, duplicate.getDuplicateKeys());
      assertThrows(DecodeSerialKeyException.class, () -> _systemManager.previewLicenses(twice));

      // A description spec whose single property has the Integer value 1. Adding it is expected to
      // fail as an invalid description spec.
      SerialKeyLicenseDescriptionAddSpecImpl numberProperty = new SerialKeyLicenseDescriptionAddSpecImpl();
      numberProperty.setName("vc.dlf");
      numberProperty.setContent("StartFields = \"Cost-Unit\"\nProductID = \"vc\"\nLicenseVersion = \"8.0\"");
      KeyAnyValueImpl property = new KeyAnyValueImpl();
      property.setKey("size");
      property.setValue(1);
      numberProperty.setProperties(new KeyAnyValue[] { property });
      assertThrows(InvalidLicenseDescriptionAddSpecException.class,
            () -> _systemManager.addLicenseDescriptions(new LicenseDescriptionAddSpec[] { numberProperty }));
      // A null search spec lists the store. Zero licences and zero descriptions show that none of
      // the refused calls stored anything.
      assertEquals(0, _systemManager.searchLicenses(null).length);
      assertEquals(0, _systemManager.queryLicenseDescriptions().length);
   }

   @Test
   public void assetSpecsAndAssignmentsAreRefused() throws Exception {
      // Unlike the host registered further down, this spec has no scope id and no version, and its
      // instance id uses an underscore; registering it is refused.
      AssetRegisterSpecImpl malformed = new AssetRegisterSpecImpl();
      malformed.setInstanceId("host_1");
      malformed.setName("host");
      malformed.setProductFamily(new ProductFamilyImpl("VMware ESX Server", "7.0"));
      assertThrows(InvalidAssetRegisterSpecException.class, () -> _systemManager.registerAsset(malformed));

      // registerVc returns the new asset's id. Registering the same instance id in the same scope
      // a second time raises AlreadyExistsException.
      URI vc = registerVc(_systemManager, "vc-1", "scope-1");
      assertThrows(AlreadyExistsException.class, () -> registerVc(_systemManager, "vc-1", "scope-1"));

      // Setting a feature usage list (even an empty one) together with the flag to clear features
      // in use is refused, so the presence of both fields counts, not the list's contents.
      AssetUpdateSpecImpl both = new AssetUpdateSpecImpl();
      both.setFeaturesUsage(new FeatureUsage[0]);
      both.setClearFeaturesInUse(true);
      assertThrows(InvalidAssetUpdateSpecException.class, () -> _systemManager.updateAsset(vc, both));

      // A subscription licence may only be assigned to a vCenter.
      License subscription = addVcSubscription(_systemManager, "vc-sub", "vm", 4, "hardEnforced");
      // A fully specified host in the same scope as the vCenter registers without error, so the
      // refusal that follows comes from the assignment rule and not from the asset.
      AssetRegisterSpecImpl host = new AssetRegisterSpecImpl();
      host.setInstanceId("host-1");
      host.setScopeId("scope-1");
      host.setName("host-1");
      host.setProductFamily(new ProductFamilyImpl("VMware ESX Server", "7.0"));
      host.setVersion("7.0");
      URI hostId = _systemManager.registerAsset(host);
      assertThrows(LicenseAssignmentException.class, () -> assign(_systemManager, hostId, subscription.getId()));
      // Every asset, the vCenter included, is checked, so the refused assignment is shown to have
      // set no licence anywhere.
      for (Asset asset : _systemManager.searchAssets(null)) {
         assertNull(asset.getInfo().getLicense());
      }
   }
}

/*
 * Static helpers over a SystemManagerImpl built by ManagementFixture: one to obtain the manager,
 * and others to register a vCenter asset, add a vCenter subscription, set an asset's usage and
 * assign a licence. Tests call them in that order: build the manager, add the licence, register
 * the asset, set usage, then assign. Asset family version and licence capability version are both
 * "7.0" and the family is VC_FAMILY, so the registered asset fits the licence's restriction.
 */
package com.vmware.cis.license.embedded.server.core.management.helpers;

import com.vmware.cis.license.embedded.server.common.repository.Repository;
import com.vmware.cis.license.embedded.server.core.management.impl.ManagementFixture;
import com.vmware.cis.license.embedded.server.core.management.impl.SystemManagerImpl;
import com.vmware.vim.binding.cis.license.CostUnitLimit;
import com.vmware.vim.binding.cis.license.CostUnitUsage;
import com.vmware.vim.binding.cis.license.Feature;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseProductCapability;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.cis.license.management.AssetUpdateLicenseSpec;
import com.vmware.vim.binding.cis.license.management.LicenseAddSpec;
import com.vmware.vim.binding.impl.cis.license.CostUnitImpl;
import com.vmware.vim.binding.impl.cis.license.CostUnitLimitImpl;
import com.vmware.vim.binding.impl.cis.license.CostUnitUsageImpl;
import com.vmware.vim.binding.impl.cis.license.LicenseProductCapabilityImpl;
import com.vmware.vim.binding.impl.cis.license.LicenseProductRestrictionImpl;
import com.vmware.vim.binding.impl.cis.license.ProductFamilyImpl;
import com.vmware.vim.binding.impl.cis.license.ProductImpl;
import com.vmware.vim.binding.impl.cis.license.management.AssetRegisterSpecImpl;
import com.vmware.vim.binding.impl.cis.license.management.AssetUpdateLicenseSpecImpl;
import com.vmware.vim.binding.impl.cis.license.management.AssetUpdateSpecImpl;
import com.vmware.vim.binding.impl.cis.license.management.SubscriptionLicenseAddSpecImpl;

import java.net.URI;

/**
 * A system manager wired as the licence service wires it, over a given repository: the
 * subscription-aware storage DAO, the serial key and subscription decoders and the assignment
 * resolver. Serial keys are refused by the key checker, so licences come in as subscriptions.
 */
public final class SystemManagerFixture {

   /**
    * Taken from ManagementFixture, so the assets and licences built here use the same family name
    * as the rest of that wiring.
    */
   public static final String VC_FAMILY = ManagementFixture.VC_FAMILY;

   /**
    * Static helpers only, so instantiation is blocked.
    */
   private SystemManagerFixture() {
   }

   /**
    * Each call builds a new ManagementFixture over the given repository and returns its system
    * manager.
    */
   public static SystemManagerImpl systemManager(Repository repository) {
      return new ManagementFixture(repository).systemManager;
   }

   /** Registers a vCenter 7.0 asset (the family version stored subscriptions carry) and returns its id. */
   public static URI registerVc(SystemManagerImpl systemManager, String instanceId, String scopeId)
         throws Exception {
      AssetRegisterSpecImpl spec = new AssetRegisterSpecImpl();
      spec.setInstanceId(instanceId);
      spec.setScopeId(scopeId);
      spec.setName(instanceId);
      spec.setProductFamily(new ProductFamilyImpl(VC_FAMILY, "7.0"));
      // Matches the capability version set in addVcSubscription.
      spec.setVersion("7.0");
      return systemManager.registerAsset(spec);
   }

   /** Adds a vCenter subscription licence limiting the given cost unit. */
   public static License addVcSubscription(SystemManagerImpl systemManager, String name,
         String costUnit, long limit, String enforcementType) throws Exception {
      // The capability has version 7.0 and no features.
      LicenseProductCapabilityImpl capability = new LicenseProductCapabilityImpl();
      capability.setVersion("7.0");
      capability.setFeatures(new Feature[0]);
      SubscriptionLicenseAddSpecImpl spec = new SubscriptionLicenseAddSpecImpl();
      spec.setName(name);
      // One restriction ties product vc.std in VC_FAMILY 7.0 to a single cost unit limit and a
      // single capability. enforcementType is passed through as given, for example "hardEnforced".
      spec.setRestrictions(new LicenseProductRestriction[] { new LicenseProductRestrictionImpl(
            new ProductImpl("vc.std", "vCenter Server Standard", null, "vc.std",
                  new ProductFamilyImpl(VC_FAMILY, "7.0")),
            new CostUnitLimit[] { new CostUnitLimitImpl(new CostUnitImpl(costUnit), limit, enforcementType) },
            new LicenseProductCapability[] { capability }) });
      // Only one spec is passed, so the first returned licence is the one just added.
      return systemManager.addLicenses(new LicenseAddSpec[] { spec })[0];
   }

   public static void setUsage(SystemManagerImpl systemManager, URI assetId, String costUnit,
         long usage) throws Exception {
      AssetUpdateSpecImpl spec = new AssetUpdateSpecImpl();
      // Sends a single usage for the cost unit. The compliance test calls this twice for vm and
      // sees the later value, 5, take effect.
      spec.setCostUnitsUsage(new CostUnitUsage[] { new CostUnitUsageImpl(new CostUnitImpl(costUnit), usage) });
      systemManager.updateAsset(assetId, spec);
   }

   public static void assign(SystemManagerImpl systemManager, URI assetId, URI licenseId)
         throws Exception {
      AssetUpdateLicenseSpecImpl spec = new AssetUpdateLicenseSpecImpl();
      spec.setAssetId(assetId);
      spec.setLicenseId(licenseId);
      // Assigns through a one-element batch update.
      systemManager.updateAssetsLicense(new AssetUpdateLicenseSpec[] { spec });
   }
}

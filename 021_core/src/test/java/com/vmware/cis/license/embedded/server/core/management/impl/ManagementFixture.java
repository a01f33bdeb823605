/*
 * Wires a SystemManagerImpl over a given Repository and exposes both it and the storage DAO, so
 * other managers in tests can work on the same storage. One storage DAO instance is shared by the
 * DLF provider, query helper, subscription helper, assignment resolver and the system manager. One
 * subscription decoder serves both the DAO factory and the manager. The static builders produce a
 * subscription add spec and an asset register spec that the tests combine: the subscription
 * restricts FAMILY, and vCenter assets use VC_FAMILY.
 */
package com.vmware.cis.license.embedded.server.core.management.impl;

import com.vmware.cis.license.common.domain.FeatureUtil;
import com.vmware.cis.license.common.domain.ProductUtil;
import com.vmware.cis.license.embedded.server.common.repository.Repository;
import com.vmware.cis.license.embedded.server.core.dlf.impl.DlfLicenseDataDecoderImpl;
import com.vmware.cis.license.embedded.server.core.dlf.impl.processors.antlr.AntlrLimitValueEvaluator;
import com.vmware.cis.license.embedded.server.core.management.dao.dlf.impl.StorageDlfProviderImpl;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SubscriptionCisLicenseStorageDao;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.impl.SubscriptionCisLicenseStorageDaoFactory;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.impl.SubscriptionCisLicenseStorageDaoQueryHelperImpl;
import com.vmware.cis.license.embedded.server.core.management.helpers.impl.SubscriptionLicenseHelperImpl;
import com.vmware.cis.license.embedded.server.core.management.resolvers.impl.AssetLicenseAssignmentResolverImpl;
import com.vmware.cis.license.embedded.server.core.serialkey.decode.impl.SerialKeyLicenseDecoderImpl;
import com.vmware.cis.license.embedded.server.core.subscription.decode.impl.SubscriptionLicenseDecoderImpl;
import com.vmware.cis.license.server.common.vc.VcLduResolver;
import com.vmware.vim.binding.cis.license.CostUnitLimit;
import com.vmware.vim.binding.cis.license.Feature;
import com.vmware.vim.binding.cis.license.LicenseProductCapability;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.cis.license.management.AssetRegisterSpec;
import com.vmware.vim.binding.cis.license.management.SubscriptionLicenseAddSpec;
import com.vmware.vim.binding.impl.cis.license.CostUnitImpl;
import com.vmware.vim.binding.impl.cis.license.CostUnitLimitImpl;
import com.vmware.vim.binding.impl.cis.license.LicenseProductCapabilityImpl;
import com.vmware.vim.binding.impl.cis.license.LicenseProductRestrictionImpl;
import com.vmware.vim.binding.impl.cis.license.ProductFamilyImpl;
import com.vmware.vim.binding.impl.cis.license.management.AssetRegisterSpecImpl;
import com.vmware.vim.binding.impl.cis.license.management.SubscriptionLicenseAddSpecImpl;

import java.util.Calendar;

/**
 * The system manager over the repository licence storage, wired with the real collaborators its
 * constructor asks for; the vCenter/LDU mapping (a lookup service query in the server) is identity.
 */
public class ManagementFixture {
   /**
    * The family named in the subscription's restriction and given to host assets; an asset of this
    * family is one the subscription can cover.
    */
   public static final String FAMILY = "VMware vSphere";
   /**
    * The family given to vCenter assets, which receive the subscription directly.
    */
   public static final String VC_FAMILY = "VMware VirtualCenter Server";

   /**
    * Public so that sync and import/export managers in tests can be built on the very storage this
    * system manager writes to.
    */
   public final SubscriptionCisLicenseStorageDao storageDao;
   public final SystemManagerImpl systemManager;

   public ManagementFixture(Repository repository) {
      // A single decoder instance, used both by the storage DAO factory and by the system manager.
      SubscriptionLicenseDecoderImpl subscriptionDecoder = new SubscriptionLicenseDecoderImpl();
      // The resolver maps each way by identity, so a vCenter id and its LDU id are the same
      // string; the tests rely on this by giving vCenters a scope id equal to their instance id,
      // such as vc-1.
      storageDao = new SubscriptionCisLicenseStorageDaoFactory(repository, subscriptionDecoder,
            new VcLduResolver() {
               @Override
               public String getLduId(String vcId) {
                  return vcId;
               }

               @Override
               public String getVcId(String lduId) {
                  return lduId;
               }
            }).getCisLicenseStorageDao();
      // The query helper and subscription helper each wrap the shared DAO and go both into the
      // assignment resolver and into the manager, so both read the same data.
      SubscriptionCisLicenseStorageDaoQueryHelperImpl queryHelper =
            new SubscriptionCisLicenseStorageDaoQueryHelperImpl(storageDao);
      SubscriptionLicenseHelperImpl subscriptionHelper = new SubscriptionLicenseHelperImpl(storageDao);
      // Serial keys are decoded through the DLF data decoder with the ANTLR-based limit evaluator,
      // and DLF content is read from storage through the same DAO.
      systemManager = new SystemManagerImpl(storageDao, new StorageDlfProviderImpl(storageDao),
            new SerialKeyLicenseDecoderImpl(new DlfLicenseDataDecoderImpl(new AntlrLimitValueEvaluator())),
            subscriptionDecoder, new AssetLicenseAssignmentResolverImpl(queryHelper, subscriptionHelper),
            queryHelper, subscriptionHelper);
   }

   /** A subscription for {@link #FAMILY} 8.0 allowing 16 CPU packages, valid for 30 days. */
   public static SubscriptionLicenseAddSpec subscription(String name) {
      // One restriction with one capability holding the vmotion feature, and one hard-enforced
      // limit of 16 cpuPackage units.
      LicenseProductRestriction restriction = new LicenseProductRestrictionImpl();
      restriction.setProduct(ProductUtil.createProduct("vsphere-ent", FAMILY, "8.0", null, "vSphere", "ent"));
      LicenseProductCapability capability = new LicenseProductCapabilityImpl();
      capability.setFeatures(new Feature[] { FeatureUtil.buildFeature("vmotion") });
      restriction.setCapability(new LicenseProductCapability[] { capability });
      restriction.setCostUnitsLimit(new CostUnitLimit[] {
            new CostUnitLimitImpl(new CostUnitImpl("cpuPackage"), 16, "hardEnforced") });
      SubscriptionLicenseAddSpec spec = new SubscriptionLicenseAddSpecImpl();
      spec.setName(name);
      // The expiration is taken from the clock at each call, so every spec expires 30 days after
      // it is built and a stored subscription is still valid while the test runs.
      Calendar expiration = Calendar.getInstance();
      expiration.add(Calendar.DAY_OF_YEAR, 30);
      spec.setExpiration(expiration);
      spec.setRestrictions(new LicenseProductRestriction[] { restriction });
      return spec;
   }

   /** An unlicensed asset of the given product family, version 8.0, in the given scope. */
   public static AssetRegisterSpec asset(String instanceId, String scopeId, String family) {
      // Sets only name, instance id, scope and family; no version, eval spec or licence is given,
      // and registration in these tests still succeeds.
      AssetRegisterSpec spec = new AssetRegisterSpecImpl();
      spec.setName(instanceId);
      spec.setInstanceId(instanceId);
      spec.setScopeId(scopeId);
      spec.setProductFamily(new ProductFamilyImpl(family, "8.0"));
      return spec;
   }
}

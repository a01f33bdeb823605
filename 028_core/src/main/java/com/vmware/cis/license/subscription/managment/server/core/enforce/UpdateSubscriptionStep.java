/*
 * Turns the new subscription configuration held in the context into a subscription license on the
 * VC asset. Product details are first rebuilt so that each product keeps only supported cost
 * units, each with value zero and hard enforcement, and are then converted into license product
 * restrictions. These restrictions and the expiration date are compared with the asset's current
 * license. A license add spec is built and sent through the system manager only when that license
 * is missing, is not a subscription, or differs. After a successful apply, the product family
 * names of the new restrictions are stored in the context for later steps.
 */
package com.vmware.cis.license.subscription.managment.server.core.enforce;

import com.vmware.cis.license.common.domain.CloudSubscriptionUtil;
import com.vmware.cis.license.common.domain.RestrictionUtil;
import com.vmware.cis.license.common.misc.DateUtil;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseData;
import com.vmware.cis.license.embedded.server.core.management.SystemManager;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.cis.license.embedded.server.core.management.exception.StorageException;
import com.vmware.cis.license.embedded.server.core.subscription.client.impl.ProductDetailsData;
import com.vmware.cis.license.embedded.server.core.subscription.client.impl.ProductDetailsDataToProductRestrictionConverter;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.SubscriptionConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.SubscriptionDetails;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessStep;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.cis.license.management.AssetUpdateLicenseSpec;
import com.vmware.vim.binding.cis.license.management.LicenseAddSpec;
import com.vmware.vim.binding.cis.license.management.SubscriptionLicenseAddSpec;
import com.vmware.vim.binding.impl.cis.license.management.AssetUpdateLicenseSpecImpl;
import com.vmware.vim.binding.impl.cis.license.management.SubscriptionLicenseAddSpecImpl;

import java.net.URI;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link ProcessStep Process step} that consumes the new configuration from the
 * context and updates the subscription information in the system.
 */
class UpdateSubscriptionStep extends ProcessStep<EntitlementEnforcementContext> {

   private static final Logger _logger = LoggerFactory.getLogger(UpdateSubscriptionStep.class);

   /**
    * Every cost unit placed on the new subscription gets this value.
    */
   private static final long SUBSCRIPTION_COST_UNIT_VALUE = 0;
   private static final String SUBSRIPTION_COST_UNIT_ENFORCEMENT_TYPE = DlfLicenseData.EnforcementType.hardEnforced.name();
   /**
    * Used as the only cost unit when none of a product's cost units are supported.
    */
   private static final String DEFAULT_COST_UNIT = "cpuPackage:32core";
   

   /**
    * Hardcode the supported cost units to exclude any invalid cost units from
    * being assigned to an asset.
    */
   private static final Set<String> SUPPORTED_COST_UNITS;

   static {
      // Lookup is by exact string match, so any id outside these six entries is dropped.
      SUPPORTED_COST_UNITS = new HashSet<String>();

      SUPPORTED_COST_UNITS.add("cpuPackage:6core");
      SUPPORTED_COST_UNITS.add("cpuPackage:12core");
      SUPPORTED_COST_UNITS.add("cpuPackage:32core");
      SUPPORTED_COST_UNITS.add("vm");
      SUPPORTED_COST_UNITS.add("cpuCore");
      SUPPORTED_COST_UNITS.add("cpuPackage");
   }

   /**
    * Performs the actual license update on the asset.
    */
   private final SystemManager _systemManager;

   public UpdateSubscriptionStep(SystemManager systemManager) {
      _systemManager = systemManager;
   }

   /**
    * Create a new subscription using the information obtained from the
    * configuration.
    *
    * The subscription is not applied if the current vCenter license is for
    * subscription and contains the same restrictions and expiration date.
    *
    * @throws TerminalException
    *            the exception is thrown when the update of the subscription
    *            license fails with a management error.
    * @throws ProcessStep.ExecutionException
    *            the exception is thrown when the update of the subscription
    *            license fails with a storage error.
    */
   @Override
   public void execute(EntitlementEnforcementContext context) throws ExecutionException,
         TerminalException {
      SubscriptionConfiguration newSubscriptionConfiguration = context.getNewSubscriptionConfiguration();

      if (newSubscriptionConfiguration == null) {
         _logger.debug("No subscription configuration is provided.");
         return;
      }

      SubscriptionDetails newSubscriptionDetails = newSubscriptionConfiguration.getSubscriptionDetails();

      // The asset id and its current license come from the shared process context.
      URI vcAssetId = context.getVcAssetId();
      License originalVcLicense = context.getOriginalVcLicense();
      
      // Cost units are normalised before the comparison, so the comparison is made against the
      // same restrictions that would be applied.
      ProductDetailsData[] subscriptionPoductDetailsData = addCostUnitValueAndEnforcementTypeToSubscriptionProductDetailsData(newSubscriptionConfiguration.getProductsDetails());

      LicenseProductRestriction[] newSubscriptionProductRestrictions = ProductDetailsDataToProductRestrictionConverter.
            buildLicenseProductRestrictions(subscriptionPoductDetailsData);

      // A license that matches the new restrictions and expiration is left untouched, and no
      // family names are recorded.
      boolean shouldApplyNewSubscriptionConfiguration = shouldApplyNewSubscriptionConfiguration(
            originalVcLicense, newSubscriptionDetails.getExpirationDate(),
            newSubscriptionProductRestrictions);
      _logger.info("Should apply new configuration: {}.", shouldApplyNewSubscriptionConfiguration);

      if (shouldApplyNewSubscriptionConfiguration) {
         applyNewSubscriptionConfiguration(vcAssetId, newSubscriptionDetails,
               newSubscriptionProductRestrictions);
         // Recorded only after updateAssetsLicense returns without an exception, so the clean-up
         // step sees names only for a subscription that was actually applied.
         context.setNewSubscriptionProductFamilyNames(RestrictionUtil
               .getProductFamilyNames(newSubscriptionProductRestrictions));
      }
   }
   
   private void applyNewSubscriptionConfiguration(URI vcAssetId,
         SubscriptionDetails subscriptionDetails,
         LicenseProductRestriction[] newSubscriptionProductRestrictions)
         throws TerminalException, ExecutionException {
      // The license name comes from the subscription type name in the details.
      LicenseAddSpec subscriptionLicenseAddSpec = createNewSubscriptionLicenseAddSpec(
            subscriptionDetails.getTypeName(), subscriptionDetails.getExpirationDate(),
            newSubscriptionProductRestrictions);

      AssetUpdateLicenseSpec vcAssetUpdateSubscriptionLicenseSpec = createVcAssetUpdateLicenseSpec(
            vcAssetId, subscriptionLicenseAddSpec);

      _logger.info("Applying new subscription license.");
      _logger.debug("New subscription license spec is: {}.",
            vcAssetUpdateSubscriptionLicenseSpec.toString());

      try {
         // Only the VC asset is updated, passed as a one-element array.
         _systemManager.updateAssetsLicense(new AssetUpdateLicenseSpec[] { vcAssetUpdateSubscriptionLicenseSpec });
      } catch (StorageException e) {
         // Storage failures are mapped to ExecutionException.
         throw new ExecutionException("Cannot apply subscription",
               "com.vmware.cis.license.subscription.assignment.error.apply.subscription", e);
      } catch (ManagementException e) {
         // Management failures are mapped to TerminalException, carrying the same message and key
         // as the storage case.
         throw new TerminalException("Cannot apply subscription",
               "com.vmware.cis.license.subscription.assignment.error.apply.subscription", e);
      }
   }

   /**
    * @return true if the new subscription configuration should be applied
    */
   private static boolean shouldApplyNewSubscriptionConfiguration(License currentVcLicense,
         Date newSubscriptionExpirationDate, LicenseProductRestriction[] newSubscriptionProductRestrictions) {
      // Checks run in a fixed order: no license, then a non-subscription license, then
      // restrictions, then expiration; the first one that fires decides.
      if (currentVcLicense == null) {
         _logger.debug("The VC is unlicensed - new configuration should be applied.");
         return true;
      }
      LicenseInfo currentVcLicenseInfo = currentVcLicense.getInfo();

      if (!CloudSubscriptionUtil.isSubscriptionLicense(currentVcLicenseInfo)) {
         _logger
               .debug("The VC is licensed with a serial key - new subscription configuration should be applied.");
         return true;
      }

      boolean areProductRestrictionsDifferent = areProductRestrictionsDifferent(
            currentVcLicenseInfo.getRestrictions(), newSubscriptionProductRestrictions);

      if (areProductRestrictionsDifferent) {
         _logger
               .debug("The product restrictions of the new subscription differ from the current license restrictions. New configuration should be applied.");
         return true;
      }

      // A current license without an expiration is treated as a null date.
      Date currentSubscriptionExpirationDate = null;
      if (currentVcLicenseInfo.getExpiration() != null) {
         currentSubscriptionExpirationDate = currentVcLicenseInfo.getExpiration().getTime();
      }

      // Starts as different so that the mixed case (exactly one of the two dates null) counts as a
      // change; for example, current expires on some date while the new one has none, which leads
      // to apply.
      boolean areExpirationDatesDifferent = true;

      // Both null counts as equal.
      if (newSubscriptionExpirationDate == null && currentSubscriptionExpirationDate == null) {
         areExpirationDatesDifferent = false;
      } else if (newSubscriptionExpirationDate != null && currentSubscriptionExpirationDate != null) {
         // Both present: only an exact instant match counts as equal.
         areExpirationDatesDifferent = newSubscriptionExpirationDate
               .compareTo(currentSubscriptionExpirationDate) != 0;
      }

      if (areExpirationDatesDifferent) {
         _logger
               .debug("The expiration date of the new subscription differs from the expiration date of the current license restrictions. New configuration should be applied.");
      }

      return areExpirationDatesDifferent;
   }

   private static boolean areProductRestrictionsDifferent(
         LicenseProductRestriction[] currentVcLicenseProductRestrictions,
         LicenseProductRestriction[] newSubscriptionProductRestrictions) {
      // A current license with no restrictions always counts as different.
      if (currentVcLicenseProductRestrictions == null) {
         return true;
      }

      // A different number of restrictions counts as a change before any content is compared.
      if (currentVcLicenseProductRestrictions.length != newSubscriptionProductRestrictions.length) {
         return true;
      }

      Collection<String> newProductFeatures = RestrictionUtil.getFeatures(newSubscriptionProductRestrictions);
      Collection<String> currentProductFeatures = RestrictionUtil.getFeatures(currentVcLicenseProductRestrictions);

      // Equal size plus containment in one direction is the equality test, so order does not
      // matter; for example, features [a, b] against [b, a] are not different.
      boolean areProductFeaturesDifferent = newProductFeatures.size() != currentProductFeatures
            .size() || !newProductFeatures.containsAll(currentProductFeatures);

      if (areProductFeaturesDifferent) {
         _logger.debug("The new product features differ from the current ones.");
         return true;
      }

      Collection<String> newCostUnitIds = RestrictionUtil.getCostUnitIds(newSubscriptionProductRestrictions);
      Collection<String> currentCostUnitIds = RestrictionUtil.getCostUnitIds(currentVcLicenseProductRestrictions);

      // Same test for cost unit ids; for example, current [vm] against new [cpuCore] has equal
      // size but fails containment, so the restrictions count as different.
      boolean areCostUnitsDifferent = newCostUnitIds.size() != currentCostUnitIds.size()
            || !newCostUnitIds.containsAll(currentCostUnitIds);

      if (areCostUnitsDifferent) {
         _logger.debug("The new cost units differ from the current ones.");
      }

      // Reached only when features match, so the cost units alone decide the result.
      return areCostUnitsDifferent;
   }

   private static AssetUpdateLicenseSpec createVcAssetUpdateLicenseSpec(URI assetId,
         LicenseAddSpec licenseAddSpec) {
      AssetUpdateLicenseSpec vcAssetUpdateLicenseSpec = new AssetUpdateLicenseSpecImpl();
      vcAssetUpdateLicenseSpec.setAssetId(assetId);
      vcAssetUpdateLicenseSpec.setLicenseAddSpec(licenseAddSpec);
      vcAssetUpdateLicenseSpec.setPlaceInEval(false);

      return vcAssetUpdateLicenseSpec;
   }

   private static SubscriptionLicenseAddSpec createNewSubscriptionLicenseAddSpec(
         String subscriptionLicenseName, Date newSubscriptionExpirationDate,
         LicenseProductRestriction[] newSubscriptionProductRestrictions) {

      // A null expiration date is passed on as a null calendar rather than converted.
      Calendar newSubscriptionExpiration = null;

      if (newSubscriptionExpirationDate != null) {
         newSubscriptionExpiration = DateUtil.createUTCCalendar(newSubscriptionExpirationDate);
      }

      SubscriptionLicenseAddSpec subscriptionLicenseAddSpec = new SubscriptionLicenseAddSpecImpl();
      subscriptionLicenseAddSpec.setName(subscriptionLicenseName);
      subscriptionLicenseAddSpec.setExpiration(newSubscriptionExpiration);
      subscriptionLicenseAddSpec.setRestrictions(newSubscriptionProductRestrictions);

      return subscriptionLicenseAddSpec;
   }
   
   private static ProductDetailsData[] addCostUnitValueAndEnforcementTypeToSubscriptionProductDetailsData(ProductDetailsData[] originalProductDetailsData) {
      // Builds new objects instead of modifying the input; id, name, edition and features are
      // copied across, and only the cost units are replaced.
      ProductDetailsData[] newProductDetailsData = new ProductDetailsData[originalProductDetailsData.length];
      
      for (int i = 0; i < originalProductDetailsData.length; i++) {
         newProductDetailsData[i] = new ProductDetailsData(originalProductDetailsData[i].getId(), 
               originalProductDetailsData[i].getName(), originalProductDetailsData[i].getLicenseEdition(), originalProductDetailsData[i].getFeatures(), 
               addCostUnitValueAndEnforcementTypeToSubscriptionCostUnitsData(originalProductDetailsData[i].getCostUnitsData()));
      }
      
      return newProductDetailsData;
   }
   
   private static ProductDetailsData.CostUnitData[] addCostUnitValueAndEnforcementTypeToSubscriptionCostUnitsData(
         ProductDetailsData.CostUnitData[] costUnitsData) {
      // Keep only the supported cost units (falling back to the default one)
      // and give each of them a zero value and hard enforcement.
      Collection<String> supportedCostUnitsIds = filterSupportedCostUnitsIds(costUnitsData);
      
      // The returned set is a fresh mutable LinkedHashSet, so the default id can be added to it
      // directly.
      if (supportedCostUnitsIds.isEmpty()) {
         supportedCostUnitsIds.add(DEFAULT_COST_UNIT);
      }
      
      // Sized from the deduplicated set, not from the input array.
      ProductDetailsData.CostUnitData[] newCostUnitsData = new ProductDetailsData.CostUnitData[supportedCostUnitsIds.size()];
      
      int index = 0;
      for (final String singleSupportedCostUnitId : supportedCostUnitsIds) {
         newCostUnitsData[index++] = new ProductDetailsData.CostUnitData(singleSupportedCostUnitId, 
               SUBSCRIPTION_COST_UNIT_VALUE, SUBSRIPTION_COST_UNIT_ENFORCEMENT_TYPE);
      }
      
      return newCostUnitsData;
   }

   private static Set<String> filterSupportedCostUnitsIds(
         ProductDetailsData.CostUnitData[] costUnitsData) {
      // Insertion order keeps the cost units in input order and drops repeats; for example, input
      // [cpuPackage, unknown, cpuPackage] gives [cpuPackage], while input [unknown] gives an empty
      // set that becomes [cpuPackage:32core] in the caller.
      Set<String> supportedCostUnitsIds = new LinkedHashSet<String>();
      
      for (ProductDetailsData.CostUnitData singleCostUnitData : costUnitsData) {
         if (SUPPORTED_COST_UNITS.contains(singleCostUnitData.getCostUnitId())) {
            supportedCostUnitsIds.add(singleCostUnitData.getCostUnitId());
         }
      }
      
      return supportedCostUnitsIds;
   }

}

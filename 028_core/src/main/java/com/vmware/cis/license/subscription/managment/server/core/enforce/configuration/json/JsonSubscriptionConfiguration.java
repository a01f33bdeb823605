/*
 * Turns a subscription JSON document into the SubscriptionConfiguration view used by enforcement.
 * Serializer.fromString parses the text into a SubscriptionConfigurationDTO tree with Jackson, and
 * validate runs JsonValidation over that tree. Each getter builds its domain object from the tree
 * on its first call and caches it in a field. The getters dereference the subscription,
 * configuration and job values without null checks, so callers should run validate first, because
 * parsing alone does not check the structure. All time values in the JSON are seconds and are
 * converted to milliseconds here.
 */
package com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.json;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.cis.license.common.misc.Base64Util;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.subscription.client.impl.ProductDetailsData;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.ComplianceWatcherProcessConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.SubscriptionConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.SubscriptionDetails;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.Threshold;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.UsageProcessConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.process.configuration.ProcessConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.watcher.ComplianceWatcherType;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

public class JsonSubscriptionConfiguration implements SubscriptionConfiguration {

   /**
    * Every cost unit starts with this value, because the JSON carries only cost unit names.
    */
   private final static int DEFAULT_COST_UNIT_VALUE = 0;

   /**
    * The parsed tree is never replaced, so the cached results always derive from the same data.
    */
   private final SubscriptionConfigurationDTO _subscriptionConfiguration;

   /**
    * Lazily filled caches where null means not yet built. A getter whose JSON section is absent
    * returns null and repeats the lookup on every call.
    */
   private SubscriptionDetails _subscriptionDetails;
   private ProductDetailsData[] _productsDetails;
   private UsageProcessConfiguration _usageProcessConfiguration;
   private ComplianceWatcherProcessConfiguration _complianceWatcherProcessConfiguration;

   /**
    * Private, so instances come only from Serializer.fromString.
    */
   private JsonSubscriptionConfiguration(SubscriptionConfigurationDTO subscriptionConfiguration) {
      this._subscriptionConfiguration = subscriptionConfiguration;
   }

   @Override
   public void validate() throws InvalidConfigurationException {
      JsonValidation.validate(_subscriptionConfiguration);
   }

   @Override
   public SubscriptionDetails getSubscriptionDetails() {
      if (_subscriptionDetails == null) {
         SubscriptionDTO subscription = _subscriptionConfiguration.getSubscription();
         // The JSON supplies no third value, so it is passed as null.
         _subscriptionDetails = new SubscriptionDetails(subscription.getStatus(), subscription.getTypeName(), null);
      }
      return _subscriptionDetails;
   }

   @Override
   public ProductDetailsData[] getProductsDetails() {
      if (_productsDetails == null) {
         EntitlementDTO entitlement = _subscriptionConfiguration.getSubscription().getEntitlement();
         ConfigurationDTO configuration = _subscriptionConfiguration.getConfiguration();
         // Validation rejects a missing entitlement, but if validation has not run, a null
         // entitlement yields an empty array rather than a failure.
         if (entitlement == null) {
            _productsDetails = new ProductDetailsData[0];
         } else {
            Collection<ProductDTO> products = entitlement.getProducts();
            // Cost units come from the configuration section, not from the product, so every
            // product receives the same names.
            Collection<String> costUnits = configuration.getCostUnits();
            _productsDetails = new ProductDetailsData[products.size()];
            int index = 0;
            for (ProductDTO product : products) {
               // parseCostUnits runs once per product, so each ProductDetailsData gets its own
               // cost unit array. Every product carries the subscription's type name.
               ProductDetailsData productConfiguration = new ProductDetailsData(product.getName(),
                       _subscriptionConfiguration.getSubscription().getTypeName(), product.getEditionKey(),
                       product.getFeatures().toArray(new String[0]), parseCostUnits(costUnits));
               _productsDetails[index++] = productConfiguration;
            }
         }
      }
      return _productsDetails;
   }

   @Override
   public UsageProcessConfiguration getUsageProcessConfiguration() {
      if (_usageProcessConfiguration == null) {
         UsageCollectionDTO usageCollection = _subscriptionConfiguration.getConfiguration().getUsageCollection();
         if (usageCollection != null) {
            JobDTO usageJob = usageCollection.getJob();
            String manifestEncoded = usageCollection.getManifest();
            // The manifest is stored Base64-encoded in the JSON and is passed on decoded.
            String manifest = Base64Util.decodeString(manifestEncoded);
            // Seconds become milliseconds: an interval of 3600 yields 3,600,000. A null timeout,
            // retry interval or retry attempts value reaches the builder as null.
            ProcessConfiguration jobConfig = ProcessConfiguration.Builder.newInstance(toMillis(usageJob.getInterval()))
                    .withExecutionTimeout(toMillis(usageJob.getTimeout()))
                    .withRetryInterval(toMillis(usageJob.getRetryInterval()))
                    .withRetryAttempts(usageJob.getRetryAttempts())
                    .build();
            Map<String, Object> additionalData = _subscriptionConfiguration.getAdditionalData();
            // additionalData is null when the JSON omits it.
            _usageProcessConfiguration = new UsageProcessConfiguration(additionalData, manifest, jobConfig);
         }
      }
      return _usageProcessConfiguration;
   }

   @Override
   public ComplianceWatcherProcessConfiguration getComplianceWatcherProcessConfiguration() {
      if (_complianceWatcherProcessConfiguration == null) {
         ComplianceWatcherDTO complianceWatcherDTO = _subscriptionConfiguration.getConfiguration().getComplianceWatcher();
         // Without a complianceWatcher section the method returns null.
         if (complianceWatcherDTO != null) {
            JobDTO gracePeriodJob = complianceWatcherDTO.getJob();
            ProcessConfiguration processConfiguration = ProcessConfiguration.Builder.newInstance(toMillis(gracePeriodJob.getInterval()))
                    .withExecutionTimeout(toMillis(gracePeriodJob.getTimeout()))
                    .withRetryInterval(toMillis(gracePeriodJob.getRetryInterval()))
                    .withRetryAttempts(gracePeriodJob.getRetryAttempts())
                    .build();
            // The job is converted as for usage collection, then the thresholds are grouped by
            // watcher type.
            _complianceWatcherProcessConfiguration = createComplianceWatcherProcessConfiguration(processConfiguration, complianceWatcherDTO);
         }
      }
      return _complianceWatcherProcessConfiguration;
   }

   private ComplianceWatcherProcessConfiguration createComplianceWatcherProcessConfiguration(ProcessConfiguration processConfiguration,
                                                                                             ComplianceWatcherDTO complianceWatcherDTO) {
      // EnumMap keeps its entries in ComplianceWatcherType declaration order. A type with a null
      // or empty list gets no entry at all, rather than an empty collection.
      EnumMap<ComplianceWatcherType, Collection<Threshold>> thresholds = new EnumMap<>(ComplianceWatcherType.class);
      if(complianceWatcherDTO != null) {
         if(complianceWatcherDTO.getSubscriptionDeactivatedThresholds() != null &&
                 complianceWatcherDTO.getSubscriptionDeactivatedThresholds().size() > 0) {
            thresholds.put(ComplianceWatcherType.SUBSCRIPTION_DEACTIVATED,
                    createThresholds(complianceWatcherDTO.getSubscriptionDeactivatedThresholds()));
         }
         if(complianceWatcherDTO.getEntitlementSynchronizationThresholds() != null &&
                 complianceWatcherDTO.getEntitlementSynchronizationThresholds().size() > 0 ) {
            thresholds.put(ComplianceWatcherType.ENTITLEMENT_SYNCHRONIZATION,
                    createThresholds(complianceWatcherDTO.getEntitlementSynchronizationThresholds()));
         }
         if(complianceWatcherDTO.getUsageCollectionThresholds() != null &&
                 complianceWatcherDTO.getUsageCollectionThresholds().size() > 0) {
            thresholds.put(ComplianceWatcherType.USAGE_COLLECTION,
                    createThresholds(complianceWatcherDTO.getUsageCollectionThresholds()));
         }
         if(complianceWatcherDTO.getUsageReportingThresholds() != null &&
                 complianceWatcherDTO.getUsageReportingThresholds().size() > 0) {
            thresholds.put(ComplianceWatcherType.USAGE_REPORTING,
                    createThresholds(complianceWatcherDTO.getUsageReportingThresholds()));
         }
      }
      return new ComplianceWatcherProcessConfiguration(processConfiguration, thresholds);
   }

   private Collection<Threshold> createThresholds(Collection<ThresholdDTO> thresholdDTOs) {
      // Returns null for null or empty input. The callers in this class pass only non-empty lists,
      // so this branch is not reached from here.
      if (Util.isNullOrEmpty(thresholdDTOs)) {
         return null;
      }
      // The TreeSet orders thresholds by Threshold's natural ordering and drops any that compare
      // equal.
      Collection<Threshold> thresholds = new TreeSet<>();
      for (ThresholdDTO thresholdDTO : thresholdDTOs) {
         // Severity is matched after upper-casing, so lower-case JSON values are accepted. An
         // offset of 300 seconds becomes 300,000 ms. An unknown severity name throws
         // IllegalArgumentException here; validate reports the same case as an
         // InvalidConfigurationException.
         thresholds.add(new Threshold(Threshold.Severity.valueOf(thresholdDTO.getSeverity().toUpperCase()),
                 toMillis(thresholdDTO.getOffset())));
      }
      return thresholds;
   }

   private ProductDetailsData.CostUnitData[] parseCostUnits(Collection<String> costUnits) {
      // Creates one entry per name in iteration order: names [a, b] give two entries, each with
      // value 0 and a null third argument.
      ProductDetailsData.CostUnitData[] costUnitsData = new ProductDetailsData.CostUnitData[costUnits.size()];
      int index = 0;
      for (String costUnit : costUnits) {
         costUnitsData[index++] = new ProductDetailsData.CostUnitData(costUnit, DEFAULT_COST_UNIT_VALUE, null);
      }
      return costUnitsData;
   }

   private static Long toMillis(Long interval) {
      // Null stays null, so optional job fields remain unset in the builder.
      if (interval == null) {
         return null;
      }
      // TimeUnit saturates on overflow instead of wrapping, so a huge second count becomes
      // Long.MAX_VALUE.
      return TimeUnit.SECONDS.toMillis(interval);
   }

   @Override
   public String toString() {
      return "JsonSubscriptionConfiguration{" +
              "subscriptionConfiguration=" + _subscriptionConfiguration +
              ", subscriptionDetails=" + _subscriptionDetails +
              ", productsDetails=" + Arrays.toString(_productsDetails) +
              ", usageProcessConfiguration=" + _usageProcessConfiguration +
              ", complianceWatcherProcessConfiguration=" + _complianceWatcherProcessConfiguration +
              '}';
   }

   /**
    * Jackson-backed factory for configurations; each Serializer reuses its one ObjectMapper for
    * every parse.
    */
   public static class Serializer implements SubscriptionConfiguration.Serializer {

      private final ObjectMapper _objectMapper = new ObjectMapper();

      public Serializer() {
         // Unknown JSON keys are ignored instead of failing the parse, so documents with extra
         // fields still load.
         _objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
      }

      @Override
      public SubscriptionConfiguration fromString(String contents) throws IOException {
         // Only malformed JSON or type mismatches fail here, as an IOException. Missing or invalid
         // values are found later by validate.
         SubscriptionConfigurationDTO fileData = _objectMapper.readValue(contents, SubscriptionConfigurationDTO.class);
         return new JsonSubscriptionConfiguration(fileData);
      }
   }
}

/*
 * Checks a parsed subscription configuration tree before the getters of
 * JsonSubscriptionConfiguration read it, and throws InvalidConfigurationException at the first
 * problem found. validate walks the subscription, then the configuration, then the optional
 * additional data. Each check reads a property through checkPropertyExists, which calls the DTO
 * getter by reflection and turns a null result into an error that names the property. Optional
 * sections are checked only when present, and each threshold list must keep severity and offset in
 * the same order.
 */
package com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.json;

import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.SubscriptionConfiguration.InvalidConfigurationException;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.Threshold;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

@SuppressWarnings("WeakerAccess")
class JsonValidation {

   @SuppressWarnings("Duplicates")
   static void validate(SubscriptionConfigurationDTO subscriptionConfiguration) throws InvalidConfigurationException {
      // A null tree, such as the result of parsing the JSON literal null, fails immediately.
      if (subscriptionConfiguration == null) {
         throw new InvalidConfigurationException("No subscription configuration");
      }

      checkSubscription(subscriptionConfiguration);
      checkConfiguration(subscriptionConfiguration);

      // additionalData is optional, but if it is given it must not be empty.
      if (subscriptionConfiguration.getAdditionalData() != null) {
         checkAdditionalData(subscriptionConfiguration);
      }
   }

   private static void checkAdditionalData(SubscriptionConfigurationDTO subscriptionConfiguration) throws InvalidConfigurationException {
      // The guard in validate has already ensured this map is non-null, so only the empty case can
      // fail.
      Map<String, Object> additionalData = checkPropertyExists("additionalData", subscriptionConfiguration);
      if (additionalData.isEmpty()) {
         throw new InvalidConfigurationException("Empty additionalData in " + subscriptionConfiguration);
      }
   }

   private static void checkSubscription(SubscriptionConfigurationDTO subscriptionConfiguration)
           throws InvalidConfigurationException {
      SubscriptionDTO subscription = checkPropertyExists("subscription", subscriptionConfiguration);
      String status = checkPropertyExists("status", subscription);
      // Status must match one of these two strings exactly, so lower-case values are rejected.
      if (!Arrays.asList("ACTIVE", "INACTIVE").contains(status)) {
         throw new InvalidConfigurationException("Unknown status: " + status);
      }
      checkPropertyExists("typeName", subscription);
      checkEntitlement(subscription);
   }

   private static void checkEntitlement(SubscriptionDTO subscription) throws InvalidConfigurationException {
      // Unlike getProductsDetails, validation treats a missing entitlement as an error.
      EntitlementDTO entitlement = checkPropertyExists("entitlement", subscription);
      Collection<ProductDTO> products = checkPropertyExists("products", entitlement);
      if (products.isEmpty()) {
         throw new InvalidConfigurationException("No products in entitlement: " + entitlement);
      }
      // Each product needs a name, an edition key and at least one feature, since all three are
      // copied into ProductDetailsData.
      for (ProductDTO product : products) {
         checkPropertyExists("name", product);
         checkPropertyExists("editionKey", product);
         Collection<String> features = checkPropertyExists("features", product);
         if (features.isEmpty()) {
            throw new InvalidConfigurationException("Empty features for product: " + product);
         }
      }
   }

   private static void checkConfiguration(SubscriptionConfigurationDTO subscriptionConfiguration)
           throws InvalidConfigurationException {
      // The configuration section is required even when it holds neither a usage collection nor a
      // compliance watcher.
      ConfigurationDTO configuration = checkPropertyExists("configuration", subscriptionConfiguration);
      if (configuration.getUsageCollection() != null) {
         checkUsageCollection(configuration);
      }
      if (configuration.getComplianceWatcher() != null) {
         checkComplianceWatcher(configuration);
      }
   }

   private static void checkUsageCollection(ConfigurationDTO configuration) throws InvalidConfigurationException {
      UsageCollectionDTO usageCollection = checkPropertyExists("usageCollection", configuration);
      checkPropertyExists("manifest", usageCollection);
      JobDTO job = checkPropertyExists("job", usageCollection);
      checkJob(job);
      // costUnits is required only when usage collection is configured, and it must then hold at
      // least one name.
      Collection<String> costUnits = checkPropertyExists("costUnits", configuration);
      if (costUnits.isEmpty()) {
         throw new InvalidConfigurationException("Empty costUnits in configuration " + configuration);
      }
   }

   private static void checkComplianceWatcher(ConfigurationDTO configuration)
           throws InvalidConfigurationException {
      ComplianceWatcherDTO complianceWatcher = configuration.getComplianceWatcher();
      if(complianceWatcher == null) {
         return;
      }
      // Each threshold list is optional and is validated on its own; a list only needs to be
      // consistent within itself.
      Collection<ThresholdDTO> subscriptionDeactivatedThresholds = complianceWatcher.getSubscriptionDeactivatedThresholds();
      if(subscriptionDeactivatedThresholds != null) {
         validateThresholds(subscriptionDeactivatedThresholds);
      }
      Collection<ThresholdDTO> entitlementSynchronizationThresholds = complianceWatcher.getEntitlementSynchronizationThresholds();
      if(entitlementSynchronizationThresholds != null) {
         validateThresholds(entitlementSynchronizationThresholds);
      }
      Collection<ThresholdDTO> usageCollectionThresholds = complianceWatcher.getUsageCollectionThresholds();
      if(usageCollectionThresholds != null) {
         validateThresholds(usageCollectionThresholds);
      }
      Collection<ThresholdDTO> usageReportingThresholds = complianceWatcher.getUsageReportingThresholds();
      if(usageReportingThresholds != null) {
         validateThresholds(usageReportingThresholds);
      }
      // The job is required once a complianceWatcher section exists. It is checked after the
      // thresholds, so threshold errors are reported first.
      JobDTO job = checkPropertyExists("job", complianceWatcher);
      checkJob(job);
   }

   private static void checkJob(JobDTO job) throws InvalidConfigurationException {
      // interval is required: zero passes and negative values fail. The optional fields are
      // range-checked only when present.
      Long interval = checkPropertyExists("interval", job);
      if (interval < 0) {
         throw new InvalidConfigurationException("Invalid interval: " + interval +
                 " in job: " + job);
      }
      Integer retryAttempts = job.getRetryAttempts();
      if (retryAttempts != null && retryAttempts < 0) {
         throw new InvalidConfigurationException("Invalid retry attempts: " + retryAttempts +
                 " in job: " + job);
      }
      Long retryInterval = job.getRetryInterval();
      if (retryInterval != null && retryInterval < 0) {
         throw new InvalidConfigurationException("Invalid retry interval: " + retryInterval +
                 " in job: " + job);
      }
      Long timeout = job.getTimeout();
      if (timeout != null && timeout < 0) {
         throw new InvalidConfigurationException("Invalid timeout: " + timeout +
                 " in job: " + job);
      }
   }

   private static void validateThresholds(Collection<ThresholdDTO> thresholds) throws InvalidConfigurationException {
      // This first pass checks each element alone, so a null offset or an unknown severity is
      // reported before any comparator runs. The comparators can then rely on both values being
      // present.
      for(ThresholdDTO threshold : thresholds) {
         Long offset = checkPropertyExists("offset", threshold);
         if(offset < 0) {
            throw new InvalidConfigurationException("Invalid threshold offset: " + offset);
         }
         String severity = checkPropertyExists("severity", threshold);
         try {
            // Parsing is case-insensitive through upper-casing, and an IllegalArgumentException
            // from valueOf marks an unknown severity.
            Threshold.Severity.valueOf(severity.toUpperCase());
         } catch (IllegalArgumentException e) {
            throw new InvalidConfigurationException("Invalid severity: " + severity);
         }
      }
      // A TreeSet treats comparator-equal elements as duplicates, so two thresholds with the same
      // severity collapse into one, and the drop in size reveals the duplicate.
      SortedSet<ThresholdDTO> sortedBySeverity = new TreeSet<>(new Comparator<ThresholdDTO>() {
         @Override
         public int compare(ThresholdDTO o1, ThresholdDTO o2) {
            Threshold.Severity s1 = Threshold.Severity.valueOf(o1.getSeverity().toUpperCase());
            Threshold.Severity s2 = Threshold.Severity.valueOf(o2.getSeverity().toUpperCase());
            return s1.compareTo(s2);
         }
      });
      sortedBySeverity.addAll(thresholds);
      if(sortedBySeverity.size() != thresholds.size()) {
         throw new InvalidConfigurationException("Duplicated severity of thresholds: " + thresholds);
      }
      // The same duplicate test keyed on offset: offsets 60 and 60 collapse into one entry.
      SortedSet<ThresholdDTO> sortedByOffset = new TreeSet<>(new Comparator<ThresholdDTO>() {
         @Override
         public int compare(ThresholdDTO o1, ThresholdDTO o2) {
            return o1.getOffset().compareTo(o2.getOffset());
         }
      });
      sortedByOffset.addAll(thresholds);
      if(sortedByOffset.size() != thresholds.size()) {
         throw new InvalidConfigurationException("Duplicated offset of thresholds: " + thresholds);
      }
      // With both keys unique, the two orderings must list the same thresholds in the same
      // sequence, so the offset must grow with the severity's enum position. For example,
      // severities at positions 0 and 1 with offsets 120 and 60 are rejected, while offsets 60 and
      // 120 pass.
      if( !new ArrayList<>(sortedByOffset).equals(new ArrayList<>(sortedBySeverity))) {
         throw new InvalidConfigurationException("Invalid thresholds, not correctly ordered: " + thresholds);
      }
   }

   @SuppressWarnings("unchecked")
   private static <T> T checkPropertyExists(String name, Object parent) throws InvalidConfigurationException {
      T element;
      try {
         // Builds the getter name by upper-casing the first letter, so editionKey becomes
         // getEditionKey. Locale.ENGLISH keeps the result independent of the default locale.
         String methodName = "get" + name.substring(0, 1).toUpperCase(Locale.ENGLISH) + name.substring(1);
         // getDeclaredMethod finds only methods declared on the runtime class itself, so the
         // property needs a getter declared directly on that DTO.
         element = (T) parent.getClass().getDeclaredMethod(methodName).invoke(parent);
      } catch (Exception e) {
         // A name without a matching getter, or a getter that throws, is raised as AssertionError,
         // not as InvalidConfigurationException.
         throw new AssertionError(e);
      }

      // Null is the only condition checked here; empty strings and collections pass, and callers
      // test them where needed.
      if (element == null) {
         throw new InvalidConfigurationException("Missing " + name + " property in " + parent);
      }

      return element;
   }
}

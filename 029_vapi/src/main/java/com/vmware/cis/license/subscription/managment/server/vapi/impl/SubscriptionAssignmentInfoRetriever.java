package com.vmware.cis.license.subscription.managment.server.vapi.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.management.SystemManager;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SubscriptionCisLicenseStorageDaoQueryHelper;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SubscriptionLicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.helpers.UriUtil;
import com.vmware.cis.license.embedded.server.core.management.helpers.UsageUtil;
import com.vmware.cis.license.subscription.AssignmentTypes;
import com.vmware.cis.license.subscription.managment.server.core.deployment.DeploymentClient;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.ConfigurationRepository;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.SubscriptionConfiguration;
import com.vmware.vapi.bindings.LocalizableMessageFactory;
import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.std.LocalizableMessage;
import com.vmware.vim.binding.cis.license.LicenseUtilization;
import com.vmware.vim.binding.cis.license.management.LicenseSearchSpec;
import com.vmware.vim.binding.impl.cis.license.management.LicenseSearchSpecByIdsImpl;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class for creating and retrieving information about a subscription assigned
 * to a VC system by a subscription management user.
 */
class SubscriptionAssignmentInfoRetriever {

   private static final Logger _logger = LoggerFactory.getLogger(SubscriptionAssignmentInfoRetriever.class);

   /**
    * Whole id must match: any prefix ending in a colon, one or two digits, then "core". "x:16core"
    * gives "16"; "x:128core" and "16core" fall back to the label message.
    */
   final static Pattern NUMBER_OF_CORES_PATTERN = Pattern.compile("(.*:)([0-9]{1,2})(core)");

   private static final String CPU_CORE_LIMITED_COST_UNIT_MESSAGE_ID =
       "com.vmware.cis.license.subscription.assignment.cpu_core_limited_cost_unit";
   /**
    * A non-core id becomes prefix + id + suffix, e.g. "abc" gives
    * "com.vmware.vim.license.CostUnit.abc.label".
    */
   final static String COST_UNIT_MESSAGE_ID_PREFIX =  "com.vmware.vim.license.CostUnit.";
   final static String COST_UNIT_MESSAGE_ID_SUFFIX = ".label";
   /**
    * Returned when the configuration or its subscription details are missing, so the info still
    * carries a type name.
    */
   final static String EMPTY_SUBSCRIPTION_TYPE_NAME = "";

   private final DeploymentClient _deploymentClient;
   private final ConfigurationRepository _configurationRepository;
   private final SubscriptionCisLicenseStorageDaoQueryHelper _subscriptionStorageQueryHelper;
   private final SystemManager _systemManager;
   private final SubscriptionProblemDetector _subscriptionProblemDetector;
   private final PreferredLanguageLocalizableMessageFactoryCreator _localizableMessageFactoryCreator;


   SubscriptionAssignmentInfoRetriever(SubscriptionCisLicenseStorageDaoQueryHelper subscriptionStorageQueryHelper,
                                       SystemManager systemManager,
                                       ConfigurationRepository configurationRepository,
                                       DeploymentClient deploymentClient,
                                       SubscriptionProblemDetector subscriptionProblemDetector,
                                       PreferredLanguageLocalizableMessageFactoryCreator localizableMessageFactoryCreator
                                       ) {
      _configurationRepository = configurationRepository;
      _subscriptionStorageQueryHelper = subscriptionStorageQueryHelper;
      _systemManager = systemManager;
      _deploymentClient = deploymentClient;
      _subscriptionProblemDetector = subscriptionProblemDetector;
      _localizableMessageFactoryCreator = localizableMessageFactoryCreator;
   }

   /**
    * Retrieves information about the subscription assignment to the current VC.
    * @param asyncContext The async context used to retrieve the locale
    * preference of the current API client.
    * @return the Info instance or null if there isn't one to return.
    * @throws SubscriptionInfoRetrievalException if failed to retrieve the
    * subscription configuration or subscription usages.
    */
   AssignmentTypes.Info getSubscriptionInfo(AsyncContext<AssignmentTypes.Info> asyncContext) throws SubscriptionInfoRetrievalException {
      SubscriptionConfiguration subscriptionConfiguration;
      try {
         subscriptionConfiguration = _configurationRepository.read();
      }
      catch (ConfigurationRepository.ConfigurationRepositoryException e) {
         throw new SubscriptionInfoRetrievalException("Failed to retrieve subscription configuration", e);
      }

      String subscriptionTypeName = getSubscriptionTypeName(subscriptionConfiguration);
      // Built per request from the async context so that usage labels and problem messages follow
      // the caller's preferred language.
      LocalizableMessageFactory localizableMessageFactory =
          _localizableMessageFactoryCreator.createLocalizableMessageFactory(asyncContext);

      // Usages are fetched before the problem check, so no compliance problem is computed when the
      // VC has no subscription license.
      List<AssignmentTypes.Usage> subscriptionUsages = getSubscriptionUsages(localizableMessageFactory);
      if (Util.isNullOrEmpty(subscriptionUsages)) {
         // Return null if the usages list is empty. It means that there isn't
         // a valid license for the current VC system.
         _logger.warn("No subscription capacities are retrieved. No subscription info will be created.");
         return null;
      }

      // The configuration may be null here; getSubscriptionTypeName tolerates that, and this call
      // receives it unchanged.
      AssignmentTypes.Problem subscriptionProblem = _subscriptionProblemDetector.checkForComplianceProblem(subscriptionConfiguration, localizableMessageFactory);

      AssignmentTypes.Info subscriptionInfo = new AssignmentTypes.Info();
      subscriptionInfo.setSubscriptionTypeName(subscriptionTypeName);
      subscriptionInfo.setUsages(subscriptionUsages);
      subscriptionInfo.setProblem(subscriptionProblem);

      _logger.debug("The subscription info is: {}.", subscriptionInfo);
      return subscriptionInfo;
   }

   /**
    * Falls back to EMPTY_SUBSCRIPTION_TYPE_NAME when the configuration or its details are null.
    * Otherwise it returns whatever type name the details hold.
    */
   private String getSubscriptionTypeName(SubscriptionConfiguration subscriptionConfiguration) {
      String subscriptionTypeName = EMPTY_SUBSCRIPTION_TYPE_NAME;

      if (subscriptionConfiguration != null) {
         if (subscriptionConfiguration.getSubscriptionDetails() != null) {
            subscriptionTypeName = subscriptionConfiguration.getSubscriptionDetails().getTypeName();
         } else {
            _logger.warn("The current VC is not under subscription. No subscription typename is available.");
         }
      } else {
         _logger.warn("Subscription configuration is missing - will return an empty subscription type name: '"
               + subscriptionTypeName + "'");
      }

      return subscriptionTypeName;
   }

   /**
    * Returns an empty list, never null, when the VC is not under subscription. The caller then
    * returns a null info.
    */
   private List<AssignmentTypes.Usage> getSubscriptionUsages(LocalizableMessageFactory localizableMessageFactory) throws SubscriptionInfoRetrievalException {
      LicenseUtilization subscriptionLicenseUtilization = getSubscriptionLicenseUtilization();
      _logger.debug("The subscription license utilization is: {}", subscriptionLicenseUtilization);
      if (subscriptionLicenseUtilization == null) {
         return Collections.emptyList();
      }

      // Only cost units for the product name given here are converted into usages.
      Map<String, Long> costUnitIdToCostUnitUsage = UsageUtil.getCostUnitIdToCostUnitUsageForProduct(subscriptionLicenseUtilization.getUsage(), "VMware ESX Server");
      return convertCostUnitUsagesToUsageList(costUnitIdToCostUnitUsage, localizableMessageFactory);
   }

   /**
    * Retrieve the references represented by 'Usage' element for a
    * subscription assigned to the given VC system. If the system isn't under
    * subscription, 'null' is returned.
    *
    * @throws SubscriptionInfoRetrievalException if an error occurs while
    * retrieving the VC's node ID, retrieving the subscription license id
    * corresponding to that node ID, or retrieving the license utilization of
    * that subscription license.
    */
   private LicenseUtilization getSubscriptionLicenseUtilization() throws SubscriptionInfoRetrievalException {
      try {
         // The node ID is the scope under which the subscription license entity is stored.
         String scopeId = _deploymentClient.getNodeId();
         SubscriptionLicenseEntity subscriptionLicenseEntity = _subscriptionStorageQueryHelper.getSubscriptionLicenseEntityForScopeId(scopeId);
         if (subscriptionLicenseEntity == null) {
            _logger.warn("The current VC is not under subscription. No license utilizations can be retrieved.");
            return null;
         }

         // The search is by a single license ID, so at most the first result is expected.
         URI subscriptionLicenseUri = UriUtil.createLicenseUri(subscriptionLicenseEntity.getId());
         LicenseSearchSpec subscriptionLicenseSearchSpec =
               new LicenseSearchSpecByIdsImpl(new URI[] {subscriptionLicenseUri});
         LicenseUtilization[] licenseUtilizations = _systemManager.searchLicenseUtilizations(subscriptionLicenseSearchSpec);
         // Only the utilization of the single searched license is used.
         LicenseUtilization subscriptionLicenseUtilization = licenseUtilizations[0];
         // A null element here is treated by getSubscriptionUsages like a missing subscription. A
         // null or empty array fails the indexing above and is wrapped by the catch below.
         return subscriptionLicenseUtilization;
      }
      catch (Exception e) {
         // 'Exception' is caught because different license management
         // backends throw different fault types here.
         throw new SubscriptionInfoRetrievalException("Failed to retrieve license utilizations.", e);
      }
   }

   /**
    * Convert each of the cost unit usages to a 'Usage' instance.
    */
   private static List<AssignmentTypes.Usage> convertCostUnitUsagesToUsageList(Map<String, Long> costUnitIdToCostUnitUsage, LocalizableMessageFactory localizableMessageFactory) {
      // The list follows the map's iteration order. An empty map yields an empty list, and
      // getSubscriptionInfo then returns null.
      List<AssignmentTypes.Usage> usageList = new ArrayList<AssignmentTypes.Usage>(costUnitIdToCostUnitUsage.size());

      for (Map.Entry<String, Long> costUnitIdToCostUnitUsageEntry : costUnitIdToCostUnitUsage.entrySet()) {
         String costUnitId = costUnitIdToCostUnitUsageEntry.getKey();
         Long costUnitUsage = costUnitIdToCostUnitUsageEntry.getValue();

         LocalizableMessage costUnit = getCostUnitLocalizableMessage(costUnitId, localizableMessageFactory);
         AssignmentTypes.Usage usage = new AssignmentTypes.Usage.Builder(costUnitUsage, costUnit).build();
         usageList.add(usage);
      }

      return usageList;
   }

   /**
    * Get the cost unit message for a given cost unit id. If the cost unit id
    * specifies the number of CPU cores then use a specific message with the
    * number of cores as argument, otherwise use the cost unit's label message.
    *
    * @param costUnitId the cost unit id
    * @return the cost unit message
    */
   private static LocalizableMessage getCostUnitLocalizableMessage(String costUnitId, LocalizableMessageFactory localizableMessageFactory) {
      // matches() anchors the pattern to the whole id, not just a substring.
      Matcher matcher = NUMBER_OF_CORES_PATTERN.matcher(costUnitId);
      boolean areNumberOfCoresSpecified = matcher.matches();

      if (areNumberOfCoresSpecified) {
         // The core count is passed on as text, e.g. "16", to fill the message argument.
         String coreLimit = matcher.group(2);
         return localizableMessageFactory.getLocalizableMessage(CPU_CORE_LIMITED_COST_UNIT_MESSAGE_ID, new String[] {coreLimit});
      }
      else {
         String costUnitMessageId = COST_UNIT_MESSAGE_ID_PREFIX + costUnitId + COST_UNIT_MESSAGE_ID_SUFFIX;
         return localizableMessageFactory.getLocalizableMessage(costUnitMessageId, new String[0]);
      }
   }

   /**
    * Checked wrapper for configuration and utilization failures. The service maps it to a generic
    * server error, not NotFound.
    */
   static class SubscriptionInfoRetrievalException extends Exception {

      private static final long serialVersionUID = -3392879320016322358L;

      SubscriptionInfoRetrievalException(String message, Throwable cause) {
         super(message, cause);
      }
   }
}

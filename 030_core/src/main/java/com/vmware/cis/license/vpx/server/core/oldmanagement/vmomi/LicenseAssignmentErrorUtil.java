/*
 * Builds vSphere license faults from the license assignment manager's exceptions. Each
 * createFaultFor method creates a LicenseAssignmentFailed or NotEnoughLicenses fault and fills a
 * list of KeyAnyValue arguments. It starts that list with the shared entity and edition arguments
 * from embedLocalizationInfo, then appends the arguments specific to its case.
 * createLocalizableMessage wraps the list under one of the message keys declared below, and the
 * result is set as the fault's messages. The lists are built fresh per call, so the static methods
 * share no state.
 */
package com.vmware.cis.license.vpx.server.core.oldmanagement.vmomi;

import com.vmware.cis.license.common.evdatix.EvdatixUtil;
import com.vmware.cis.license.vpx.server.core.oldmanagement.LicenseAssignmentManagerException;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntityIdentification;
import com.vmware.vim.binding.impl.vmodl.LocalizableMessageImpl;
import com.vmware.vim.binding.vim.fault.LicenseAssignmentFailed;
import com.vmware.vim.binding.vmodl.KeyAnyValue;
import com.vmware.vim.binding.vmodl.LocalizableMessage;
import com.vmware.vim.binding.vmodl.fault.NotEnoughLicenses;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to help with creating license assignment faults.
 */
public class LicenseAssignmentErrorUtil {
   /**
    * Argument names for the KeyAnyValue pairs carried in each LocalizableMessage.
    */
   public static final String LOC_EDITION_LABEL = "edition";
   public static final String LOC_NEW_EDITION_LABEL = "newEdition";
   public static final String LOC_EDITION_KEY_LABEL = "editionKey";
   public static final String LOC_NEW_EDITION_KEY_LABEL = "newEditionKey";
   public static final String LOC_FEATURE_LABEL = "feature";
   public static final String LOC_LICENSE_SERVER_LABEL = "licenseServer";
   public static final String LOC_ENTITY_TYPE_LABEL = "entityType";
   public static final String LOC_DISPLAY_NAME_LABEL = "entityDisplayName";
   public static final String LOC_ENTITY_ID_LABEL = "entity";
   public static final String LOC_ENTITY_PROD_NAME_LABEL = "entityProductName";
   public static final String LOC_ENTITY_PROD_VERSION_LABEL = "entityProductVersion";
   public static final String LOC_LIC_PROD_NAME_LABEL = "licenseProductName";
   public static final String LOC_LIC_PROD_VERSION_LABEL = "licenseProductVersion";
   public static final String LOC_LICENCE_KEY_LABEL = "licenseKey";
   public static final String LOC_HOSTNAME = "hostname";
   public static final String LOC_COST_UNIT_LABEL = "costUnit";
   public static final String LOC_LICENSE_COST_LABEL = "licenseCost";
   public static final String LOC_LICENSE_TOTAL_LABEL = "licenseTotal";

   // Values for the generic entityType LocalizableMessage parameter.
   public static final String VC_ENTITY = "vcEntity";
   public static final String HOST_ENTITY = "hostEntity";
   public static final String SOLUTION_ENTITY = "solutionEntity";

   // The types of LocalizableMessage fault messages which can be set on
   // LicenseAssignmentFailed and NotEnoughLicenses.
   public static final String LICENSE_FEATURE_MESSAGE = "com.vmware.vim.license.features.info";
   public static final String LICENSE_ERROR_FEATURE_UNAVAILABLE = "com.vmware.vim.vc.license.error.featureUnavailable";
   public static final String LICENSE_ERROR_DOWNGRADE_DISALLOWED = "com.vmware.vim.vc.license.error.downgradeDisallowed";
   public static final String LICENSE_ERROR_KEY_ENTITY_MISMATCH = "com.vmware.vim.vc.license.error.keyEntityMismatch";
   public static final String LICENSE_ERROR_LICENSE_EXPIRED = "com.vmware.vim.vc.license.error.licenseExpired";
   public static final String LICENSE_ERROR_EVAL_UNSUPPORTED = "com.vmware.vim.vc.license.error.evalUnsupported";
   public static final String LICENSE_ERROR_LICENSE_LIMIT_EXCEEDED = "com.vmware.vim.vc.license.error.licenseLimitExceeded";

   /**
    * Creates an LicenseAssignmentFailed fault instance with set reason and fault messages.
    */
   public static LicenseAssignmentFailed createFaultForKeyEntityMismatch(
         LicenseAssignmentManagerException.LicenseAssignmentFailedKeyEntityMismatch e) {
      // The reason is the Reason enum constant's name, so callers can tell this case from the
      // downgrade case by the reason text alone.
      final LicenseAssignmentFailed fault = new LicenseAssignmentFailed(LicenseAssignmentFailed.Reason.keyEntityMismatch.toString());

      final ArrayList<KeyAnyValue> props = new ArrayList<KeyAnyValue>();
      // The shared arguments go first, so in the message they come before the product name and
      // version pairs added below.
      embedLocalizationInfo(e.getEntityIdentification(), e.getDisplayName(), e.getEdition(),
            e.getEditionKey(), props);
      EvdatixUtil.addKeyValue(LOC_ENTITY_PROD_NAME_LABEL, e.getEntityLicenseProdName(), props);
      EvdatixUtil.addKeyValue(LOC_ENTITY_PROD_VERSION_LABEL, e.getEntityLicenseProdVersion(), props);
      EvdatixUtil.addKeyValue(LOC_LIC_PROD_NAME_LABEL, e.getProdName(), props);
      EvdatixUtil.addKeyValue(LOC_LIC_PROD_VERSION_LABEL, e.getProdVersion(), props);

      final LocalizableMessage localizableMessage = createLocalizableMessage(
            LICENSE_ERROR_KEY_ENTITY_MISMATCH, props);
      fault.setFaultMessage(new LocalizableMessage[] { localizableMessage });
      return fault;
   }

   /**
    * Creates an LicenseAssignmentFailed fault instance with set reason and fault messages.
    */
   public static LicenseAssignmentFailed createFaultForDowngradeDisallowed(
         LicenseAssignmentManagerException.LicenseAssignmentFailedDowngradeDisallowed e) {
      // A downgrade fault can carry several messages: the downgrade message itself, followed by
      // one feature message per conflicting feature.
      final LicenseAssignmentFailed fault = new LicenseAssignmentFailed(LicenseAssignmentFailed.Reason.downgradeDisallowed.toString());

      final ArrayList<KeyAnyValue> props = new ArrayList<KeyAnyValue>();
      embedLocalizationInfo(e.getEntityIdentification(), e.getDisplayName(), e.getEdition(),
            e.getEditionKey(), props);
      // The new edition and its key are added after the current edition pair, so a message has
      // both editions to compare.
      EvdatixUtil.addKeyValue(LOC_NEW_EDITION_LABEL, e.getNewEdition(), props);
      EvdatixUtil.addKeyValue(LOC_NEW_EDITION_KEY_LABEL, e.getNewEditionKey(), props);

      final List<LocalizableMessage> messages = new ArrayList<LocalizableMessage>();
      final LocalizableMessage localizableMessage = createLocalizableMessage(
            LICENSE_ERROR_DOWNGRADE_DISALLOWED, props);
      messages.add(localizableMessage);

      // Each feature gets its own fresh argument list holding only the feature, so features do not
      // pile up across messages. With no conflicting features, the fault holds only the downgrade
      // message.
      for (String feature : e.getConflictingFeatures()) {
         final ArrayList<KeyAnyValue> fprops = new ArrayList<KeyAnyValue>();
         EvdatixUtil.addKeyValue(LOC_FEATURE_LABEL, escapeFeature(feature), fprops);
         messages.add(createLocalizableMessage(LICENSE_FEATURE_MESSAGE, fprops));
      }
      fault.setFaultMessage(messages.toArray(new LocalizableMessage[0]));
      return fault;
   }

   /**
    * Creates an LicenseAssignmentFailed fault instance with the set reason text.
    */
   public static LicenseAssignmentFailed createFaultForAssignmentFailedOther(
         LicenseAssignmentManagerException.LicenseAssignmentFailedOther e) {
      // No message key or arguments are built here: the exception's message text becomes the
      // reason as it stands.
      LicenseAssignmentFailed fault = new LicenseAssignmentFailed();
      fault.setReason(e.getMessage());
      return fault;
   }

   /**
    * Creates an NotEnoughLicenses fault instance with set reason and fault messages.
    */
   public static NotEnoughLicenses createFaultForFeatureUnavailable(
         LicenseAssignmentManagerException.NotEnoughLicensesFeatureUnavailable e) {
      // NotEnoughLicenses faults get no reason here; the failure kind is carried only by the
      // message key.
      final NotEnoughLicenses fault = new NotEnoughLicenses();

      final ArrayList<KeyAnyValue> props = new ArrayList<KeyAnyValue>();
      embedLocalizationInfo(e.getEntityIdentification(), e.getDisplayName(), e.getEdition(),
            e.getEditionKey(), props);
      // The feature must be non-null, since escapeFeature calls replace on it.
      EvdatixUtil.addKeyValue(LOC_FEATURE_LABEL, escapeFeature(e.getFeature()), props);

      final LocalizableMessage localizableMessage = createLocalizableMessage(
            LICENSE_ERROR_FEATURE_UNAVAILABLE, props);
      fault.setFaultMessage(new LocalizableMessage[] { localizableMessage });
      return fault;
   }

   /**
    * Creates an NotEnoughLicenses fault instance with set reason and fault messages.
    */
   public static NotEnoughLicenses createFaultForLicenseKeyExpired(
         LicenseAssignmentManagerException.NotEnoughLicensesLicenseKeyExpired e) {
      final NotEnoughLicenses fault = new NotEnoughLicenses();

      final ArrayList<KeyAnyValue> props = new ArrayList<KeyAnyValue>();
      embedLocalizationInfo(e.getEntityIdentification(), e.getDisplayName(), e.getEdition(),
            e.getEditionKey(), props);

      final LocalizableMessage localizableMessage = createLocalizableMessage(
            LICENSE_ERROR_LICENSE_EXPIRED, props);
      fault.setFaultMessage(new LocalizableMessage[] { localizableMessage });
      return fault;
   }

   /**
    * Creates an NotEnoughLicenses fault instance with set reason and fault messages.
    */
   public static NotEnoughLicenses createFaultForEvalUnsupported(
         LicenseAssignmentManagerException.NotEnoughLicensesEvalUnsupported e) {
      final NotEnoughLicenses fault = new NotEnoughLicenses();

      final ArrayList<KeyAnyValue> props = new ArrayList<KeyAnyValue>();
      embedLocalizationInfo(e.getEntityIdentification(), e.getDisplayName(), e.getEdition(),
            e.getEditionKey(), props);

      final LocalizableMessage localizableMessage = createLocalizableMessage(
            LICENSE_ERROR_EVAL_UNSUPPORTED, props);
      fault.setFaultMessage(new LocalizableMessage[] { localizableMessage });
      return fault;
   }

   /**
    * Creates an NotEnoughLicenses fault instance with set reason and fault messages.
    */
   public static NotEnoughLicenses createFaultForLicenseLimitExceeded(
         LicenseAssignmentManagerException.NotEnoughLicensesLicenseLimitExceeded e) {
      // Unlike the expired and eval cases, this message also carries the cost figures, appended
      // after the shared entity and edition arguments.
      final NotEnoughLicenses fault = new NotEnoughLicenses();

      final ArrayList<KeyAnyValue> props = new ArrayList<KeyAnyValue>();
      embedLocalizationInfo(e.getEntityIdentification(), e.getDisplayName(), e.getEdition(),
            e.getEditionKey(), props);

      // The cost unit, the cost of this assignment and the license total are added in that order,
      // after the shared arguments.
      EvdatixUtil.addKeyValue(LOC_COST_UNIT_LABEL, e.getCostUnit(), props);
      EvdatixUtil.addKeyValue(LOC_LICENSE_COST_LABEL, e.getLicenseCost(), props);
      EvdatixUtil.addKeyValue(LOC_LICENSE_TOTAL_LABEL, e.getLicenseTotal(), props);

      final LocalizableMessage localizableMessage = createLocalizableMessage(
            LICENSE_ERROR_LICENSE_LIMIT_EXCEEDED, props);
      fault.setFaultMessage(new LocalizableMessage[] { localizableMessage });
      return fault;
   }

   /**
    * Creates a LocalizableMessage instance with the specified msgKey and list of parameters.
    *
    * @param msgKey Specifies the resource key for the locale-specific message.
    * @param props Additional arguments.
    */
   public static LocalizableMessage createLocalizableMessage(String msgKey, List<KeyAnyValue> props) {
      // The argument array is sized to the list and keeps its insertion order; an empty list gives
      // an empty argument array.
      final LocalizableMessage localizableMessage = new LocalizableMessageImpl();
      localizableMessage.setKey(msgKey);
      localizableMessage.setArg(props.toArray(new KeyAnyValue[props.size()]));
      return localizableMessage;
   }

   /**
    * Appends the arguments common to every fault in a fixed order: entity id, entity type,
    * edition, edition key, display name. Callers append their own arguments afterwards.
    * entityIdentification must be non-null, since its id is read first.
    */
   private static void embedLocalizationInfo(LicenseEntityIdentification entityIdentification,
         String displayName, String edition, String editionKey, ArrayList<KeyAnyValue> props) {
      final String entityId = entityIdentification.getEntityId();
      EvdatixUtil.addKeyValue(LOC_ENTITY_ID_LABEL, entityId, props);
      EvdatixUtil.addKeyValue(LOC_ENTITY_TYPE_LABEL, getEntityType(entityIdentification), props);
      EvdatixUtil.addKeyValue(LOC_EDITION_LABEL, edition, props);
      EvdatixUtil.addKeyValue(LOC_EDITION_KEY_LABEL, editionKey, props);
      EvdatixUtil.addKeyValue(LOC_DISPLAY_NAME_LABEL, displayName, props);
   }

   // Replaces the ':' feature separator with '.' for use in localization messages.
   private static String escapeFeature(String feature) {
      // Every ':' is replaced, not just the first: "group:sub:name" becomes "group.sub.name".
      return feature.replace(':', '.');
   }

   /**
    * Checks the host case before the VC case; any entity that is neither is reported as a
    * solution.
    */
   private static String getEntityType(LicenseEntityIdentification entityIdentification) {
      if (VpxUtil.isHostEntity(entityIdentification)) {
         return HOST_ENTITY;
      } else if (VpxUtil.isVcEntity(entityIdentification)) {
         return VC_ENTITY;
      } else {
         return SOLUTION_ENTITY;
      }
   }
}

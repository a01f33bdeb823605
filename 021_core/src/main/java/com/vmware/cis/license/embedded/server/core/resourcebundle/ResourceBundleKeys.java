/*
 * Holds string constants that other code uses as keys to look up localized text for the license
 * service. They cover service naming, health status, management errors, cost unit labels, and
 * subscription assignment, session and problem messages. Each field is a public static final
 * String set from a literal, which makes it a compile-time constant that Java copies into every
 * class that uses it. A changed value therefore reaches callers only after they are recompiled.
 * The class has no state and no methods. Each value must match its bundle entry exactly, since
 * lookup by key is an exact string match.
 */
package com.vmware.cis.license.embedded.server.core.resourcebundle;

/**
 * Contains resource keys.
 */
public class ResourceBundleKeys {

   // SERVICE_NAME contains a localization key for the service name.
   public static final String SERVICE_NAME = "cis.license.ServiceName";

   // SERVICE_DESCRIPTIOn contains a localization key for the service description.
   public static final String SERVICE_DESCRIPTIOn =  "cis.license.ServiceDescription";

   // SERVICE_GROUP resource key for the service group
   public static final String SERVICE_GROUP = "cis.license.ServiceGroup";

   // VMON_SERVICE_NAME contains a localization key for the vmon service name.
   public static final String VMON_SERVICE_NAME = "cis.cis-license.ServiceName";

   // VMON_SERVICE_DESCRIPTION contains a localization key for the vmon service description
   public static final String VMON_SERVICE_DESCRIPTION = "cis.cis-license.ServiceDescription";


   //
   // Health status message keys
   //
   // OK
   public static final String HEALTH_OK = "cis.license.health.ok";

   // REACHABILITY_CHECKER_LOOKUP_FAILURE error key when obtaining lookup client stub failed.
   public static final String HEALTH_REACHABILITY_CHECKER_LOOKUP_FAILURE = "cis.license.health.reachabilitychecker.ObtainLookupserviceClientStubFailure";

   // REACHABILITY_CHECKER_LDAP_FAILURE error key when obtaining LDAP client stub failed.
   public static final String HEALTH_REACHABILITY_CHECKER_LDAP_FAILURE = "cis.license.health.reachabilitychecker.ObtainLdapClientStubFailure";

   //
   // Error messages keys.
   //
   // AssetAlreadyExists error key
   public static final String ERROR_MGMT_ASSET_ALREADY_EXISTS = "cis.license.error.management.AssetAlreadyExists";
   // LicenseAlreadyExists error key
   public static final String ERROR_MGMT_LICENSE_ALREADY_EXISTS = "cis.license.error.management.LicenseAlreadyExists";
   // SerialKeysAlreadyExists error key
   public static final String ERROR_MGMT_SERIAL_KEYS_ALREADY_EXISTS = "cis.license.error.management.SerialKeysAlreadyExists";
   // EvalNotAllowed error key
   public static final String ERROR_MGMT_EVAL_NOT_ALLOWED = "cis.license.error.management.EvalNotAllowed";
   // FeatureNotAllowed error key
   public static final String ERROR_MGMT_FEATURE_NOT_ALLOWED = "cis.license.error.management.FeatureNotAllowed";
   // VersionNotAllowed error key
   public static final String ERROR_MGMT_VERSION_NOT_ALLOWED = "cis.license.error.management.VersionNotAllowed";
   // DecodeSerialKey error key
   public static final String ERROR_MGMT_DECODE_SERIAL_KEY = "cis.license.error.management.DecodeSerialKey";
   // ExportData error key
   public static final String ERROR_MGMT_EXPORT_DATA = "cis.license.error.management.ExportData";
   // ImportData error key
   public static final String ERROR_MGMT_IMPORT_DATA = "cis.license.error.management.ImportData";
   // InvalidAssetId error key
   public static final String ERROR_MGMT_INVALID_ASSET_ID = "cis.license.error.management.InvalidAssetId";
   // InvalidLicenseId error key
   public static final String ERROR_MGMT_INVALID_LICENSE_ID = "cis.license.error.management.InvalidLicenseId";
   // InvalidLicenseDescriptionId error key
   public static final String ERROR_MGMT_INVALID_LICENSE_DESCRIPTION_ID = "cis.license.error.management.InvalidLicenseDescriptionId";
   // InvalidProductId error key
   public static final String ERROR_MGMT_INVALID_PRODUCT_ID = "cis.license.error.management.InvalidProductId";
   // InvalidLicenseAddSpec error key
   public static final String ERROR_MGMT_INVALID_LICENSE_ADD_SPEC = "cis.license.error.management.InvalidLicenseAddSpec";
   // InvalidLicenseUpdateSpec error key
   public static final String ERROR_MGMT_INVALID_LICENSE_UPDATE_SPEC = "cis.license.error.management.InvalidLicenseUpdateSpec";
   // InvalidAssetRegisterSpec error key
   public static final String ERROR_MGMT_INVALID_ASSET_REGISTER_SPEC = "cis.license.error.management.InvalidAssetRegisterSpec";
   // InvalidAssetUpdateSpec error key
   public static final String ERROR_MGMT_INVALID_ASSET_UPDATE_SPEC = "cis.license.error.management.InvalidAssetUpdateSpec";
   // InvalidAssetUpdateLicenseSpec error key
   public static final String ERROR_MGMT_INVALID_ASSET_UPDATE_LICENSE_SPEC = "cis.license.error.management.InvalidAssetUpdateLicenseSpec";
   // InvalidLicenseDescriptionAddSpec error key
   public static final String ERROR_MGMT_INVALID_LICENSE_DESCRIPTION_ADD_SPEC = "cis.license.error.management.InvalidLicenseDescriptionAddSpec";
   // InvalidEvalAddSpec error key
   public static final String ERROR_MGMT_INVALID_EVAL_ADD_SPEC = "cis.license.error.management.InvalidEvalAddSpec";
   // InvalidEvalUpdateSpec error key
   public static final String ERROR_MGMT_INVALID_EVAL_UPDATE_SPEC = "cis.license.error.management.InvalidEvalUpdateSpec";
   // InvalidLicenseSearchSpec error key
   public static final String ERROR_MGMT_INVALID_LICENSE_SEARCH_SPEC = "cis.license.error.management.InvalidLicenseSearchSpec";
   // InvalidAssetSearchSpec error key
   public static final String ERROR_MGMT_INVALID_ASSET_SEARCH_SPEC = "cis.license.error.management.InvalidAssetSearchSpec";
   // InvalidProductSearchSpec error key
   public static final String ERROR_MGMT_INVALID_PRODUCT_SEARCH_SPEC = "cis.license.error.management.InvalidProductSearchSpec";
   // LicenseDowngrade error key
   public static final String ERROR_MGMT_LICENSE_DOWNGRADE = "cis.license.error.management.LicenseDowngrade";
   // LicenseExpired error key
   public static final String ERROR_MGMT_LICENSE_EXPIRED = "cis.license.error.management.LicenseExpired";
   // LicenseIncompatible error key
   public static final String ERROR_MGMT_LICENSE_INCOMPATIBLE = "cis.license.error.management.LicenseIncompatible";
   // LicenseLimitExceeded error key
   public static final String ERROR_MGMT_LICENSE_LIMIT_EXCEEDED = "cis.license.error.management.LicenseLimitExceeded";
   // LicenseAssignment error key
   public static final String ERROR_MGMT_LICENSE_ASSIGNMENT = "cis.license.error.management.LicenseAssignment";
   // IncompatibleSerialKeys error key
   public static final String ERROR_MGMT_INCOMPATIBLE_SERIAL_KEYS = "cis.license.error.management.IncompatibleSerialKeys";
   // InvalidExpirationDate error key
   public static final String ERROR_MGMT_INVALID_EXPIRATION_DATE = "cis.license.error.management.InvalidExpirationDate";
   // AssetNotFound error key
   public static final String ERROR_MGMT_ASSET_NOT_FOUND = "cis.license.error.management.AssetNotFound";
   // LicenseNotFound error key
   public static final String ERROR_MGMT_LICENSE_NOT_FOUND = "cis.license.error.management.LicenseNotFound";
   // LicenseDescriptionNotFound error key
   public static final String ERROR_MGMT_LICENSE_DESCRIPTION_NOT_FOUND = "cis.license.error.management.LicenseDescriptionNotFound";
   // ProductNotFound error key
   public static final String ERROR_MGMT_PRODUCT_NOT_FOUND = "cis.license.error.management.ProductNotFound";
   // MyVMwareSyncPreviewInvalidArgument error key
   public static final String ERROR_MGMT_MY_VMWARE_SYNC_PREVIEW_INVALID_ARGUMENT = "cis.license.error.management.MyVMwareSyncPreviewInvalidArgument";
   // MyVMwareSyncPreviewReportError error key
   public static final String ERROR_MGMT_MY_VMWARE_SYNC_PREVIEW_REPORT_ERROR = "cis.license.error.management.MyVMwareSyncPreviewReportError";
   // MyVMwareSyncPreviewOther error key
   public static final String ERROR_MGMT_MY_VMWARE_SYNC_PREVIEW_OTHER = "cis.license.error.management.MyVMwareSyncPreviewOther";
   // Storage error key
   public static final String ERROR_MGMT_STORAGE = "cis.license.error.management.Storage";


   //
   // Cost unit labels
   //
   public static final String COSTUNIT_CPUCORE_LABEL = "com.vmware.vim.license.CostUnit.cpuCore.label";
   /**
    * The cost unit keys share the prefix "com.vmware.vim.license.CostUnit." rather than the
    * "cis.license." prefix used above. Only the unit segment and the final label or longLabel
    * segment differ between them.
    */
   public static final String COSTUNIT_CPULOGIC_LABEL = "com.vmware.vim.license.CostUnit.cpuLogic.label";
   public static final String COSTUNIT_CPUPACKAGE_LABEL = "com.vmware.vim.license.CostUnit.cpuPackage.label";
   /**
    * cpuPackage is the only cost unit here that has both a label and a longLabel key, so a longer
    * form can be looked up only for this unit.
    */
   public static final String COSTUNIT_CPUPACKAGE_LONGLABEL = "com.vmware.vim.license.CostUnit.cpuPackage.longLabel";
   /**
    * Unit segments keep the camel case shown, for example "concurrentUser", and the key must match
    * the bundle entry with exactly that case.
    */
   public static final String COSTUNIT_HOST_LABEL = "com.vmware.vim.license.CostUnit.host.label";
   public static final String COSTUNIT_CONCURRENTUSER_LABEL = "com.vmware.vim.license.CostUnit.concurrentUser.label";
   public static final String COSTUNIT_SERVER_LABEL = "com.vmware.vim.license.CostUnit.server.label";
   public static final String COSTUNIT_VM_LABEL = "com.vmware.vim.license.CostUnit.vm.label";

   //
   // Subscription assignment specific
   //
   public static final String SUBSCRIPTION_CPU_CORE_LIMITED_COST_UNIT = "com.vmware.cis.license.subscription.assignment.cpu_core_limited_cost_unit";
   /**
    * The update keys form a set of three: a description, a progress message and a completion
    * message. The delete keys that follow use the same shape and differ only in the "update" or
    * "delete" word.
    */
   public static final String SUBSCRIPTION_UPDATE_TASK_DESC = "com.vmware.cis.license.subscription.assignment.update_task_desc";
   public static final String SUBSCRIPTION_UPDATE_TASK_PROGRESS = "com.vmware.cis.license.subscription.assignment.update_task_progress";
   public static final String SUBSCRIPTION_UPDATE_TASK_SUCCESS = "com.vmware.cis.license.subscription.assignment.update_task_complete_success";
   /**
    * The delete keys match the update keys one for one, so code that picks a key by operation can
    * swap the "update" and "delete" words.
    */
   public static final String SUBSCRIPTION_DELETE_TASK_DESC = "com.vmware.cis.license.subscription.assignment.delete_task_desc";
   public static final String SUBSCRIPTION_DELETE_TASK_PROGRESS = "com.vmware.cis.license.subscription.assignment.delete_task_progress";
   public static final String SUBSCRIPTION_DELETE_TASK_SUCCESS = "com.vmware.cis.license.subscription.assignment.delete_task_complete_success";
   /**
    * Sits directly under "assignment." and not under "assignment.error.", unlike the error keys
    * that follow.
    */
   public static final String SUBSCRIPTION_NOT_FOUND = "com.vmware.cis.license.subscription.assignment.not_found";
   /**
    * From here to the end of this group, every key value has the
    * "com.vmware.cis.license.subscription.assignment.error." prefix and ends in a segment that
    * names the failure.
    */
   public static final String SUBSCRIPTION_NO_TOKEN_ERROR = "com.vmware.cis.license.subscription.assignment.error.no_token";
   public static final String SUBSCRIPTION_NO_ENTITLEMENT_CONFIGURATION_ERROR = "com.vmware.cis.license.subscription.assignment.error.no_entitlement_configuration";
   public static final String SUBSCRIPTION_INVALID_ENTITLEMENT_CONFIGURATION_ERROR = "com.vmware.cis.license.subscription.assignment.error.invalid_entitlement_configuration";
   /**
    * The value names the "already_exists" segment under "error.". The constant's own name leaves
    * out the word ERROR that most of its neighbors carry.
    */
   public static final String SUBSCRIPTION_ALREADY_EXISTS = "com.vmware.cis.license.subscription.assignment.error.already_exists";
   /**
    * The general server error key is separate from the more specific keys around it, so each of
    * them is its own bundle entry.
    */
   public static final String SUBSCRIPTION_GENERAL_SERVER_ERROR = "com.vmware.cis.license.subscription.assignment.error.general_server_error";
   public static final String SUBSCRIPTION_NO_UPDATE_SPEC_ERROR = "com.vmware.cis.license.subscription.assignment.error.no_update_spec";
   /**
    * The failure part spans several dot-separated segments, "asset.license.retrieval", so it sits
    * deeper than single-segment keys such as "no_token".
    */
   public static final String SUBSCRIPTION_ASSET_LICENSE_RETRIEVAL_ERROR = "com.vmware.cis.license.subscription.assignment.error.asset.license.retrieval";
   /**
    * Like the retrieval key above, the value adds a segment, "apply.subscription", under "error.".
    */
   public static final String SUBSCRIPTION_APPLY_ERROR = "com.vmware.cis.license.subscription.assignment.error.apply.subscription";
   /**
    * The store and delete configuration keys both end in "configuration" and differ only in the
    * segment before it.
    */
   public static final String SUBSCRIPTION_STORE_CONFIGURATION_ERROR = "com.vmware.cis.license.subscription.assignment.error.store.configuration";
   /**
    * The unsubscribe error is a single segment under "error.", unlike the configuration keys on
    * each side of it.
    */
   public static final String SUBSCRIPTION_UNSUBSCRIBE_ERROR = "com.vmware.cis.license.subscription.assignment.error.unsubscribe";
   public static final String SUBSCRIPTION_DELETE_CONFIGURATION_ERROR = "com.vmware.cis.license.subscription.assignment.error.delete.configuration";
   //
   // Subscription session specific
   //
   public static final String SUBSCRIPTION_SESSION_NOT_AUTHENTICATED = "com.vmware.cis.license.subscription.session.not_authenticated";

   //
   // Subscription problem specific
   //
   // Connectivity and account problems
   public static final String SUBSCRIPTION_PROBLEM_CONNECTIVITY_SYNC = "com.vmware.cis.license.subscription.problem.connectivity.sync";
   /**
    * Each connectivity key differs from the others only in its last segment: sync, collect or
    * report.
    */
   public static final String SUBSCRIPTION_PROBLEM_CONNECTIVITY_COLLECT = "com.vmware.cis.license.subscription.problem.connectivity.collect";
   public static final String SUBSCRIPTION_PROBLEM_CONNECTIVITY_REPORT = "com.vmware.cis.license.subscription.problem.connectivity.report";
   /**
    * The account problem key has no connectivity segment. It sits directly under "problem.", one
    * level above the connectivity keys.
    */
   public static final String SUBSCRIPTION_PROBLEM_ACCOUNT = "com.vmware.cis.license.subscription.problem.account";

   // Connectivity and account problems, expiring
   public static final String SUBSCRIPTION_PROBLEM_CONNECTIVITY_SYNC_EXPIRING = "com.vmware.cis.license.subscription.problem.connectivity.sync.expiring";
   /**
    * Each expiring key is its base key from the group above with ".expiring" added. For example,
    * "...problem.connectivity.sync" becomes "...problem.connectivity.sync.expiring".
    */
   public static final String SUBSCRIPTION_PROBLEM_CONNECTIVITY_COLLECT_EXPIRING = "com.vmware.cis.license.subscription.problem.connectivity.collect.expiring";
   public static final String SUBSCRIPTION_PROBLEM_CONNECTIVITY_REPORT_EXPIRING = "com.vmware.cis.license.subscription.problem.connectivity.report.expiring";
   /**
    * Completes the set: all four base problem keys have an expiring counterpart with the same
    * prefix and the added suffix.
    */
   public static final String SUBSCRIPTION_PROBLEM_ACCOUNT_EXPIRING = "com.vmware.cis.license.subscription.problem.account.expiring";
}

package com.vmware.vim.dataservices;

/**
 * Names shared by the export and import tools.
 */
public final class Constants {
   /** Export file names (".json" is added). */
   public static final String ALL_CATEGORIES_FILENAME = "All_Categories";
   public static final String CONFLICT_CATEGORIES_FILENAME = "Conflict_Categories";
   public static final String ALL_TAGS_FILENAME = "All_Tags";
   public static final String CONFLICT_TAGS_FILENAME = "Conflict_Tags";
   public static final String ALL_PRIVILEGES_FILENAME = "All_Privileges";
   public static final String CONFLICT_PRIVILEGES_FILENAME = "Conflict_Privileges";
   public static final String ALL_ROLES_FILENAME = "All_Roles";
   public static final String CONFLICT_ROLES_FILENAME = "Conflict_Roles";

   /** Description of a conflicts file; both arguments name the kind of object. */
   public static final String CONFLICT_DESCRIPTION =
         "Each %s listed here exists on both sides with different settings. Set the resolution of"
         + " each %s, or the global one, to MERGE, SKIP or COPY.";

   /** Lookup service endpoint types of the SSO admin and STS endpoints. */
   public static final String SSO_ADMIN_ENDPOINT_TYPE = "com.vmware.cis.cs.identity.admin";
   public static final String SSO_ENDPOINT_TYPE = "com.vmware.cis.cs.identity.sso";

   private Constants() {
   }
}

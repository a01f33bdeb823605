/*
 * Sorts license entity identifications into vCenter, host and solution entities and works out
 * which vCenter an entity belongs to. A vCenter id must match an id pattern of five alphanumeric
 * groups of 8, 4, 4, 4 and 12 characters joined by dashes. A non-empty scope is used as the
 * vCenter id. Otherwise the entity id itself is tested against the pattern, and failing that, its
 * tail after the first dash. The product-name checks compare exact strings.
 */
package com.vmware.cis.license.vpx.server.core.oldmanagement.vmomi;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntityIdentification;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VpxUtil {
   public static final String EVAL_KEY_DEFAULT = "00000-00000-00000-00000-00000";
   public static final String EVAL_KEY_ESX = "XXXXX-XXXXX-XXXXX-XXXXX-XXXXX";
   public static final String VC_ID_REGEX = "[a-zA-Z0-9]{8}\\-[a-zA-Z0-9]{4}\\-[a-zA-Z0-9]{4}\\-[a-zA-Z0-9]{4}\\-[a-zA-Z0-9]{12}";
   /**
    * Has the same groups as VC_ID_REGEX but is anchored, so only a whole-string match counts;
    * isVcEntityId compiles an identical literal.
    */
   public static final String VC_ASSET_ID_REGEX = "^([a-zA-Z0-9]{8}\\-[a-zA-Z0-9]{4}\\-[a-zA-Z0-9]{4}\\-[a-zA-Z0-9]{4}\\-[a-zA-Z0-9]{12})$";
   private static final String ENTITY_ID_VC_ID_SEPARATOR = "-";
   private static final String VC_PRODUCT_NAME = "VMware VirtualCenter Server";
   private static final String ESX_PRODUCT_NAME = "VMware ESX Server";

   public static boolean isVcEntity(LicenseEntity licenseEntity) {
      return isVcEntity(licenseEntity.getEntityIdentification());
   }

   /**
    * A vCenter entity has an id that fully matches the pattern and no scope.
    */
   public static boolean isVcEntity(LicenseEntityIdentification entityIdentification) {
      String entityId = entityIdentification.getEntityId();
      String scope = entityIdentification.getScope();
      return isVcEntityId(entityId) && Util.isNullOrEmpty(scope);
   }

   public static boolean isHostEntity(LicenseEntityIdentification entityIdentification) {
      return entityIdentification.getEntityId().startsWith("host-");
   }

   /**
    * A non-empty scope is returned as is; an unscoped id that matches the pattern is returned
    * itself; otherwise the solution form is tried, which may return null.
    */
   public static String getVcIdByLicenseEntityIdentification(LicenseEntityIdentification entityIdentification) {
      String vcId = entityIdentification.getScope();
      if (Util.isNullOrEmpty(vcId)) {
         if (isVcEntity(entityIdentification)) {
            vcId = entityIdentification.getEntityId();
         } else {
            vcId = getVcIdForSolutionEntity(entityIdentification);
         }
      }

      return vcId;
   }

   public static LicenseEntityIdentification getScopedSolutionEntityIdentification(String solutionId, String vcId) {
      // Reverses the parsing in getVcIdForSolutionEntity when solutionId contains no dash; scope
      // is left null.
      return new LicenseEntityIdentification(solutionId + "-" + vcId, null);
   }

   // unscoped solution entity ids have the form <solutionId>-<vcId>
   private static String getVcIdForSolutionEntity(LicenseEntityIdentification entityIdentification) {
      if (!Util.isNullOrEmpty(entityIdentification.getScope())) {
         return null;
      } else {
         // Splits at the first dash only, so "sol-<vcId>" gives "sol" and the vCenter id. A
         // solution id that contains a dash leaves extra text in the tail, which fails the
         // pattern, and an id with no dash gives one fragment; both return null.
         String[] entityIdFragments = entityIdentification.getEntityId().split("-", 2);
         if (entityIdFragments.length != 2) {
            return null;
         } else {
            String vcId = null;
            if (isVcEntityId(entityIdFragments[1])) {
               vcId = entityIdFragments[1];
            }

            return vcId;
         }
      }
   }

   private static boolean isVcEntityId(String entityId) {
      // Compiled on every call; because of the ^ and $ anchors, find succeeds only when the whole
      // id matches.
      Pattern p = Pattern.compile("^([a-zA-Z0-9]{8}\\-[a-zA-Z0-9]{4}\\-[a-zA-Z0-9]{4}\\-[a-zA-Z0-9]{4}\\-[a-zA-Z0-9]{12})$");
      Matcher matcher = p.matcher(entityId);
      return matcher.find();
   }

   public static boolean isVcProductName(String productFamilyName) {
      return "VMware VirtualCenter Server".equals(productFamilyName);
   }

   public static boolean isEsxProductName(String productFamilyName) {
      return "VMware ESX Server".equals(productFamilyName);
   }
}

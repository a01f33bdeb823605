/*
 * Holds the notification names and property labels used for license notifications, plus helpers
 * that append license and entity details to a notification's property list through
 * EvdatixUtil.addKeyValue. The object overloads read fields from a LicenseInfo or LicenseEntity
 * and substitute empty strings when that object is null. They then pass the values to the string
 * overloads, which do the appending, so every call adds the same keys whatever the input.
 */
package com.vmware.cis.license.vpx.server.core.oldmanagement.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.common.evdatix.EvdatixUtil;
import com.vmware.cis.license.embedded.server.core.misc.LicenseUtil;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntity;
import com.vmware.vim.binding.vim.LicenseManager.LicenseInfo;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.util.ArrayList;

public class VcLicenseNotificationUtil
{
   // Licensing notifications
   public static final String NOTIFY_LICENSE_ADD = "AddLicenseNotification";
   public static final String NOTIFY_LICENSE_REMOVE = "RemoveLicenseNotification";
   public static final String NOTIFY_LICENSE_ASSIGN = "AssignLicenseNotification";
   public static final String NOTIFY_LICENSE_UNASSIGN = "UnAssignLicenseNotification";
   public static final String NOTIFY_NOT_COMPLIANT = "NotCompliantNotification";
   public static final String NOTIFY_LICENSE_UPDATE = "LicenseUpdateNotification";
   public static final String NOTIFY_LICENSE_DLF_DOWNLOAD_FAILED = "DLFDownloadFailedNotification";
   public static final String NOTIFY_HOST_LICENSE_EDITION_NOT_ALLOWED = "HostEditionNotAllowedNotification";
   public static final String NOTIFY_HOST_INVENTORY_FULL = "HostInventoryFullNotification";

   /**
    * Property keys for notification arguments. The helpers here write only licenseKey, edition,
    * editionKey, entityId and entityName.
    */
   public static final String LOC_LICENCE_KEY_LABEL = "licenseKey";
   public static final String LOC_EDITION_LABEL = "edition";
   public static final String LOC_EDITION_KEY_LABEL = "editionKey";
   public static final String LOC_ENTITY_ID_LABEL = "entityId";
   public static final String LOC_ENTITY_NAME_LABEL = "entityName";
   public static final String LOC_VC_SERVICE_LABEL = "vcServiceId";
   public static final String LOC_MAX_HOSTS_LABEL = "maxHosts";

   /**
    * With a null licInfo all three values are empty strings, and the overload leaves the empty key
    * unmasked.
    */
   public static void embedLicenseInfoToNotification(LicenseInfo licInfo, ArrayList<KeyAnyValue> arguments)
   {
      String edition = "";
      String editionKey = "";
      String license = "";

      if (licInfo != null) {
         edition = licInfo.getName();
         editionKey = licInfo.getEditionKey();
         license = LicenseUtil.maskLicenseKey(licInfo.getLicenseKey());
      }

      embedLicenseInfoToNotification(edition, editionKey, license, arguments);
   }

   /**
    * Appends three entries in a fixed order: licenseKey, edition, editionKey. A non-empty key is
    * masked before it is added, so callers may pass a raw key; a null or empty key is added as
    * given.
    */
   public static void embedLicenseInfoToNotification(String edition,
                                                     String editionKey,
                                                     String license,
                                                     ArrayList<KeyAnyValue> arguments)
   {
      if (!Util.isNullOrEmpty(license)) {
         license = LicenseUtil.maskLicenseKey(license);
      }

      EvdatixUtil.addKeyValue(LOC_LICENCE_KEY_LABEL, license, arguments);
      EvdatixUtil.addKeyValue(LOC_EDITION_LABEL, edition, arguments);
      EvdatixUtil.addKeyValue(LOC_EDITION_KEY_LABEL, editionKey, arguments);
   }

   /**
    * A null entity yields an empty id and name. A non-null entity must have non-null entity
    * identification, since getEntityId is called on it directly.
    */
   public static void embedLicenseEntityToNotification(LicenseEntity licenseEntity, ArrayList<KeyAnyValue> arguments)
   {
      String entityId = "";
      String entityName = "";

      if (licenseEntity != null) {
         entityId = licenseEntity.getEntityIdentification().getEntityId();
         entityName = licenseEntity.getEntityName();
      }

      embedLicenseEntityToNotification(entityId, entityName, arguments);
   }

   /**
    * Appends entityId and then entityName after whatever the list already holds, which is how
    * assignment notifications end up with entity entries after license entries.
    */
   public static void embedLicenseEntityToNotification(String entityId, String entityName, ArrayList<KeyAnyValue> arguments)
   {
      EvdatixUtil.addKeyValue(LOC_ENTITY_ID_LABEL, entityId, arguments);
      EvdatixUtil.addKeyValue(LOC_ENTITY_NAME_LABEL, entityName, arguments);
   }
}

/*
 * Turns license management events into notifications on the supplied NotificationManager. Each
 * reporting handler builds a fresh property list with VcLicenseNotificationUtil and posts it under
 * one of that class's notification names. Add and remove carry license data, assignment carries
 * license and entity data, and unassignment carries only entity data. Label updates and removals
 * post nothing.
 */
package com.vmware.cis.license.vpx.server.core.oldmanagement.impl;

import com.vmware.cis.license.embedded.server.core.notification.NotificationManager;
import com.vmware.cis.license.vpx.server.core.oldmanagement.LicenseManagementListener;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntity;
import com.vmware.vim.binding.vim.LicenseManager.LicenseInfo;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.util.ArrayList;

public class NotificationLicenseManagementListenerImpl implements LicenseManagementListener
{
   // Notification manager
   private final NotificationManager _notificationManager;

   public NotificationLicenseManagementListenerImpl(NotificationManager notificationManager)
   {
      _notificationManager = notificationManager;
   }

   @Override
   public void handleLicenseAdded(LicenseInfo theLicenseInfo)
   {
      ArrayList<KeyAnyValue> properties = new ArrayList<KeyAnyValue>();
      // A null info is accepted; the utility then writes empty strings for the key, edition and
      // edition key.
      VcLicenseNotificationUtil.embedLicenseInfoToNotification(theLicenseInfo, properties);
      _notificationManager.addNotification(VcLicenseNotificationUtil.NOTIFY_LICENSE_ADD, properties);
   }

   @Override
   public void handleLicenseRemoved(LicenseInfo theLicenseInfo)
   {
      ArrayList<KeyAnyValue> properties = new ArrayList<KeyAnyValue>();
      VcLicenseNotificationUtil.embedLicenseInfoToNotification(theLicenseInfo, properties);
      _notificationManager.addNotification(VcLicenseNotificationUtil.NOTIFY_LICENSE_REMOVE, properties);
   }

   @Override
   public void handleLicenseLabelUpdated(String theLicenseKey, String theLabelKey)
   {
      // VC does not send notifications for this.
   }

   @Override
   public void handleLicenseLabelRemoved(String theLicenseKey, String theLabelKey)
   {
      // VC does not send notifications for this.
   }

   @Override
   public void handleEntityLicenseAssigned(LicenseEntity theLicenseEntity, LicenseInfo theNewLicenseInfo)
   {
      ArrayList<KeyAnyValue> properties = new ArrayList<KeyAnyValue>();
      VcLicenseNotificationUtil.embedLicenseInfoToNotification(theNewLicenseInfo, properties);
      // License fields are appended before entity fields, so the property order is licenseKey,
      // edition, editionKey, entityId, entityName.
      VcLicenseNotificationUtil.embedLicenseEntityToNotification(theLicenseEntity, properties);
      _notificationManager.addNotification(VcLicenseNotificationUtil.NOTIFY_LICENSE_ASSIGN, properties);
   }

   @Override
   public void handleEntityLicenseUnassigned(LicenseEntity theLicenseEntity)
   {
      ArrayList<KeyAnyValue> properties = new ArrayList<KeyAnyValue>();
      // Unassignment has no license info to report, so only the entity id and name are sent.
      VcLicenseNotificationUtil.embedLicenseEntityToNotification(theLicenseEntity, properties);
      _notificationManager.addNotification(VcLicenseNotificationUtil.NOTIFY_LICENSE_UNASSIGN, properties);
   }
}

/*
 * Turns license management events into notifications by building key/value argument lists and
 * handing them, with an event name, to the notification manager. Added and removed licenses each
 * produce one notification per license. Asset assignment changes produce one notification per map
 * entry, named for assignment or unassignment depending on whether the new license is null.
 * License arguments come from one shared helper that picks the product family name for
 * subscription licenses and the first serial key otherwise, together with the first restriction's
 * edition name and key.
 */
package com.vmware.cis.license.vpx.server.core.management.impl;

import com.vmware.cis.license.common.domain.CloudSubscriptionUtil;
import com.vmware.cis.license.common.domain.RestrictionUtil;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.management.ManagementListener;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.cis.license.embedded.server.core.notification.NotificationManager;
import com.vmware.cis.license.vpx.server.core.oldmanagement.impl.VcLicenseNotificationUtil;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.cis.license.Product;
import com.vmware.vim.binding.cis.license.SerialKeyLicenseInfo;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Listener that publishes license management changes as notifications.
 */
public class NotificationManagementListenerImpl implements ManagementListener {

   private final NotificationManager _notificationManager;

   public NotificationManagementListenerImpl(
         NotificationManager notificationManager) {
      _notificationManager = notificationManager;
   }

   /**
    * Handles added licenses. Add notification to VC (UI).
    *
    * @param addedLicenses Added licenses.
    */
   public void handleLicensesAdded(License[] addedLicenses) {
      if (Util.isNullOrEmpty(addedLicenses)) {
         return;
      }

      for (License license : addedLicenses) {
         // Each license gets its own fresh argument list, so arguments from one notification never
         // carry over into the next.
         ArrayList<KeyAnyValue> notificationArguments = prepareNotificationArguments(license);
         _notificationManager.addNotification(
               "AddLicenseNotification", notificationArguments);
      }
   }

   /**
    * Handles removed licenses. Add notification to VC (UI).
    *
    * @param removedLicenses Removed licenses.
    */
   public void handleLicensesRemoved(License[] removedLicenses) {
      if (Util.isNullOrEmpty(removedLicenses)) {
         return;
      }

      for (License license : removedLicenses) {
         ArrayList<KeyAnyValue> notificationArguments = prepareNotificationArguments(license);
         _notificationManager.addNotification(
               "RemoveLicenseNotification", notificationArguments);
      }
   }

   /**
    * The identifier passed along is the product family name for subscription licenses and the
    * first serial key otherwise. The serial key can be an empty string when the license info is
    * not serial-key based or lists no keys.
    */
   private ArrayList<KeyAnyValue> prepareNotificationArguments(License license) {
      ArrayList<KeyAnyValue> notificationArguments = new ArrayList<KeyAnyValue>();

      String serialKeyOrProductName;

      if (CloudSubscriptionUtil.isSubscriptionLicense(license)) {
         serialKeyOrProductName = RestrictionUtil.getLicenseProductFamilyName(license);
      } else {
         serialKeyOrProductName = getSerialKey(license);
      }

      VcLicenseNotificationUtil.embedLicenseInfoToNotification(
            getEditionName(license), getEditionKey(license), serialKeyOrProductName,
            notificationArguments);
      return notificationArguments;
   }

   /**
    * Handles assigned licenses. Add notification to VC (UI).
    *
    * @param assetEntityToNewLicense Map of assets scheduled for assignment and their
    * assigned licenses.
    */
   public void handleAssetsLicenseChanged(Map<AssetEntity, License> assetEntityToNewLicense) {
      // The map must not be null, since its entry set is read directly; each entry yields exactly
      // one notification.
      Iterator<Entry<AssetEntity, License>> it = assetEntityToNewLicense.entrySet().iterator();

      while( it.hasNext() ) {
         Entry<AssetEntity, License> pair = it.next();
         AssetEntity assetEntity = pair.getKey();
         License newLicense = pair.getValue();

         ArrayList<KeyAnyValue> notificationArguments = new ArrayList<KeyAnyValue>();

         // Asset id and name go in first, so in assign notifications the asset arguments precede
         // the license arguments appended below.
         VcLicenseNotificationUtil.embedLicenseEntityToNotification(
               assetEntity.getInstanceId(), assetEntity.getName(), notificationArguments);

         // A null value selects the unassign event, which carries only the asset arguments built
         // above.
         if (newLicense != null) {
            // assigned a new license to the asset
            ArrayList<KeyAnyValue> licenseNotificationArguments =
                  prepareNotificationArguments(newLicense);
            notificationArguments.addAll(licenseNotificationArguments);

            _notificationManager.addNotification(
                  "AssignLicenseNotification", notificationArguments);

         } else {
            // unassigned
            _notificationManager.addNotification(
                  "UnAssignLicenseNotification", notificationArguments);
         }
      }
   }

   /**
    * Handles updated assets. Currently unused in VC notifications.
    *
    * @param assetIdS Updated asset ID.
    */
   public void handleAssetUpdated(URI assetIdS) { /*  No notification for this */ }

   /**
    * Posts with no arguments, so the event says nothing about which licenses changed.
    */
   public void handleLicensesUpdated() {
      _notificationManager.addNotification( "LicenseUpdateNotification",
                                            new ArrayList<KeyAnyValue>() );
   }

   /**
    * Returns the first serial key, or an empty string when the info is not a SerialKeyLicenseInfo
    * or its key array is empty; the key array itself must be non-null.
    */
   private static String getSerialKey(License license) {
      LicenseInfo licenseInfo = license.getInfo();
      if (licenseInfo instanceof SerialKeyLicenseInfo) {
         SerialKeyLicenseInfo skLicenseInfo = (SerialKeyLicenseInfo)licenseInfo;
         String [] cisSerialKeys = skLicenseInfo.getSerialKeys();
         if (cisSerialKeys.length > 0) {
            return cisSerialKeys[0];
         }
      }
      return "";
   }

   /**
    * Only the first product restriction is consulted; a license with no restrictions yields an
    * empty string, but a null restrictions array would fail on the length check.
    */
   private static String getEditionKey(License license) {
      LicenseProductRestriction[] restrictions =
            license.getInfo().getRestrictions();
      if (restrictions.length > 0) {
         Product product = restrictions[0].getProduct();
         return product.getEditionKey();
      }
      return "";
   }


   /**
    * Same first-restriction rule as getEditionKey but returns the product name; with two
    * restrictions, only restrictions[0] is used.
    */
   private static String getEditionName(License license) {
      LicenseProductRestriction[] restrictions =
            license.getInfo().getRestrictions();
      if (restrictions.length > 0) {
         Product product = restrictions[0].getProduct();
         return product.getName();
      }
      return "";
   }
}

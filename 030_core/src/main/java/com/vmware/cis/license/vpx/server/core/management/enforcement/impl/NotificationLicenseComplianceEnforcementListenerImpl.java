/*
 * Reacts to exceeded license limits by posting one fixed-named notification, with an empty
 * argument list, through the notification manager supplied at construction.
 */
package com.vmware.cis.license.vpx.server.core.management.enforcement.impl;

import com.vmware.cis.license.embedded.server.core.management.enforcement.ExceededLicenseLimitCostUnitDetails;
import com.vmware.cis.license.embedded.server.core.management.enforcement.LicenseComplianceEnforcementListener;
import com.vmware.cis.license.embedded.server.core.notification.NotificationManager;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.util.ArrayList;

public class NotificationLicenseComplianceEnforcementListenerImpl
                                            implements LicenseComplianceEnforcementListener {

   private final NotificationManager _notificationManager;

   public
   NotificationLicenseComplianceEnforcementListenerImpl( NotificationManager notificationManager ) {
      _notificationManager = notificationManager;
   }


   /**
    * The violation array is never read, so one notification is posted per call whether the array
    * lists one cost unit, many, none, or is null.
    */
   public void handleLicenseLimitsExceeded( ExceededLicenseLimitCostUnitDetails[] violationArray ) {
      // The notification carries no details about the exceeded limits
      ArrayList<KeyAnyValue> properties = new ArrayList<KeyAnyValue>();

      _notificationManager.addNotification(
            "NotCompliantNotification", properties );
   }
}

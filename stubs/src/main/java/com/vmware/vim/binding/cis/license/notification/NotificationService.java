// Stand-in for the licence API binding managed object com.vmware.vim.binding.cis.license.notification.NotificationService (outside code).
package com.vmware.vim.binding.cis.license.notification;

import com.vmware.vim.binding.cis.license.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

/** The licence service's notifications of licensing events. */
@versionClass(version1.class)
@managed
@wsdlName("CisLicenseNotificationNotificationService")
public interface NotificationService extends ManagedObject {
   NotificationSearchResult searchNotifications(NotificationSearchSpec notificationSearchSpec);

   void searchNotifications(NotificationSearchSpec notificationSearchSpec, Future<NotificationSearchResult> result);
}

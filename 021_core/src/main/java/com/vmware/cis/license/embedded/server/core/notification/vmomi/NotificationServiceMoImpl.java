/*
 * Serves notification search through the vmomi NotificationService interface under a fixed
 * managed-object reference, and passes every search to the NotificationManager it is given. The
 * Future-based overload runs the search and completes the future with the result. The
 * direct-return overload throws an assertion error from EvdatixUtil, so on this side only the
 * Future form does any work.
 */
package com.vmware.cis.license.embedded.server.core.notification.vmomi;

import com.vmware.cis.license.common.evdatix.EvdatixUtil;
import com.vmware.cis.license.embedded.server.core.notification.NotificationManager;
import com.vmware.vim.binding.cis.license.notification.NotificationSearchResult;
import com.vmware.vim.binding.cis.license.notification.NotificationSearchSpec;
import com.vmware.vim.binding.cis.license.notification.NotificationService;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.Future;

public class NotificationServiceMoImpl implements NotificationService {
   /**
    * This id and the type below are combined into the single reference that _getRef returns.
    */
   private static final String MO_REF_ID = "cis.license.notification.NotificationService";
   private static final String MO_REF_TYPE = "CisLicenseNotificationNotificationService";

   private final NotificationManager _notificationManager;
   private final ManagedObjectReference _ref;

   public NotificationServiceMoImpl(NotificationManager notificationManager) {
      _notificationManager = notificationManager;
      _ref = new ManagedObjectReference(MO_REF_TYPE, MO_REF_ID);
   }

   @Override
   public void searchNotifications(NotificationSearchSpec notificationSearchSpec, Future<NotificationSearchResult> result) {
      // If the manager throws, result.set is never reached and the exception goes to the caller.
      NotificationSearchResult searchResult = _notificationManager.searchNotifications(notificationSearchSpec);
      result.set(searchResult);
   }

   @Override
   public NotificationSearchResult searchNotifications(NotificationSearchSpec notificationSearchSpec) {
      throw EvdatixUtil.createNoServerSideImplAssertionError();
   }

   @Override
   public ManagedObjectReference _getRef() {
      return _ref;
   }
}

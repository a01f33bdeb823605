// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.notification.NotificationSearchResult (outside code).
package com.vmware.vim.binding.cis.license.notification;

import com.vmware.vim.binding.vmodl.DynamicData;

/** Notifications found and the latest sequence id among them. */
public interface NotificationSearchResult extends DynamicData {
   long getLatestSequenceId();

   Notification[] getNotifications();
}

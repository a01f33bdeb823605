// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.notification.NotificationSearchResultImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.notification;

import com.vmware.vim.binding.cis.license.notification.Notification;
import com.vmware.vim.binding.cis.license.notification.NotificationSearchResult;

public class NotificationSearchResultImpl implements NotificationSearchResult {
   private static final long serialVersionUID = 1L;

   private long _latestSequenceId;
   private Notification[] _notifications;

   public NotificationSearchResultImpl(long latestSequenceId, Notification[] notifications) {
      _latestSequenceId = latestSequenceId;
      _notifications = notifications;
   }

   @Override
   public long getLatestSequenceId() {
      return _latestSequenceId;
   }

   @Override
   public Notification[] getNotifications() {
      return _notifications;
   }
}

// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.notification.NotificationSearchSpecImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.notification;

import com.vmware.vim.binding.cis.license.notification.NotificationSearchSpec;

public class NotificationSearchSpecImpl implements NotificationSearchSpec {
   private static final long serialVersionUID = 1L;

   private long _startSequenceId;

   public NotificationSearchSpecImpl(long startSequenceId) {
      _startSequenceId = startSequenceId;
   }

   @Override
   public long getStartSequenceId() {
      return _startSequenceId;
   }
}

// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.notification.NotificationSearchSpec (outside code).
package com.vmware.vim.binding.cis.license.notification;

import com.vmware.vim.binding.vmodl.DynamicData;

/** Where a notification search starts. */
public interface NotificationSearchSpec extends DynamicData {
   long getStartSequenceId();
}

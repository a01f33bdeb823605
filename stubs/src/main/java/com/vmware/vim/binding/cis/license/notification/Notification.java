// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.notification.Notification (outside code).
package com.vmware.vim.binding.cis.license.notification;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.util.Calendar;

/** A licensing event, numbered in sequence. */
public interface Notification extends DynamicData {
   long getSequenceId();

   String getType();

   Calendar getCreationTime();

   KeyAnyValue[] getProperties();
}

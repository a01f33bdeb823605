/*
 * Holds the latest health status code and messages behind a lock, so one thread can replace them
 * while others read. Writers swap in a whole new StatusInfo whose fields are final, and readers
 * receive a cloned copy rather than the stored instance.
 */
package com.vmware.cis.license.server.core.healthstatus;

import com.vmware.cis.license.embedded.server.common.health.Health;
import com.vmware.vim.binding.vmodl.LocalizableMessage;

import java.util.Arrays;

public class HealthStatusManager {

   public static class StatusInfo implements Cloneable {
      public final String statusCode;
      public final LocalizableMessage[] messages;

      public StatusInfo(String statusCode, LocalizableMessage[] messages) {
         this.statusCode = statusCode;
         // Copies the array, so later changes to the caller's array do not reach the stored
         // status; the message objects themselves are shared.
         this.messages = (messages == null ? null : Arrays.copyOf(messages, messages.length));
      }

      @Override
      protected Object clone() throws CloneNotSupportedException {
         return new StatusInfo(statusCode, messages);
      }
   }

   private final Object _statusInfoLock = new Object();
   private StatusInfo _statusInfo = new StatusInfo(Health.Status.GREEN.name(), null);

   public void updateStatus(String statusCode, LocalizableMessage[] messages) {
      synchronized(_statusInfoLock) {
         _statusInfo = new StatusInfo(statusCode, messages);
      }
   }

   public StatusInfo getStatus() {
      synchronized(_statusInfoLock) {
         try {
            return (StatusInfo) _statusInfo.clone();
         } catch (CloneNotSupportedException e) {
            return _statusInfo;
         }
      }
   }
}

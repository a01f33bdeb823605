/*
 * Holds this process's latest reported health code and messages in static fields. It starts as
 * GREEN with no messages.
 */
package com.vmware.cis.cm.common.endpoint;

import com.vmware.vim.binding.cis.cm.monitor.HealthStatus;
import com.vmware.vim.binding.vmodl.LocalizableMessage;

/**
 * The health status this process reports about itself: the latest code and messages set.
 */
public class HealthStatusEndPoint {

   private static volatile HealthStatus.Code _code = HealthStatus.Code.GREEN;
   private static volatile LocalizableMessage[] _messages = new LocalizableMessage[0];

   public static synchronized void updateStatus(HealthStatus.Code code, LocalizableMessage[] messages) {
      _code = code;
      // A null argument is stored as an empty array, so getMessages never returns null.
      _messages = messages != null ? messages : new LocalizableMessage[0];
   }

   public static HealthStatus.Code getCode() {
      return _code;
   }

   public static LocalizableMessage[] getMessages() {
      return _messages;
   }
}

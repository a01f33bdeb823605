/*
 * Static helper that writes formatted info lines to the logger named PerfLog.
 */
package com.vmware.cis.server.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Performance log: formatted lines on the "PerfLog" logger.
 */
public final class PerfLog {
   private static final Log _log = LogFactory.getLog("PerfLog");

   private PerfLog() {
   }

   public static void log(String format, Object... args) {
      // Checks the level first, so String.format runs only when the line will be written.
      if (_log.isInfoEnabled()) {
         _log.info(String.format(format, args));
      }
   }
}

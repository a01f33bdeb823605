/*
 * Shared warning-level logging for errors that callers handle without rethrowing; both methods log
 * the message together with the exception and differ only in name.
 */
package com.vmware.cis.license.common.misc;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogUtil {
   private static final Log _log = LogFactory.getLog(LogUtil.class);

   public static void logResourceReleaseError(String message, Exception error) {
      if(_log.isWarnEnabled()) {
         _log.warn(message, error);
      }
   }

   public static void logUnexpectedError(String message, Exception error) {
      if(_log.isWarnEnabled()) {
         _log.warn(message, error);
      }
   }
}

/*
 * Checked serialization failure, always built with both a message and the cause it wraps.
 */
package com.vmware.cis.license.common.serialization;

public class SerializeException extends Exception {
   private static final long serialVersionUID = 1L;

   public SerializeException(String message, Throwable cause) {
      super(message, cause);
   }
}

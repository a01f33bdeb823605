package com.vmware.cis.license.embedded.server.core.management.exception;

/**
 * Exception thrown when a subscription cannot be decoded.
 */
public class DecodeSubscriptionException extends ManagementException {
   /**
    * Unlike DecodeSerialKeyException, this type carries no data. Details go only in the message
    * and the cause.
    */
   private static final long serialVersionUID = 1L;

   public DecodeSubscriptionException(String msg) {
      super(msg);
   }

   public DecodeSubscriptionException(String msg, Throwable cause) {
      super(msg, cause);
   }
}

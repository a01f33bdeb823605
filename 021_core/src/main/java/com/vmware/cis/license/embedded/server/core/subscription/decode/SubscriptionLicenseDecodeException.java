package com.vmware.cis.license.embedded.server.core.subscription.decode;

/**
 * Indicates that license information couldn't be decoded.
 */
public class SubscriptionLicenseDecodeException extends Exception {

   private static final long serialVersionUID = 1L;

   /**
    * Keeps the cause so the underlying decoding failure stays visible.
    */
   public SubscriptionLicenseDecodeException(String msg, Throwable cause) {
      super(msg, cause);
   }
}

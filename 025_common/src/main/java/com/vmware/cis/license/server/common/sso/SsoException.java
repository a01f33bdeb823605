package com.vmware.cis.license.server.common.sso;

/**
 * Failure to find or reach the SSO endpoints or to build a client for them.
 */
public class SsoException extends Exception {
   private static final long serialVersionUID = 1L;

   public SsoException(String message) {
      super(message);
   }

   public SsoException(Throwable cause) {
      super(cause);
   }

   public SsoException(String message, Throwable cause) {
      super(message, cause);
   }
}

package com.vmware.cis.license.server.common.sso;

/**
 * Failure of an SSO provider to deliver what was asked (token, system domain, ...).
 */
public class SsoProviderException extends Exception {
   private static final long serialVersionUID = 1L;

   public SsoProviderException(String message, Throwable cause) {
      super(message, cause);
   }
}

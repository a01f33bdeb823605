/*
 * Checked exception that ServiceLocatorImpl throws when an SSO endpoint address is unset, blank,
 * or not a valid URI or URL.
 */
package com.vmware.cis.server.ssoauthentication.exception;

public class ServiceNotFoundException extends Exception {
   private static final long serialVersionUID = 1L;

   public ServiceNotFoundException(String message) {
      super(message);
   }

   public ServiceNotFoundException(String message, Throwable cause) {
      super(message, cause);
   }
}

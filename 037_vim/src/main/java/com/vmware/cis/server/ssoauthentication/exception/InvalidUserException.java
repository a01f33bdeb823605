/*
 * Checked exception that SsoPrincipalFactory throws for a token without subject, an expired token,
 * or a blank user name.
 */
package com.vmware.cis.server.ssoauthentication.exception;

public class InvalidUserException extends Exception {
   private static final long serialVersionUID = 1L;

   public InvalidUserException(String message) {
      super(message);
   }

   public InvalidUserException(String message, Throwable cause) {
      super(message, cause);
   }
}

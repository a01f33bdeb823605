/*
 * Checked exception with a message and optional cause, listed in the throws clauses of
 * SsoPrincipalFactory's user-principal methods.
 */
package com.vmware.cis.server.ssoauthentication.exception;

public class ServiceFaultException extends Exception {
   private static final long serialVersionUID = 1L;

   public ServiceFaultException(String message) {
      super(message);
   }

   public ServiceFaultException(String message, Throwable cause) {
      super(message, cause);
   }
}

/*
 * Checked exception declared by SsoPrincipalFactory's user-principal methods, so their callers
 * must catch or declare it.
 */
package com.vmware.cis.server.ssoauthentication.exception;

public class ServiceCommunicationException extends Exception {
   private static final long serialVersionUID = 1L;

   public ServiceCommunicationException(String message) {
      super(message);
   }

   public ServiceCommunicationException(String message, Throwable cause) {
      super(message, cause);
   }
}

/*
 * Checked exception for failed LDAP connect or bind attempts, so callers must catch or declare it.
 */
package com.vmware.cis.license.server.common.ldap;

public class LdapUnableToConnectException extends Exception {

   private static final long serialVersionUID = 1L;

   /**
    * With only a cause, the message becomes the cause's toString().
    */
   public LdapUnableToConnectException(Throwable rootCause) {
      super(rootCause);
   }

   public LdapUnableToConnectException(String message) {
      super(message);
   }

   public LdapUnableToConnectException(String message, Throwable rootCause) {
      super(message, rootCause);
   }
}

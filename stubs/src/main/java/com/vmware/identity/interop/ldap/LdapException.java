// Stand-in for the directory interop exception com.vmware.identity.interop.ldap.LdapException (outside code).
package com.vmware.identity.interop.ldap;

/** Thrown for any failed directory operation. */
public class LdapException extends RuntimeException {

   private static final long serialVersionUID = 1L;

   public LdapException(String message) {
      super(message);
   }
}

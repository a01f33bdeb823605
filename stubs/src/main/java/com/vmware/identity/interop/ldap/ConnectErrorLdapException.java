// Stand-in for the directory interop exception com.vmware.identity.interop.ldap.ConnectErrorLdapException (outside code).
package com.vmware.identity.interop.ldap;

/** Thrown for a server that cannot be reached. */
public class ConnectErrorLdapException extends LdapException {

   private static final long serialVersionUID = 1L;

   public ConnectErrorLdapException(String message) {
      super(message);
   }
}

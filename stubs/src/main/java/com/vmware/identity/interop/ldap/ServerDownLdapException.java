// Stand-in for the directory interop exception com.vmware.identity.interop.ldap.ServerDownLdapException (outside code).
package com.vmware.identity.interop.ldap;

/** Thrown for a server that went away. */
public class ServerDownLdapException extends LdapException {

   private static final long serialVersionUID = 1L;

   public ServerDownLdapException(String message) {
      super(message);
   }
}

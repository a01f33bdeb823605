// Stand-in for the directory interop exception com.vmware.identity.interop.ldap.NoSuchObjectLdapException (outside code).
package com.vmware.identity.interop.ldap;

/** Thrown for an operation on an entry that does not exist. */
public class NoSuchObjectLdapException extends LdapException {

   private static final long serialVersionUID = 1L;

   public NoSuchObjectLdapException(String message) {
      super(message);
   }
}

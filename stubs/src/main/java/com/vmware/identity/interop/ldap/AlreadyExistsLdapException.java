// Stand-in for the directory interop exception com.vmware.identity.interop.ldap.AlreadyExistsLdapException (outside code).
package com.vmware.identity.interop.ldap;

/** Thrown for an add of an entry that already exists. */
public class AlreadyExistsLdapException extends LdapException {

   private static final long serialVersionUID = 1L;

   public AlreadyExistsLdapException(String message) {
      super(message);
   }
}

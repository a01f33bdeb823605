// Stand-in for the directory interop exception com.vmware.identity.interop.ldap.NoSuchAttributeLdapException (outside code).
package com.vmware.identity.interop.ldap;

/** Thrown for a read of an attribute the entry does not hold. */
public class NoSuchAttributeLdapException extends LdapException {

   private static final long serialVersionUID = 1L;

   public NoSuchAttributeLdapException(String message) {
      super(message);
   }
}

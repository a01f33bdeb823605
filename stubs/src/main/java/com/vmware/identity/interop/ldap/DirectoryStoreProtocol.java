// Stand-in for the directory interop enum com.vmware.identity.interop.ldap.DirectoryStoreProtocol (outside code).
package com.vmware.identity.interop.ldap;

public enum DirectoryStoreProtocol {
   LDAP("ldap");

   private final String _name;

   DirectoryStoreProtocol(String name) {
      _name = name;
   }

   public String getName() {
      return _name;
   }
}

/*
 * Holds a user DN and password pair set once at construction and exposed only through getters.
 */
package com.vmware.ph.ldap;

public class LdapCredentials {

   private String machineAccountUserDn;

   private String password;

   public LdapCredentials(
         final String machineAccountUserDn,
         final String password) {
      super();
      this.machineAccountUserDn = machineAccountUserDn;
      this.password = password;
   }

   public String getMachineAccountUserDn() {
   return machineAccountUserDn;
}

public String getPassword() {
   return password;
}

}
